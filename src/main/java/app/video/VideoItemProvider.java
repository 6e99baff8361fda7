/*
 * Binds each VideoEntity into a list or grid row: title, size, duration, date, play progress, a
 * new badge, thumbnail and a selection overlay. A full bind runs through convert(helper, item). A
 * partial refresh passes a Bundle payload to convert(helper, data, list), and its keys pick which
 * views to redraw. A row tap or long press first calls toggleSelection and then the
 * VideoActionListener, while a tap on iv_more goes to onMoreClick. isListMode chooses both view
 * type and layout, and the selection fields are read on every bind, so callers must set them
 * before the list is drawn.
 */
package app.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.collection.LongSparseArray;

import app.util.VideoFileUtils;

import app.util.AppUtils;

import co.video.videoplayer.R;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;


import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import skin.support.content.res.SkinCompatResources;

/**
 * Binds VideoEntity rows as a list or a grid. Selection is stored twice, per key in selectedStates
 * and as entities in selectedEntities, and toggleSelection keeps both in step.
 */
public class VideoItemProvider extends BaseItemProvider {
    /**
     * Used for skin-aware title colours and for thumbnail loading.
     */
    public Context context;

    /**
     * Read on every call to getItemViewType and getLayoutId, so both follow its current value.
     */
    public boolean isListMode;
    /**
     * When null, taps and long presses neither toggle selection nor reach any callback.
     */
    public VideoActionListener listener;
    /**
     * Never created here, so it must be assigned before toggleSelection runs in selection mode.
     */
    public Set<VideoEntity> selectedEntities;
    /**
     * Keyed by videoId, and a missing key reads as false. The capacity of 10 is only a starting
     * size.
     */
    public LongSparseArray<Boolean> selectedStates;
    /**
     * Shared by the duration and date fields of every row, so whichever pattern was applied last
     * stays in place until the next field applies its own.
     */
    public SimpleDateFormat timeFormat;
    /**
     * Only the instant it holds matters, because timeFormat formats calendar.getTime() in its own
     * GMT zone.
     */
    public Calendar calendar;
    /**
     * When false, toggleSelection does nothing. When true, binding shows the overlay and hides the
     * more button.
     */
    public boolean isSelectionMode;

    /**
     * Does nothing outside selection mode. Flips the state stored under vo.a, where a missing
     * entry counts as unselected, adds or removes vo to match, then refreshes only the row at
     * position.
     */
    public void toggleSelection(VideoEntity vo, int position) {
        if (isSelectionMode) {
            // The old value is read before it is overwritten, so a single lookup both flips the
            // flag and decides between add and remove.
            final Boolean isSelected = selectedStates.get(vo.videoId, false);
            selectedStates.put(vo.videoId, !isSelected);

            if (!isSelected) {
                selectedEntities.add(vo);
            } else {
                selectedEntities.remove(vo);
            }

            if (getAdapter() != null) {
                // The null payload carries no Bundle, so the row is redrawn from the updated
                // selectedStates rather than through a payload key.
                getAdapter().notifyItemRangeChanged(position, 1, null);
            }
        }
    }

    public VideoItemProvider(Context context) {
        this.context = context;
        selectedStates = new LongSparseArray<>(10);
        // One formatter and one Calendar serve every row and every field, so each format call must
        // apply its own pattern first.
        timeFormat = new SimpleDateFormat("mm:ss", Locale.US);
        // GMT keeps a millisecond count as elapsed time, so 90,000 ms shows "01:30" with no local
        // offset added. The date field shares this zone, so it shows the UTC day.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        calendar = Calendar.getInstance();

        // Registering iv_more as a child click view routes its taps to onChildClick instead of
        // onClick.
        int[] childIds = { R.id.iv_more };
        for (int childId : childIds) {
            addChildClickViewIds(childId);
        }
    }

