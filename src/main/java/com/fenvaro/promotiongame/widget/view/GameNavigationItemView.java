/*
 * A navigation bar entry that inflates its layout into itself. When a caller invokes intentToGame,
 * it logs a "game_center" analytics event and opens the game list screen. The event's "from" value
 * is "navigation_bar" unless setEventFrom replaces it.
 */
package com.fenvaro.promotiongame.widget.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import com.fenvaro.promotiongame.ui.GameListActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import lib.shared.promotion.PromotionGameLayouts;

@Keep
public class GameNavigationItemView extends FrameLayout {
    public Map<String, String> mEventMap;

    public GameNavigationItemView(Context context) {
        this(context, null);
    }

    public GameNavigationItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameNavigationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View rootView = LayoutInflater.from(context).inflate(PromotionGameLayouts.promotion_game_layout_game_navigation, this);
        // Because inflate was given this view as root, rootView is this view, so it gets
        // WRAP_CONTENT (-2) in both directions.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));

        mEventMap = new HashMap<>();
        mEventMap.put("from", "navigation_bar");
    }

    public void intentToGame(Context context) {
        MobclickAgent.onEvent(context, "game_center", mEventMap);
        context.startActivity(new Intent(context, GameListActivity.class));
    }

    public void setEventFrom(String from) {
        // The map is public and may have been set to null from outside; recreating it lets the new
        // source still be recorded.
        if (mEventMap == null) {
            mEventMap = new HashMap<>();
        }
        mEventMap.put("from", from);
    }
}
