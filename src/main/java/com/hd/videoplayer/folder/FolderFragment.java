/*
 * Shows the video folder list with a "last played" card above it, and lets the user open, play,
 * rename, delete and multi-select folders. FolderFragment links three things: a VideoViewModel
 * scoped to the activity, which supplies folders and the last-played video; a VideoListViewModel
 * that shares selection and last-played state with other screens; and the PlaylistPlayer
 * singleton, which receives playlists through startPlayback. Selection mode starts from a long
 * press or the select menu item, and onDestroyActionMode ends it. The actionMode field guards the
 * tap handlers while it is active. Deleting folders can reset the last-played card and send stop
 * broadcasts to a player that is still using a deleted folder.
 */
package com.hd.videoplayer.folder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.video.VideoListViewModel;
import app.folder.list.FolderListAdapter;
import app.player.ui.PlaylistPlayer;
import app.search.SearchDialogFragment;
import app.settings.PrefsCache;
import app.media.scan.FolderRepository;
import app.video.decor.dialog.DialogFactory;
import app.video.decor.dialog.ResultCallback;
import app.video.viewmodel.VideoViewModel;
import app.util.AppUtils;

import co.video.videoplayer.R;

import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;
import com.hd.videoplayer.player.VideoPlayActivity;
import com.hd.videoplayer.widget.view.AnimationRecyclerView;

import androidx.collection.SparseArrayCompat;

import skin.support.content.res.SkinCompatResources;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import skin.support.widget.SkinCompatTextView;

/**
 * Acts as its own ActionMode callback and as the adapter's click listener, so one object handles
 * taps, long presses, the "more" popup and the contextual selection bar.
 */
public class FolderFragment extends Fragment implements androidx.appcompat.view.ActionMode.Callback, FolderListAdapter.FolderClickListener {

    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode. The card and recent-item
     * taps return early while it is set.
     */
    public androidx.appcompat.view.ActionMode actionMode;
    public VideoListViewModel selectionViewModel;
    public VideoViewModel videoViewModel;
    /**
     * Read from preferences in onResume with -1 as the default, and -1 hides the last-played card.
     */
    public long lastPlayedId;
    /**
     * Holds the most recent non-null video from videoById and is cleared to null when that emits
     * null. The card tap and folder deletion both read it.
     */
    public VideoEntity videoEntity;
    public FolderListAdapter folderAdapter;
    public AnimationRecyclerView mRecyclerView;
    public ConstraintLayout cl_last_played;
    public AppCompatImageView iv_cover;
    public SkinCompatTextView tv_title;
    public SkinCompatTextView tv_duration;

