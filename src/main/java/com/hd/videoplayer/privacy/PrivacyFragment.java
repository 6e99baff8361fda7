/*
 * Shows the videos that VideoViewModel.privateVideos emits, as a list or a grid, and lets the user
 * play, unlock, inspect, delete or multi-select them. onViewCreated builds the RecyclerView and
 * VideoListAdapter, registers this fragment as the adapter's item listener, and pushes the saved
 * sort order into the activity-scoped view model; each emitted list goes to the adapter's async
 * differ. Selection runs through the support ActionMode: starting it turns off change animations
 * and puts the adapter into selection mode, taps toggle adapter.selectionStates and
 * selectedEntities together, and onDestroyActionMode undoes both. Play, unlock and delete actions
 * go through the PlaylistPlayer singleton, which keeps a floating window or audio playback in step
 * with the list.
 */
package com.hd.videoplayer.privacy;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.media.scan.MediaManager;
import app.player.ui.PlaylistPlayer;
import app.settings.PrefsCache;
import app.video.decor.DimenSpacingItemDecoration;
import app.video.decor.dialog.DialogFactory;
import app.video.list.VideoListAdapter;
import app.video.viewmodel.VideoViewModel;

import app.util.AppUtils;

import co.video.videoplayer.R;

import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;
import com.hd.videoplayer.player.VideoPlayActivity;
import com.hd.videoplayer.widget.view.AnimationRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 隐私文件夹
 */
public class PrivacyFragment extends Fragment implements VideoListAdapter.VideoItemListener, ActionMode.Callback {

    /**
     * Taken from the activity's ViewModelStore, so it outlives this fragment's view and is the
     * same instance any other user of that store gets.
     */
    public VideoViewModel videoViewModel;
    /**
     * Visible only while the latest emitted list is empty.
     */
    public LinearLayout emptyLayout;
    public AnimationRecyclerView videoRecyclerView;
    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode; null whenever no selection is
     * running, which onItemClick and deleteVideos check before using it.
     */
    public ActionMode actionMode;
    public VideoListAdapter adapter;
    /**
     * True means one column with list item layouts, false means two columns; read from the "vis"
     * preference and written back on each toggle.
     */
    public boolean isListMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected are
        // not called for this fragment.
        setHasOptionsMenu(true);
        isListMode = PrefsCache.getInstance(requireContext()).preferences.getBoolean("vis", true);
        emptyLayout = view.findViewById(R.id.empty_layout);
        videoRecyclerView = view.findViewById(R.id.rv_video);
        videoRecyclerView.setHasFixedSize(true);
        videoRecyclerView.setItemAnimator(new DefaultItemAnimator());
        DimenSpacingItemDecoration spacing = new DimenSpacingItemDecoration(requireContext(), R.dimen.recycler_view_default_spacing);
        videoRecyclerView.addItemDecoration(spacing);
        // isListMode true gives one column and false gives two.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), isListMode ? 1 : 2, RecyclerView.VERTICAL, false);
        videoRecyclerView.setLayoutManager(gridLayoutManager);

