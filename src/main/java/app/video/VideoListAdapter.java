package app.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.player.ui.PlaylistPlayer;

import b.a.a.a.a.g_2;
import b.a.a.a.a.i.c_2;

import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;
import com.hd.videoplayer.video.vo.NativeItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

import player.source.PlaybackSource;

/**
 * Video list with native ad rows mixed in. The plain videos are kept apart in videos so the ads
 * can be merged in again at any time.
 */
public class VideoListAdapter extends g_2<VideoEntity> {

    public boolean showNativeAds;
    public List<NativeItem> nativeItems;
    public List<VideoEntity> videos;
    public VideoItemProvider videoAdapter;
    public NativeAdProvider nativeAdAdapter;

    public VideoListAdapter(Context context, boolean showNativeAds) {
        super(null, 1, null);
        this.showNativeAds = showNativeAds;
        videos = new ArrayList<>();
        nativeItems = new ArrayList<>();
        videoAdapter = new VideoItemProvider(context);
        nativeAdAdapter = new NativeAdProvider(context);
        nativeAdAdapter.compactMode = videoAdapter.isListMode = !showNativeAds;
        a(videoAdapter);
        a(nativeAdAdapter);

        videoAdapter.isListMode = showNativeAds;
        nativeAdAdapter.compactMode = showNativeAds;
        a(videoAdapter);
        a(nativeAdAdapter);

        d.v.e.q.d_2<VideoEntity> video_diff_item_callback = new d.v.e.q.d_2<VideoEntity>() {
            @Override
            public boolean a(VideoEntity oldItem, VideoEntity newItem) {
                // Any pair involving an ad counts as equal here; only two videos are compared
                // field by field.
                if (oldItem instanceof NativeItem || newItem instanceof NativeItem) {
                    return true;
                }
                return TextUtils.equals(oldItem.path, newItem.path) && TextUtils.equals(oldItem.title, newItem.title) && TextUtils.equals(oldItem.thumbnail, newItem.thumbnail) && oldItem.progress == newItem.progress && oldItem.lastPosition == newItem.lastPosition && oldItem.watchState == newItem.watchState && oldItem.date == newItem.date;
            }

            @Override
            public boolean b(VideoEntity oldItem, VideoEntity newItem) {
                // Videos are matched by id alone.
                return oldItem.id == newItem.id;
            }

            // Payload holding only the values that changed.
            @Override
            public Object c(VideoEntity oldItem, VideoEntity newItem) {
                // Ad rows never get a payload.
                if (oldItem instanceof NativeItem || newItem instanceof NativeItem) {
                    return null;
                }
                if (oldItem.id == newItem.id) {
                    Bundle diffBundle = new Bundle();
                    // A changed path is also reported under the title key, carrying the new title.
                    if (!TextUtils.equals(oldItem.title, newItem.title) || !TextUtils.equals(oldItem.path, newItem.path)) {
                        diffBundle.putString("video_title", newItem.title);
                    }
                    if (!TextUtils.equals(oldItem.thumbnail, newItem.thumbnail)) {
                        diffBundle.putString("video_thumb", newItem.thumbnail);

                        // Replace the changed entry in the player's playlist as well.
                        PlaylistPlayer player = PlaylistPlayer.getInstance();
                        if (player.player.d() == 4 || player.player.d() == 3) {
                            List<VideoEntity> list = player.playList;
                            if (list != null && !list.isEmpty()) {
                                int index = player.playList.indexOf(newItem);
                                // indexOf returns -1 when the changed video is not in the
                                // playlist, so nothing is replaced.
                                if (index >= 0 && index < player.playList.size()) {
                                    player.playList.set(index, newItem);

                                    List<PlaybackSource> playlist = player.playerSource;
                                    if (playlist != null && !playlist.isEmpty()) {
                                        // Assumes playerSource lines up index for index with
                                        // playList.
                                        PlaybackSource vo = new PlaybackSource();
                                        vo.title = newItem.title;
                                        vo.path = newItem.useAlternatePath ? newItem.alternatePath : newItem.path;
                                        // The narrowing cast keeps only the low 32 bits of
                                        // positions above Integer.MAX_VALUE.
                                        vo.startPosition = (int) newItem.lastPosition;
                                        player.playerSource.set(index, vo);
                                        // The current source is replaced only when it is the entry
                                        // at the player's position.
                                        if (player.currentSource != null && index == player.position) {
                                            player.currentSource = vo;
                                        }
                                    }
                                    // The metadata broadcast goes out only when playFinished is
                                    // set and the changed video sits at the player's position.
                                    if (player.playFinished && index == player.position) {
                                        Context context = AbstractApplication.getApplication().getApplicationContext();
                                        Intent intent = new Intent("co.video.videoplayer.PlaybackService.UPDATE_METADATA");
                                        context.sendBroadcast(intent);
                                    }
                                }
                            }
                        }
                    }
                    if (oldItem.size != newItem.size) {
                        diffBundle.putLong("video_size", newItem.size);
                    }
                    if (oldItem.duration != newItem.duration) {
                        diffBundle.putLong("video_duration", newItem.duration);
                    }
                    if (oldItem.date != newItem.date) {
                        diffBundle.putLong("video_date", newItem.date);
                    }
                    // A change in any of these three fields is reported under video_progress, but
                    // only progress itself is stored.
                    if (oldItem.progress != newItem.progress || oldItem.lastPosition != newItem.lastPosition || oldItem.watchState != newItem.watchState) {
                        diffBundle.putInt("video_progress", newItem.progress);
                    }
                    // With no changed fields, null is returned instead of an empty bundle.
                    if (diffBundle.size() != 0) {
                        return diffBundle;
                    }
                }
                return null;
            }
        };

        c_2<VideoEntity> config = new c_2.a<>(video_diff_item_callback).a();

         f_4 = new b.a.a.a.a.i.a(this, config);

    }

