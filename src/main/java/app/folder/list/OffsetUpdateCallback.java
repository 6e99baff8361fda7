package app.folder.list;

import androidx.recyclerview.widget.RecyclerView;

import d.v.e.b0;

/**
 * Shifts every position by offset before forwarding. With offset 1, list index 0 becomes adapter
 * row 1.
 */
public class OffsetUpdateCallback implements b0 {
    public RecyclerView.Adapter adapter;

    public int offset;

    public OffsetUpdateCallback(RecyclerView.Adapter adapter, int offset) {
        this.adapter = adapter;
        this.offset = offset;
    }

    @Override
    public void a(int position, int count) {
        adapter.a_5.c(position + offset, count);
    }

    @Override
    public void c(int position, int count) {
        adapter.a_5.b(position + offset, count);
    }

    @Override
    public void b(int fromPosition, int toPosition) {
        adapter.a_5.a(fromPosition + offset, toPosition + offset);
    }

    @Override
    public void a(int position, int count, Object payload) {
        adapter.a_5.a(position + offset, count, payload);
    }
}
