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

import b.e.b.b.b.i.m0;

import co.video.videoplayer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import d.a0.v;
import d.f.e_2;

import j.a.h.a.c_2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Binds VideoEntity rows as a list or a grid. Selection is stored twice, per key in selectedStates
 * and as entities in selectedEntities, and toggleSelection keeps both in step.
 */
public class VideoListAdapter2 extends b.a.a.a.a.a.a {
    public Context context;

    public boolean isListMode;
    public VideoActionListener listener;
    public Set<VideoEntity> selectedEntities;
    public e_2<Boolean> selectedStates;
    public SimpleDateFormat timeFormat;
    public Calendar calendar;
    public boolean isSelectionMode;

    /**
     * Does nothing outside selection mode. Flips the state stored under vo.a, where a missing
     * entry counts as unselected, adds or removes vo to match, then refreshes only the row at
     * position.
     */
    public void toggleSelection(VideoEntity vo, int position) {
        if (isSelectionMode) {
            final Boolean isSelected = selectedStates.b(vo.a, false);
            selectedStates.c(vo.a, !isSelected);

            if (!isSelected) {
                selectedEntities.add(vo);
            } else {
                selectedEntities.remove(vo);
            }

            if (a_5 != null && a_5.get() != null) {
                a_5.get().a_5.a(position, 1, null);
            }
        }
    }

    public VideoListAdapter2(Context context) {
        this.context = context;
        selectedStates = new e_2<>(10);
        // One formatter and one Calendar serve every row and every field, so each format call must
        // apply its own pattern first.
        timeFormat = new SimpleDateFormat("mm:ss", Locale.US);
        // GMT keeps a millisecond count as elapsed time, so 90,000 ms shows "01:30" with no local
        // offset added. The date field shares this zone, so it shows the UTC day.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        calendar = Calendar.getInstance();

        int[] childIds = { R.id.iv_more };
        for (int childId : childIds) {
            b_4.getValue().add(childId);
        }
    }

    @Override
    public int a() {
        // Returns 0 in list mode and 1 in grid mode. b() picks the matching layout, so the two
        // must change together.
        return isListMode ? 0 : 1;
    }

