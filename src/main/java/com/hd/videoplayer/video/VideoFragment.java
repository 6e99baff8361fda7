/*
 * Shows a list of videos for one folder, for the recent list, or for a title search, in a
 * RecyclerView that switches between a one-column list and a two-column grid. When
 * GiftConfig.isUnlocked returns false, it also mixes native ads into the list. onViewCreated
 * builds the view and picks one of three VideoViewModel LiveData sources by folderId. Each
 * emission updates the empty view, may resize the ad set through loadNativeAds, and hands the
 * videos to the adapter. Item callbacks lead to PlaylistPlayer playback, a per-item popup menu, or
 * a contextual ActionMode for multi-select. loadStateModel is shared through the activity and
 * receives banner-visibility, selection-mode and playing-id updates.
 */
package com.hd.videoplayer.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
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
import androidx.collection.LongSparseArray;
import androidx.collection.SparseArrayCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.gift.GiftConfig;
import app.gift.ads.base.consent.GDPRUtils;
import app.video.VideoListViewModel;
import app.video.AdStateCallback;
import app.video.VideoFragmentArgs;
import app.video.VideoListAdapter;
import app.video.VideoItemProvider;
import app.player.ui.PlaylistPlayer;
import app.settings.PrefsCache;
import app.video.decor.DimenSpacingItemDecoration;
import app.video.decor.dialog.DialogFactory;
import app.video.decor.dialog.ResultCallback;

import app.util.AppUtils;

import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.hd.videoplayer.player.VideoPlayActivity;
import com.hd.videoplayer.privacy.PrivacyActivity;
import com.hd.videoplayer.video.vo.NativeItem;
import com.hd.videoplayer.widget.view.AnimationRecyclerView;

import app.media.scan.FolderRepository;
import app.media.scan.VideoScanner;
import app.video.viewmodel.VideoViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

import skin.support.content.res.SkinCompatResources;

/**
 * A fragment that shows a list of videos.
 */
