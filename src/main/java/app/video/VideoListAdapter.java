/*
 * Multi-type RecyclerView adapter for the video list that mixes video rows with native ad rows.
 * setVideos keeps a copy of the videos, and if ad items are stored, insertNativeAds rebuilds the
 * list with ads spliced in. Either way the new list goes through setDiffNewData, which compares
 * old and new rows with the DiffUtil callback built in the constructor. That callback also reaches
 * into the shared PlaylistPlayer to swap in a video whose thumbnail changed. Selection state lives
 * on the video provider and is reset through setSelectionMode.
 */
package app.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import app.player.ui.PlaylistPlayer;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.diff.BrvahAsyncDifferConfig;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;
import com.hd.videoplayer.video.vo.NativeItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

import app.media.player.base.assist.MediaPlayerDecoder;
import app.media.player.base.entity.DataSource;

public class VideoListAdapter extends BaseProviderMultiAdapter<VideoEntity> {

    public boolean listMode;
    /**
     * Ad items last passed to insertNativeAds; setVideos reuses them for each new video list.
     */
    public List<NativeItem> nativeItems;
    /**
     * Videos without ads, the base that insertNativeAds splices ads into.
     */
    public List<VideoEntity> videos;
    public VideoItemProvider videoProvider;
    public NativeAdProvider nativeAdProvider;

    public VideoListAdapter(Context context, boolean listMode) {
        super();
        this.listMode = listMode;
        videos = new ArrayList<>();
        nativeItems = new ArrayList<>();
        videoProvider = new VideoItemProvider(context);
        nativeAdProvider = new NativeAdProvider(context);
        nativeAdProvider.compactMode = videoProvider.isListMode = !listMode;
        addItemProvider(videoProvider);
        addItemProvider(nativeAdProvider);

        // These assignments override the ones above, so both providers end up with the
        // constructor's listMode value.
        videoProvider.isListMode = listMode;
        nativeAdProvider.compactMode = listMode;
        addItemProvider(videoProvider);
        addItemProvider(nativeAdProvider);

        DiffUtil.ItemCallback<VideoEntity> video_diff_item_callback = new DiffUtil.ItemCallback<VideoEntity>() {
            @Override
            public boolean areContentsTheSame(VideoEntity oldItem, VideoEntity newItem) {
                // Any pair involving an ad counts as unchanged, so ad rows are never rebound by a
                // diff once placed; areItemsTheSame still matches them by videoId.
                if (oldItem instanceof NativeItem || newItem instanceof NativeItem) {
                    return true;
                }
                return TextUtils.equals(oldItem.videoPath, newItem.videoPath) && TextUtils.equals(oldItem.videoTitle, newItem.videoTitle) && TextUtils.equals(oldItem.videoThumbnail, newItem.videoThumbnail) && oldItem.videoLastWatchProgress == newItem.videoLastWatchProgress && oldItem.videoLastWatchTime == newItem.videoLastWatchTime && oldItem.videoPlayCount == newItem.videoPlayCount && oldItem.dateModified == newItem.dateModified && oldItem.videoSize == newItem.videoSize && oldItem.videoDuration == newItem.videoDuration;
            }

            @Override
            public boolean areItemsTheSame(VideoEntity oldItem, VideoEntity newItem) {
                return oldItem.videoId == newItem.videoId;
            }

            // Payload holding only the values that changed.
            @Override
            public Object getChangePayload(VideoEntity oldItem, VideoEntity newItem) {
                if (oldItem instanceof NativeItem || newItem instanceof NativeItem) {
                    return null;
                }
                // Each key holds only a changed value, and the title key is also sent when only
                // the path changed. A null return, when nothing differed, leaves the row to a bind
                // without payload.
                if (oldItem.videoId == newItem.videoId) {
                    Bundle diffBundle = new Bundle();
                    if (!TextUtils.equals(oldItem.videoTitle, newItem.videoTitle) || !TextUtils.equals(oldItem.videoPath, newItem.videoPath)) {
                        diffBundle.putString("video_title", newItem.videoTitle);
                    }
                    if (!TextUtils.equals(oldItem.videoThumbnail, newItem.videoThumbnail)) {
                        diffBundle.putString("video_thumb", newItem.videoThumbnail);

                        // Replace the changed entry in the player's playlist as well.
                        PlaylistPlayer player = PlaylistPlayer.getInstance();
                        // The playlist is only touched while the player is paused or playing, and
                        // only if the changed video is found in it.
                        if (player.player.getPlaybackState() == MediaPlayerDecoder.STATE_PAUSED || player.player.getPlaybackState() == MediaPlayerDecoder.STATE_STARTED) {
                            List<VideoEntity> list = player.playlist;
                            if (list != null && !list.isEmpty()) {
                                int index = player.playlist.indexOf(newItem);
                                if (index >= 0 && index < player.playlist.size()) {
                                    player.playlist.set(index, newItem);

                                    List<DataSource> sources = player.sources;
                                    if (sources != null && !sources.isEmpty()) {
                                        DataSource source = new DataSource();
                                        source.title = newItem.videoTitle;
                                        // Private videos play from their private path, and the
                                        // saved watch time becomes the start position, narrowed
                                        // from long to int.
                                        source.path = newItem.videoIsPrivate ? newItem.videoPrivatePath : newItem.videoPath;
                                        source.startPosition = (int) newItem.videoLastWatchTime;
                                        player.sources.set(index, source);
                                        // The current source is replaced only when it is the one
                                        // at this index.
                                        if (player.currentSource != null && index == player.position) {
                                            player.currentSource = source;
                                        }
                                    }
                                    // When the current video is playing as audio, a broadcast asks
                                    // the playback service to refresh its metadata.
                                    if (player.playingAsAudio && index == player.position) {
                                        Context context = AbstractApplication.getApplication().getApplicationContext();
                                        Intent intent = new Intent("co.video.videoplayer.PlaybackService.UPDATE_METADATA");
                                        context.sendBroadcast(intent);
                                    }
                                }
                            }
                        }
                    }
                    if (oldItem.videoSize != newItem.videoSize) {
                        diffBundle.putLong("video_size", newItem.videoSize);
                    }
                    if (oldItem.videoDuration != newItem.videoDuration) {
                        diffBundle.putLong("video_duration", newItem.videoDuration);
                    }
                    if (oldItem.dateModified != newItem.dateModified) {
                        diffBundle.putLong("video_date", newItem.dateModified);
                    }
                    // The progress key carries only videoLastWatchProgress but is also sent when
                    // watch time or play count changed. For example, a play count going from 3 to
                    // 4 with the same progress still yields video_progress.
                    if (oldItem.videoLastWatchProgress != newItem.videoLastWatchProgress || oldItem.videoLastWatchTime != newItem.videoLastWatchTime || oldItem.videoPlayCount != newItem.videoPlayCount) {
                        diffBundle.putInt("video_progress", newItem.videoLastWatchProgress);
                    }
                    if (diffBundle.size() != 0) {
                        return diffBundle;
                    }
                }
                return null;
            }
        };

        // The config wraps the callback, and setDiffNewData then runs the comparison through it.
        BrvahAsyncDifferConfig<VideoEntity> config = new BrvahAsyncDifferConfig.Builder<>(video_diff_item_callback).build();

         setDiffConfig(config);

    }

