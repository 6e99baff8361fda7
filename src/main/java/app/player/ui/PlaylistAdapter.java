/*
 * Binds a list of VideoEntity rows to a RecyclerView, showing a thumbnail, a title and a formatted
 * duration, and draws the row at selectedIndex in the accent color. The owner fills items and sets
 * selectedIndex and itemListener directly through the public fields, then calls the usual notify
 * methods. Taps on the whole row and taps on the remove icon both reach itemListener with the
 * row's adapter position.
 */
package app.player.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import co.video.videoplayer.R;

import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {
    public Context context;
    public ItemActionListener itemListener;
    public List<VideoEntity> items;
    public int selectedIndex;
    /**
     * Every bind shares one Calendar and one formatter, so the pattern is set again on each bind
     * and is not carried over from the previous row.
     */
    public Calendar calendar;
    public SimpleDateFormat timeFormat;

    public PlaylistAdapter(Context context) {
        this.context = context;
        calendar = Calendar.getInstance();
        timeFormat = new SimpleDateFormat("mm:ss", Locale.US);
        // A zero offset makes a duration in milliseconds print as elapsed time, so 65000 shows
        // "01:05".
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        items = new ArrayList<>();
    }

    @Override
    public @NonNull
    ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_playlist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VideoEntity entity = items.get(position);

        // A null entry is skipped, and the row keeps whatever the recycled holder showed before.
        if (entity != null) {
            AppUtils.loadThumbnail(context, entity.videoThumbnail, holder.thumbView);
            holder.titleView.setText(entity.videoTitle);
            // Only the row whose position equals selectedIndex gets the accent color; every other
            // title is white.
            holder.titleView.setTextColor(position == selectedIndex ? ContextCompat.getColor(context, R.color.colorAccent) : Color.WHITE);
            calendar.setTimeInMillis(entity.videoDuration);
            // Durations from one hour on switch to HH:mm:ss, so 3725000 shows "01:02:05".
            timeFormat.applyPattern(entity.videoDuration >= 3600000 ? "HH:mm:ss" : "mm:ss");
            holder.durationView.setText(timeFormat.format(calendar.getTime()));
            // The duration uses the same selection test, and rows that are not selected get the
            // fixed ARGB color 0xff999999.
            holder.durationView.setTextColor(position == selectedIndex ? ContextCompat.getColor(context, R.color.colorAccent) : 0xff999999);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView thumbView;
        public AppCompatImageView removeView;
        public AppCompatTextView titleView;
        public AppCompatTextView durationView;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.iv_thumb);
            removeView = itemView.findViewById(R.id.iv_remove);
            titleView = itemView.findViewById(R.id.tv_title);
            durationView = itemView.findViewById(R.id.tv_duration);
            // The row and the remove icon share one listener, and onClick tells them apart by view
            // id.
            itemView.setOnClickListener(this);
            removeView.setOnClickListener(this);
        }

        /**
         * getAdapterPosition() can be -1 while the layout is changing. The remove handler ignores
         * negative values, and setPosition rejects them.
         */
        @Override
        public void onClick(View v) {
            if (itemListener != null) {
                if (v.getId() == R.id.iv_remove) {
                    itemListener.onActionRemove(getAdapterPosition());
                } else {
                    itemListener.onActionPlay(getAdapterPosition());
                }
            }
        }
    }

    /**
     * The owner of the adapter implements this; both methods receive the adapter position, which
     * can be -1.
     */
    public interface ItemActionListener {
        void onActionPlay(int position);

        void onActionRemove(int position);
    }

}