public class VideoFragment extends Fragment
        implements ActionMode.Callback, VideoItemProvider.VideoActionListener {
    /**
     * Found in onViewCreated; its item animator is switched between supporting and not supporting
     * change animations as selection mode starts and ends.
     */
    public AnimationRecyclerView recyclerView;
    /**
     * Created once per view, with a span count of 1 in list mode and 2 in grid mode. The
     * switch-view action changes that count in place rather than replacing the manager.
     */
    public GridLayoutManager gridLayoutManager;
    /**
     * Holds both videos and NativeItem rows. Its videos field is what the playlist and the
     * "selected/total" titles use, while getData() also contains the ad rows.
     */
    public VideoListAdapter adapter;
    public LinearLayout emptyLayout;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode. onItemClick and
     * deleteVideos test it before touching the contextual bar.
     */
    public ActionMode actionMode;
    /**
     * Comes from the fragment arguments. A value of -1 picks the recent list and -3 picks title
     * search. A value above 0 also has its folder's isNew flag cleared when a video from it is
     * played.
     */
    public long folderId;
    /**
     * Read only when folderId is -3. It becomes the single key of the titleQuery map, with the
     * sort order as its value.
     */
    public String searchQuery;
    /**
     * True means one column. It is loaded from the "vis" preference at view creation and flipped
     * by the switch-view menu item.
     */
    public boolean isListMode;

    /**
     * Fetched from the activity's ViewModelStore under the folderId string as key. Two fragments
     * showing the same folder share one instance, while different folders get separate ones.
     */
    public VideoViewModel viewModel;
    /**
     * Activity-scoped, so any fragment of the same activity asking for VideoListViewModel gets
     * this same instance.
     */
    public VideoListViewModel loadStateModel;
    // 负责加载谷歌广告
    public AdLoader adLoader;
    /**
     * 谷歌原生广告全部内容
     */
    public List<NativeItem> nativeItems = new ArrayList<>();

    //判断是否已经加载过native广告
    public boolean initialAdsLoaded = false;

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(co.video.videoplayer.R.layout.fragment_video, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments, folderId keeps its default 0 and searchQuery stays null, so the
            // folder branch is taken.
            folderId = VideoFragmentArgs.fromBundle(arguments).getFolderId();
            // fromBundle is called a second time here, so the bundle is parsed separately for each
            // value.
            searchQuery = VideoFragmentArgs.fromBundle(arguments).getQueryArg();
        }
    }

    /**
     * 释放广告资源
     */
    @Override
    public void onDestroy() {
        // Every held native ad is destroyed.
        super.onDestroy();
        // Runs after super.onDestroy. Destroying each NativeItem's ad releases what the ad SDK
        // holds for it.
        if (nativeItems != null) {
            for (NativeItem item : nativeItems) {
                UnifiedNativeAd nativeAd = item.nativeAd;
                nativeAd.destroy();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Needed so the options-menu callbacks further down are called for this fragment.
        setHasOptionsMenu(true);
        // 拿到上次保存及布局布局
        isListMode = PrefsCache.getInstance(requireContext()).preferences.getBoolean("vis", true);

        // Shown when the observed list is empty, and hidden otherwise, in each branch's observer.
        emptyLayout = view.findViewById(co.video.videoplayer.R.id.empty_layout);
        recyclerView = view.findViewById(co.video.videoplayer.R.id.rv_video);
        // Declares that adapter changes never resize the RecyclerView itself, which lets it skip a
        // full relayout on item updates.
        recyclerView.setHasFixedSize(true);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.addItemDecoration(new DimenSpacingItemDecoration(requireContext(),
                co.video.videoplayer.R.dimen.recycler_view_default_spacing));
        // The initial span count follows isListMode; the span lookup below then decides how many
        // columns each row takes.
        gridLayoutManager = new GridLayoutManager(
                requireContext(), isListMode ? 1 : 2, RecyclerView.VERTICAL, false);
        // Only type 5 positions in two-column mode span both columns; everything else takes one.
        // "vis" is reread on every call, so it follows the toggled preference. When getContext()
        // returns null the span is 1.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //获取当前列表布局
                if (null == getContext()) return 1;
                boolean visIsLinear = PrefsCache.getInstance(getContext()).preferences.getBoolean("vis", true);
                // The adapter is created after this lookup is built, but getSpanSize runs only
                // during layout, after setAdapter, so it is set by then.
                int type = adapter.getItemViewType(position);
                // In grid mode a type 5 row returns 2 and fills the whole width, while an ordinary
                // row returns 1 and sits beside another. In list mode every row returns 1.
                return (!visIsLinear && type == 5) ?
                        2 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);


        // The adapter starts in the layout mode read from preferences. Later switches update its
        // listMode and its providers' flags directly.
        adapter = new VideoListAdapter(requireContext(), isListMode);
        recyclerView.setAdapter(adapter);
        // Registering this fragment as the provider's listener routes item clicks, long clicks and
        // more-button clicks to the methods below.
        adapter.videoProvider.listener = this;
        // Decides on each scroll whether the activity's banner should show, based on which view
        // types are on screen.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // loadStateModel is assigned just after this listener is added, so any scroll
                // before then is ignored.
                if (loadStateModel == null) return;
                int first = gridLayoutManager.findFirstVisibleItemPosition();
                int last = gridLayoutManager.findLastVisibleItemPosition();
                // -1 is RecyclerView.NO_POSITION, returned when no item is laid out.
                if (first == -1 || last == -1) return;
                // Past position 10 the visible rows are not scanned, and the banner shows only
                // when no native ads are held. For example, first=12 with two ads held gives
                // setBannerVisible(false).
                if (first > 10) {
                    loadStateModel.setBannerVisible(nativeItems.isEmpty());
                    return;
                }
                boolean isRequesting = false;
                for (int i = first; i <= last; i++) {
                    int type = adapter.getItemViewType(i);
                    // Any visible row of type 4 or 5 hides the banner. For example, first=0 and
                    // last=7 with a type 5 row at position 3 gives setBannerVisible(false).
                    if (type == 4 || type == 5) {
                        isRequesting = true;
                        break;
                    }
                }
                loadStateModel.setBannerVisible(!isRequesting);
            }
        });
        // Obtained after the scroll listener is registered; see the guard at the top of
        // onScrolled.
        loadStateModel = new ViewModelProvider(requireActivity())
                .get(VideoListViewModel.class);
        // Ads are requested at most once from here, on the first true value. The count is the
        // adapter data size divided by 10, so 35 rows ask for 3 ads and 9 rows ask for 0.
        loadStateModel.loadState.observe(getViewLifecycleOwner(), loaded -> {
            if (loaded != null && loaded) {
                if (!GiftConfig.isUnlocked(requireContext())) {
                    if (!initialAdsLoaded) {
                        loadNativeAds(adapter.getData().size() / 10);
                    }
                }
                // Set even when unlocked, which also makes the list observers' re-layout check
                // reachable, though that check tests isUnlocked again.
                initialAdsLoaded = true;
            }
        });
        VideoViewModel.ViewModelFactory viewModelFactory = new VideoViewModel.ViewModelFactory(
                requireActivity().getApplication());
        // 按文件夹id从ViewModelStore中取出或创建VideoViewModel
        String key = String.valueOf(folderId);
        // Keyed by the folderId string, so, for example, folder 7 is stored as "7" in the
        // activity's store.
        viewModel = new ViewModelProvider(requireActivity().getViewModelStore(), viewModelFactory).get(key, VideoViewModel.class);
        // The "vo" preference, defaulting to "video_title ASC", sets the initial order for
        // whichever branch runs. The sort menu later pushes new values into the same LiveData.
        String sortOrder = PrefsCache.getInstance(requireContext()).preferences.getString("vo", "video_title ASC");
        // -1 shows the recent list, and -3 with a non-empty searchQuery shows title search results.
        // Any other id goes to the folder branch. The sort handler in a(MenuItem) must choose
        // branches the same way.
        if (folderId == -1L) {
            // The sort order is set before observing, and the sort menu later sets it again on the
            // same recentSortOrder LiveData.
            viewModel.recentSortOrder.setValue(sortOrder);
            viewModel.recentVideos
                    .observe(getViewLifecycleOwner(), new Observer<List<VideoEntity>>() {
                        @Override
                        public void onChanged(List<VideoEntity> videos) {
                            // The layout animation is set only on the first emission, chosen by
                            // isListMode at that time, and is kept afterwards.
                            if (recyclerView.getLayoutAnimation() == null) {
                                LayoutAnimationController animationController =
                                        AnimationUtils.loadLayoutAnimation(
                                                requireContext(),
                                                isListMode ? co.video.videoplayer.R.anim.layout_animation_list :
                                                        co.video.videoplayer.R.anim.layout_animation_grid);
                                recyclerView.setLayoutAnimation(animationController);
                            }
                            emptyLayout.setVisibility(
                                    videos.isEmpty() ? View.VISIBLE : View.GONE);
                            // adapter.getItemCount() minus nativeItems.size() gives the videos now
                            // shown. A length change recomputes the ad count. For example, 40
                            // videos plus 4 ads make 44 rows, and a new list of 25 gives 25 != 40,
                            // so loadNativeAds(2) runs and destroys two ads.
                            if (!GiftConfig.isUnlocked(requireContext()) &&
                                    initialAdsLoaded &&
                                    videos.size() != (adapter.getItemCount() - nativeItems.size())) {
                                //  需要重新排版
                                //  重新设置广告数量,比videos长度小10倍
                                loadNativeAds(videos.size() / 10);
                            }
                            // loadNativeAds runs before setVideos, so for an equal or smaller ad
                            // count the ads reach the adapter before the new videos do.
                            adapter.setVideos(videos);
                        }
                    });
        } else if (folderId == -3L && !TextUtils.isEmpty(searchQuery)) {
            // Holds a single entry mapping the query to the sort order, the shape the sort handler
            // also builds.
            HashMap<String, String> titleQuery = new HashMap<>(1);
            titleQuery.put(searchQuery, sortOrder);
            // Set before observing titleSearchResults, in the same order as the recent branch.
            viewModel.titleQuery.setValue(titleQuery);
            viewModel.titleSearchResults
                    .observe(getViewLifecycleOwner(), new Observer<List<VideoEntity>>() {
                        @Override
                        public void onChanged(List<VideoEntity> videos) {
                            // Handles each emission in the same way as the recent-list observer.
                            if (recyclerView.getLayoutAnimation() == null) {
                                LayoutAnimationController animationController =
                                        AnimationUtils.loadLayoutAnimation(
                                                requireContext(),
                                                isListMode ? co.video.videoplayer.R.anim.layout_animation_list :
                                                        co.video.videoplayer.R.anim.layout_animation_grid);
                                recyclerView.setLayoutAnimation(animationController);
                            }
                            emptyLayout.setVisibility(
                                    videos.isEmpty() ? View.VISIBLE : View.GONE);

                            // Uses the same video-count comparison as the recent branch to decide
                            // whether the ads must be re-laid.
                            if (!GiftConfig.isUnlocked(requireContext()) &&
                                    initialAdsLoaded &&
                                    videos.size() != (adapter.getItemCount() - nativeItems.size())) {
                                //  需要重新排版
                                //  重新设置广告数量,比videos长度小10倍
                                loadNativeAds(videos.size() / 10);
                            }

                            adapter.setVideos(videos);
                        }
                    });
        } else {

            // Holds one entry mapping folderId to the sort order; a new array replaces the old
            // value on every change.
            LongSparseArray<String> folderSelection = new LongSparseArray<>(1);
            folderSelection.put(folderId, sortOrder);
            // Set before observing folderVideos; the sort handler builds and sets the same shape
            // later.
            viewModel.folderSelection.setValue(folderSelection);
            viewModel.folderVideos
                    .observe(getViewLifecycleOwner(), new Observer<List<VideoEntity>>() {
                        @Override
                        public void onChanged(List<VideoEntity> videos) {
                            // Handles each emission in the same way as the other two branch
                            // observers.
                            if (recyclerView.getLayoutAnimation() == null) {
                                LayoutAnimationController animationController =
                                        AnimationUtils.loadLayoutAnimation(
                                                requireContext(),
                                                isListMode ? co.video.videoplayer.R.anim.layout_animation_list :
                                                        co.video.videoplayer.R.anim.layout_animation_grid);
                                recyclerView.setLayoutAnimation(animationController);
                            }
                            emptyLayout.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
                            // An ad-count change is triggered here, just as in the other branches,
                            // when the folder's video count differs from what is shown.
                            if (!GiftConfig.isUnlocked(requireContext()) &&
                                    initialAdsLoaded &&
                                    videos.size() != (adapter.getItemCount() - nativeItems.size())) {
                                //  需要重新排版
                                //  重新设置广告数量,比videos长度小10倍
                                loadNativeAds(videos.size() / 10);
                            }
                            adapter.setVideos(videos);
                        }
                    });
        }
    }

    @Override
    public void onItemClick(View view, VideoEntity entity) {
        // A null entity is ignored.
        if (null == entity) return;
        // In selection mode this method only refreshes the contextual title and the select-all
        // label; the selection toggle is not done here.
        if (adapter.videoProvider.isSelectionMode) {
            if (actionMode != null) {
                int selectedSize = adapter.getSelectedVideos().size();
                // The title counts selected videos against adapter.videos, which excludes ads. For
                // example, 3 of 12 reads "3/12".
                actionMode.setTitle(selectedSize + "/" + adapter.videos.size());
                MenuItem menuItem = actionMode.getMenu()
                        .findItem(co.video.videoplayer.R.id.action_select_all);
                // Once every video is selected, the item offers deselect all; otherwise it offers
                // select all.
                menuItem.setTitle(
                        selectedSize == adapter.videos.size() ?
                                co.video.videoplayer.R.string.fenvaro_video_deselect_all :
                                co.video.videoplayer.R.string.fenvaro_video_select_all);
            }
        } else {
            playVideo(entity);
        }
    }

    @Override
    public boolean onItemLongClick(View view, VideoEntity entity) {
        // A null entity is not consumed.
        if (null == entity) return false;
        if (adapter.videoProvider.isSelectionMode) {
            // While selecting, a long press acts like a click and is consumed.
            onItemClick(view, entity);
            return true;
        }
        // setSelectionMode(false) is sent on entering selection here, and onDestroyActionMode
        // sends true.
        loadStateModel.setSelectionMode(false);
        ((AppCompatActivity) requireActivity()).startSupportActionMode(VideoFragment.this);
        //打开编辑模式,禁止掉动画
        SimpleItemAnimator itemAnimator = ((SimpleItemAnimator) recyclerView.getItemAnimator());
        if (null != itemAnimator) {
            //屏蔽layout动画
            itemAnimator.setSupportsChangeAnimations(false);
        }
        // Selection mode is enabled after startSupportActionMode, so onCreateActionMode has
        // already counted the selection when the adapter switches.
        adapter.setSelectionMode(true);
        // false is returned even after entering selection mode.
        return false;
    }

    @Override
    public void onMoreClick(View view, VideoEntity entity) {
        if (null == entity) return;
        // Anchored to the more button that was tapped; the cut item is hidden unless the path ends
        // in .mp4 or .MP4.
        PopupMenu popupMenu = new PopupMenu(requireContext(), view);
        popupMenu.inflate(co.video.videoplayer.R.menu.menu_video_popup_menu);
        // 只有mp4文件可以剪辑
        popupMenu.getMenu().findItem(co.video.videoplayer.R.id.action_cut)
                .setVisible(!TextUtils.isEmpty(entity.videoPath)
                        && (entity.videoPath.endsWith(".mp4") || entity.videoPath.endsWith(".MP4")));
        // The listener is attached right after show, before any item can be tapped.
        popupMenu.show();
        // Every branch of this listener returns false.
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case co.video.videoplayer.R.id.action_cut: {
                    Context context = requireContext();
                    String path = entity.videoPath;
                    // Whether the check fails or starting the editor throws, both paths end in the
                    // same openVideoEditorPage call.
                    if (AppUtils.isAppInstalled(context, AppUtils.EDITOR_PACKAGE)) {
                        // An implicit intent with an action string, carrying the file path and a
                        // transcode flag as extras.
                        Intent intent = new Intent();
                        intent.setAction("com.fenvaro.videoeditor.action.MOVIE_EDIT");
                        intent.putExtra("videoPath", path);
                        intent.putExtra("isNeedTransCode", true);
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            AppUtils.openVideoEditorPage(context, "VideoPlayer3");
                        }
                        // A successful start ends here; the call below runs only when the package
                        // check fails.
                        break;
                    }
                    AppUtils.openVideoEditorPage(context, "VideoPlayer3");
                    break;
                }
                case co.video.videoplayer.R.id.action_delete: {
                    // A single-video delete, with finishActionMode false because no action mode is
                    // open from the popup.
                    ArrayList<VideoEntity> videos = new ArrayList<>();
                    videos.add(entity);
                    deleteVideos(videos, false);
                    break;
                }
                case co.video.videoplayer.R.id.action_encrypt: {
                    // Dialogs go through the child fragment manager, so they are tied to this
                    // fragment's lifecycle.
                    FragmentManager fragmentManager = getChildFragmentManager();
                    ResultCallback<Integer> callback = result -> {
                        // Only a result of -1 acts; any other value closes the dialog with no
                        // change.
                        if (result.intValue() == -1) {
                            // An empty "pc" preference opens PrivacyActivity with the video as an
                            // extra. Otherwise the video is marked private right away.
                            if (TextUtils.isEmpty(PrefsCache.getInstance(requireContext().getApplicationContext())
                                    .preferences.getString("pc", ""))) {
                                Intent intent = new Intent(requireContext(), PrivacyActivity.class);
                                intent.putExtra("video", entity);
                                startActivity(intent);
                            } else {
                                // setVideoPrivate returns LiveData, observed with the view
                                // lifecycle so the toast is dropped if the view is gone.
                                viewModel.repository.setVideoPrivate(entity, true).observe(getViewLifecycleOwner(), success -> {
                                    if (success != null && success) {
                                        ArrayList<VideoEntity> encryptedVideos = new ArrayList<>(1);
                                        encryptedVideos.add(entity);
                                        // A private video leaves the active playlist just as a
                                        // deleted one does.
                                        removeFromPlayback(encryptedVideos);
                                        Toast.makeText(requireActivity(), co.video.videoplayer.R.string.encrypt_success,
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(requireActivity(), co.video.videoplayer.R.string.encrypt_fail,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    };
                    // The factory is given a builder lambda, so the dialog is created from the
                    // callback captured here.
                    DialogFactory.newInstance(params -> AppUtils.createLockVideoDialog(callback, params)).show(fragmentManager, "encrypt");
                    break;
                }
                case co.video.videoplayer.R.id.action_information: {
                    FragmentManager fragmentManager = getChildFragmentManager();
                    // Shows the details dialog for this entity, also under the child fragment
                    // manager.
                    DialogFactory.newInstance(params -> AppUtils.createDetailsDialog(entity, params)).show(fragmentManager, "details");
                    break;
                }
                case co.video.videoplayer.R.id.action_play:
                    // Plays the video just as a plain tap outside selection mode does.
                    playVideo(entity);
                    break;
                case co.video.videoplayer.R.id.action_rename: {
                    FragmentManager fragmentManager = getChildFragmentManager();
                    String title = entity.videoTitle;
                    ResultCallback<SparseArrayCompat> callback = result -> {
                        // The new title is stored under key -1 of the result. A missing or empty
                        // title skips the rename.
                        String newTitle = (String) result.get(-1, "");
                        if (!TextUtils.isEmpty(newTitle)) {
                            VideoScanner videoDataSource = viewModel.repository.videoScanner;
                            // A fresh LiveData per rename, so results of earlier renames are not
                            // replayed to this observer.
                            MutableLiveData renameResult = new MutableLiveData<>();
                            // The rename runs on the disk executor and posts its outcome to
                            // renameResult, which is observed with getViewLifecycleOwner().
                            videoDataSource.executors.diskIO.execute(
                                    () -> videoDataSource.renameVideo(entity, newTitle, renameResult));
                            renameResult.observe(getViewLifecycleOwner(), (Observer<Boolean>) success -> {
                                if (success != null && success) {
                                    Toast.makeText(requireContext(), co.video.videoplayer.R.string.rename_success,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(requireContext(), co.video.videoplayer.R.string.fenvaro_video_rename_failed,
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    };
                    DialogFactory.newInstance(params -> AppUtils.createRenameDialog(title, callback, params)).show(fragmentManager, "rename");
                    break;
                }
                case co.video.videoplayer.R.id.action_share: {
                    Intent intent = new Intent("android.intent.action.SEND");
                    File file = new File(entity.videoPath);
                    // From Android N on, a content URI is built through FileProvider with the
                    // authority packageName + ".fileProvider". Older versions use a file URI.
                    intent.putExtra("android.intent.extra.STREAM",
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                    ? FileProvider.getUriForFile(requireActivity(), requireActivity().getPackageName() + ".fileProvider", file)
                                    : Uri.fromFile(file));
                    intent.setType("*/*");
                    startActivity(Intent.createChooser(intent,
                            getString(co.video.videoplayer.R.string.fenvaro_video_share)));
                    break;
                }
                default:
                    break;
            }
            // false is returned for every item, including those that were handled.
            return false;
        });
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        // Inflates the contextual menu that holds the delete and select-all items handled in
        // onActionItemClicked.
        inflater.inflate(co.video.videoplayer.R.menu.menu_action_mode_select, menu);
        int selectedSize = adapter.getSelectedVideos().size();
        // The starting title uses the same "selected/total" form as onItemClick.
        mode.setTitle(selectedSize + "/" + adapter.videos.size());
        // Stored so later clicks can retitle the bar and a successful bulk delete can finish it.
        actionMode = mode;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The contextual bar is found in the window's decor view by the appcompat id, since
        // ActionMode does not expose it.
        ActionBarContextView actionBarContextView =
                requireActivity().getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_mode_bar);
        if (actionBarContextView != null) {
            // The background is set at once, while the text and icon colours are applied in the
            // posted task after the bar's children exist.
            actionBarContextView.setBackgroundColor(
                    SkinCompatResources.getColor(requireActivity(), co.video.videoplayer.R.color.colorPrimaryDark));
            // Posted to run after the current layout pass, when the title, close button and menu
            // views have been added.
            actionBarContextView.post(() -> {
                int color = SkinCompatResources.getColor(requireActivity(), co.video.videoplayer.R.color.textColorPrimary);
                for (int i = 0; i < actionBarContextView.getChildCount(); i++) {
                    View child = actionBarContextView.getChildAt(i);
                    if (child instanceof LinearLayout) {
                        TextView tvTitle = child
                                .findViewById(androidx.appcompat.R.id.action_bar_title);
                        if (tvTitle != null) {
                            tvTitle.setTextColor(color);
                        }
                    }
                    // The close button is searched for in every child, not only in LinearLayouts.
                    ImageView actionModeCloseButton = child
                            .findViewById(androidx.appcompat.R.id.action_mode_close_button);
                    if (actionModeCloseButton != null) {
                        Drawable drawable = actionModeCloseButton.getDrawable();
                        if (drawable != null) {
                            AppUtils.tint(drawable, color);
                        }
                    }
                    // Recolours only the menu items that are TextViews; icon-only items are left
                    // as they are.
                    if (child instanceof ActionMenuView) {
                        ActionMenuView actionMenuView = (ActionMenuView) child;
                        for (int j = 0; j < actionMenuView.getChildCount(); j++) {
                            View itemView = actionMenuView.getChildAt(j);
                            if (itemView instanceof TextView) {
                                ((TextView) itemView).setTextColor(color);
                            }
                        }
                    }
                }
            });
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case co.video.videoplayer.R.id.action_delete:
                // Nothing happens with an empty selection; a successful delete also finishes the
                // action mode.
                if (!adapter.getSelectedVideos().isEmpty()) {
                    deleteVideos(adapter.getSelectedVideos(), true);
                }
                break;
            case co.video.videoplayer.R.id.action_select_all:
                // Selects all unless every video is already selected. For example, 5 of 8 selected
                // gives true, and 8 of 8 gives false.
                boolean selectAll = adapter.getSelectedVideos().size() != adapter.videos.size();
                // getData() includes NativeItem rows, unlike adapter.videos.
                List<VideoEntity> videos = adapter.getData();
                VideoItemProvider videoProvider = adapter.videoProvider;
                if (videoProvider.isSelectionMode) {
                    for (int i = 0; i < videos.size(); i++) {
                        // Every data row, ads included, gets its selection flag keyed by videoId.
                        videoProvider.selectedStates.put(
                                videos.get(i).videoId, selectAll);
                    }
                    if (selectAll) {
                        // Only non-ad entries are added to selectedEntities, so the count in the
                        // title matches adapter.videos.
                        for (VideoEntity video : videos) {
                            if (!(video instanceof NativeItem))
                                videoProvider.selectedEntities.add(video);
                        }
                    } else {
                        // Deselecting clears the whole set.
                        videoProvider.selectedEntities.clear();
                    }
                }
                //修改选中状态
                for (int i = 0; i < adapter.getData().size(); i++) {
                    // 只修改非广告
                    if (adapter.getData().get(i) instanceof NativeItem) continue;
                    // Only video rows are rebound, so ad views are not refreshed.
                    adapter.notifyItemChanged(i);
                }
                // After selecting all, the item offers deselect all, and the reverse.
                item.setTitle(selectAll ?
                        co.video.videoplayer.R.string.fenvaro_video_deselect_all :
                        co.video.videoplayer.R.string.fenvaro_video_select_all);
                int selectedSize = adapter.getSelectedVideos().size();
                // The title is recomputed from the updated selection, for example "8/8" after
                // select all.
                mode.setTitle(selectedSize + "/" + adapter.videos.size());
                break;
        }
        // false is returned after either action.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Reverses the false sent when selection started.
        loadStateModel.setSelectionMode(true);
        adapter.setSelectionMode(false);
        // Cleared so onItemClick and deleteVideos skip the finished mode.
        actionMode = null;
        SimpleItemAnimator itemAnimator = ((SimpleItemAnimator) recyclerView.getItemAnimator());
        if (null != itemAnimator) {
            // Restores the change animations that were turned off on entering selection.
            itemAnimator.setSupportsChangeAnimations(true);
        }
    }

    public final void playVideo(VideoEntity entity) {
        if (null == entity) return;
        // An empty path or a missing file shows a toast and does nothing else.
        if (TextUtils.isEmpty(entity.videoPath)
                || !new File(entity.videoPath).exists()) {
            Toast.makeText(requireActivity(),
                    co.video.videoplayer.R.string.video_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }

        // Copied to a local variable so the disk-executor lambda captures a fixed value.
        long currentFolderId = folderId;
        // Only real folder ids, those above 0, have their isNew flag cleared; -1 and -3 skip it.
        if (currentFolderId > 0) {
            FolderRepository folderDataSource = viewModel.repository.folderRepository;
            folderDataSource.executors.diskIO.execute(
                    () -> folderDataSource.updateFolderIsNew(currentFolderId, false));
        }

        // Recorded on the player before either branch replaces the playlist.
        PlaylistPlayer.getInstance().playlistFolderId = folderId;

        // When neither in the floating window nor playing as audio, the playlist is replaced and
        // VideoPlayActivity is opened.
        // Otherwise the current item's progress is saved first, unless its path contains "http",
        // and playback restarts in place with the new list.
        if (!PlaylistPlayer.getInstance().inFloatingWindow &&
                !PlaylistPlayer.getInstance().playingAsAudio) {
            // The playlist is adapter.videos, which excludes ads. The start index is the entity's
            // position there, or -1 if it is not found.
            PlaylistPlayer.getInstance().setPlaylist(adapter.videos);
            PlaylistPlayer.getInstance().setPosition(
                    adapter.videos.indexOf(entity));
            // The lock is cleared before playback starts, in both branches.
            PlaylistPlayer.getInstance().locked = false;
            Intent intent = new Intent(requireActivity(), VideoPlayActivity.class);
            startActivity(intent);

        } else {
            List<VideoEntity> playlist = PlaylistPlayer.getInstance().playlist;
            // The progress of the current item is saved only when the playlist is non-empty and
            // the current path does not contain "http".
            if (null != playlist && !playlist.isEmpty() &&
                    !playlist.get(PlaylistPlayer.getInstance()
                            .position).videoPath.contains("http")) {
                PlaylistPlayer.getInstance().saveProgress(requireContext()
                        .getApplicationContext(), false);
            }

            PlaylistPlayer.getInstance().setPlaylist(adapter.videos);
            PlaylistPlayer.getInstance().setPosition(
                    adapter.videos.indexOf(entity));
            PlaylistPlayer.getInstance().locked = false;
            // Restarts in the floating window or audio session instead of opening
            // VideoPlayActivity.
            PlaylistPlayer.getInstance().startPlayback();
            if (PlaylistPlayer.getInstance().playingAsAudio) {
                // In audio mode this broadcast lets the playback service refresh its metadata for
                // the new item.
                Intent intent = new Intent("co.video.videoplayer.PlaybackService.UPDATE_METADATA");
                requireContext().sendBroadcast(intent);
            }
        }
    }

    /**
     * Only a dialog result of -1 deletes. The delete runs on the disk executor and reports through
     * a fresh LiveData observed with getViewLifecycleOwner(). Only on success is playback cleaned
     * up and, if finishActionMode is true, the action mode finished.
     */
    public final void deleteVideos(Collection<VideoEntity> videos, boolean finishActionMode) {
        AppUtils.showConfirmDialog(getChildFragmentManager(),
                getString(co.video.videoplayer.R.string.fenvaro_video_delete_video_msg),
                getString(co.video.videoplayer.R.string.delete_video_message),
                result -> {
                    if (result.intValue() == -1) {
                        VideoScanner videoDataSource = viewModel.repository.videoScanner;
                        // A fresh LiveData per delete, so earlier delete results do not reach this
                        // observer.
                        MutableLiveData deleteResult = new MutableLiveData<>();
                        videoDataSource.executors.diskIO.execute(
                                () -> videoDataSource.deleteVideos(videos, deleteResult));
                        deleteResult.observe(getViewLifecycleOwner(), (Observer<Boolean>) success -> {
                            if (success != null && success) {
                                Toast.makeText(requireContext(),
                                        co.video.videoplayer.R.string.fenvaro_video_delete_successfully,
                                        Toast.LENGTH_SHORT).show();
                                // Playback cleanup runs only after the disk delete reports
                                // success.
                                removeFromPlayback(videos);
                                if (finishActionMode && actionMode != null) {
                                    actionMode.finish();
                                }
                            } else {
                                Toast.makeText(requireContext(),
                                        co.video.videoplayer.R.string.fenvaro_video_delete_failed,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    public final void removeFromPlayback(Collection<VideoEntity> videos) {
        // The "lpv" preference is read with a default of -1.
        long lastPlaybackId = PrefsCache.getInstance(requireContext().getApplicationContext())
                .preferences.getLong("lpv", -1L);
        for (VideoEntity video : videos) {
            // Deleting or hiding the video whose id matches "lpv" resets the playing id to -1.
            if (video.videoId == lastPlaybackId) {
                loadStateModel.setPlayingId(-1L);
            }
            // The playlist is touched only when playback is in the floating window or playing as audio
            // and the video is in it.
            if (!PlaylistPlayer.getInstance().inFloatingWindow &&
                    !PlaylistPlayer.getInstance().playingAsAudio) {
                continue;
            }
            // Membership uses the playlist's contains, which relies on VideoEntity's equals.
            if (!PlaylistPlayer.getInstance().playlist.contains(video)) {
                continue;
            }
            // A sole remaining item is not removed. Instead, the floating window is closed when
            // in it, and a stop broadcast is sent when playing as audio.
            if (PlaylistPlayer.getInstance().playlist.size() == 1) {
                // A sole item is never removed; the floating window is closed by broadcast
                // instead.
                if (PlaylistPlayer.getInstance().inFloatingWindow) {
                    requireContext().getApplicationContext().sendBroadcast(
                            new Intent(PlaylistPlayer.getInstance()
                                    .getCloseFloatingWindowAction(requireContext())));
                }
                if (PlaylistPlayer.getInstance().playingAsAudio) {
                    Intent intent = new Intent("co.video.videoplayer.PlaybackService.STOP");
                    requireContext().getApplicationContext().sendBroadcast(intent);
                }
            } else {
                // Removal is by index, looked up afresh for each video because earlier removals
                // shift positions.
                int i = PlaylistPlayer.getInstance().playlist.indexOf(video);
                PlaylistPlayer.getInstance().removeItem(i);
                if (PlaylistPlayer.getInstance().playingAsAudio) {
                    Intent intent = new Intent("co.video.videoplayer.PlaybackService.UPDATE_METADATA");
                    requireContext().getApplicationContext().sendBroadcast(intent);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items already added to this menu, so the video menu is not
        // stacked on them.
        menu.clear();
        inflater.inflate(co.video.videoplayer.R.menu.menu_video, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        int screenColor = SkinCompatResources.getColor(requireContext(), co.video.videoplayer.R.color.textColorPrimary);
        MenuItem switchView = menu.findItem(co.video.videoplayer.R.id.action_switch_view);
        if (switchView != null) {
            // The icon shows the mode a tap would switch to: a grid icon in list mode and a list
            // icon in grid mode.
            switchView.setIcon(isListMode ? co.video.videoplayer.R.drawable.ic_grid_white_24dp :
                    co.video.videoplayer.R.drawable.subpage_ic_list_white);
            Drawable drawable = switchView.getIcon();
            if (null != drawable) {
                // Tinted with the skin's primary text colour, so it matches the current theme.
                AppUtils.tint(drawable, screenColor);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case co.video.videoplayer.R.id.action_select:
                // Ignored while already selecting, so a second action mode is not started.
                if (adapter.videoProvider.isSelectionMode) return false;
                // The same entry sequence as a long press, but with no item selected at the start.
                loadStateModel.setSelectionMode(false);
                ((AppCompatActivity) requireActivity()).startSupportActionMode(VideoFragment.this);
                //打开编辑模式,禁止掉动画
                SimpleItemAnimator itemAnimator = ((SimpleItemAnimator) recyclerView.getItemAnimator());
                if (null != itemAnimator) {
                    //屏蔽layout动画
                    itemAnimator.setSupportsChangeAnimations(false);
                }
                adapter.setSelectionMode(true);
                break;
            case co.video.videoplayer.R.id.action_sort:
                AppUtils.showSortDialog(getChildFragmentManager(), "sort_video", result -> {
                    // A result of -1 in slot 0 confirms the dialog. The chosen order is in slot
                    // -1, defaulting to "video_title ASC".
                    if (result.getInt(0) == -1) {
                        String sortOrder = result.getString(-1, "video_title ASC");
                        // The branch choice must match onViewCreated, so the order reaches the
                        // LiveData that is actually observed.
                        if (folderId == -1L) {
                            viewModel.recentSortOrder.setValue(sortOrder);
                        } else if (folderId == -3L && !TextUtils.isEmpty(searchQuery)) {
                            HashMap<String, String> titleQuery = new HashMap<>(1);
                            titleQuery.put(searchQuery, sortOrder);
                            viewModel.titleQuery.setValue(titleQuery);
                        } else {
                            LongSparseArray<String> folderSelection = new LongSparseArray<>(1);
                            // A new one-entry array with the same folderId and the new order
                            // replaces the old selection.
                            folderSelection.put(folderId, sortOrder);
                            viewModel.folderSelection.setValue(folderSelection);
                        }
                    }
                });

                break;

            case co.video.videoplayer.R.id.action_switch_view:
                // Flipping here is read by later code through isListMode and through the "vis"
                // preference saved below.
                isListMode = !isListMode;
                GridLayoutManager gridLayoutManager =
                        ((GridLayoutManager) recyclerView.getLayoutManager());
                if (gridLayoutManager != null) {
                    // The existing manager keeps its position while the column count changes.
                    gridLayoutManager.setSpanCount(isListMode ? 1 : 2);
                    // Both the adapter and its ad provider take the new mode; the video provider
                    // is updated on the next line.
                    adapter.listMode = adapter.nativeAdProvider.compactMode = isListMode;
                    adapter.videoProvider.isListMode = isListMode;
                    // Rebinds every row so each one redraws for the new mode.
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                    // 将列表布局持久化
                    PrefsCache.getInstance(requireContext())
                            .preferences.edit().putBoolean(
                                    "vis", isListMode)
                            .apply();
                }
                // Reruns onPrepareOptionsMenu so the switch icon flips.
                requireActivity().invalidateOptionsMenu();
                break;
        }
        // false is returned for every item, handled or not.
        return false;
    }

    /**
     * 加载指定数量的原生广告
     *
     * @param nativeNum 需要加载多少个原生广告
     */
    public final void loadNativeAds(int nativeNum) {

        // The same count re-sends the ads already held. For example, 30 videos with 3 ads held
        // reinserts those 3.
        if (nativeItems.size() == nativeNum) {
            //  数量不变
            ArrayList<NativeItem> newItems = new ArrayList<>(
                    nativeItems);
            adapter.insertNativeAds(newItems);
            nativeItems.clear();
            nativeItems.addAll(newItems);
            return;
        }
        // With fewer needed, the first nativeNum ads are kept in order and the rest are destroyed.
        // For example, 5 held and 2 needed keeps indices 0 and 1 and destroys 2 to 4.
        if (nativeItems.size() > nativeNum) {
            //  减少广告

            ArrayList<NativeItem> newItems = new ArrayList<>();
            for (int i = 0; i < nativeItems.size(); i++) {
                if (i < nativeNum) {
                    //保留的
                    newItems.add(nativeItems.get(i));
                } else {
                    //不需要的,则需要显示回收掉不需要的广告
                    UnifiedNativeAd nativeAd = nativeItems.get(i).nativeAd;
                    nativeAd.destroy();
                }
            }
            //  插入广告
            adapter.insertNativeAds(newItems);
            nativeItems.clear();
            nativeItems.addAll(newItems);
            return;
        }
        // The shortfall only is requested. For example, 2 held and 5 needed asks for 3.
        int needAdsNum = nativeNum - nativeItems.size();

        // Starts from the ads already held, so the batch insert contains both old and new ads.
        List<NativeItem> newItems = new ArrayList<>(nativeItems);
        Context applicationContext = requireContext().getApplicationContext();
        // The ad unit id is read from the application with a fixed key.
        String adUnitId = AbstractApplication.get(4325);
        // Called once per loaded ad. Each call appends to newItems, and the batch is inserted only
        // when loading has stopped.
        UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener = nativeAd -> {
            newItems.add(new NativeItem(nativeAd));
            // 如果全部都加载完成了才展示广告
            // Insertion waits until the loader reports nothing still loading, so the adapter gets
            // one batch instead of one change per ad.
            if (!adLoader.isLoading()) {
                //  更新数据
                adapter.insertNativeAds(newItems);
                nativeItems.clear();
                nativeItems.addAll(newItems);
                // After one second, banner visibility is worked out again with the scroll rule,
                // minus the position-10 cutoff. Rows of type 4 or 5 on screen hide the banner.
                new Handler().postDelayed(() -> {
                    int first = gridLayoutManager.findFirstVisibleItemPosition();
                    int last = gridLayoutManager.findLastVisibleItemPosition();
                    if (first == -1 || last == -1) return;
                    boolean isRequesting = false;
                    for (int i = first; i <= last; i++) {
                        int type = adapter.getItemViewType(i);
                        if (type == 4 || type == 5) {
                            isRequesting = true;
                            break;
                        }
                    }
                    loadStateModel.setBannerVisible(!isRequesting);
                }, 1000L);
            }
        };
        NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        // Video ads start muted.
        videoOptionsBuilder.setStartMuted(true);
        adOptionsBuilder.setVideoOptions(videoOptionsBuilder.build());
        adOptionsBuilder.setRequestMultipleImages(true);
        adOptionsBuilder.setAdChoicesPlacement(3);
        NativeAdOptions adOptions = adOptionsBuilder.build();
        // The ad listener receives this fragment and the same newItems list that the load callback
        // fills.
        AdStateCallback adListener = new AdStateCallback(this, newItems);
        // Assigned before loadAds starts, since the load callback reads this field to check
        // isLoading.
        adLoader = new AdLoader.Builder(applicationContext, adUnitId)
                .forUnifiedNativeAd(nativeAdListener)
                .withNativeAdOptions(adOptions)
                .withAdListener(adListener)
                .build();
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        // Runs before the request is built.
        GDPRUtils.init();
        AdRequest adRequest = requestBuilder.build();
        // Requests needAdsNum ads in one call, and each one arrives through nativeAdListener.
        adLoader.loadAds(adRequest, needAdsNum);
    }
}
