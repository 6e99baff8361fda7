/*
 * Hosts the view of the single shared PlaylistPlayer and turns control events into player, window
 * and dialog actions. onCreate moves the shared container into layout_player and attaches the
 * controls and listeners. It then either starts the current item or, when that source is already
 * loaded, republishes the player's state into valueStore. The player outlives this screen: the
 * floating window or PlaybackService can take it over, and onDestroy saves and releases only when
 * neither holds it. The receiver is registered on the application context so it keeps working
 * after the activity is gone.
 */
package com.hd.videoplayer.player;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.player.base.assist.RelationAssist;
import app.media.player.base.entity.DataSource;
import app.media.player.base.receiver.OnReceiverEventListener;
import app.media.player.base.render.AspectRatio;
import app.player.ui.DropDownAdapter;
import app.player.ui.PlaylistDialog;
import app.player.ui.PlaylistPlayer;
import app.player.ui.ScreenStateReceiver;
import app.player.ui.cover.PlayerCoverController;
import app.settings.PrefsCache;
import app.video.viewmodel.VideoViewModel;

import co.video.videoplayer.R;

import com.hd.videoplayer.PlaybackService;

import java.util.HashMap;

/**
 * The player screen: the shared player's view with the on-video controls (PlayerCoverController),
 * whose events 1001-1017 it carries out. It plays PlaylistPlayer's current item, or shows the one
 * that plays already when it comes back from the floating window or the audio notification.
 * Leaving it saves the progress and releases the player, unless the video goes on in the floating
 * window (PlaylistPlayer.inFloatingWindow) or as audio in PlaybackService
 * (PlaylistPlayer.playingAsAudio).
 */
public class VideoPlayActivity extends AppCompatActivity implements OnReceiverEventListener, PlaylistDialog.RemoveCallback {

