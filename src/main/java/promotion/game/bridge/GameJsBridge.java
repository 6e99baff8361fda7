/*
 * Methods exposed to the game page's JavaScript through @JavascriptInterface, which pass the
 * page's events on to listener. Each forwarding method does nothing while listener is null.
 * Loading events reach the listener on the calling thread. Preload completion and the interstitial
 * and video-ad requests cast listener to GameActivity.GameBridgeCallback and post to that
 * activity's UI thread, so listener must be of that type before they fire. onClickParams only
 * records the tapped game in currentGame.
 */
package promotion.game.bridge;

import android.webkit.JavascriptInterface;

import com.fenvaro.promotiongame.ui.GameActivity;
import com.fenvaro.promotiongame.vo.Game;

/**
 * 桥接类
 */
public final class GameJsBridge {

    public GameBridgeListener listener;

    public Game currentGame;

    @JavascriptInterface
    public void hrefMoreGames(int type) {
        if (listener != null) {
            listener.onMoreGamesClicked();
        }
    }

    @JavascriptInterface
    public void onClickParams(int id, String title, int favor, String icon) {
        // Any favor other than 1 is stored as 0, so 2 or -1 both become 0.
        currentGame = new Game(id, favor == 1 ? 1 : 0);
        currentGame.setTitle(title);
        currentGame.setIconUrl(icon);
    }

    @JavascriptInterface
    public void loadingProgress(float progress) {
        if (listener != null) {
            listener.onLoadingProgress(progress);
        }
    }

    @JavascriptInterface
    public void loadingFinished(int type) {
        if (listener != null) {
            listener.onLoadingFinished();
        }
    }

    @JavascriptInterface
    public void preLoadingFinished(int type) {
        if (listener != null) {
            GameActivity.GameBridgeCallback callback = (GameActivity.GameBridgeCallback) listener;
            // JavaScript interface calls arrive on a WebView background thread, so work on the
            // activity is posted with runOnUiThread rather than run here.
            callback.activity.runOnUiThread(() -> callback.onPreLoadingFinished());
        }
    }

    @JavascriptInterface
    public void showAdMobInterstitialAd() {
        if (listener != null) {
            ((GameActivity.GameBridgeCallback) listener).activity
                    .runOnUiThread(GameActivity.GameBridgeCallback::onAdMobInterstitialAdShow);
        }
    }

    @JavascriptInterface
    public void loadVideoAds() {
        if (listener != null) {
            GameActivity.GameBridgeCallback callback = (GameActivity.GameBridgeCallback) listener;
            callback.activity.runOnUiThread(() -> callback.onVideoAdLoad());
        }
    }

    @JavascriptInterface
    public void showVideoAds() {
        if (listener != null) {
            GameActivity.GameBridgeCallback callback = (GameActivity.GameBridgeCallback) listener;
            callback.activity.runOnUiThread(() -> callback.onVideoAdShow());
        }
    }
}