    @Override
    protected int getItemType(List<? extends VideoEntity> data, int position) {
        // Ad rows take the ad provider's current type, all other rows (and a row already removed,
        // position -1, that the item decoration still asks about) the video provider's.
        boolean isAd = position >= 0 && position < data.size() && data.get(position) instanceof NativeItem;
        return isAd ? nativeAdProvider.getItemViewType() : videoProvider.getItemViewType();
    }

    public void setVideos(List<VideoEntity> videos) {
        this.videos.clear();
        this.videos.addAll(videos);
        // Without ads the given list goes to the differ as is; otherwise insertNativeAds builds
        // the list from the copy in videos.
        if (nativeItems.isEmpty()) {
            setDiffNewData(videos);
        } else {
            insertNativeAds(nativeItems);
        }
    }

    public void setSelectionMode(boolean isSelect) {
        VideoItemProvider provider = videoProvider;
        provider.isSelectionMode = isSelect;
        // Turning selection on and turning it off both clear the selected entities and states, and
        // the entity set is created on first use, so each mode starts with nothing selected.
        if (isSelect) {
            Set<VideoEntity> selected = provider.selectedEntities;
            if (selected == null) {
                provider.selectedEntities = new HashSet<>();
            } else {
                selected.clear();
            }
            provider.selectedStates.clear();
        } else {
            provider.selectedStates.clear();
            Set<VideoEntity> selected = provider.selectedEntities;
            if (selected != null) {
                selected.clear();
            }
        }
        // Every non-ad row is notified so it rebinds in the new mode; ad rows are left as they
        // are.
        for (int i = 0; i < getData().size(); i++) {
            if (!(getData().get(i) instanceof NativeItem)) {
                notifyItemChanged(i);
            }
        }
    }

    public Set<VideoEntity> getSelectedVideos() {
        Set<VideoEntity> selected = videoProvider.selectedEntities;
        // Returns the provider's own set, so later selection changes show in it; before any set
        // exists, a new empty one is returned.
        return selected == null ? new HashSet<>() : selected;
    }

    public void insertNativeAds(List<NativeItem> list) {
        // With no videos, ads are neither shown nor stored.
        if (videos.isEmpty()) {
            return;
        }
        // The list is kept by reference, not copied.
        nativeItems = list;
        List<VideoEntity> lists = new ArrayList<>(videos);
        // One ad after every ten videos; short lists get a single ad at the end.
        if (videos.size() >= 10) {
            int count = 0;
            for (int i = 0; i < nativeItems.size(); i++) {
                // Each insert shifts later positions by one, which count adds back. For 25 videos
                // and 3 ads, the first ad goes to index 10 and the second to 21, after the
                // twentieth video. The third would need index 32 in a 27-item list, so it is
                // dropped. With exactly 10 videos, the single ad lands at index 10, the end.
                if ((i + 1) * 10 + count <= lists.size()) {
                    lists.add((i + 1) * 10 + count, nativeItems.get(i));
                    count++;
                }
            }
        } else {
            if (!nativeItems.isEmpty()) {
                lists.add(nativeItems.get(0));
            }
        }
        setDiffNewData(lists);
    }

}
