/*
 * Receives the rewarded-ad load result: on success it stores the ad on the owning GameActivity and
 * tells the page's AdUtil script that a video ad is ready, while a failed load is ignored.
 */
package promotion.game.ads;

import android.os.Build;

import b.e.b.b.a.b0.b_2;

import com.fenvaro.promotiongame.ui.GameActivity;

import app.gift.ads.sdk.reward.AdLoader;

/**
 * 视频奖励广告加载回调
 */
public class VideoAdLoadListener implements AdLoader.Callback {

    public final GameActivity.GameBridgeCallback owner;

    public VideoAdLoadListener(GameActivity.GameBridgeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onAdLoaded(b_2 rewardedAd) {
        GameActivity activity = owner.activity;
        activity.rewardedAd = rewardedAd;
        // evaluateJavascript exists only from API 19 (KITKAT), so older devices run the same
        // script through loadUrl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.webView.evaluateJavascript("javascript:AdUtil.onVideoAdLoaded()", GameActivity::onJavascriptResult);
        } else {
            activity.webView.loadUrl("javascript:AdUtil.onVideoAdLoaded()");
        }
    }

    @Override
    public void onAdFailed(int errorCode) {
    }
}