    @Override
    public void a(BaseViewHolder helper, Object item) {
        VideoEntity vo = (VideoEntity) item;
        helper.setText(R.id.tv_title, vo.n == null ? "" : vo.n);
        // The first division is integer, so any remainder under 1024 bytes is dropped: 5,767,168
        // bytes → 5632 → "5.5 MB".
        helper.setText(R.id.tv_size, String.format(Locale.US, "%.1f MB", (vo.c / 1024L / 1024.0F)));
        calendar.setTimeInMillis(vo.e);
        // The hours field appears only above one hour.
        timeFormat.applyPattern(vo.e > 1000L * 60 * 60 ? "HH:mm:ss" : "mm:ss");
        helper.setText(R.id.tv_duration, timeFormat.format(calendar.getTime()));
        // The value is multiplied by 1000 to get milliseconds, so it is read as seconds.
        calendar.setTimeInMillis(vo.d * 1000L);
        timeFormat.applyPattern("yyyy-MM-dd");
        helper.setText(R.id.tv_date, timeFormat.format(calendar.getTime()));

        final ProgressBar pbPlay = helper.getView(R.id.pb_play);
        // A non-zero value shows in the bar and keeps the title primary. At zero the bar is
        // hidden, and the title turns secondary when vo.m is at least 1.
        if (vo.g == 0) {
            if (vo.m >= 1) {
                helper.setTextColor(R.id.tv_title, c_2.b(context, R.color.textColorSecondary));
            } else {
                helper.setTextColor(R.id.tv_title, c_2.b(context, R.color.textColorPrimary));
            }
            pbPlay.setVisibility(View.GONE);
        } else {
            helper.setTextColor(R.id.tv_title, c_2.b(context, R.color.textColorPrimary));
            pbPlay.setVisibility(View.VISIBLE);
            pbPlay.setProgress(vo.g);
        }
        helper.getView(R.id.iv_new).setVisibility(v.a(vo) ? View.VISIBLE : View.GONE);
        m0.a(context, vo.o, (ImageView) helper.getView(R.id.iv_cover));

        final RelativeLayout rlShadow = helper.getView(R.id.rl_shadow);
        rlShadow.setVisibility(isSelectionMode ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the button's space, so row content does not shift when
        // selection mode changes.
        helper.getView(R.id.iv_more).setVisibility(isSelectionMode ? View.INVISIBLE : View.VISIBLE);

        final boolean isSelected = selectedStates.b(vo.a, false);
        // Alpha 0x30 lays a black tint of about 19% over a selected row.
        rlShadow.setBackgroundColor(isSelected ? Color.parseColor("#30000000") : Color.TRANSPARENT);
        ((CheckBox) helper.getView(R.id.cb_select)).setChecked(isSelected);
    }

    @Override
    public void a(BaseViewHolder helper, Object data, List list) {
        // With an empty payload list this overload returns without binding anything.
        if (list.isEmpty()) {
            return;
        }

        final VideoEntity vo = (VideoEntity) data;

        // Only the first payload is read. Each Bundle key refreshes only its own views, and
        // unknown keys are ignored.
        if (list.get(0) instanceof Bundle) {
            final Bundle bundle = (Bundle) list.get(0);
            for (final String key : bundle.keySet()) {
                switch (key) {
                    case "video_title":
                        helper.setText(R.id.tv_title, vo.n == null ? "" : vo.n);
                        break;

                    case "video_thumb":
                        m0.a(context, vo.o, (ImageView) helper.getView(R.id.iv_cover));
                        break;

                    case "video_size":
                        helper.setText(R.id.tv_size, String.format(Locale.US, "%.1f MB", (vo.c / 1024L / 1024.0F)));
                        break;

                    case "video_duration":
                        calendar.setTimeInMillis(vo.e);
                        timeFormat.applyPattern(vo.e > 1000L * 60 * 60 ? "HH:mm:ss" : "mm:ss");
                        helper.setText(R.id.tv_duration, timeFormat.format(calendar.getTime()));
                        break;

                    case "video_date":
                        calendar.setTimeInMillis(1000L * vo.d);
                        timeFormat.applyPattern("yyyy-MM-dd");
                        helper.setText(R.id.tv_date, timeFormat.format(calendar.getTime()));
                        helper.getView(R.id.iv_new).setVisibility(v.a(vo) ? View.VISIBLE : View.GONE);
                        break;

                    case "video_progress":
                        helper.getView(R.id.iv_new).setVisibility(v.a(vo) ? View.VISIBLE : View.GONE);
                        final ProgressBar pbPlay = helper.getView(R.id.pb_play);
                        if (vo.g == 0) {
                            if (vo.m >= 1) {
                                helper.setTextColor(R.id.tv_title, c_2.b(context, R.color.textColorSecondary));
                            } else {
                                helper.setTextColor(R.id.tv_title, c_2.b(context, R.color.textColorPrimary));
                            }
                            pbPlay.setVisibility(View.GONE);
                        } else {
                            helper.setTextColor(R.id.tv_title, c_2.b(context, R.color.textColorPrimary));
                            pbPlay.setVisibility(View.VISIBLE);
                            pbPlay.setProgress(vo.g);
                        }
                        break;

                    case "is_selected":
                        final boolean isSelected = selectedStates.b(vo.a, false);
                        helper.getView(R.id.rl_shadow).setBackgroundColor(isSelected ? Color.parseColor("#30000000") : Color.TRANSPARENT);
                        ((CheckBox) helper.getView(R.id.cb_select)).setChecked(isSelected);
                        break;

                    // Every row is shown unchecked here, and selectedStates is not read.
                    case "is_selection_mode":
                        final RelativeLayout rlShadow = helper.getView(R.id.rl_shadow);
                        rlShadow.setBackgroundColor(Color.TRANSPARENT);
                        ((CheckBox) helper.getView(R.id.cb_select)).setChecked(false);
                        rlShadow.setVisibility(isSelectionMode ? View.VISIBLE : View.GONE);
                        helper.getView(R.id.iv_more).setVisibility(isSelectionMode ? View.INVISIBLE : View.VISIBLE);
                        break;
                }
            }
        }
    }

    @Override
    public int b() {
        return isListMode ? R.layout.item_video_list : R.layout.item_video_grid;
    }

    @Override
    public void a(BaseViewHolder helper, View view, Object data, int position) {
        VideoEntity vo = (VideoEntity) data;
        if (listener != null) {
            listener.onMoreClick(view, vo);
        }
    }

    @Override
    public void b(BaseViewHolder helper, View view, Object data, int position) {
        final VideoEntity vo = (VideoEntity) data;

        // Selection toggles only when a listener is set. The listener runs after the change, so it
        // sees the new selection.
        if (listener != null) {
            toggleSelection(vo, position);
            listener.onItemClick(view, vo);
        }
    }

    @Override
    public boolean c(BaseViewHolder helper, View view, Object data, int position) {
        final VideoEntity vo = (VideoEntity) data;

        if (listener != null) {
            // The listener's result decides whether the long press is consumed. Without a listener
            // it returns false.
            toggleSelection(vo, position);
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return listener.onItemLongClick(view, vo);
        }

        return false;
    }

    public interface VideoActionListener {
        public void onMoreClick(View view, VideoEntity entity);
        public void onItemClick(View view, VideoEntity entity);
        public boolean onItemLongClick(View view, VideoEntity entity);
    }
}
