/*
 * Passes list-change events to an adapter with every position raised by a fixed offset, so a list
 * diffed without leading rows can drive an adapter that shows rows before it. Counts and payloads
 * pass through unchanged.
 */
package app.folder.list;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.ListUpdateCallback;

public class OffsetUpdateCallback implements ListUpdateCallback {
    public RecyclerView.Adapter adapter;

    public int offset;

    /**
     * With offset 1, two items inserted at list index 0 are reported to the adapter as positions 1
     * and 2.
     */
    public OffsetUpdateCallback(RecyclerView.Adapter adapter, int offset) {
        this.adapter = adapter;
        this.offset = offset;
    }

    @Override
    public void onInserted(int position, int count) {
        adapter.notifyItemRangeInserted(position + offset, count);
    }

    @Override
    public void onRemoved(int position, int count) {
        adapter.notifyItemRangeRemoved(position + offset, count);
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        adapter.notifyItemMoved(fromPosition + offset, toPosition + offset);
    }

    @Override
    public void onChanged(int position, int count, Object payload) {
        adapter.notifyItemRangeChanged(position + offset, count, payload);
    }
}
