/*
 * Shows the shared PlaylistPlayer queue in a borderless dialog and lets the user jump to an entry
 * or remove one. When the view is created, the adapter gets a snapshot of the player's playlist
 * and current index, so each removal is applied to both the player and the adapter's list to keep
 * their indexes aligned. Playing an entry saves the progress of the one being left, switches the
 * player and closes the dialog, while removing an entry reports to the host activity through
 * RemoveCallback. onStart sets the window size and placement from the fullscreen argument and the
 * playlist length, and the dialog closes on any configuration change.
 */
package app.player.ui;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.video.videoplayer.R;

import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;

import java.util.List;

public class PlaylistDialog extends DialogFragment {

    public static final String TAG = PlaylistDialog.class.getSimpleName();

    public PlaylistAdapter adapter;
    /**
     * Read from the "fullscreen" argument; it selects both the theme here and the window layout in
     * onStart.
     */
    public boolean fullscreen;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read before setStyle because the theme depends on it; without arguments it stays
            // false.
            fullscreen = getArguments().getBoolean("fullscreen", false);
        }
        // 2: 无边框样式
        setStyle(STYLE_NO_FRAME, fullscreen ? R.style.AppTheme_PlaylistDialog_FullScreen : R.style.AppTheme_PlaylistDialog_Normal);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getDialog().getWindow();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && window != null) {
                    View decorView = window.getDecorView();
                    // Lets the content lay out behind the status and navigation bars and keeps the
                    // bars hidden, with sticky immersive mode showing them only briefly after a
                    // swipe.
                    int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    decorView.setSystemUiVisibility(option);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        WindowManager.LayoutParams lp = window.getAttributes();
                        // On Android P and later the window may also extend into the short-edge
                        // display cutout area.
                        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        window.setAttributes(lp);
                    }
                }
            }
        }
        return inflater.inflate(R.layout.layout_dialog_playlist, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        final AppCompatTextView titleView = view.findViewById(R.id.tv_playlist);
        RecyclerView recyclerView = view.findViewById(R.id.rv_play_list);
        // The title string is formatted with the playlist length, so it must take one integer
        // argument.
        titleView.setText(String.format(getString(R.string.play_list), PlaylistPlayer.getInstance().playlist.size()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        final LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PlaylistAdapter(requireContext());
        adapter.items.clear();
        // The adapter keeps its own list, filled here from the player's playlist; later changes to
        // the player's list reach it only when mirrored below.
        adapter.items.addAll(PlaylistPlayer.getInstance().playlist);
        adapter.selectedIndex = PlaylistPlayer.getInstance().position;
        recyclerView.setAdapter(adapter);
        adapter.itemListener = new PlaylistAdapter.ItemActionListener() {
            @Override
            public void onActionPlay(int position) {
                // Progress of the item being left is stored first, with completed false so its
                // watch time is kept, before the position changes.
                PlaylistPlayer.getInstance().saveProgress(requireContext().getApplicationContext(), false);
                // setPosition ignores an out-of-range position, and startPlayback then restarts
                // the item that was already current.
                PlaylistPlayer.getInstance().setPosition(position);
                PlaylistPlayer.getInstance().startPlayback();
                adapter.notifyDataSetChanged();
                dismiss();
            }

            @Override
            public void onActionRemove(int position) {
                if (position < 0) {
                    return;
                }
                // With one item left, the dialog closes and only the callback runs; removeItem is
                // not called here. The object from requireActivity() must implement RemoveCallback, otherwise
                // the cast throws.
                if (PlaylistPlayer.getInstance().playlist.size() <= 1) {
                    dismiss();
                    ((RemoveCallback) requireActivity()).onPlaylistItemRemoved(position);
                } else {
                    ((RemoveCallback) requireActivity()).onPlaylistItemRemoved(position);
                    // Captured before removeItem, which may move the player's position.
                    int oldPosition = PlaylistPlayer.getInstance().position;
                    PlaylistPlayer.getInstance().removeItem(position);
                    // When the playing row is removed, removeItem has already started a neighbour;
                    // with three items playing index 2, removing index 2 leaves position 1, and
                    // that row is recolored.
                    if (oldPosition == position) {
                        adapter.items.remove(oldPosition);
                        adapter.notifyItemRemoved(oldPosition);
                        adapter.selectedIndex = PlaylistPlayer.getInstance().position;
                        adapter.notifyItemChanged(PlaylistPlayer.getInstance().position);
                    } else {
                        adapter.items.remove(position);
                        adapter.notifyItemRemoved(position);
                        // An earlier row's removal moves the playing row up by one.
                        adapter.selectedIndex = PlaylistPlayer.getInstance().position;
                    }
                    // The title count is refreshed from the player's list once the removal is
                    // done.
                    titleView.setText(String.format(getString(R.string.play_list), PlaylistPlayer.getInstance().playlist.size()));
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // Zero dim amount means nothing behind the dialog is darkened.
                params.dimAmount = 0f;
                DisplayMetrics dm = getResources().getDisplayMetrics();
                if (fullscreen) {
                    window.setGravity(Gravity.END);
                    // In fullscreen mode the dialog is a side panel at the end edge; on a screen
                    // 2000 px wide it is 1100 px wide and full height.
                    window.setLayout((int) (dm.widthPixels * 0.55), dm.heightPixels);
                } else {
                    window.setGravity(Gravity.TOP);
                    List<VideoEntity> playlist = PlaylistPlayer.getInstance().playlist;
                    // For up to three items the height is one item height more than the item
                    // count, so three items at 60 px give 240 px; longer lists get half the screen
                    // height.
                    if (playlist != null && playlist.size() <= 3) {
                        int itemHeight = getResources().getDimensionPixelSize(R.dimen.playlist_item_height);
                        window.setLayout(dm.widthPixels, itemHeight * (playlist.size() + 1));
                    } else {
                        window.setLayout(dm.widthPixels, (int) (dm.heightPixels * 0.5));
                    }
                }
                // Writes the attributes, including the zero dim amount, back to the window.
                window.setAttributes(params);
                // 背景透明
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // The sizes set in onStart() come from the old display metrics, so the dialog is closed rather
        // than kept at stale sizes.
        super.onConfigurationChanged(newConfig);
        // 配置变化时关闭对话框
        dismiss();
    }

    /**
     * The hosting activity must implement this; when more than one item remains, onActionRemove
     * calls it before the player removes the item.
     */
    public interface RemoveCallback {
        void onPlaylistItemRemoved(int position);
    }

}