    @Override
    public void onResume() {
        super.onResume();
        if (null != cl_last_played) {

            // A value of -1 means nothing has been played, so the card is hidden without waiting
            // for a query result.
            lastPlayedId = PrefsCache.getInstance(requireContext().getApplicationContext()).preferences.getLong("lpv", -1);
            cl_last_played.setVisibility(lastPlayedId == -1 ? View.GONE : View.VISIBLE);
        }
        if (null != videoViewModel) {
            // Pushing the id into the query makes videoById emit again, which refreshes the card
            // on every return to this screen.
            videoViewModel.videoIdQuery.setValue(lastPlayedId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("TAG", "onCreateView");
        return inflater.inflate(R.layout.fragment_folder, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("TAG", "onViewCreated");
        mRecyclerView = view.findViewById(R.id.recycler_view);
        cl_last_played = view.findViewById(R.id.cl_last_played);
        iv_cover = view.findViewById(R.id.iv_cover);
        tv_title = view.findViewById(R.id.tv_title);
        tv_duration = view.findViewById(R.id.tv_duration);
        setHasOptionsMenu(true);
        // One flag is shared by every card tap on this view. Each tap adds a new observer, and
        // because LiveData can emit again later, the flag lets only the first emission after a tap
        // start playback.
        final AtomicBoolean awaitingResult = new AtomicBoolean(false);
        cl_last_played.setOnClickListener(v -> {
            if (null != actionMode) {
                return;
            }
            // Without both storage permissions the tap does nothing. No request is made here.
            if (!AppUtils.hasPermissions(requireContext(), new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"})) {
                return;
            }
            if (null == videoEntity) {
                return;
            }
            File file = new File(videoEntity.videoPath);
            // The stored path can point to a file that has since been removed, so existence is
            // checked before any query is made.
            if (!file.exists()) {
                Toast.makeText(requireContext(), R.string.video_not_exist, Toast.LENGTH_SHORT).show();
                return;
            }
            awaitingResult.set(true);
            String sort = PrefsCache.getInstance(requireContext()).preferences.getString("vo",
                    "video_title ASC");
            videoViewModel.repository.
                    getVideosByFolder(videoEntity.folderId, sort).
                    observe(getViewLifecycleOwner(), videoList -> {
                        if (awaitingResult.get()) {
                            awaitingResult.set(false);
                            // The position comes from indexOf, so it relies on VideoEntity
                            // equality against the freshly loaded list. If there is no match, -1
                            // is passed on.
                            startPlayback(videoList, videoEntity.folderId, videoList.indexOf(videoEntity), false);
                        }
                    });
        });
        // The list is vertical and its item animator is replaced by a SimpleItemAnimator subclass,
        // which the selection code casts to.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        folderAdapter = new FolderListAdapter(requireActivity());
        mRecyclerView.setAdapter(folderAdapter);
        // Set after setAdapter so that folder clicks, long presses and "more" clicks all come back
        // to this fragment.
        folderAdapter.listener = this;
        selectionViewModel = new ViewModelProvider(requireActivity()).get(VideoListViewModel.class);
        // Changes to the shared last-played id, such as the -1 set after a delete, are forwarded
        // into the video query so the card updates.
        selectionViewModel.lastPlayedId.observe(getViewLifecycleOwner(), queryId -> videoViewModel.videoIdQuery.setValue(queryId));
        VideoViewModel.ViewModelFactory factory = new VideoViewModel.ViewModelFactory(requireActivity().getApplication());
        // Scoped to the activity's store, so every fragment using this factory in the same
        // activity gets the same VideoViewModel.
        videoViewModel = new ViewModelProvider(requireActivity().getViewModelStore(), factory).get(VideoViewModel.class);
        videoViewModel.folders.observe(getViewLifecycleOwner(), folders -> {
            if (folders != null && folderAdapter != null) {
                // The adapter's differ computes the changes against the list it already holds, and
                // null lists are ignored.
                folderAdapter.differ.submitList(folders);
            }
        });
        videoViewModel.videoById.observe(getViewLifecycleOwner(), video -> {
            if (video != null) {
                cl_last_played.setVisibility(View.VISIBLE);
                AppUtils.loadThumbnail(requireContext(), video.videoPath, iv_cover);
                tv_title.setText(video.videoTitle);
                Calendar calendar = Calendar.getInstance();
                // The duration in milliseconds is treated as an instant after the epoch, so the
                // formatter prints the elapsed time.
                calendar.setTimeInMillis(video.videoDuration);
                // Lengths from one hour on get an hour field: 5,400,000 ms gives "01:30:00" and
                // 754,000 ms gives "12:34". The same pattern is reused for the last position, so
                // both halves of "progress/duration" match.
                String format = video.videoDuration >= 60 * 60 * 1000 ? "HH:mm:ss" : "mm:ss";
                SimpleDateFormat formatter = new SimpleDateFormat(format, java.util.Locale.US);
                // GMT+0 keeps the local zone offset from being added to the hours field.
                formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                String duration = formatter.format(calendar.getTime());
                calendar.setTimeInMillis(video.videoLastWatchTime);
                // The last watch position reuses the same formatter and calendar. A 90-minute
                // video stopped at 1,800,000 ms shows "00:30:00/01:30:00".
                String progress = formatter.format(calendar.getTime());
                tv_duration.setText(progress + "/" + duration);
                videoEntity = video;
            } else {
                videoEntity = null;
                cl_last_played.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onRecentClick(View view, int position) {
        if (null != actionMode) {
            return;
        }
        if (!AppUtils.hasPermissions(requireContext(), new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"})) {
            return;
        }
        // The recent row opens the video list with -1 as its id.
        NavController navController = NavHostFragment.findNavController(this);
        // Navigation only happens when the current destination is R.id.fragment_folder. It passes
        // -1, an empty query and the recently added title.
        if (navController.getCurrentDestination() != null && navController.getCurrentDestination().getId() == R.id.fragment_folder) {
            NavHostFragment.findNavController(this)
                    .navigate(AppUtils.toVideoList(-1L,
                    "", getString(R.string.recently_added)));
        }
    }

    @Override
    public boolean onFolderLongClick(View view, int position) {
        // A position without a folder, such as a non-folder row, returns false, so the long press
        // is not consumed.
        if (null == folderAdapter.getFolderAt(position)) {
            return false;
        }
        if (folderAdapter.selectionMode) {
            // Once selection mode is already on, a long press acts like a plain tap and toggles
            // the item.
            onFolderClick(view, position);
        } else {
            // Starting the action mode calls onCreateActionMode, which sets actionMode. Navigation
            // is disabled until onDestroyActionMode turns it back on.
            selectionViewModel.setNavigationEnabled(false);
            ((androidx.appcompat.app.AppCompatActivity) requireActivity()).
                    startSupportActionMode(this);
            SimpleItemAnimator recyclerViewAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
            if (recyclerViewAnimator != null) {
                // Change animations are turned off so that toggling selection payloads does not
                // cross-fade rows. onDestroyActionMode turns them back on.
                recyclerViewAnimator.setSupportsChangeAnimations(false);
            }
            folderAdapter.setSelectionMode(true);

            // Select the pressed item once the adapter has switched into selection mode
            final Handler handler = new Handler(Looper.getMainLooper());
            // The press is applied 200 ms later, on the main looper.
            long delayMillis = 200;
            handler.postDelayed(() -> onFolderClick(view, position), delayMillis);
            return true;
        }
        return true;
    }

    @Override
    public void onFolderClick(View view, int position) {
        if (folderAdapter.selectionMode) {
            if (folderAdapter.selectionMode) {
                FolderEntity folder = folderAdapter.getFolderAt(position);
                // Selection is tracked twice: by folder id in selectedStates and as entities in
                // selectedFolders. Both are toggled together here.
                boolean isSelected = folderAdapter.selectedStates.get(folder.folderId, false);
                folderAdapter.selectedStates.put(folder.folderId, !isSelected);
                if (!isSelected) {
                    folderAdapter.selectedFolders.add(folder);
                } else {
                    folderAdapter.selectedFolders.remove(folder);
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_selected", !isSelected);
                // The bundle is sent as a change payload, so the row is re-bound with its new
                // is_selected value instead of being fully re-bound.
                folderAdapter.notifyItemRangeChanged(position, 1, bundle);
            }
            if (actionMode != null) {
                int selectedCount = folderAdapter.getSelectedFolders().size();
                // The total excludes one adapter item. With 11 items and 3 selected the title
                // reads "3/10", and at 10 selected the menu item switches to deselect all.
                actionMode.setTitle(selectedCount + "/" + (folderAdapter.getItemCount() - 1));
                actionMode.getMenu().findItem(R.id.action_select_all).setTitle(selectedCount ==
                        folderAdapter.getItemCount() - 1 ? R.string.fenvaro_video_deselect_all : R.string.fenvaro_video_select_all);
            }
        } else {
            NavController navController = NavHostFragment.findNavController(this);
            // The destination check keeps a tap that arrives after navigation has already left
            // this screen from navigating a second time.
            if (navController.getCurrentDestination() != null && navController.getCurrentDestination().getId() == R.id.fragment_folder) {
                FolderEntity folderEntity = folderAdapter.getFolderAt(position);
                if (null != folderEntity) {
                    // Opens the video list for this folder, passing its id, an empty query and the
                    // folder name as the title.
                    navController.navigate(AppUtils.toVideoList(folderEntity.folderId,
                            "", folderEntity.folderName));
                }
            }
        }
    }

    @Override
    public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_action_mode_select, menu);
        int selectedCount = folderAdapter.getSelectedFolders().size();
        // The title uses the same "selected/(items - 1)" form as onFolderClick.
        mode.setTitle(selectedCount + "/" + (folderAdapter.getItemCount() - 1));
        // Stored here so that the tap handlers and confirmDeleteFolders can see that selection
        // mode is active.
        actionMode = mode;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {

        if (null != getActivity()) {
            // Recolors the contextual bar from the current skin. The background is set at once,
            // while the title, close icon and text action items are colored in a posted task,
            // after this callback returns.
            final ActionBarContextView abcv = getActivity().getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_mode_bar);
            if (abcv != null) {
                abcv.setBackgroundColor(SkinCompatResources.getColor(getActivity(), R.color.colorPrimaryDark));
                abcv.post(() -> {
                    final int textColorPrimary = SkinCompatResources.getColor(getActivity(), R.color.textColorPrimary);
                    for (int i = 0; i < abcv.getChildCount(); i++) {
                        View view = abcv.getChildAt(i);
                        if (view instanceof LinearLayout) {
                            TextView title = ((LinearLayout) view).
                                    findViewById(androidx.appcompat.R.id.action_bar_title);
                            if (title != null) {
                                title.setTextColor(textColorPrimary);
                            }
                        }
                        ImageView closeIcon = view.findViewById(androidx.appcompat.R.id.action_mode_close_button);
                        if (closeIcon != null) {
                            Drawable drawable = closeIcon.getDrawable();
                            if (drawable != null) {
                                // The close icon's existing drawable is tinted in place instead of
                                // being replaced.
                                AppUtils.tint(drawable, textColorPrimary);
                            }
                        }
                        if (view instanceof ActionMenuView) {
                            ActionMenuView actionItems = (ActionMenuView) view;
                            for (int j = 0; j < actionItems.getChildCount(); j++) {
                                View actionItem = actionItems.getChildAt(j);
                                if (actionItem instanceof TextView) {
                                    ((TextView) actionItem).setTextColor(textColorPrimary);
                                }
                            }
                        }
                    }
                });
            }
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_all:
                // When fewer than items - 1 are selected, the button selects all. Otherwise it
                // clears all, so pressing it with 10 of 10 selected deselects everything.
                boolean isSelectAll = folderAdapter.getSelectedFolders().size() != folderAdapter.getItemCount() - 1;
                if (folderAdapter.selectionMode) {
                    for (FolderEntity folder : folderAdapter.differ.getCurrentList()) {
                        // Every folder in the differ's current list gets the same state by id, and
                        // the whole adapter range is notified with one shared payload.
                        folderAdapter.selectedStates.put(folder.folderId, isSelectAll);
                    }
                    if (isSelectAll) {
                        folderAdapter.selectedFolders.addAll(folderAdapter.differ.getCurrentList());
                    } else {
                        folderAdapter.selectedFolders.clear();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_selected", isSelectAll);
                    folderAdapter.notifyItemRangeChanged(0, folderAdapter.getItemCount(), bundle);
                }
                item.setTitle(isSelectAll ? R.string.fenvaro_video_deselect_all : R.string.fenvaro_video_select_all);
                // This title uses the differ's list size as the total, while the other title
                // updates use getItemCount() - 1.
                mode.setTitle(folderAdapter.getSelectedFolders().size() + "/" + folderAdapter.differ.getCurrentList().size());
                break;
            case R.id.action_delete:
                Collection<FolderEntity> folders = folderAdapter.getSelectedFolders();
                // An empty selection does nothing. Otherwise deletion needs confirmation and
                // closes the bar after it succeeds.
                if (!folders.isEmpty()) {
                    confirmDeleteFolders(folders, true);
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
        // Undoes what starting the mode set up: navigation is enabled again, selection mode is
        // left, actionMode is cleared so taps work normally, and change animations are restored.
        selectionViewModel.setNavigationEnabled(true);
        folderAdapter.setSelectionMode(false);
        actionMode = null;
        SimpleItemAnimator recyclerViewAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        if (recyclerViewAnimator != null) {
            recyclerViewAnimator.setSupportsChangeAnimations(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select:
                // Unlike the long-press path, this enters selection mode with nothing
                // pre-selected.
                if (!folderAdapter.selectionMode) {
                    selectionViewModel.setNavigationEnabled(false);
                    ((androidx.appcompat.app.AppCompatActivity) requireActivity()).
                            startSupportActionMode(this);
                    SimpleItemAnimator recyclerViewAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
                    if (recyclerViewAnimator != null) {
                        recyclerViewAnimator.setSupportsChangeAnimations(false);
                    }
                    folderAdapter.setSelectionMode(true);
                }
                break;
            case R.id.action_search:
                SearchDialogFragment fragment = new SearchDialogFragment();
                fragment.setArguments(new Bundle());
                fragment.searchListener = query -> {
                    // Empty queries are dropped. Others open the video list with id -3, the query
                    // text and the search title.
                    if (TextUtils.isEmpty(query)) {
                        return;
                    }
                    NavController navController = NavHostFragment.findNavController(FolderFragment.this);
                    if (navController.getCurrentDestination() != null && navController.getCurrentDestination().getId() == R.id.fragment_folder) {
                        NavHostFragment.findNavController(FolderFragment.this)
                                .navigate(AppUtils.toVideoList(-3L,
                                query, getString(R.string.fenvaro_video_search)));
                    }
                };
                fragment.show(getParentFragmentManager(), SearchDialogFragment.TAG);
                break;
            case R.id.action_sort:
                AppUtils.showSortDialog(getParentFragmentManager(), "sort_folder", bundle -> {
                    // The dialog result is read at key 0, and -1 means confirmed. Only then is the
                    // order string at key -1, which defaults to folder name ascending, written to
                    // folderSortOrder.
                    int result = bundle.getInt(0);
                    if (result == -1) {
                        String sortOrder = bundle.getString(-1, "folder_name ASC");
                        videoViewModel.folderSortOrder.setValue(sortOrder);
                    }
                });
                break;
            case R.id.action_network_stream:
                FragmentManager fragmentManager = getParentFragmentManager();
                ResultCallback<String> callback = url -> {
                    List<VideoEntity> videoList = new ArrayList<>(1);
                    VideoEntity video = new VideoEntity();
                    // The title is the text after the last slash, so a URL ending in "/clip.mp4"
                    // is titled "clip.mp4". A URL with no slash keeps its whole text, since
                    // lastIndexOf gives -1.
                    video.videoTitle = url.substring(url.lastIndexOf("/") + 1);
                    video.videoPath = url;
                    videoList.add(video);
                    // The stream is played as a one-item list with folder id -2 and networkStream
                    // set to true, which sets the player's locked flag.
                    startPlayback(videoList, -2, 0, true);
                };
                DialogFactory.newInstance(context -> AppUtils.createNetworkStreamDialog(callback, context)).show(fragmentManager, "network");
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onMoreClick(View view, int position) {
        PopupMenu popupMenu = new PopupMenu(requireContext(), view);
        popupMenu.inflate(R.menu.menu_folder_popup_menu);
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(item -> {
            // The folder is looked up when a menu item is chosen, using the position captured when
            // the popup was opened.
            FolderEntity folder = folderAdapter.getFolderAt(position);
            if (null == folder) {
                return false;
            }
            switch (item.getItemId()) {
                case R.id.action_play_all:
                    // requireContext would throw once the fragment is detached, so play all is
                    // skipped in that case.
                    if (!isAdded()) {
                        break;
                    }
                    // Each play-all press has its own flag, so only the first non-empty emission
                    // from this observer starts playback from the first video.
                    AtomicBoolean awaitingResult = new AtomicBoolean(true);
                    String sort = PrefsCache.getInstance(requireContext()).preferences.getString("vo",
                            "video_title ASC");
                    videoViewModel.repository.
                            getVideosByFolder(folder.folderId, sort).
                            observe(getViewLifecycleOwner(), videoList -> {
                                if (null != videoList) {
                                    if (!videoList.isEmpty()) {
                                        if (awaitingResult.get()) {
                                            startPlayback(videoList,
                                                    folder.folderId, 0, false);
                                            awaitingResult.set(false);
                                        }
                                    }
                                }
                            });
                    break;
                case R.id.action_rename:
                    FragmentManager fragmentManager = getParentFragmentManager();
                    String folderName = folder.folderName;
                    ResultCallback<SparseArrayCompat> callback = bundle -> {
                        // The new name is read at key -1, with an empty default. An empty name
                        // cancels the rename without a query.
                        String newTitle = (String) bundle.get(-1, "");
                        if (!TextUtils.isEmpty(newTitle)) {
                            videoViewModel.repository.renameFolder(folder, newTitle).
                                    observe(getViewLifecycleOwner(), success -> {
                                        if (null != success && success) {
                                            Toast.makeText(requireContext(), R.string.rename_success, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(requireContext(), R.string.fenvaro_video_rename_failed, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    };
                    DialogFactory.newInstance(context -> AppUtils.createRenameDialog(folderName, callback, context)).show(fragmentManager, "rename");
                    break;
                case R.id.action_delete:
                    ArrayList<FolderEntity> folders = new ArrayList<>();
                    folders.add(folder);
                    confirmDeleteFolders(folders, false);
                    break;
                default:
                    break;
            }
            return false;
        });
    }

    /**
     * Asks for confirmation and then deletes the given folders through the repository.
     * dismissActionMode is true for the action-bar delete and false for the single-folder popup
     * delete, so only the first closes the selection bar after success.
     */
    public final void confirmDeleteFolders(Collection<FolderEntity> folders, boolean dismissActionMode) {
        AppUtils.showConfirmDialog(getParentFragmentManager(),
                getString(R.string.fenvaro_video_delete_folder_msg),
                getString(R.string.delete_folder_message), (Integer deleteResult) -> {
                    // A result of -1 is the confirm choice. Any other result leaves everything
                    // unchanged.
                    if (deleteResult == -1) {
                        videoViewModel.repository.deleteFolders(folders).observe(getViewLifecycleOwner(), success -> {
                            if (null != success && success) {
                                Toast.makeText(requireContext(), R.string.fenvaro_video_delete_successfully, Toast.LENGTH_SHORT).show();

                                for (FolderEntity folder : folders) {
                                    if (null != videoEntity && folder.folderId == videoEntity.folderId) {
                                        // Setting -1 flows through the lastPlayedId observer into
                                        // the video query. videoById then emits null, which hides
                                        // the card and clears videoEntity.
                                        selectionViewModel.setLastPlayedId(-1L);
                                    }
                                    // A player in the floating window or playing as audio whose
                                    // stored folder id matches a deleted folder is told to stop.
                                    // Each of the two sends its own stop broadcast.
                                    if ((PlaylistPlayer.getInstance().inFloatingWindow ||
                                            PlaylistPlayer.getInstance().playingAsAudio) && folder.folderId ==
                                            PlaylistPlayer.getInstance().playlistFolderId) {
                                        if (PlaylistPlayer.getInstance().inFloatingWindow) {
                                            Intent intent = new Intent(PlaylistPlayer.getInstance().getCloseFloatingWindowAction(requireContext()));
                                            requireContext().getApplicationContext().sendBroadcast(intent);
                                        }
                                        if (PlaylistPlayer.getInstance().playingAsAudio) {
                                            requireContext().getApplicationContext()
                                                    .sendBroadcast(new Intent("co.video.videoplayer.PlaybackService.STOP"));
                                        }
                                    }
                                }
                                if (dismissActionMode && null != actionMode) {
                                    // Finishing the mode calls onDestroyActionMode, which leaves
                                    // selection mode.
                                    actionMode.finish();
                                }
                            } else {
                                Toast.makeText(requireContext(), R.string.fenvaro_video_delete_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    /**
     * Hands a list and a start index to the PlaylistPlayer singleton. If the player is in the
     * floating window or playing as audio, playback switches in place. Otherwise VideoPlayActivity
     * is opened. Folder ids of 0 or less, such as -2 for a stream, skip the folder update.
     */
    public final void startPlayback(List<VideoEntity> videos, long folderId, int position, boolean networkStream) {
        if (folderId > 0) {
            // Update the folder's flag on the data source's executor
            FolderRepository dataSource = videoViewModel.repository.folderRepository;
            // The update runs on the repository's disk executor, off the main thread, and marks
            // the folder as no longer new.
            dataSource.executors.diskIO.execute(() -> dataSource.updateFolderIsNew(folderId, false));
        }
        // The folder id is kept in the player's playlistFolderId field because confirmDeleteFolders
        // compares deleted folder ids against it to decide whether to stop playback. Non-folder
        // ids, such as -2 for a network stream, are stored here too.
        PlaylistPlayer.getInstance().playlistFolderId = folderId;
        // While the player is in the floating window or playing as audio, the new list replaces its
        // queue and plays in place.
        // Otherwise the list is handed over and VideoPlayActivity is started.
        if (PlaylistPlayer.getInstance().inFloatingWindow ||
                PlaylistPlayer.getInstance().playingAsAudio) {
            List<VideoEntity> currentPlaylist = PlaylistPlayer.getInstance().playlist;
            // Progress is saved only when the current queue is non-empty and the item at the
            // player's position has no "http" in its path, so network streams are not saved.
            boolean shouldSaveProgress = !(null == currentPlaylist || currentPlaylist.isEmpty()) &&
                    !currentPlaylist.get(PlaylistPlayer.getInstance().position).videoPath.contains("http");
            if (shouldSaveProgress) {
                PlaylistPlayer.getInstance().saveProgress(requireContext().getApplicationContext(), false);
            }
            // The playlist is set before the position, and both are set before startPlayback, so
            // playback begins at the requested index of the new list.
            PlaylistPlayer.getInstance().setPlaylist(videos);
            PlaylistPlayer.getInstance().setPosition(position);
            PlaylistPlayer.getInstance().locked = networkStream;
            PlaylistPlayer.getInstance().startPlayback();

            if (PlaylistPlayer.getInstance().playingAsAudio) {
                // The audio playback service is sent a broadcast to update its metadata for the
                // new queue.
                Intent intent = new Intent("co.video.videoplayer.PlaybackService.UPDATE_METADATA");
                requireContext().sendBroadcast(intent);
            }
        } else {
            PlaylistPlayer.getInstance().setPlaylist(videos);
            PlaylistPlayer.getInstance().setPosition(position);
            PlaylistPlayer.getInstance().locked = networkStream;
            // The activity gets no extras. The playlist, position and lock flag are already stored
            // on the PlaylistPlayer singleton.
            Intent intent = new Intent(requireActivity(), VideoPlayActivity.class);
            startActivity(intent);
        }
    }
}
