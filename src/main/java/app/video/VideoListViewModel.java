/*
 * Holds LiveData that several screens observe together: a pull-to-refresh flag, banner visibility,
 * a reload request and the last played video id. Each setter writes one value on the calling
 * thread through setValue.
 */
package app.video;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * State that the main screen shares with its folder and video lists (one instance per
 * MainActivity, fetched with new ViewModelProvider(activity)).
 */
public class VideoListViewModel extends ViewModel {

    /** Whether pull-to-refresh is on; a list in selection mode turns it off. */
    public final MutableLiveData<Boolean> refreshing = new MutableLiveData<>();

    /** Whether the banner container shows; off while native ads show in the list. */
    public final MutableLiveData<Boolean> bannerVisible = new MutableLiveData<>();

    /** Set true when a scan has finished, so the lists load what it found. */
    public final MutableLiveData<Boolean> refreshRequest = new MutableLiveData<>();
    /**
     * Refers to the very same LiveData object as refreshRequest, so observers of either name see
     * the same values.
     */
    public final MutableLiveData<Boolean> loadState = refreshRequest;

    /** Id of the video played last ("lpv"), -1 when there is none. */
    public final MutableLiveData<Long> lastPlayedId = new MutableLiveData<>();

    /**
     * Writes the same refreshing value as setSelectionMode, so whichever of the two is called
     * later wins.
     */
    public void setNavigationEnabled(boolean enabled) {
        refreshing.setValue(enabled);
    }

    public void setSelectionMode(boolean enabled) {
        refreshing.setValue(enabled);
    }

    public void setBannerVisible(boolean enabled) {
        bannerVisible.setValue(enabled);
    }

    /**
     * This method, setLastPlayedId and setPlayingId all write lastPlayedId, so observers cannot
     * tell which one was called.
     */
    public void onLastPlayedChanged(long id) {
        lastPlayedId.setValue(id);
    }

    public void setLastPlayedId(long id) {
        lastPlayedId.setValue(id);
    }

    public void setPlayingId(long id) {
        lastPlayedId.setValue(id);
    }
}