    /**
     * Keeps its own copy of the videos. If ads are already known, they are merged in again;
     * otherwise the videos are submitted as they are.
     */
    public void setVideos(List<VideoEntity> videos) {
        this.videos.clear();
        this.videos.addAll(videos);
        if (nativeItems.isEmpty()) {
            a(videos);
        } else {
            insertNativeAds(nativeItems);
        }
    }

    /**
     * On entry the selection is emptied before the callback runs. On exit the callback runs first,
     * while the old selection still exists, and the set is cleared afterwards.
     */
    public void setSelectionMode(boolean isSelect) {
        VideoItemProvider provider = videoAdapter;
        provider.selectionMode = isSelect;
        if (isSelect) {
            Set<VideoEntity> selected = provider.selectedVideos;
            if (selected == null) {
                provider.selectedVideos = new HashSet<>();
            } else {
                selected.clear();
            }
            provider.selectionCallback.onSelectionChanged();
        } else {
            provider.selectionCallback.onSelectionChanged();
            Set<VideoEntity> selected = provider.selectedVideos;
            if (selected != null) {
                selected.clear();
            }
        }
        // Calls c(i) for every row except ad rows.
        for (int i = 0; i < c.size(); i++) {
            if (!(c.get(i) instanceof NativeItem)) {
                c(i);
            }
        }
    }

    public Set<VideoEntity> getSelectedVideos() {
        Set<VideoEntity> selected = videoAdapter.selectedVideos;
        // Never returns null; with no set yet, a new empty set is returned that is not stored in
        // the provider.
        return selected == null ? new HashSet<>() : selected;
    }

    /**
     * Does nothing while there are no videos, and list is then not remembered either.
     */
    public void insertNativeAds(List<NativeItem> list) {
        if (videos.isEmpty()) {
            return;
        }
        nativeItems = list;
        // Works on a copy so that videos stays free of ads.
        List<VideoEntity> lists = new ArrayList<>(videos);
        // One ad after every ten videos; short lists get a single ad at the end.
        if (videos.size() >= 10) {
            int count = 0;
            for (int i = 0; i < nativeItems.size(); i++) {
                // Positions count the ads already inserted. For example, 25 videos and 3 ads give
                // inserts at 10 and 21, and the third needs index 32, past size 27, so it is
                // dropped. An index equal to the size appends at the end.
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
        a(lists);
    }

}
