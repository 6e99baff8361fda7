// Stand-in for the maker's in-house promotion SDK's resource table (app.gift.res, not served): the
// view ids of its dialogs (layouts in the app's own res/).
package app.gift.res;

import co.video.videoplayer.R;

public final class ViewIds {
    public static final int iv_ads = R.id.iv_ads;
    public static final int layout_gift = R.id.layout_gift;
    public static final int iv_icon = R.id.iv_icon;
    public static final int tv_title = R.id.tv_title;
    public static final int tv_description = R.id.tv_description;
    public static final int btn_install = R.id.btn_install;
    public static final int dividing_line = R.id.dividing_line;
    public static final int rate_star_img1 = R.id.rate_star_img1;
    public static final int rate_star_img2 = R.id.rate_star_img2;
    public static final int rate_star_img3 = R.id.rate_star_img3;
    public static final int rate_star_img4 = R.id.rate_star_img4;
    public static final int rate_star_img5 = R.id.rate_star_img5;
    public static final int rv_gift = R.id.rv_gift;
    public static final int cancel_rate = R.id.cancel_rate;
    public static final int group_rate = R.id.group_rate;
    public static final int tv_rate_for_us = R.id.tv_rate_for_us;
    public static final int tv_rate_msg = R.id.tv_rate_msg;
    public static final int layout_star = R.id.layout_star;
    public static final int iv_close = R.id.iv_close;
    public static final int rl_ad = R.id.rl_ad;
    public static final int iv_cover = R.id.iv_cover;

    private ViewIds() {
    }
}