    @Override
    public int getItemViewType() {
        // Returns 0 in list mode and 1 in grid mode. b() picks the matching layout, so the two
        // must change together.
        return isListMode ? 0 : 1;
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        // An item of any other type fails this cast with ClassCastException.
        VideoEntity vo = (VideoEntity) item;
        helper.setText(R.id.tv_title, vo.videoTitle == null ? "" : vo.videoTitle);
        // The first division is integer, so any remainder under 1024 bytes is dropped: 5,767,168
        // bytes → 5632 → "5.5 MB".
        helper.setText(R.id.tv_size, String.format(Locale.US, "%.1f MB", (vo.videoSize / 1024L / 1024.0F)));
        // The duration in milliseconds is treated as an instant from the epoch. Read in GMT, that
        // instant gives the elapsed time.
        calendar.setTimeInMillis(vo.videoDuration);
        // The hours field appears from one hour on.
        timeFormat.applyPattern(vo.videoDuration >= 1000L * 60 * 60 ? "HH:mm:ss" : "mm:ss");
        // HH counts hours within a day, so durations of 24 hours or more wrap around: 90,000,000
        // ms (25 h) shows "01:00:00".
        helper.setText(R.id.tv_duration, timeFormat.format(calendar.getTime()));
        // The value is multiplied by 1000 to get milliseconds, so it is read as seconds.
        calendar.setTimeInMillis(vo.dateModified * 1000L);
        timeFormat.applyPattern("yyyy-MM-dd");
        // For example, a dateModified of 86,400 seconds becomes 86,400,000 ms and shows
        // "1970-01-02".
        helper.setText(R.id.tv_date, timeFormat.format(calendar.getTime()));

        final ProgressBar pbPlay = helper.getView(R.id.pb_play);
        // A non-zero value shows in the bar and keeps the title primary. At zero the bar is
        // hidden, and the title turns secondary when vo.m is at least 1.
        if (vo.videoLastWatchProgress == 0) {
            if (vo.videoPlayCount >= 1) {
                helper.setTextColor(R.id.tv_title, SkinCompatResources.getColor(context, R.color.textColorSecondary));
            } else {
                helper.setTextColor(R.id.tv_title, SkinCompatResources.getColor(context, R.color.textColorPrimary));
            }
            pbPlay.setVisibility(View.GONE);
        } else {
            helper.setTextColor(R.id.tv_title, SkinCompatResources.getColor(context, R.color.textColorPrimary));
            pbPlay.setVisibility(View.VISIBLE);
            pbPlay.setProgress(vo.videoLastWatchProgress);
        }
        // The badge shows or hides purely on VideoFileUtils.isNewVideo's answer for this entity.
        helper.getView(R.id.iv_new).setVisibility(VideoFileUtils.isNewVideo(vo) ? View.VISIBLE : View.GONE);
        AppUtils.loadThumbnail(context, vo.videoThumbnail, (ImageView) helper.getView(R.id.iv_cover));

        final RelativeLayout rlShadow = helper.getView(R.id.rl_shadow);
        // The overlay holds the selection tint and checkbox, so it is visible only in selection
        // mode.
        rlShadow.setVisibility(isSelectionMode ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the button's space, so row content does not shift when
        // selection mode changes.
        helper.getView(R.id.iv_more).setVisibility(isSelectionMode ? View.INVISIBLE : View.VISIBLE);

        // A video never toggled has no entry and is drawn unselected.
        final boolean isSelected = selectedStates.get(vo.videoId, false);
        // Alpha 0x30 lays a black tint of about 19% over a selected row.
        rlShadow.setBackgroundColor(isSelected ? Color.parseColor("#30000000") : Color.TRANSPARENT);
        ((CheckBox) helper.getView(R.id.cb_select)).setChecked(isSelected);
    }

    @Override
    public void convert(BaseViewHolder helper, Object data, List list) {
        // With an empty payload list this overload returns without binding anything.
        if (list.isEmpty()) {
            return;
        }

        final VideoEntity vo = (VideoEntity) data;

        // Only the first payload is read. Each Bundle key refreshes only its own views, and
        // unknown keys are ignored.
        if (list.get(0) instanceof Bundle) {
            // Several keys can arrive in one Bundle, and each one redraws its own views in turn.
            final Bundle bundle = (Bundle) list.get(0);
            for (final String key : bundle.keySet()) {
                switch (key) {
                    case "video_title":
                        helper.setText(R.id.tv_title, vo.videoTitle == null ? "" : vo.videoTitle);
                        break;

                    case "video_thumb":
                        AppUtils.loadThumbnail(context, vo.videoThumbnail, (ImageView) helper.getView(R.id.iv_cover));
                        break;

                    case "video_size":
                        helper.setText(R.id.tv_size, String.format(Locale.US, "%.1f MB", (vo.videoSize / 1024L / 1024.0F)));
                        break;

                    case "video_duration":
                        calendar.setTimeInMillis(vo.videoDuration);
                        timeFormat.applyPattern(vo.videoDuration >= 1000L * 60 * 60 ? "HH:mm:ss" : "mm:ss");
                        helper.setText(R.id.tv_duration, timeFormat.format(calendar.getTime()));
                        break;

                    // Besides the date, this key also redraws the new badge.
                    case "video_date":
                        calendar.setTimeInMillis(1000L * vo.dateModified);
                        timeFormat.applyPattern("yyyy-MM-dd");
                        helper.setText(R.id.tv_date, timeFormat.format(calendar.getTime()));
                        helper.getView(R.id.iv_new).setVisibility(VideoFileUtils.isNewVideo(vo) ? View.VISIBLE : View.GONE);
                        break;

                    // Repeats the full bind's badge, colour and progress logic, so the two must be
                    // changed together.
                    case "video_progress":
                        helper.getView(R.id.iv_new).setVisibility(VideoFileUtils.isNewVideo(vo) ? View.VISIBLE : View.GONE);
                        final ProgressBar pbPlay = helper.getView(R.id.pb_play);
                        if (vo.videoLastWatchProgress == 0) {
                            if (vo.videoPlayCount >= 1) {
                                helper.setTextColor(R.id.tv_title, SkinCompatResources.getColor(context, R.color.textColorSecondary));
                            } else {
                                helper.setTextColor(R.id.tv_title, SkinCompatResources.getColor(context, R.color.textColorPrimary));
                            }
                            pbPlay.setVisibility(View.GONE);
                        } else {
                            helper.setTextColor(R.id.tv_title, SkinCompatResources.getColor(context, R.color.textColorPrimary));
                            pbPlay.setVisibility(View.VISIBLE);
                            pbPlay.setProgress(vo.videoLastWatchProgress);
                        }
                        break;

                    // Reads the state toggleSelection just wrote, so the tint and the checkbox
                    // match it.
                    case "is_selected":
                        final boolean isSelected = selectedStates.get(vo.videoId, false);
                        helper.getView(R.id.rl_shadow).setBackgroundColor(isSelected ? Color.parseColor("#30000000") : Color.TRANSPARENT);
                        ((CheckBox) helper.getView(R.id.cb_select)).setChecked(isSelected);
                        break;

                    // Every row is shown unchecked here, and selectedStates is not read.
                    case "is_selection_mode":
                        final RelativeLayout rlShadow = helper.getView(R.id.rl_shadow);
                        rlShadow.setBackgroundColor(Color.TRANSPARENT);
                        ((CheckBox) helper.getView(R.id.cb_select)).setChecked(false);
                        // Entering or leaving selection mode resets the look of every row, and the
                        // overlay then follows isSelectionMode.
                        rlShadow.setVisibility(isSelectionMode ? View.VISIBLE : View.GONE);
                        helper.getView(R.id.iv_more).setVisibility(isSelectionMode ? View.INVISIBLE : View.VISIBLE);
                        break;
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        // The list layout matches view type 0 and the grid layout matches view type 1.
        return isListMode ? R.layout.item_video_list : R.layout.item_video_grid;
    }

    @Override
    public void onChildClick(BaseViewHolder helper, View view, Object data, int position) {
        VideoEntity vo = (VideoEntity) data;
        if (listener != null) {
            // Because iv_more is the only registered child id, view here is always that button.
            listener.onMoreClick(view, vo);
        }
    }

    @Override
    public void onClick(BaseViewHolder helper, View view, Object data, int position) {
        final VideoEntity vo = (VideoEntity) data;

        // Selection toggles only when a listener is set. The listener runs after the change, so it
        // sees the new selection.
        if (listener != null) {
            toggleSelection(vo, position);
            listener.onItemClick(view, vo);
        }
    }

    @Override
    public boolean onLongClick(BaseViewHolder helper, View view, Object data, int position) {
        final VideoEntity vo = (VideoEntity) data;

        if (listener != null) {
            // The listener's result decides whether the long press is consumed. Without a listener
            // it returns false.
            toggleSelection(vo, position);
            // The haptic pulse fires before the listener runs, even when the listener goes on to
            // return false.
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return listener.onItemLongClick(view, vo);
        }

        return false;
    }

    /**
     * Callbacks for the more button, row taps and long presses. All of them run after any
     * selection toggle.
     */
    public interface VideoActionListener {
        public void onMoreClick(View view, VideoEntity entity);
        public void onItemClick(View view, VideoEntity entity);
        /**
         * Returning true consumes the long press.
         */
        public boolean onItemLongClick(View view, VideoEntity entity);
    }
}