    /**
     * Set only by showFloatingWindow; the sleep timer's onFinish reads it to choose between
     * closing the window and finishing.
     */
    public FloatingWindow floatingWindow;
    /**
     * At most one timer runs, because startSleepTimer cancels the old one before creating another.
     */
    public CountDownTimer sleepTimer;
    /**
     * Registered in onCreate and unregistered either in onDestroy or, in floating mode, by the
     * window's opener.
     */
    public ScreenStateReceiver screenStateReceiver;
    public VideoViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        // Keeps the screen on while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PlaylistPlayer playlistPlayer = PlaylistPlayer.getInstance();
        // Clearing the flag makes this instance's onDestroy save and release normally instead of
        // handing the player over again.
        if (playlistPlayer.playingAsAudio) {
            // Opened from the audio notification: the video comes back here.
            playlistPlayer.playingAsAudio = false;
            stopService(new Intent(this, PlaybackService.class));
        }
        // The container is the same view object every time, and addView throws if it still has a
        // parent. Every exit that keeps the player must therefore detach it, as onDestroy's audio
        // branch and FloatingWindow.dismiss do.
        RelationAssist player = playlistPlayer.player;
        ((ViewGroup) findViewById(R.id.layout_player)).addView(player.container,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        player.addCover(new PlayerCoverController(this));
        player.setOnReceiverEventListener(this);
        // Uses the application context so PlayerEvents still works after this activity ends, while
        // playback goes on in floating or audio mode.
        player.setOnPlayerEventListener(new PlayerEvents(getApplicationContext()));

        screenStateReceiver = new ScreenStateReceiver(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // One receiver handles both screen-off and the close action, which the floating window's
        // close button and the sleep timer broadcast.
        filter.addAction(playlistPlayer.getCloseFloatingWindowAction(this));
        // The receiver is not exported: system broadcasts such as screen-off still arrive, but the
        // close action arrives only from this app, which is why its senders set the package.
        ContextCompat.registerReceiver(getApplicationContext(), screenStateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        viewModel = new ViewModelProvider(this, new VideoViewModel.ViewModelFactory(getApplication())).get(VideoViewModel.class);
        // An empty or null path means saving the screenshot failed; otherwise the toast shows
        // where it was saved.
        viewModel.thumbnailPath.observe(this, path -> Toast.makeText(this, TextUtils.isEmpty(path)
                ? getString(R.string.fenvaro_video_screenshot_failed)
                : getString(R.string.fenvaro_video_screenshot_saved, path), Toast.LENGTH_SHORT).show());

        // This is a reference comparison. A new screen over the source already loaded, for example
        // after the floating window or the notification, keeps playing without a restart.
        if (player.dataSource == null || player.dataSource != playlistPlayer.currentSource) {
            playlistPlayer.startPlayback();
        } else {
            // Refills the keys the event handlers write below from the live player, so newly
            // attached controls start from the current source, play state, speed, ratio, mode and
            // sleep time.
            player.valueStore.put("data_source", player.dataSource);
            player.valueStore.put("is_playing", player.isPlaying());
            player.valueStore.put("speed_changed", playlistPlayer.speed);
            player.valueStore.put("ratio_changed", player.aspectRatio);
            player.valueStore.put("play_mode_changed", playlistPlayer.playMode);
            player.valueStore.put("sleep_changed", playlistPlayer.sleepTimeLeft);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlaylistPlayer playlistPlayer = PlaylistPlayer.getInstance();
        // The early return leaves the receiver registered and the player untouched, because the
        // floating window now shows the container.
        if (playlistPlayer.inFloatingWindow) {
            // In the floating window: the receiver closes it, and cancels the sleep timer then.
            return;
        }
        // There is exactly one unregister per registration; in floating mode the window's opener
        // does it instead.
        getApplicationContext().unregisterReceiver(screenStateReceiver);
        if (sleepTimer != null) {
            sleepTimer.cancel();
        }
        // Audio mode keeps the player running, so only the controls and the container leave this
        // screen, and the container has no parent when it is attached again.
        if (playlistPlayer.playingAsAudio) {
            playlistPlayer.player.removeAllCovers();
            ((ViewGroup) findViewById(R.id.layout_player)).removeView(playlistPlayer.player.container);
        } else {
            // A normal exit saves progress first and only then releases the shared player.
            playlistPlayer.saveProgress(getApplicationContext(), false);
            playlistPlayer.release();
        }
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
        PlaylistPlayer playlistPlayer = PlaylistPlayer.getInstance();
        // Codes come from PlayerCoverController; a code with no case does nothing.
        switch (eventCode) {
            case 1001:
                finish();
                break;
            case 1003:
                // The playlist dialog learns the orientation through its fullscreen argument.
                PlaylistDialog dialog = new PlaylistDialog();
                Bundle args = new Bundle();
                args.putBoolean("fullscreen", isLandscape());
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), PlaylistDialog.TAG);
                break;
            case 1004:
                showEqualizer();
                break;
            case 1005:
                takeScreenshot();
                break;
            case 1006:
                // Muting sets the volume to 0 or 1 and records the flag in valueStore so the
                // controls can show it.
                boolean mute = bundle.getBoolean("bool_data");
                playlistPlayer.player.mediaPlayer.setVolume(mute ? 0f : 1f);
                playlistPlayer.player.valueStore.put("is_mute", mute);
                break;
            case 1007:
                // playMode is only stored here; PlayerEvents reads it when an item ends.
                playlistPlayer.playMode = bundle.getInt("int_data");
                break;
            case 1008:
                // The label and minutes arrays must line up by index. Example: an entry whose
                // minutes value is 30 starts a 1,800,000 ms timer.
                new AlertDialog.Builder(this).setTitle(R.string.fenvaro_video_sleep_timer)
                        .setItems(R.array.player_sleep_labels, (d, which) ->
                                startSleepTimer(getResources().getIntArray(R.array.player_sleep_minutes)[which] * 60000L))
                        .show();
                break;
            case 1009:
                // Audio only: PlaybackService takes the player over in the background.
                playlistPlayer.playingAsAudio = true;
                // The flag is set before finish, so onDestroy takes the audio branch and detaches
                // the container instead of releasing the player.
                startService(new Intent(this, PlaybackService.class));
                finish();
                break;
            case 1010:
                showFloatingWindow();
                break;
            case 1011:
                // bool_data true locks the current orientation; false hands the choice back to the
                // system.
                setRequestedOrientation(bundle.getBoolean("bool_data")
                        ? ActivityInfo.SCREEN_ORIENTATION_LOCKED : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            case 1012:
                // The bundle must carry an AspectRatio as a Serializable; any other type throws
                // ClassCastException at the cast.
                playlistPlayer.player.setAspectRatio((AspectRatio) bundle.getSerializable("serializable_data"));
                break;
            case 1013:
                playlistPlayer.playPrevious(false);
                break;
            case 1014:
                playlistPlayer.playNext(false);
                break;
            case 1015:
                // Toggles by the current configuration: landscape asks for portrait, and anything
                // else asks for landscape.
                setRequestedOrientation(isLandscape()
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 1016:
                // The system bars come and go with the controls.
                WindowInsetsControllerCompat bars = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
                // While the bars are hidden, a swipe shows them only briefly rather than bringing
                // them back for good.
                bars.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                if (bundle.getBoolean("bool_data")) {
                    bars.show(WindowInsetsCompat.Type.systemBars());
                } else {
                    bars.hide(WindowInsetsCompat.Type.systemBars());
                }
                break;
            case 1017:
                String[] speeds = getResources().getStringArray(R.array.player_speeds);
                new AlertDialog.Builder(this).setTitle(R.string.fenvaro_video_speed).setItems(speeds, (d, which) -> {
                    // The instance is looked up again at click time. The item text itself is
                    // parsed as the speed, so "1.5" becomes 1.5f and player_speeds must hold only
                    // numbers.
                    PlaylistPlayer current = PlaylistPlayer.getInstance();
                    current.speed = Float.parseFloat(speeds[which]);
                    current.player.mediaPlayer.setSpeed(current.speed);
                    current.player.valueStore.put("speed_changed", current.speed);
                }).show();
                break;
        }
    }

    /** The playlist panel removes the row itself; removing the last one ends playing. */
    @Override
    public void onPlaylistItemRemoved(int position) {
        // finish runs onDestroy, which saves and releases unless the floating window or audio mode
        // holds the player.
        if (PlaylistPlayer.getInstance().playlist.size() <= 1) {
            finish();
        }
    }

    public boolean isLandscape() {
        // Reads the current configuration, so it reflects the actual screen, not the requested
        // orientation.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** millis 0 turns the timer off. When it runs out, playing stops. */
    public void startSleepTimer(long millis) {
        // In both sleepTimeLeft and sleep_changed, -1 means no timer. It is written before any new
        // timer starts, so a cancelled countdown never stays on screen.
        if (sleepTimer != null) {
            sleepTimer.cancel();
        }
        PlaylistPlayer.getInstance().sleepTimeLeft = -1L;
        PlaylistPlayer.getInstance().player.valueStore.put("sleep_changed", -1L);
        if (millis <= 0) {
            return;
        }
        // About once a second, a tick publishes the remaining milliseconds to both the shared
        // player and valueStore.
        sleepTimer = new CountDownTimer(millis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                PlaylistPlayer.getInstance().sleepTimeLeft = millisUntilFinished;
                PlaylistPlayer.getInstance().player.valueStore.put("sleep_changed", millisUntilFinished);
            }

            @Override
            public void onFinish() {
                PlaylistPlayer.getInstance().sleepTimeLeft = -1L;
                // Once the screen has gone floating, finish would not stop playback, so the same
                // close broadcast as the window's close button is sent. Otherwise finish ends
                // playback through onDestroy.
                if (floatingWindow != null && floatingWindow.windowState.showing) {
                    sendBroadcast(new Intent(PlaylistPlayer.getInstance().getCloseFloatingWindowAction(VideoPlayActivity.this))
                            .setPackage(getPackageName()));
                } else {
                    finish();
                }
            }
        }.start();
    }

    /** The frame at the playing position goes to Pictures/Screenshots. */
    public void takeScreenshot() {
        RelationAssist player = PlaylistPlayer.getInstance().player;
        DataSource source = player.dataSource;
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Paths starting with http use the overload with a header map; any other path is read
            // as local. With a null source nothing is set, frame ends up null, and the failure
            // toast shows.
            if (source != null && source.path.startsWith("http")) {
                retriever.setDataSource(source.path, new HashMap<>());
            } else if (source != null) {
                retriever.setDataSource(source.path);
            }
            // getFrameAtTime takes microseconds, so the position is multiplied by 1000; for
            // example, 12,345 becomes 12,345,000. OPTION_CLOSEST picks the nearest frame rather
            // than a key frame only.
            frame = retriever.getFrameAtTime(player.getCurrentPosition() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Wrapping release on its own keeps a failure there from discarding the frame already
            // taken or escaping the method.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (frame == null) {
            Toast.makeText(this, R.string.fenvaro_video_screenshot_failed, Toast.LENGTH_SHORT).show();
        } else {
            // The view model does the saving, and its result comes back through thumbnailPath,
            // which onCreate observes.
            viewModel.thumbnailRequest.setValue(frame);
        }
    }

    /**
     * Bands ("epv", steps of 100 mB from -15 to 15), reverb preset ("eprv"), bass boost ("ebbv")
     * and virtualizer ("evv"); the player applies them while the equalizer is on.
     */
    public void showEqualizer() {
        // Each control writes its preference when the user lets go. apply then calls
        // setEqualizerEnabled(true) again, but only while the switch is on.
        SharedPreferences prefs = PrefsCache.getInstance(this).preferences;
        View view = getLayoutInflater().inflate(R.layout.layout_dialog_equalizer, null);
        SwitchCompat enableSwitch = view.findViewById(R.id.sw_equalizer);
        // Boolean.TRUE.equals treats a missing or null eq_enable entry as off.
        enableSwitch.setChecked(Boolean.TRUE.equals(PlaylistPlayer.getInstance().player.valueStore.values.get("eq_enable")));
        enableSwitch.setOnCheckedChangeListener((button, checked) -> PlaylistPlayer.getInstance().setEqualizerEnabled(checked));
        Runnable apply = () -> {
            if (enableSwitch.isChecked()) {
                PlaylistPlayer.getInstance().setEqualizerEnabled(true);
            }
        };

        // The levels are stored as one string separated by a comma and a space. The default holds
        // five bands, and the number of stored values decides how many bars appear.
        String[] levels = TextUtils.split(prefs.getString("epv", "3, 0, 0, 0, 3"), ", ");
        LinearLayout bands = view.findViewById(R.id.layout_bands);
        for (int i = 0; i < levels.length; i++) {
            final int band = i;
            SeekBar bar = new AppCompatSeekBar(this);
            // A range of 0..30 maps to levels -15..15 through an offset of 15: a stored 3 shows as
            // progress 18, and progress 10 is saved back as -5.
            bar.setMax(30);
            bar.setProgress(Integer.parseInt(levels[i].trim()) + 15);
            bar.setOnSeekBarChangeListener(new OnStopTracking(() -> {
                // The shared levels array is changed in place and joined again, so each bar
                // rewrites only its own slot of the saved string.
                levels[band] = String.valueOf(bar.getProgress() - 15);
                prefs.edit().putString("epv", TextUtils.join(", ", levels)).apply();
                apply.run();
            }));
            bands.addView(bar);
        }

        TextView reverbView = view.findViewById(R.id.tv_reverb);
        RecyclerView reverbList = view.findViewById(R.id.rv_reverb);
        DropDownAdapter adapter = new DropDownAdapter(this);
        int preset = prefs.getInt("eprv", 0);
        // A stored preset outside the item range falls back to the first item's label.
        reverbView.setText(adapter.items.get(preset >= 0 && preset < adapter.items.size() ? preset : 0));
        reverbView.setOnClickListener(v -> reverbList.setVisibility(reverbList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        reverbList.setLayoutManager(new LinearLayoutManager(this));
        reverbList.setAdapter(adapter);
        adapter.listener = position -> {
            // Negative positions are ignored. A valid position stores the adapter's value for that
            // row, shows its label and hides the list.
            if (position < 0) {
                return;
            }
            prefs.edit().putInt("eprv", adapter.getItemValue(position)).apply();
            reverbView.setText(adapter.items.get(position));
            reverbList.setVisibility(View.GONE);
            apply.run();
        };

        SeekBar bassBoost = view.findViewById(R.id.sb_bass_boost);
        // Bass boost and virtualizer default to 500 when nothing is stored; the bars' ranges come
        // from the layout.
        bassBoost.setProgress(prefs.getInt("ebbv", 500));
        bassBoost.setOnSeekBarChangeListener(new OnStopTracking(() -> {
            prefs.edit().putInt("ebbv", bassBoost.getProgress()).apply();
            apply.run();
        }));
        SeekBar virtualizer = view.findViewById(R.id.sb_virtualizer);
        virtualizer.setProgress(prefs.getInt("evv", 500));
        virtualizer.setOnSeekBarChangeListener(new OnStopTracking(() -> {
            prefs.edit().putInt("evv", virtualizer.getProgress()).apply();
            apply.run();
        }));
        new AlertDialog.Builder(this).setTitle(R.string.fenvaro_video_equalizer).setView(view).show();
    }

    /** The player goes on in a small window above other apps; this screen closes. */
    public void showFloatingWindow() {
        // From Android M onward, drawing over other apps needs the user's grant. Without it, this
        // package's settings page opens and the user has to tap again afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Toast.makeText(this, R.string.fenvaro_video_allow_floating_window, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            return;
        }
        PlaylistPlayer playlistPlayer = PlaylistPlayer.getInstance();
        // The controls are dropped, since the small window has only its opener and close button.
        playlistPlayer.player.removeAllCovers();
        floatingWindow = new FloatingWindow(getApplicationContext());
        floatingWindow.show(playlistPlayer.player.container);
        // The flag is set before finish, so onDestroy returns early and the player keeps going in
        // the window.
        playlistPlayer.inFloatingWindow = true;
        finish();
    }

    /**
     * The small window with the player's view: a tap opens the player screen again, the close
     * button stops playing (through ScreenStateReceiver).
     */
    public class FloatingWindow {
        public final WindowState windowState = new WindowState();
        public final WindowManager windowManager;
        public final FrameLayout root;

        public FloatingWindow(Context context) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            root = new FrameLayout(context);
            View opener = new View(context);
            // A tap on the video ends floating mode. The receiver is unregistered here because the
            // new screen registers its own in onCreate, and the flag is cleared so that screen's
            // onDestroy cleans up normally.
            opener.setOnClickListener(v -> {
                context.unregisterReceiver(screenStateReceiver);
                dismiss();
                PlaylistPlayer.getInstance().inFloatingWindow = false;
                context.startActivity(new Intent(context, VideoPlayActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            });
            // The opener fills the window under the close button, and show later puts the video at
            // index 0, beneath both.
            root.addView(opener, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            AppCompatImageView close = new AppCompatImageView(context);
            close.setImageResource(R.drawable.ic_player_close);
            close.setContentDescription("Close");
            // The close button stops nothing itself: it broadcasts the close action to
            // ScreenStateReceiver, limited to this package to match the non-exported registration.
            close.setOnClickListener(v -> context.sendBroadcast(
                    new Intent(PlaylistPlayer.getInstance().getCloseFloatingWindowAction(context)).setPackage(context.getPackageName())));
            int size = context.getResources().getDimensionPixelSize(R.dimen.controller_floating_item_default_size);
            root.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.TOP));
        }

        public void show(View content) {
            // A view can have only one parent, so the container is first taken from whichever
            // parent still holds it.
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            root.addView(content, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The window is half the screen width with a 16:9 height. On a 1080 px wide display
            // that is 540 by 303 px, since 540*9/16 = 303.75 rounds down.
            int width = root.getResources().getDisplayMetrics().widthPixels / 2;
            // Android O and later require TYPE_APPLICATION_OVERLAY, and older versions use
            // TYPE_PHONE. FLAG_NOT_FOCUSABLE lets key input go to the app behind the window.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, width * 9 / 16,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.END | Gravity.BOTTOM;
            windowManager.addView(root, params);
            windowState.showing = true;
        }

        /**
         * The showing guard makes a second call do nothing. removeViewAt(0) detaches the video
         * container so a new screen can take it.
         */
        public void dismiss() {
            if (windowState.showing) {
                windowManager.removeView(root);
                root.removeViewAt(0);
                windowState.showing = false;
            }
        }
    }

    /**
     * Holds the showing flag, which startSleepTimer's onFinish reads.
     */
    public static class WindowState {
        public boolean showing;
    }

    /**
     * What the player does on its own, with or without this screen: the next item when one ends
     * (by play mode: 3 repeats it, 2 loops the list), and news for PlaybackService while it plays
     * as audio.
     */
    public static class PlayerEvents implements RelationAssist.OnPlayerEventListener {
        public final Context context;

        public PlayerEvents(Context context) {
            this.context = context;
        }

        @Override
        public void onPlayerEvent(int eventCode, Bundle bundle) {
            PlaylistPlayer playlistPlayer = PlaylistPlayer.getInstance();
            // Mode 3 saves and restarts the current item; every other mode, including 2, is left
            // to playNext(true).
            if (eventCode == RelationAssist.PLAYER_EVENT_COMPLETE) {
                if (playlistPlayer.playMode == 3) {
                    playlistPlayer.saveProgress(context, true);
                    playlistPlayer.startPlayback();
                } else {
                    playlistPlayer.playNext(true);
                }
                // PlaybackService gets these broadcasts only while it owns the player, and they
                // are limited to this package.
                if (playlistPlayer.playingAsAudio) {
                    context.sendBroadcast(new Intent("co.video.videoplayer.PlaybackService.UPDATE_METADATA").setPackage(context.getPackageName()));
                }
            } else if (eventCode == RelationAssist.PLAYER_EVENT_STATE_CHANGED && playlistPlayer.playingAsAudio) {
                context.sendBroadcast(new Intent("co.video.videoplayer.PlaybackService.UPDATE_STATUS").setPackage(context.getPackageName()));
            }
        }
    }

    /**
     * Runs its action once per drag, when the user releases the bar, so preferences are written
     * once rather than on every step. setProgress called from code never triggers it.
     */
    public static class OnStopTracking implements SeekBar.OnSeekBarChangeListener {
        public final Runnable onStop;

        public OnStopTracking(Runnable onStop) {
            this.onStop = onStop;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            onStop.run();
        }
    }
}
