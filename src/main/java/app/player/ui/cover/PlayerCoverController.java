/*
 * Drives the player's on-screen control overlay: it inflates the control layout, turns taps into
 * numbered receiver events and mirrors player state into the views. State arrives three ways:
 * ValueStore keys through playerListener, player events through onPlayerEvent, and progress
 * through onTimerUpdate or private event 2000, ending in helpers such as updateProgress and
 * setRatio. A main-looper handler hides the panel 3 s after it is shown and hides the ratio tip
 * after 1.5 s. onReceiverBind must run before anything touches the views, and onReceiverUnBind
 * drops the animator, the ValueStore listener and pending panel-hide and seek work.
 */
package app.player.ui.cover;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import app.media.player.base.assist.MediaPlayerDecoder;
import app.media.player.base.assist.RelationAssist;
import app.media.player.base.entity.DataSource;
import app.media.player.base.event.BundlePool;
import app.media.player.base.gesture.OnTouchGestureListener;
import app.media.player.base.receiver.BaseCover;
import app.media.player.base.receiver.OnReceiverEventListener;
import app.media.player.base.receiver.ValueStore;
import app.media.player.base.render.AspectRatio;
import app.media.player.base.timer.OnTimerUpdateListener;
import app.AppConstants;

import co.video.videoplayer.R;

