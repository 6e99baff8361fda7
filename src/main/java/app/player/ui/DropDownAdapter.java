/*
 * Lists the entries of the eq_room string array as clickable rows in a RecyclerView and reports a
 * tapped row's adapter position to an optional OnItemSelectedListener. The constructor loads the
 * list once and builds the name-to-index map that getItemValue reads.
 */
package app.player.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import co.video.videoplayer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DropDownAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<String> items;
    /**
     * Maps each entry name to its index in the loaded array. When a name appears twice the later
     * put wins, so entries A, B, A give A→2 and B→1.
     */
    public Map<String, Integer> indexByName;
    public OnItemSelectedListener listener;

    public DropDownAdapter(Context context) {
        this.context = context;
        // Wrapping in an ArrayList makes items a resizable copy rather than the fixed-size list
        // Arrays.asList returns.
        items = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.eq_room)));
        int count = items.size();
        indexByName = new LinkedHashMap<>(count);
        for (int i = 0; i < count; i++) {
            indexByName.put(items.get(i), i);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DropDownViewHolder viewHolder = (DropDownViewHolder) holder;
        String title = items.get(position);
        if (!TextUtils.isEmpty(title)) {
            viewHolder.titleView.setText(title);
        }
    }

    // 返回该位置条目在预设列表中的序号
    public int getItemValue(int position) {
        // Looks up the row's name instead of returning the position, so duplicate names resolve to
        // their last index: row 0 of A, B, A gives 2. A name missing from the map gives 0.
        Integer offset = indexByName.get(items.get(position));
        return offset == null ? 0 : offset;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_drop_down, parent, false);
        return new DropDownViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class DropDownViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatTextView titleView;

        public DropDownViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_drop_down);
            // The holder is its own click listener, so a tap forwards the row's current adapter
            // position, not the one it was bound with.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemSelected(getAdapterPosition());
            }
        }
    }

    public interface OnItemSelectedListener {

        void onItemSelected(int position);
    }
}
