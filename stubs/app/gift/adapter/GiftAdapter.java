// Stand-in for the maker's in-house promotion SDK (app.gift.adapter, not served): the exit
// dialog's grid of gifts, one title each; a tap hands the gift to onGiftClickListener.
package app.gift.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.gift.GiftItem;

import java.util.ArrayList;

public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.ViewHolder> {

    public interface OnGiftClickListener {
        void onGiftClick(GiftItem gift);
    }

    public OnGiftClickListener onGiftClickListener;

    private final Context context;
    private final ArrayList<GiftItem> gifts;

    public GiftAdapter(Context context, ArrayList<GiftItem> gifts) {
        this.context = context;
        this.gifts = gifts;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(titleView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GiftItem gift = gifts.get(position);
        holder.titleView.setText(gift.title);
        holder.titleView.setOnClickListener(v -> {
            if (onGiftClickListener != null) {
                onGiftClickListener.onGiftClick(gift);
            }
        });
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;

        public ViewHolder(TextView titleView) {
            super(titleView);
            this.titleView = titleView;
        }
    }
}
