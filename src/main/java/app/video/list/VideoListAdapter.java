/*
 * Shows video entities in a RecyclerView as grid or list rows and lets the user mark several for
 * selection. The items live in an AsyncListDiffer whose callback matches items by video id and,
 * for a changed item, builds a Bundle that names only the changed fields. The payload overload of
 * onBindViewHolder reads those keys and refreshes just the matching views, and falls back to a
 * full bind when no payload arrives. Selection flags are kept per video id, and setSelectionMode
 * resets them and sends an is_selection_mode payload to every row. One Calendar and one GMT
 * SimpleDateFormat are shared by all binds, with the pattern reset before each format.
 */
package app.video.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.util.VideoFileUtils;

import app.util.AppUtils;

import co.video.videoplayer.R;

import com.fenvaro.video.mediadiscoverer.data.entity.PrivateVideoEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import skin.support.widget.SkinCompatImageView;
import skin.support.widget.SkinCompatTextView;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {
    /**
     * The item list read by getItemCount and both binds; every position is an index into its
     * current list.
     */
    public AsyncListDiffer<PrivateVideoEntity> asyncDiffer;
    /**
     * Only turns millisecond values into a Date; its own time zone does not affect output, because
     * dateFormat formats in GMT.
     */
    public Calendar calendar;
    public Context context;
    /**
     * Fixed at construction and read by getItemViewType to pick the row layout.
     */
    public boolean listMode;
    public VideoItemListener itemListener;
    public SimpleDateFormat dateFormat;
    /**
     * Null until selection mode is first entered; it is emptied on every mode change.
     */
    public Set<VideoEntity> selectedEntities;
    /**
     * Maps video id to a selected flag; ids with no entry read as false.
     */
    public LongSparseArray<Boolean> selectionStates;
    public boolean selectionMode;

    /**
     * Positions passed here are layout positions taken from the clicked holder.
     */
    public interface VideoItemListener {
        void onItemClick(View view, int position);

        boolean onItemLongClick(View view, int position);

        void onMoreClick(View view, int position);
    }

    /**
     * Views are looked up once per holder. The more icon and the date and size text are tinted
     * white here, while the title colour is set on every bind from the watch state.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public AppCompatImageView coverImage;
        public AppCompatImageView newBadge;
        public SkinCompatImageView moreButton;
        public AppCompatTextView durationText;
        public SkinCompatTextView titleText;
        public SkinCompatTextView dateText;
        public SkinCompatTextView sizeText;
        public ProgressBar progressBar;
        public RelativeLayout shadowLayout;
        public AppCompatCheckBox selectCheckBox;

        public VideoViewHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.iv_cover);
            newBadge = itemView.findViewById(R.id.iv_new);
            moreButton = itemView.findViewById(R.id.iv_more);
            durationText = itemView.findViewById(R.id.tv_duration);
            titleText = itemView.findViewById(R.id.tv_title);
            dateText = itemView.findViewById(R.id.tv_date);
            sizeText = itemView.findViewById(R.id.tv_size);
            progressBar = itemView.findViewById(R.id.pb_play);
            shadowLayout = itemView.findViewById(R.id.rl_shadow);
            selectCheckBox = itemView.findViewById(R.id.cb_select);

            moreButton.setSupportImageTintList(ColorStateList.valueOf(Color.WHITE));
            titleText.setTextColor(Color.WHITE);
            dateText.setTextColor(Color.WHITE);
            sizeText.setTextColor(Color.WHITE);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            moreButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemListener != null) {
                // The more button shares this listener, so its id separates a more click from a
                // click on the row itself.
                if (view.getId() == R.id.iv_more) {
                    itemListener.onMoreClick(view, getLayoutPosition());
                } else {
                    itemListener.onItemClick(view, getLayoutPosition());
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (itemListener != null) {
                // Returning false with no listener leaves the long press unconsumed.
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return itemListener.onItemLongClick(view, getLayoutPosition());
            }
            return false;
        }
    }

    @Override
    public void onBindViewHolder(VideoViewHolder viewHolder, int position, List list) {
        if (list.isEmpty()) {
            onBindViewHolder(viewHolder, position);
        } else if (list.get(0) instanceof Bundle) {
            Bundle data = (Bundle) list.get(0);
            PrivateVideoEntity item = asyncDiffer.getCurrentList().get(position);
            for (String key : data.keySet()) {
                switch (key) {
                    case "video_date":
                        // dateModified is in seconds, so it is scaled to milliseconds.
                        calendar.setTimeInMillis(item.dateModified * 1000L);
                        // The shared format may still hold a duration pattern from an earlier
                        // bind, so the date pattern is applied every time.
                        dateFormat.applyPattern("yyyy-MM-dd");
                        viewHolder.dateText.setText(dateFormat.format(calendar.getTime()));
                        viewHolder.newBadge.setVisibility(VideoFileUtils.isNewVideo(item) ? View.VISIBLE : View.GONE);
                        viewHolder.dateText.setSupportBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#26F2F5FA")));
                        break;
                    case "is_selection_mode":
                        // Entering or leaving selection mode starts with nothing selected, so the
                        // overlay colour and the checkbox are reset before the overlay is shown or
                        // hidden.
                        viewHolder.shadowLayout.setBackgroundColor(Color.TRANSPARENT);
                        viewHolder.selectCheckBox.setChecked(false);
                        viewHolder.shadowLayout.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
                        viewHolder.moreButton.setVisibility(selectionMode ? View.INVISIBLE : View.VISIBLE);
                        break;
                    case "is_selected":
                        boolean isSelected = selectionStates.get(item.videoId, false);
                        viewHolder.shadowLayout.setBackgroundColor(isSelected ? Color.parseColor("#30000000") : Color.TRANSPARENT);
                        viewHolder.selectCheckBox.setChecked(isSelected);
                        break;
                    case "video_duration":
                        calendar.setTimeInMillis(item.videoDuration);
                        // Example: 3,725,000 ms is at least 3,600,000 and prints "01:02:05";
                        // 125,000 ms uses "mm:ss" and prints "02:05".
                        dateFormat.applyPattern(item.videoDuration >= 3600000 ? "HH:mm:ss" : "mm:ss");
                        viewHolder.durationText.setText(dateFormat.format(calendar.getTime()));
                        break;
                    case "video_progress":
                        viewHolder.newBadge.setVisibility(VideoFileUtils.isNewVideo(item) ? View.VISIBLE : View.GONE);
                        // With no saved progress, a video played at least once gets the secondary
                        // title colour and an unplayed one the primary colour. Any nonzero
                        // progress shows the bar at that value.
                        if (item.videoLastWatchProgress == 0) {
                            if (item.videoPlayCount >= 1) {
                                viewHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.textColorSecondary_dark));
                            } else {
                                viewHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.textColorPrimary_dark));
                            }
                            viewHolder.progressBar.setVisibility(View.GONE);
                        } else {
                            viewHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.textColorPrimary_dark));
                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                            viewHolder.progressBar.setProgress(item.videoLastWatchProgress);
                        }
                        break;
                    case "video_size":
                        // Integer division drops the remainder before the float step. Example:
                        // 5,347,737 bytes becomes 5222 KB, which divided by 1024.0 prints "5.1
                        // MB".
                        viewHolder.sizeText.setText(String.format(Locale.US, "%.1f MB", item.videoSize / 1024L / 1024.0F));
                        viewHolder.sizeText.setSupportBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#26F2F5FA")));
                        break;
                    case "video_thumb":
                        AppUtils.loadThumbnail(context, item.videoThumbnail, viewHolder.coverImage);
                        break;
                    case "video_title":
                        viewHolder.titleText.setText(item.videoTitle);
                        break;
                }
            }
        }
    }

    public Set<VideoEntity> getSelectedVideos() {
        // When nothing was ever selected, a new empty set is returned and not stored, so adding to
        // it leaves the adapter unchanged.
        return selectedEntities != null ? selectedEntities : new HashSet<>();
    }

    // Type 2 inflates the grid layout, type 1 the list layout.
    @Override
    public int getItemViewType(int i) {
        return listMode ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        return asyncDiffer.getCurrentList().size();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 inflates the grid layout; any other type gets the list layout.
        return new VideoViewHolder(LayoutInflater.from(context).inflate(viewType == 2 ? R.layout.item_video_grid : R.layout.item_video_list, parent, false));
    }

    /**
     * The per-id flags and the selected set are cleared before the rows are told to redraw, so
     * every visible row shows the new mode unchecked.
     */
    public void setSelectionMode(boolean enabled) {
        selectionMode = enabled;
        if (selectionMode) {
            if (selectedEntities == null) {
                selectedEntities = new HashSet<>();
            } else {
                selectedEntities.clear();
            }
            // Each current id is marked unselected. Ids of items added later have no entry and
            // still read as false.
            for (VideoEntity videoEntity : asyncDiffer.getCurrentList()) {
                selectionStates.put(videoEntity.videoId, false);
            }
        } else {
            selectionStates.clear();
            if (selectedEntities != null) {
                selectedEntities.clear();
            }
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_selection_mode", enabled);
        // The payload makes the bind take the is_selection_mode branch instead of a full rebind,
        // for every position.
        notifyItemRangeChanged(0, getItemCount(), bundle);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder viewHolder, int position) {
        // Null items are skipped, so their holder keeps whatever a previous bind left in its
        // views.
        PrivateVideoEntity item = asyncDiffer.getCurrentList().get(position);
        if (item != null) {
            viewHolder.titleText.setText(item.videoTitle);
            viewHolder.sizeText.setText(String.format(Locale.US, "%.1f MB", item.videoSize / 1024L / 1024.0F));
            calendar.setTimeInMillis(item.videoDuration);
            // The duration pattern has to be applied and formatted before the pattern is switched
            // to the date format below, since both share one formatter.
            dateFormat.applyPattern(item.videoDuration >= 3600000 ? "HH:mm:ss" : "mm:ss");
            viewHolder.sizeText.setSupportBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#26F2F5FA")));
            viewHolder.durationText.setText(dateFormat.format(calendar.getTime()));
            calendar.setTimeInMillis(item.dateModified * 1000L);
            dateFormat.applyPattern("yyyy-MM-dd");
            viewHolder.dateText.setText(dateFormat.format(calendar.getTime()));
            viewHolder.dateText.setSupportBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#26F2F5FA")));
            if (item.videoLastWatchProgress == 0) {
                if (item.videoPlayCount >= 1) {
                    viewHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.textColorSecondary_dark));
                } else {
                    viewHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.textColorPrimary_dark));
                }
                viewHolder.progressBar.setVisibility(View.GONE);
            } else {
                viewHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.textColorPrimary_dark));
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setProgress(item.videoLastWatchProgress);
            }
            viewHolder.newBadge.setVisibility(VideoFileUtils.isNewVideo(item) ? View.VISIBLE : View.GONE);
            AppUtils.loadThumbnail(context, item.videoThumbnail, viewHolder.coverImage);
            viewHolder.shadowLayout.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            viewHolder.moreButton.setVisibility(selectionMode ? View.INVISIBLE : View.VISIBLE);
            // Selection is read from the id map on every full bind, so recycled holders never
            // carry a previous row's check state.
            boolean isSelected = selectionStates.get(item.videoId, false);
            viewHolder.shadowLayout.setBackgroundColor(isSelected ? Color.parseColor("#30000000") : Color.TRANSPARENT);
            viewHolder.selectCheckBox.setChecked(isSelected);
        }
    }

    /**
     * Builds the shared formatter, the selection map and the differ; the differ is created last
     * because its callback points back at this adapter.
     */
    public VideoListAdapter(Context context, boolean listMode) {
        this.context = context;
        this.listMode = listMode;
        selectionStates = new LongSparseArray<>(10);
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("mm:ss", Locale.US);
        // GMT keeps durations as plain elapsed time. Example: 125,000 ms formats as "02:05" with
        // no local offset added.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        AsyncDifferConfig<PrivateVideoEntity> config = new AsyncDifferConfig.Builder<>(new DiffUtil.ItemCallback<PrivateVideoEntity>() {
            @Override
            public boolean areContentsTheSame(PrivateVideoEntity oldItem, PrivateVideoEntity newItem) {
                // Compares every displayed field, plus the path and last watch time. Any
                // difference here makes the differ ask getChangePayload for a partial update.
                return oldItem.videoPath.equals(newItem.videoPath) && oldItem.videoTitle.equals(newItem.videoTitle) &&
                        android.text.TextUtils.equals(oldItem.videoThumbnail, newItem.videoThumbnail) &&
                        oldItem.videoLastWatchProgress == newItem.videoLastWatchProgress &&
                        oldItem.videoLastWatchTime == newItem.videoLastWatchTime &&
                        oldItem.videoPlayCount == newItem.videoPlayCount &&
                        oldItem.dateModified == newItem.dateModified &&
                        oldItem.videoSize == newItem.videoSize && oldItem.videoDuration == newItem.videoDuration;
            }

            @Override
            public boolean areItemsTheSame(PrivateVideoEntity oldItem, PrivateVideoEntity newItem) {
                // Identity is the video id alone, so an edited entry keeps its row and animates as
                // a change, not a remove and insert.
                return oldItem.videoId == newItem.videoId;
            }

            @Override
            public Object getChangePayload(PrivateVideoEntity oldItem, PrivateVideoEntity newItem) {
                // Payloads are built only for the same video id; otherwise null is returned.
                if (oldItem.videoId == newItem.videoId) {
                    Bundle bundle = new Bundle();
                    // A path change with the same title still emits video_title, which makes the
                    // payload bind redraw only the title text.
                    if (!android.text.TextUtils.equals(oldItem.videoTitle, newItem.videoTitle) || !android.text.TextUtils.equals(oldItem.videoPath, newItem.videoPath)) {
                        bundle.putString("video_title", newItem.videoTitle);
                    }
                    if (!android.text.TextUtils.equals(oldItem.videoThumbnail, newItem.videoThumbnail)) {
                        bundle.putString("video_thumb", newItem.videoThumbnail);
                    }
                    if (oldItem.videoSize != newItem.videoSize) {
                        bundle.putLong("video_size", newItem.videoSize);
                    }
                    if (oldItem.videoDuration != newItem.videoDuration) {
                        bundle.putLong("video_duration", newItem.videoDuration);
                    }
                    if (oldItem.dateModified != newItem.dateModified) {
                        bundle.putLong("video_date", newItem.dateModified);
                    }
                    // Any change in progress, last watch time or play count sends one key, which
                    // refreshes the badge, the title colour and the progress bar together.
                    if (oldItem.videoLastWatchProgress != newItem.videoLastWatchProgress || oldItem.videoLastWatchTime != newItem.videoLastWatchTime || oldItem.videoPlayCount != newItem.videoPlayCount) {
                        bundle.putInt("video_progress", newItem.videoLastWatchProgress);
                    }
                    // An empty bundle becomes null, and with no payload RecyclerView performs a
                    // full bind of the row.
                    if (bundle.size() != 0) {
                        return bundle;
                    }
                }
                return null;
            }
        }).build();
        // AdapterListUpdateCallback passes the differ's computed inserts, removes, moves and
        // changes, with their payloads, to this adapter's notify methods.
        asyncDiffer = new AsyncListDiffer<>(new AdapterListUpdateCallback(this), config);
    }
}
