package app.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import b.a.a.a.a.a.a;
import b.e.b.b.a.k;
import b.e.b.b.a.t.b_2;
import b.e.b.b.a.t.i_2;
import b.e.b.b.b.i.m0;
import ads.internal.render.c92;
import ads.internal.render.j3;
import ads.internal.render.k1;

import co.video.videoplayer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.hd.videoplayer.video.vo.NativeItem;

import j.a.h.a.c_2;

import java.util.Random;

/**
 * Binds a NativeItem's ad into the row inflated from item_native_ads.
 */
public class NativeAdProvider extends a {

    public boolean compactMode;
    public Context context;

    public NativeAdProvider(Context context) {
        this.context = context;
    }

    @Override
    public int b() {
        return R.layout.item_native_ads;
    }

    @Override
    public int a() {
        return compactMode ? 4 : 5;
    }

    @Override
    public void a(BaseViewHolder baseViewHolder, Object o) {
        VideoEntity videoEntity = (VideoEntity) o;
        // Rows whose item is not a NativeItem are left untouched.
        if (videoEntity == null || !(videoEntity instanceof NativeItem)) {
            return;
        }
        NativeItem nativeItem = (NativeItem) videoEntity;
        i_2 ad = nativeItem.nativeAd;

        UnifiedNativeAdView adView = baseViewHolder.getView(R.id.native_view);

        MediaView view_video_ad = baseViewHolder.getView(R.id.ad_media_view);
        TextView ad_tv_headline = baseViewHolder.getView(R.id.ad_tv_headline);
        TextView ad_tv_body = baseViewHolder.getView(R.id.ad_tv_body);
        TextView ad_tv_advertiser = baseViewHolder.getView(R.id.ad_tv_advertiser);
        Button ad_btn_call_to_action = baseViewHolder.getView(R.id.ad_btn_call_to_action);

        ad_tv_headline.setTextColor(c_2.b(context, R.color.textColorPrimary));
        ad_tv_body.setTextColor(c_2.b(context, R.color.textColorSecondary));
        ad_tv_advertiser.setTextColor(c_2.b(context, R.color.textColorSecondary));
        ad_btn_call_to_action.setTextColor(c_2.b(context, R.color.textColorPrimary));

        // Each asset view is registered here, so the getters below return these same views.
        adView.setMediaView(view_video_ad);
        adView.setHeadlineView(ad_tv_headline);
        adView.setBodyView(ad_tv_body);
        adView.setCallToActionView(ad_btn_call_to_action);
        adView.setAdvertiserView(ad_tv_advertiser);
        adView.setStarRatingView(baseViewHolder.getView(R.id.ad_stars));
        adView.setIconView(baseViewHolder.getView(R.id.ad_iv_app_icon));

        // A missing headline hides the view. A missing body collapses it with GONE, while a
        // missing call to action, rating or advertiser uses INVISIBLE and keeps its space.
        if (adView.getHeadlineView() != null) {
            if (ad.d() != null) {
                ((TextView) adView.getHeadlineView()).setText(ad.d());
            } else {
                adView.getHeadlineView().setVisibility(View.GONE);
            }
        }

        if (ad.e() != null) {
            if (adView.getMediaView() != null) {
                if (!ad.g().a()) {
                    j3 gotAd  = (j3) ad;
                    b_2.a image = null;
                    // With several images, a random one becomes the main media image.
                    if (gotAd.b_4.size() > 1) {
                        Random random = new Random();
                        random.setSeed(System.currentTimeMillis());
                        // nextInt(size) picks an index in [0, size); for example, 3 images give 0,
                        // 1 or 2. With one image or none, image stays null and the media content
                        // is used unchanged.
                        image = gotAd.b_4.get(random.nextInt(gotAd.b_4.size()));
                    }
                    k mediaContent = ad.e();
                    if (image != null) {
                        // These casts assume the ad, its images and its media content are these
                        // concrete classes; any other type throws ClassCastException.
                        Drawable drawable = ((k1) image).b_4;
                        c92 mediaContentImpl = (c92) mediaContent;
                        try {
                            mediaContentImpl.a.m(new b.e.b.b.c.b_2<>(drawable));
                        } catch (RemoteException e) {
                            // If swapping the image fails, it is only logged and the media content
                            // is still attached below.
                            m0.c("", e);
                        }
                    }
                    adView.getMediaView().setMediaContent(mediaContent);
                } else {
                    adView.getMediaView().setMediaContent(ad.e());
                }
            }
        }

        // Fields that are present are set back to VISIBLE, because a reused row may have hidden
        // them for an earlier ad.
        if (adView.getBodyView() != null) {
            if (ad.b() == null) {
                adView.getBodyView().setVisibility(View.GONE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(ad.b());
            }
        }

        if (adView.getCallToActionView() != null) {
            if (ad.c() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(ad.c());
            }
        }

        if (adView.getIconView() != null) {
            // The icon comes from the same concrete cast as the media image.
            j3 gotAd = (j3) ad;
            if (gotAd.c == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView())
                        .setImageDrawable(gotAd.c.b_4);
                adView.getIconView().setVisibility(View.VISIBLE);
            }
        }

        if (adView.getStarRatingView() != null) {
            if (ad.f() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(ad.f().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }

        if (adView.getAdvertiserView() != null) {
            if (ad.a() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(ad.a());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        }

        // Called last, after every asset view has been registered and filled.
        adView.setNativeAd(ad);
    }

}