import com.hd.videoplayer.widget.view.PlayerHorizontalScrollView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class PlayerCoverController extends BaseCover implements View.OnClickListener, OnTimerUpdateListener, OnTouchGestureListener {

    public ConstraintLayout contentLayout, bottomLayout;
    public RelativeLayout topLayout;
    public LinearLayout floatingLayout;
    public Group bottomGroup;
    public AppCompatTextView speedView;
    public AppCompatImageView ratioIcon, lockButton;
    public PlayerHorizontalScrollView floatingScrollView;
    public AppCompatTextView titleView, ratioTextView, sleepTimeView;
    public AppCompatTextView currentTimeView, totalTimeView;
    public AppCompatSeekBar progressBar;
    public AppCompatImageView muteButton, sleepIcon, playModeButton, equalizerButton;
    public AppCompatImageView startButton;

    /**
     * Buffered share of the media in percent, 0 to 100, kept from the last timer tick and used to
     * size the seek bar's secondary progress.
     */
    public int bufferPercent;
    /**
     * Current play mode, cycled 1 → 2 → 3 → 1 by the play-mode button; updatePlayModeIcon draws
     * only these three values.
     */
    public int playMode;
    /**
     * Index into AppConstants.ASPECT_RATIOS for the ratio button's next step; it starts at 0 and
     * only that button changes it.
     */
    public int ratioIndex;
    /**
     * Progress value to seek to after a drag ends. seekRunnable sends nothing while it is
     * negative, so -1 means no drag has finished yet.
     */
    public int seekTarget = -1;
    /**
     * Set to false while the user drags the seek bar so timer ticks don't overwrite the thumb. Set
     * back to true by player events PLAYER_EVENT_PREPARED and PLAYER_EVENT_SEEK_COMPLETE or by the
     * "enable_timer_update" key.
     */
    public boolean timerUpdateEnabled = true;
    /**
     * Cleared while playback is completed so single taps no longer toggle the panel; double taps
     * don't check it.
     */
    public boolean gestureEnabled = true;

    public Calendar calendar;
    /**
     * The calendar and format are shared by the progress labels and the sleep countdown. Each use
     * sets the pattern again because both callers change it.
     */
    public SimpleDateFormat timeFormat;
    /**
     * The running fade of contentLayout, kept so the next setControllerVisible or the unbind can
     * cancel it.
     */
    public ObjectAnimator controlsAnimator;
    private static final int MESSAGE_HIDE_CONTROLS = 101;
    /**
     * The panel stays up this long after being shown or after a tap on a button that keeps it
     * open.
     */
    private static final int CONTROLS_SHOWING_TIME = 3000;
    private static final int MESSAGE_HIDE_RATIO_TIP = 102;
    private static final int RATIO_TIP_SHOWING_TIME = 1500;

    /**
     * Runs on the main looper so hide messages may touch views. The two message codes are removed
     * separately, so the panel timer and the ratio-tip timer never cancel each other.
     */
    @SuppressLint("HandlerLeak")
    public Handler hideHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_HIDE_CONTROLS:
                    setControllerVisible(false);
                    break;
                case MESSAGE_HIDE_RATIO_TIP:
                    setRatioTipVisible(false);
                    break;
            }
        }
    };

    /**
     * Mirrors ValueStore keys into the views; keys() returns the same ten keys the switch handles.
     * Values are unboxed by cast, so a null or a differently boxed value, such as an Integer under
     * sleep_changed, throws.
     */
    public ValueStore.OnValueChangeListener playerListener = new ValueStore.OnValueChangeListener() {
        @Override
        public void onValueChanged(String key, Object value) {
            switch (key) {
                case "data_source":
                    DataSource dataSource = (DataSource) value;
                    setMediaInfo(dataSource);
                    break;
                case "enable_timer_update":
                    timerUpdateEnabled = (boolean) value;
                    break;
                case "is_mute":
                    boolean isMute = (boolean) value;
                    muteButton.setSelected(isMute);
                    break;
                case "is_playing":
                    boolean isPlaying = (boolean) value;
                    // A selected start button means paused, the same meaning togglePlay and
                    // onPlayerEvent use.
                    startButton.setSelected(!isPlaying);
                    break;
                case "speed_changed":
                    float speed = (float) value;
                    // Float-to-string conversion gives at least one decimal, so 1.5f shows 1.5X
                    // and 1f shows 1.0X.
                    speedView.setText(speed + "X");
                    break;
                case "ratio_changed":
                    AspectRatio ratio = (AspectRatio) value;
                    // The tip is hidden before setRatio refreshes it, so a ratio change from
                    // elsewhere updates label and icon without showing the tip; only the ratio
                    // button shows it.
                    ratioTextView.setVisibility(View.GONE);
                    setRatio(ratio);
                    break;
                case "play_mode_changed":
                    playMode = (int) value;
                    updatePlayModeIcon();
                    break;
                case "sleep_changed":
                    long duration = (long) value;
                    // Zero or more is a remaining time shown as a countdown, for example 125000
                    // gives 02:05. A negative value swaps the icon back in.
                    if (duration > -1) {
                        sleepIcon.setVisibility(View.GONE);
                        sleepTimeView.setVisibility(View.VISIBLE);
                        timeFormat.applyPattern("mm:ss");
                        calendar.setTimeInMillis(duration);
                        sleepTimeView.setText(timeFormat.format(calendar.getTime()));
                    } else {
                        sleepIcon.setVisibility(View.VISIBLE);
                        sleepTimeView.setVisibility(View.GONE);
                    }
                    break;
                case "eq_enable":
                    boolean isOn = (boolean) value;
                    equalizerButton.setSelected(isOn);
                    break;
                case "play_completed":
                    boolean isCompleted = (boolean) value;
                    // Completion hides the panel and blocks taps; false only re-enables taps and
                    // does not show the panel.
                    if (isCompleted) {
                        setControllerVisible(false);
                    }
                    gestureEnabled = !isCompleted;
                    break;
            }
        }

        @Override
        public String[] keys() {
            return new String[]{
                    "is_mute",
                    "is_playing",
                    "speed_changed",
                    "ratio_changed",
                    "play_mode_changed",
                    "sleep_changed",
                    "eq_enable",
                    "data_source",
                    "enable_timer_update",
                    "play_completed"
            };
        }
    };

    public PlayerCoverController(Context context) {
        super(context);
        // GMT keeps a millisecond count formatted as elapsed time with no local offset, so 65000
        // prints 01:05 in every time zone. Locale.US fixes the digits.
        calendar = Calendar.getInstance();
        timeFormat = new SimpleDateFormat("mm:ss", Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onReceiverBind() {
        // Every view field is filled here, so methods that touch views must not run before the
        // cover is bound.
        contentLayout = (ConstraintLayout) findViewById(R.id.layout_content);
        topLayout = (RelativeLayout) findViewById(R.id.layout_top);
        floatingLayout = (LinearLayout) findViewById(R.id.layout_floating);
        bottomLayout = (ConstraintLayout) findViewById(R.id.layout_bottom);
        bottomGroup = (Group) findViewById(R.id.group_bottom);
        ImageView backView = (AppCompatImageView) findViewById(R.id.iv_back);
        ImageView playlistView = (AppCompatImageView) findViewById(R.id.iv_play_list);
        equalizerButton = (AppCompatImageView) findViewById(R.id.iv_equalizer);
        titleView = (AppCompatTextView) findViewById(R.id.tv_title);
        muteButton = (AppCompatImageView) findViewById(R.id.iv_mute);
        playModeButton = (AppCompatImageView) findViewById(R.id.iv_play_mode);
        sleepIcon = (AppCompatImageView) findViewById(R.id.iv_sleep);
        sleepTimeView = (AppCompatTextView) findViewById(R.id.tv_sleep);
        RelativeLayout sleepLayout = (RelativeLayout) findViewById(R.id.layout_sleep);
        ImageView screenShotView = (AppCompatImageView) findViewById(R.id.iv_screenshot);
        ImageView floatingView = (AppCompatImageView) findViewById(R.id.iv_floating_window);
        ImageView audioView = (AppCompatImageView) findViewById(R.id.iv_audio);
        lockButton = (AppCompatImageView) findViewById(R.id.iv_lock_screen);
        currentTimeView = (AppCompatTextView) findViewById(R.id.tv_current);
        totalTimeView = (AppCompatTextView) findViewById(R.id.tv_total);
        speedView = (AppCompatTextView) findViewById(R.id.tv_speed);
        ratioTextView = (AppCompatTextView) findViewById(R.id.tv_ratio);
        progressBar = (AppCompatSeekBar) findViewById(R.id.sb_progress);
        ratioIcon = (AppCompatImageView) findViewById(R.id.iv_ratio);
        ImageView previousView = (AppCompatImageView) findViewById(R.id.iv_previous);
        startButton = (AppCompatImageView) findViewById(R.id.iv_start);
        ImageView nextView = (AppCompatImageView) findViewById(R.id.iv_next);
        ImageView fullscreenView = (AppCompatImageView) findViewById(R.id.iv_fullscreen);

        floatingScrollView = (PlayerHorizontalScrollView) findViewById(R.id.scroll_view);
        AppCompatImageView moreView = (AppCompatImageView) findViewById(R.id.iv_show_more);
        View spaceView = findViewById(R.id.space_view);
        // The overflow scroll view gets its more and spacer views, item size, margin and item
        // limits before its first reset(). reset() is called again when the panel hides and when
        // the floating-window button is tapped.
        floatingScrollView.setMoreView(moreView);
        floatingScrollView.setSpaceView(spaceView);
        floatingScrollView.setItemWidth(context.getResources().getDimensionPixelOffset(R.dimen.controller_floating_item_default_size));
        floatingScrollView.setItemMargin(context.getResources().getDimensionPixelOffset(R.dimen.controller_floating_item_margin));
        floatingScrollView.maxRowItemCount = 9;
        floatingScrollView.minColItemCount = 4;
        floatingScrollView.reset();
        floatingScrollView.setPlayerScrollListener(new PlayerHorizontalScrollView.PlayerScrollListener() {
        });

        backView.setOnClickListener(this);
        playlistView.setOnClickListener(this);
        equalizerButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        playModeButton.setOnClickListener(this);
        sleepLayout.setOnClickListener(this);
        audioView.setOnClickListener(this);
        screenShotView.setOnClickListener(this);
        floatingView.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        speedView.setOnClickListener(this);
        ratioIcon.setOnClickListener(this);
        previousView.setOnClickListener(this);
        startButton.setOnClickListener(this);
        nextView.setOnClickListener(this);
        fullscreenView.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the labels here; programmatic changes come from
                // updateProgress, which sets them itself.
                if (fromUser) {
                    updateProgress(progress, seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops timer ticks from moving the thumb and keeps the panel up while the finger
                // is down.
                timerUpdateEnabled = false;
                hideHandler.removeMessages(MESSAGE_HIDE_CONTROLS);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is delayed 300 ms and earlier pending runs are removed, so only the
                // last release sends EVENT_SEEK. timerUpdateEnabled stays false until the player
                // re-enables it.
                seekTarget = seekBar.getProgress();
                // Re-arms the 3 s hide that onStartTrackingTouch cancelled.
                hideHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_CONTROLS, CONTROLS_SHOWING_TIME);
                hideHandler.removeCallbacks(seekRunnable);
                hideHandler.postDelayed(seekRunnable, 300);
            }
        });
        // The listener is added only after all views exist, since its callbacks write to them.
        getValueStore().addListener(playerListener);
        // The hide message is sent at once, so the panel fades out from full alpha and the
        // controls begin hidden.
        hideHandler.sendEmptyMessage(MESSAGE_HIDE_CONTROLS);
    }

    @Override
    public View onCreateCoverView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.layout_video_cover_controller, null, false);
    }

    @Override
    public void onCoverReady() {

    }

    @Override
    public void onReceiverUnBind() {
        // The animator is cancelled and stripped of listeners so no later frame or callback
        // reaches the views after unbind.
        if (controlsAnimator != null) {
            controlsAnimator.cancel();
            controlsAnimator.removeAllListeners();
            controlsAnimator.removeAllUpdateListeners();
        }
        getValueStore().removeListener(playerListener);
        hideHandler.removeMessages(MESSAGE_HIDE_CONTROLS);
        // A seek still inside its 300 ms delay is dropped, so a drag released just before unbind
        // sends no EVENT_SEEK.
        hideHandler.removeCallbacks(seekRunnable);
    }

    @Override
    public Bundle onPrivateEvent(int eventCode, Bundle bundle) {
        if (eventCode == 2001) {// 静音状态
            if (bundle != null) {
                boolean isMute = bundle.getBoolean("is_mute");
                muteButton.setSelected(isMute);
            }
        } else if (eventCode == 2000) {// 进度更新
            if (bundle != null) {
                // int_arg1 is the position and int_arg2 the duration. Unlike onTimerUpdate, this
                // path ignores timerUpdateEnabled and keeps the last bufferPercent.
                int position = bundle.getInt("int_arg1");
                int duration = bundle.getInt("int_arg2");
                updateProgress(position, duration);
            }
        }
        // Always returns null, so the sender gets no reply bundle.
        return null;
    }

    @Override
    public void onCoverAttachedToWindow() {
        // Reads the data source straight from the ValueStore map. When none is stored, the null
        // reaches setMediaInfo, which returns early; a value of another type throws
        // ClassCastException.
        Object value = getValueStore().values.get("data_source");
        DataSource dataSource = (DataSource) value;
        setMediaInfo(dataSource);
    }

    @Override
    public void onCoverDetachedFromWindow() {
        // Hides the panel at once, with no fade and no 1016 event, and cancels its pending hide.
        contentLayout.setVisibility(View.GONE);
        hideHandler.removeMessages(MESSAGE_HIDE_CONTROLS);
    }

    @Override
    public int getCoverLevel() {
        return 1;
    }

    @Override
    public void onReceiverEvent(int defaultCode, Bundle bundle) {

    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case RelationAssist.PLAYER_EVENT_DATA_SOURCE_SET:
                // A new source resets buffer and progress, so the seek bar empties and both labels
                // read 00:00. The source is then stored under the key onCoverAttachedToWindow
                // reads.
                DataSource dataSource = (DataSource) bundle.getSerializable("serializable_data");
                bufferPercent = 0;
                updateProgress(0, 0);
                getValueStore().put("data_source", dataSource);
                setMediaInfo(dataSource);
                break;
            case RelationAssist.PLAYER_EVENT_STATE_CHANGED:
                int state = bundle.getInt("int_data");
                // Paused selects the start button and started unselects it; any other state leaves
                // it as is.
                if (state == MediaPlayerDecoder.STATE_PAUSED) {
                    startButton.setSelected(true);
                } else if (state == MediaPlayerDecoder.STATE_STARTED) {
                    startButton.setSelected(false);
                }
                break;
            case RelationAssist.PLAYER_EVENT_PREPARED:
                timerUpdateEnabled = true;
                break;
            case RelationAssist.PLAYER_EVENT_SEEK_COMPLETE:
                timerUpdateEnabled = true;
                break;
        }
    }

    @Override
    public void onErrorEvent(int errorType, Bundle bundle) {

    }

    @Override
    public void onDown(MotionEvent e) {

    }

    @Override
    public void onSingleTapConfirmed(MotionEvent e) {
        if (!gestureEnabled) {
            return;
        }
        // A tap fades out a visible panel and fades in a hidden one. While locked, the top,
        // floating and bottom-group views stay hidden, so only what the lock left visible comes
        // back.
        if (contentLayout.getVisibility() == View.VISIBLE) {
            setControllerVisible(false);
        } else {
            setControllerVisible(true);
        }
    }

    @Override
    public void onDoubleTap(MotionEvent e) {
        // Toggles play unless locked. It does not check gestureEnabled, so it still works after
        // completion.
        if (!lockButton.isSelected()) {
            togglePlay();
        }
    }

    @Override
    public void onScroll(MotionEvent firstEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
        if (!gestureEnabled) return;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Each case forwards the tap as a numbered receiver event. Cases that act in place
            // cancel the 3 s hide first and re-arm it afterwards, so the panel stays 3 s past the
            // last tap.
            case R.id.iv_back:
                notifyReceiverEvent(1001, null);
                break;
            case R.id.iv_play_list:
                notifyReceiverEvent(1003, null);
                setControllerVisible(false);
                break;
            case R.id.iv_equalizer:
                notifyReceiverEvent(1004, null);
                setControllerVisible(false);
                break;
            case R.id.iv_mute:
                hideHandler.removeMessages(MESSAGE_HIDE_CONTROLS);
                // The new state is the opposite of the current selection. It goes out as bool_data
                // with event 1006 and is shown at once, without waiting for the player.
                boolean isMute = muteButton.isSelected();
                Bundle muteBundle = BundlePool.obtain();
                muteBundle.putBoolean("bool_data", !isMute);
                notifyReceiverEvent(1006, muteBundle);
                muteButton.setSelected(!isMute);
                hideHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_CONTROLS, CONTROLS_SHOWING_TIME);
                break;
            case R.id.iv_play_mode:
                hideHandler.removeMessages(MESSAGE_HIDE_CONTROLS);
                // Cycles 1 → 2 → 3 → 1. Any value of 3 or more restarts at 1, and 0 steps to 1.
                if (playMode < 3) {
                    playMode = playMode + 1;
                } else {
                    playMode = 1;
                }
                Bundle playModeBundle = BundlePool.obtain();
                // The icon is redrawn before event 1007 carries the new mode as int_data.
                updatePlayModeIcon();
                playModeBundle.putInt("int_data", playMode);
                notifyReceiverEvent(1007, playModeBundle);
                hideHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_CONTROLS, CONTROLS_SHOWING_TIME);
                break;
            case R.id.layout_sleep:
                notifyReceiverEvent(1008, null);
                setControllerVisible(false);
                break;
            case R.id.iv_screenshot:
                notifyReceiverEvent(1005, null);
                break;
            case R.id.iv_floating_window:
                // The overflow scroll view is collapsed before event 1010 is sent.
                floatingScrollView.reset();
                notifyReceiverEvent(1010, null);
                break;
            case R.id.iv_audio:
                notifyReceiverEvent(1009, null);
                break;
            case R.id.iv_lock_screen:
                // isLock is the state before the tap. The panel is shown first; locking then hides
                // the top and floating bars and makes the bottom group INVISIBLE, which keeps its
                // space. It also clears the bottom background and gives the lock button the
                // floating style. Unlocking reverses each step.
                boolean isLock = lockButton.isSelected();
                setControllerVisible(true);
                lockButton.setSelected(!isLock);
                topLayout.setVisibility(isLock ? View.VISIBLE : View.GONE);
                floatingLayout.setVisibility(isLock ? View.VISIBLE : View.GONE);
                bottomGroup.setVisibility(isLock ? View.VISIBLE : View.INVISIBLE);
                if (isLock) {
                    bottomLayout.setBackgroundResource(R.drawable.drawable_player_bottom_bg);
                    TypedValue typedValue = new TypedValue();
                    context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                    lockButton.setBackgroundResource(typedValue.resourceId);
                } else {
                    bottomLayout.setBackgroundColor(Color.TRANSPARENT);
                    lockButton.setBackgroundResource(R.drawable.drawable_floating_button_bg);
                }
                // The new lock state goes out as bool_data with event 1011 and is stored as
                // is_locked for other ValueStore readers.
                Bundle lockBundle = BundlePool.obtain();
                lockBundle.putBoolean("bool_data", !isLock);
                notifyReceiverEvent(1011, lockBundle);
                getValueStore().put("is_locked", !isLock);
                break;
            case R.id.tv_speed:
                notifyReceiverEvent(1017, null);
                setControllerVisible(false);
                break;
            case R.id.iv_ratio:
                hideHandler.removeMessages(MESSAGE_HIDE_CONTROLS);
                // Steps through ASPECT_RATIOS and wraps at the end: with five entries, index 4
                // goes back to 0.
                ratioIndex = ratioIndex < AppConstants.ASPECT_RATIOS.length - 1 ? ratioIndex + 1 : 0;
                AspectRatio resizeMode = AppConstants.ASPECT_RATIOS[ratioIndex];
                setRatio(resizeMode);
                // The tip shows for 1.5 s and restarts on each tap; event 1012 carries the chosen
                // AspectRatio.
                setRatioTipVisible(true);
                Bundle ratioBundle = BundlePool.obtain();
                ratioBundle.putSerializable("serializable_data", resizeMode);
                notifyReceiverEvent(1012, ratioBundle);
                hideHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_CONTROLS, CONTROLS_SHOWING_TIME);
                break;
            case R.id.iv_previous:
                hideHandler.removeMessages(MESSAGE_HIDE_CONTROLS);
                notifyReceiverEvent(1013, null);
                hideHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_CONTROLS, CONTROLS_SHOWING_TIME);
                break;
            case R.id.iv_start:
                hideHandler.removeMessages(MESSAGE_HIDE_CONTROLS);
                togglePlay();
                hideHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_CONTROLS, CONTROLS_SHOWING_TIME);
                break;
            case R.id.iv_next:
                hideHandler.removeMessages(MESSAGE_HIDE_CONTROLS);
                notifyReceiverEvent(1014, null);
                hideHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_CONTROLS, CONTROLS_SHOWING_TIME);
                break;
            case R.id.iv_fullscreen:
                notifyReceiverEvent(1015, null);
                break;
        }
    }

    public final void setMediaInfo(DataSource dataSource) {
        // Prefers the title and falls back to name. The old text stays when both are empty or the
        // source is null.
        if (dataSource == null) {
            return;
        }
        String title = dataSource.title;
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else if (!TextUtils.isEmpty(dataSource.name)) {
            titleView.setText(dataSource.name);
        }
    }

    /**
     * Posted 300 ms after a drag ends. The progress bar's max is the duration, so seekTarget is in
     * the same units the timer reports.
     */
    public Runnable seekRunnable = () -> {
        if (seekTarget < 0) {
            return;
        }
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("int_data", seekTarget);
        notifyReceiverEvent(RelationAssist.EVENT_SEEK, bundle);
    };

    @Override
    public void onTimerUpdate(int position, int duration, int bufferPercentage) {
        // Ticks are dropped during a drag and until the player reports prepared or seek complete,
        // so the thumb stays where the user let go.
        if (!timerUpdateEnabled) {
            return;
        }
        // The percent is saved before updateProgress, which reads it for the secondary bar.
        bufferPercent = bufferPercentage;
        updateProgress(position, duration);
    }

    public final void updateProgress(int position, int duration) {
        progressBar.setMax(duration);
        progressBar.setProgress(position);
        // Secondary progress is the buffered share of the duration: 40 percent of 200000 gives
        // 80000. Multiplying by 1.0f first avoids integer division, which would turn any share
        // under 100 percent into zero.
        progressBar.setSecondaryProgress((int) (bufferPercent * 1.0f / 100 * duration));
        // Both labels show hours once the duration reaches 3600000 ms. Position 65000 of 4000000
        // reads 00:01:05 of 01:06:40, while a shorter clip reads 01:05.
        timeFormat.applyPattern(duration >= 3600000 ? "HH:mm:ss" : "mm:ss");
        calendar.setTimeInMillis(position);
        currentTimeView.setText(timeFormat.format(calendar.getTime()));
        calendar.setTimeInMillis(duration);
        totalTimeView.setText(timeFormat.format(calendar.getTime()));
    }

    public final void updatePlayModeIcon() {
        // Returns if the views are not bound yet. Modes other than 1 to 3 leave the icon
        // unchanged.
        if (playModeButton == null) return;
        switch (playMode) {
            case 1:
                playModeButton.setImageResource(R.drawable.playpage_ic_loop);
                break;
            case 2:
                playModeButton.setImageResource(R.drawable.playpage_ic_listloop);
                break;
            case 3:
                playModeButton.setImageResource(R.drawable.playpage_ic_singleloop);
                break;
        }
    }

    public final void setControllerVisible(final boolean isShown) {
        // Showing restarts the 3 s hide countdown; hiding only cancels it.
        if (isShown) {
            hideHandler.removeMessages(MESSAGE_HIDE_CONTROLS);
            hideHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_CONTROLS, CONTROLS_SHOWING_TIME);
        } else {
            hideHandler.removeMessages(MESSAGE_HIDE_CONTROLS);
        }
        // Any running fade is cancelled before a new one starts. cancel() still runs the old
        // listener's end callback, so an interrupted fade-out sets the panel GONE before the new
        // animation begins; listeners are removed only after that.
        contentLayout.clearAnimation();
        if (controlsAnimator != null) {
            controlsAnimator.cancel();
            controlsAnimator.removeAllListeners();
            controlsAnimator.removeAllUpdateListeners();
        }
        // Fades alpha over 300 ms, from 0 to 1 when showing and from 1 to 0 when hiding.
        controlsAnimator = ObjectAnimator.ofFloat(contentLayout, "alpha", isShown ? 0f : 1f, isShown ? 1f : 0f).setDuration(300);
        controlsAnimator.addListener(new AnimatorListenerAdapter() {

            // One pooled bundle per animation, filled only in the callback that sends event 1016.
            Bundle extras = BundlePool.obtain();

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // On hide, the 1016 false event, the scroll-view collapse and the GONE state all
                // wait for the fade to end.
                if (!isShown) {
                    extras.putBoolean("bool_data", false);
                    OnReceiverEventListener eventListener = PlayerCoverController.this.eventListener;
                    if (eventListener != null) {
                        eventListener.onReceiverEvent(1016, extras);
                    }
                    floatingScrollView.reset();
                    contentLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // On show, the panel turns VISIBLE as the fade begins, and 1016 with true is sent
                // only when not locked.
                if (isShown) {
                    if (!lockButton.isSelected()) {
                        extras.putBoolean("bool_data", true);
                        OnReceiverEventListener eventListener = PlayerCoverController.this.eventListener;
                        if (eventListener != null) {
                            eventListener.onReceiverEvent(1016, extras);
                        }
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        controlsAnimator.start();
        // -66015 and -66016 go out at once, before the fade finishes.
        if (isShown) {
            notifyReceiverEvent(-66015, null);
        } else {
            notifyReceiverEvent(-66016, null);
        }
    }

    public final void setRatio(AspectRatio resizeMode) {
        // Chooses by ordinal, so the labels depend on AspectRatio's declaration order. Ordinal 5
        // and any unlisted ordinal fall to the fit label and icon.
        switch (resizeMode.ordinal()) {
            case 0:
                ratioTextView.setText(R.string.fenvaro_video_16_9);
                ratioIcon.setImageResource(R.drawable.playpage_ic17_16and9);
                break;
            case 1:
                ratioTextView.setText(R.string.fenvaro_video_4_3);
                ratioIcon.setImageResource(R.drawable.playpage_ic18_4and3);
                break;
            case 2:
                ratioTextView.setText(R.string.fenvaro_video_18_9);
                ratioIcon.setImageResource(R.drawable.playpage_ic18_18and9);
                break;
            case 3:
                ratioTextView.setText(R.string.fenvaro_video_stretch);
                ratioIcon.setImageResource(R.drawable.playpage_ic15_stretch);
                break;
            case 4:
                ratioTextView.setText(R.string.fenvaro_video_fill);
                ratioIcon.setImageResource(R.drawable.playpage_ic14_full);
                break;
            case 6:
                ratioTextView.setText(R.string.fenvaro_video_original);
                ratioIcon.setImageResource(R.drawable.playpage_ic16_original);
                break;
            default:
                ratioTextView.setText(R.string.fenvaro_video_fit);
                ratioIcon.setImageResource(R.drawable.playpage_ic13_fit);
                break;
        }
    }

    public final void setRatioTipVisible(boolean isShown) {
        // Showing restarts the 1.5 s hide, so rapid taps keep the tip up until 1.5 s after the
        // last one.
        if (isShown) {
            hideHandler.removeMessages(MESSAGE_HIDE_RATIO_TIP);
            hideHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_RATIO_TIP, RATIO_TIP_SHOWING_TIME);
        } else {
            hideHandler.removeMessages(MESSAGE_HIDE_RATIO_TIP);
        }
        ratioTextView.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    public final void togglePlay() {
        boolean paused = startButton.isSelected();
        // A selected button sends EVENT_RESUME and an unselected one sends EVENT_PAUSE.
        if (paused) {
            notifyReceiverEvent(RelationAssist.EVENT_RESUME, null);
        } else {
            notifyReceiverEvent(RelationAssist.EVENT_PAUSE, null);
        }
        // Flips the button and stores the new playing state: when paused is true, EVENT_RESUME is
        // sent, the button is unselected and is_playing becomes true.
        startButton.setSelected(!paused);
        getValueStore().put("is_playing", paused);
    }
}
