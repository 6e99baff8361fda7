/*
 * Binds a native ad row in the video list: when a row's item is an ad item, its ad is copied into
 * the row's native ad view. convert first registers the row's child views as the ad's asset views
 * and tints the texts from the current skin. It then fills each asset from the ad or hides it, and
 * finally attaches the ad to the view. The row's view type depends on compactMode, which the list
 * adapter sets and reads through getItemViewType when it classifies ad rows.
 */
package app.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import co.video.videoplayer.R;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.hd.videoplayer.video.vo.NativeItem;

import java.util.Random;

import skin.support.content.res.SkinCompatResources;

public class NativeAdProvider extends BaseItemProvider {

    public boolean compactMode;
    public Context context;

    public NativeAdProvider(Context context) {
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_native_ads;
    }

    @Override
    public int getItemViewType() {
        return compactMode ? 4 : 5;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Object o) {
        // The item must be a VideoEntity or null, since any other type fails this cast before the
        // check below; plain video entities are skipped.
        VideoEntity videoEntity = (VideoEntity) o;
        if (videoEntity == null || !(videoEntity instanceof NativeItem)) {
            return;
        }
        NativeItem nativeItem = (NativeItem) videoEntity;
        UnifiedNativeAd ad = nativeItem.nativeAd;

        // Row views are looked up by id in item_native_ads and each one is handed to the ad view
        // as the matching asset view.
        UnifiedNativeAdView adView = baseViewHolder.getView(R.id.native_view);

        MediaView view_video_ad = baseViewHolder.getView(R.id.ad_media_view);
        TextView ad_tv_headline = baseViewHolder.getView(R.id.ad_tv_headline);
        TextView ad_tv_body = baseViewHolder.getView(R.id.ad_tv_body);
        TextView ad_tv_advertiser = baseViewHolder.getView(R.id.ad_tv_advertiser);
        Button ad_btn_call_to_action = baseViewHolder.getView(R.id.ad_btn_call_to_action);

        // Colors come from the skin library on each bind, so rows follow the active theme whenever
        // they are rebound.
        ad_tv_headline.setTextColor(SkinCompatResources.getColor(context, R.color.textColorPrimary));
        ad_tv_body.setTextColor(SkinCompatResources.getColor(context, R.color.textColorSecondary));
        ad_tv_advertiser.setTextColor(SkinCompatResources.getColor(context, R.color.textColorSecondary));
        ad_btn_call_to_action.setTextColor(SkinCompatResources.getColor(context, R.color.textColorPrimary));

        adView.setMediaView(view_video_ad);
        adView.setHeadlineView(ad_tv_headline);
        adView.setBodyView(ad_tv_body);
        adView.setCallToActionView(ad_btn_call_to_action);
        adView.setAdvertiserView(ad_tv_advertiser);
        adView.setStarRatingView(baseViewHolder.getView(R.id.ad_stars));
        adView.setIconView(baseViewHolder.getView(R.id.ad_iv_app_icon));

        // Each asset below is only filled if its view was registered, and is hidden when the ad
        // lacks it. Headline, body and icon use GONE and give up their space, while call to
        // action, star rating and advertiser use INVISIBLE and keep the layout's spacing.
        if (adView.getHeadlineView() != null) {
            if (ad.getHeadline() != null) {
                ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
                adView.getHeadlineView().setVisibility(View.VISIBLE);
            } else {
                adView.getHeadlineView().setVisibility(View.GONE);
            }
        }

        if (ad.getMediaContent() != null) {
            if (adView.getMediaView() != null) {
                // Ads without video show an image. With two or more images one is picked at random
                // and set as the main image, for example index 0, 1 or 2 for three images; with
                // one or none, the media content keeps its own main image.
                if (!ad.getVideoController().hasVideoContent()) {
                    NativeAd.Image image = null;
                    // With several images, a random one becomes the main media image.
                    if (ad.getImages().size() > 1) {
                        Random random = new Random();
                        // Seeding from the clock means the pick can change each time the row is
                        // rebound.
                        random.setSeed(System.currentTimeMillis());
                        image = ad.getImages().get(random.nextInt(ad.getImages().size()));
                    }
                    MediaContent mediaContent = ad.getMediaContent();
                    if (image != null) {
                        Drawable drawable = image.getDrawable();
                        mediaContent.setMainImage(drawable);
                    }
                    adView.getMediaView().setMediaContent(mediaContent);
                } else {
                    // Video ads pass their media content unchanged so the media view can play it.
                    adView.getMediaView().setMediaContent(ad.getMediaContent());
                }
            }
        }

        if (adView.getBodyView() != null) {
            if (ad.getBody() == null) {
                adView.getBodyView().setVisibility(View.GONE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(ad.getBody());
            }
        }

        if (adView.getCallToActionView() != null) {
            if (ad.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
            }
        }

        if (adView.getIconView() != null) {
            if (ad.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView())
                        .setImageDrawable(ad.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
        }

        if (adView.getStarRatingView() != null) {
            if (ad.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(ad.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }

        if (adView.getAdvertiserView() != null) {
            if (ad.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        }

        // Attaching the ad comes last, after every asset view is registered and filled.
        adView.setNativeAd(ad);
    }

}