        // The adapter gets the same mode so its item layouts match the column count chosen above.
        adapter = new VideoListAdapter(requireContext(), isListMode);
        videoRecyclerView.setAdapter(adapter);
        // Routes onItemClick, onItemLongClick and onMoreClick from the adapter back to this
        // fragment.
        adapter.itemListener = this;
        VideoViewModel.ViewModelFactory factory = new VideoViewModel.ViewModelFactory(requireActivity().getApplication());
        videoViewModel = new ViewModelProvider(requireActivity().getViewModelStore(), factory).get(VideoViewModel.class);
        // "video_title ASC" is used when the "vo" preference has never been saved; the sort dialog
        // falls back to the same value.
        String orderValue = PrefsCache.getInstance(requireContext()).preferences.getString("vo", "video_title ASC");
        videoViewModel.privateCheckRequest.setValue(null);
        videoViewModel.privateSortOrder.setValue(orderValue);
        videoViewModel.privateFolderExists.observe(getViewLifecycleOwner(), list -> {
        });
        // Runs on each emission while the view is alive. The layout animation is loaded only on
        // the first emission and matches the mode at that moment, so a later view toggle keeps the
        // first animation.
        videoViewModel.privateVideos.observe(getViewLifecycleOwner(), list -> {
            if (videoRecyclerView.getLayoutAnimation() == null) {
                int resource = isListMode ? R.anim.layout_animation_list : R.anim.layout_animation_grid;
                LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(requireContext(), resource);
                videoRecyclerView.setLayoutAnimation(controller);
            }
            // The async differ computes the change set off the main thread, so the displayed list
            // may update after this call returns.
            adapter.asyncDiffer.submitList(list);
            emptyLayout.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes any items already in the menu, so only menu_video's items are
        // shown.
        menu.clear();
        inflater.inflate(R.menu.menu_video, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // findItem returns null when the inflated menu lacks the item, hence the check before
        // setting the icon.
        MenuItem switchViewItem = menu.findItem(R.id.action_switch_view);
        if (switchViewItem != null) {
            // The icon tracks isListMode, and the white tint is applied after each swap.
            switchViewItem.setIcon(isListMode ? R.drawable.ic_grid_white_24dp : R.drawable.subpage_ic_list_white);
            Drawable icon = switchViewItem.getIcon();
            if (icon != null) {
                AppUtils.tint(icon, Color.WHITE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_sort:
                AppUtils.showSortDialog(getParentFragmentManager(), "sort_video", bundle -> {
                    int menuId = bundle.getInt(0);
                    // Only a result of -1 writes the chosen order to privateSortOrder; any other
                    // result leaves the current order.
                    if (menuId == -1) {
                        String sortOrder = bundle.getString(-1, "video_title ASC");
                        videoViewModel.privateSortOrder.setValue(sortOrder);
                    }
                });
                break;
            case R.id.action_switch_view:
                // The existing layout manager is kept and only its span count changes.
                // notifyItemRangeChanged rebinds every item so each redraws with the new listMode.
                // The menu is invalidated even without a layout manager, and onPrepareOptionsMenu
                // then swaps the icon.
                isListMode = !isListMode;
                GridLayoutManager gridLayoutManager = (GridLayoutManager) videoRecyclerView.getLayoutManager();
                if (gridLayoutManager != null) {
                    gridLayoutManager.setSpanCount(isListMode ? 1 : 2);
                    adapter.listMode = isListMode;
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                    PrefsCache.getInstance(requireContext()).preferences.edit().putBoolean("vis", isListMode).apply();
                }
                requireActivity().invalidateOptionsMenu();
                break;
            case R.id.action_select:
                // Ignored when selection mode is already on, so a second ActionMode is not
                // started. Change animations are turned off here and turned back on in
                // onDestroyActionMode.
                if (!adapter.selectionMode) {
                    AppCompatActivity appCompatActivity = (AppCompatActivity) requireActivity();
                    appCompatActivity.startSupportActionMode(this);
                    SimpleItemAnimator itemAnimator = (SimpleItemAnimator) videoRecyclerView.getItemAnimator();
                    if (null != itemAnimator) {
                        itemAnimator.setSupportsChangeAnimations(false);
                    }
                    adapter.setSelectionMode(true);
                }
                break;
        }
        return false;
    }

    @Override
    public void onMoreClick(View view, int position) {
        PopupMenu popupMenu = new PopupMenu(requireContext(), view);
        popupMenu.inflate(R.menu.menu_video_popup_menu);
        popupMenu.show();
        Menu menu = popupMenu.getMenu();
        // Rename, share and cut are hidden, and the encrypt item is retitled with the unlock
        // string because here it calls updateVideo with false.
        menu.findItem(R.id.action_rename).setVisible(false);
        menu.findItem(R.id.action_share).setVisible(false);
        menu.findItem(R.id.action_cut).setVisible(false);
        menu.findItem(R.id.action_encrypt).setTitle(R.string.fenvaro_video_unlock);
        popupMenu.setOnMenuItemClickListener(item -> {
            // position is the one captured when the popup opened; the entity is read from the
            // differ's current list only when an item is picked.
            VideoEntity entity = adapter.asyncDiffer.getCurrentList().get(position);
            switch (item.getItemId()) {
                case R.id.action_play:
                    playVideo(adapter.asyncDiffer.getCurrentList(), position);
                    break;
                case R.id.action_encrypt:
                    // When the update's LiveData emits, the entity is taken out of any
                    // floating-window or audio playlist; the emitted value itself is not checked.
                    videoViewModel.updateVideo(entity, false).observe(getViewLifecycleOwner(), video -> {
                        List<VideoEntity> entities = new ArrayList<>(1);
                        entities.add(entity);
                        removeFromPlayback(entities);
                    });
                    break;
                case R.id.action_information:
                    FragmentManager fm = getParentFragmentManager();
                    DialogFactory.newInstance(bundle -> AppUtils.createDetailsDialog(entity, bundle)).show(fm, "details");
                    break;
                case R.id.action_delete:
                    // Passes false because a popup action never has an ActionMode to close.
                    List<VideoEntity> entities = new ArrayList<>();
                    entities.add(entity);
                    deleteVideos(entities, false);
                    break;
            }
            return false;
        });
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.menu_action_mode_select, menu);
        // Title is selected/total; for example "0/12" when nothing is chosen yet out of 12 videos.
        // Storing the mode lets later taps update that title.
        actionMode.setTitle(adapter.getSelectedVideos().size() + "/" + adapter.getItemCount());
        this.actionMode = actionMode;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Looks up appcompat's action mode bar in the window's decor view and gives it the privacy
        // dark color.
        int id = androidx.appcompat.R.id.action_mode_bar;
        ActionBarContextView abcv = requireActivity().getWindow().getDecorView().findViewById(id);
        if (abcv != null) {
            abcv.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.privacyColorPrimaryDark));
            // The children are walked in a posted runnable so it runs on a later pass of the main
            // loop, after the bar holds its title, close button and menu views. LinearLayout
            // children get a white title, any close button icon is tinted white, and text menu
            // items inside an ActionMenuView turn white.
            abcv.post(() -> {
                for (int i = 0; i < abcv.getChildCount(); i++) {
                    View child = abcv.getChildAt(i);
                    if (child instanceof LinearLayout) {
                        LinearLayout titleLayout = (LinearLayout) child;
                        TextView titleView = titleLayout.findViewById(androidx.appcompat.R.id.action_bar_title);
                        if (titleView != null) {
                            titleView.setTextColor(Color.WHITE);
                        }
                    }
                    ImageView closeButtonView = child.findViewById(androidx.appcompat.R.id.action_mode_close_button);
                    if (closeButtonView != null) {
                        Drawable icon = closeButtonView.getDrawable();
                        if (icon != null) {
                            AppUtils.tint(icon, Color.WHITE);
                        }
                    }
                    if (child instanceof ActionMenuView) {
                        ActionMenuView menuView = (ActionMenuView) child;
                        for (int j = 0; j < menuView.getChildCount(); j++) {
                            View menuItemView = menuView.getChildAt(j);
                            if (menuItemView instanceof TextView) {
                                TextView textView = (TextView) menuItemView;
                                textView.setTextColor(Color.WHITE);
                            }
                        }
                    }
                }
            });
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {
            case R.id.action_delete:
                if (!adapter.getSelectedVideos().isEmpty()) {
                    // A copy of the selection is passed, so later changes to the adapter's
                    // selection do not change what is being deleted; true lets deleteVideos finish
                    // the mode on success.
                    deleteVideos(new ArrayList<>(adapter.getSelectedVideos()), true);
                }
                break;
            case R.id.action_select_all:
                // 记录上一个状态是全部选中还是全部取消了
                boolean wasAllSelected = adapter.getSelectedVideos().size() == adapter.getItemCount();
                // The toggle goes by counts: with 5 of 12 selected, wasAllSelected is false and
                // all 12 become selected; with 12 of 12, all are cleared.
                boolean isAllSelected = !wasAllSelected;
                if (adapter.selectionMode) {
                    // Each id in selectionStates gets the same state, selectedEntities is filled
                    // or emptied to match, and the payload rebind with "is_selected" updates only
                    // the check state of the rows.
                    for (VideoEntity entity : adapter.asyncDiffer.getCurrentList()) {
                        adapter.selectionStates.put(entity.videoId, isAllSelected);
                    }
                    if (isAllSelected) {
                        adapter.selectedEntities.addAll(adapter.asyncDiffer.getCurrentList());
                    } else {
                        adapter.selectedEntities.clear();
                    }
                    Bundle payload = new Bundle();
                    payload.putBoolean("is_selected", isAllSelected);
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount(), payload);
                }
                // The item title shows the action the next press will take, and the mode title is
                // recomputed from the new selection size.
                menuItem.setTitle(isAllSelected ? R.string.fenvaro_video_deselect_all : R.string.fenvaro_video_select_all);
                actionMode.setTitle(adapter.getSelectedVideos().size() + "/" + adapter.getItemCount());
                break;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Runs however the mode ends, including the close button and actionMode.finish() in
        // deleteVideos, so selection mode and change animations are reset in every case.
        adapter.setSelectionMode(false);
        this.actionMode = null;
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) videoRecyclerView.getItemAnimator();
        if (null != itemAnimator) {
            itemAnimator.setSupportsChangeAnimations(true);
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        if (adapter.selectionMode) {
            VideoEntity entity = adapter.asyncDiffer.getCurrentList().get(position);
            // An id with no entry counts as unselected; its state is flipped and selectedEntities
            // gets the matching add or remove.
            boolean wasSelected = adapter.selectionStates.get(entity.videoId, false);
            adapter.selectionStates.put(entity.videoId, !wasSelected);
            if (!wasSelected) {
                adapter.selectedEntities.add(entity);
            } else {
                adapter.selectedEntities.remove(entity);
            }
            Bundle payload = new Bundle();
            payload.putBoolean("is_selected", !wasSelected);
            // Only this one item is rebound, with the new state as payload.
            adapter.notifyItemRangeChanged(position, 1, payload);
            // With an ActionMode active, title and select-all label are refreshed; for example 12
            // of 12 selected switches the label to deselect all.
            if (actionMode != null) {
                int selectedSize = adapter.getSelectedVideos().size();
                String title = selectedSize + "/" + adapter.getItemCount();
                actionMode.setTitle(title);
                MenuItem menuItem = actionMode.getMenu().findItem(R.id.action_select_all);
                menuItem.setTitle(selectedSize == adapter.getItemCount() ? R.string.fenvaro_video_deselect_all : R.string.fenvaro_video_select_all);
            }
        } else {
            // Outside selection mode a tap plays the whole current list starting at this item.
            playVideo(adapter.asyncDiffer.getCurrentList(), position);
        }
    }

    @Override
    public boolean onItemLongClick(View v, int position) {
        VideoEntity entity = adapter.asyncDiffer.getCurrentList().get(position);
        if (entity == null) {
            return false;
        }
        if (adapter.selectionMode) {
            // In selection mode a long press behaves like a tap and returns false.
            this.onItemClick(v, position);
            return false;
        } else {
            AppCompatActivity appCompatActivity = (AppCompatActivity) requireActivity();
            // Starts the mode the same way as the Select menu item, then toggles the pressed item
            // 200 ms later on the main thread so it becomes the first selection.
            appCompatActivity.startSupportActionMode(this);
            SimpleItemAnimator itemAnimator = (SimpleItemAnimator) videoRecyclerView.getItemAnimator();
            if (null != itemAnimator) {
                itemAnimator.setSupportsChangeAnimations(false);
            }
            adapter.setSelectionMode(true);
            new Handler(Looper.getMainLooper()).postDelayed(() -> this.onItemClick(v, position), 200L);
        }
        return true;
    }

    /**
     * Deletes only after the confirm dialog returns -1. The delete runs on MediaManager's disk IO
     * executor and reports through a fresh MutableLiveData observed on the view lifecycle, so the
     * toast and follow-up run on the main thread and are dropped if the view is destroyed first.
     */
    public final void deleteVideos(final List<VideoEntity> videos, final boolean shouldUnSelect) {
        String title = getString(R.string.fenvaro_video_delete_video_msg);
        String messages = getString(R.string.delete_video_message);
        AppUtils.showConfirmDialog(getParentFragmentManager(), title, messages, i -> {
            if (i == -1) {
                MediaManager manager = MediaManager.instance;
                MutableLiveData<Boolean> result = new MutableLiveData<>();
                manager.taskRunner.diskIO.execute(() -> manager.deleteVideos(videos, result));
                result.observe(PrivacyFragment.this.getViewLifecycleOwner(), success -> {
                    // A null or false result counts as a failure.
                    if (success != null && success) {
                        Toast.makeText(requireContext(), R.string.fenvaro_video_delete_successfully, Toast.LENGTH_SHORT).show();
                        removeFromPlayback(videos);
                        // shouldUnSelect is true only for action-mode deletions; finishing the
                        // mode calls onDestroyActionMode, which ends selection mode.
                        if (shouldUnSelect && actionMode != null) {
                            actionMode.finish();
                        }
                    } else {
                        Toast.makeText(requireContext(), R.string.fenvaro_video_delete_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    public final void removeFromPlayback(Collection<VideoEntity> videos) {
        for (VideoEntity entity : videos) {
            // An entity is skipped unless the player is in a floating window or playing as audio
            // and its playlist contains that entity.
            boolean isPlaying = PlaylistPlayer.getInstance().inFloatingWindow || PlaylistPlayer.getInstance().playingAsAudio;
            if (!isPlaying || !PlaylistPlayer.getInstance().playlist.contains(entity)) {
                continue;
            }
            int size = PlaylistPlayer.getInstance().playlist.size();
            // When the entity is the playlist's only item, the floating window gets its close
            // broadcast and audio playback gets STOP, rather than removing the item.
            if (size == 1) {
                if (PlaylistPlayer.getInstance().inFloatingWindow) {
                    Intent i = new Intent(PlaylistPlayer.getInstance().getCloseFloatingWindowAction(requireContext()));
                    requireContext().getApplicationContext().sendBroadcast(i);
                }
                if (PlaylistPlayer.getInstance().playingAsAudio) {
                    Intent videoReceiverIntent = new Intent("co.video.videoplayer.PlaybackService.STOP");
                    requireContext().getApplicationContext().sendBroadcast(videoReceiverIntent);
                }
            } else {
                // Otherwise the entity is removed by index, and audio playback is told to refresh
                // its metadata for the changed playlist.
                int removePos = PlaylistPlayer.getInstance().playlist.indexOf(entity);
                PlaylistPlayer.getInstance().removeItem(removePos);
                if (PlaylistPlayer.getInstance().playingAsAudio) {
                    Intent intent = new Intent("co.video.videoplayer.PlaybackService.UPDATE_METADATA");
                    requireContext().getApplicationContext().sendBroadcast(intent);
                }
            }
        }
    }

    public final void playVideo(List<? extends VideoEntity> list, int position) {
        VideoEntity entity = list.get(position);
        // Plays from the private path; a missing file shows a toast and nothing plays.
        if (!new File(entity.videoPrivatePath).exists()) {
            Toast.makeText(requireActivity(), R.string.video_not_exist, Toast.LENGTH_SHORT).show();
        } else {
            // 无音频播放
            boolean isPlaying = PlaylistPlayer.getInstance().inFloatingWindow || PlaylistPlayer.getInstance().playingAsAudio;
            // With no floating window or audio playback, the player singleton is loaded with the
            // list and VideoPlayActivity is opened to play it.
            if (!isPlaying) {
                PlaylistPlayer.getInstance().setPlaylist(list);
                PlaylistPlayer.getInstance().setPosition(position);
                PlaylistPlayer.getInstance().locked = false;
                Intent intent = new Intent(requireActivity(), VideoPlayActivity.class);
                startActivity(intent);
            } else {
                // Before the playlist is replaced, progress is saved for the current video unless
                // its path contains "http". position must be within the old playlist.
                List<VideoEntity> playlist = PlaylistPlayer.getInstance().playlist;
                if (playlist != null && !playlist.isEmpty()) {
                    // Reads the player's old position, before setPlaylist and setPosition below
                    // replace the list and index.
                    VideoEntity current = playlist.get(PlaylistPlayer.getInstance().position);
                    if (!current.videoPath.contains("http")) {
                        PlaylistPlayer.getInstance().saveProgress(requireContext().getApplicationContext(), false);
                    }
                }
                PlaylistPlayer.getInstance().setPlaylist(list);
                PlaylistPlayer.getInstance().setPosition(position);
                PlaylistPlayer.getInstance().locked = false;
                // Instead of opening VideoPlayActivity, playback is started on the player that is
                // already in floating-window or audio mode.
                PlaylistPlayer.getInstance().startPlayback();

                // Audio playback is told to refresh its metadata for the new item; this broadcast
                // uses the fragment's context, while removeFromPlayback uses the application
                // context.
                if (PlaylistPlayer.getInstance().playingAsAudio) {
                    Intent i = new Intent("co.video.videoplayer.PlaybackService.UPDATE_METADATA");
                    requireContext().sendBroadcast(i);
                }
            }
        }
    }
}
