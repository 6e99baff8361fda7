/*
 * A self-inflating widget that opens the game list screen when tapped. On construction it inflates
 * its layout into itself and loads the game icon from a drawable resource. It tags the click's
 * analytics event with a "from" value that starts as "action_bar" and can be replaced through
 * setEventFrom. A one-shot handler on the "fenvaro_game_visible" channel decides whether the
 * widget is enabled and its game area shown. The handler removes itself after its first call, so
 * later values on that channel have no effect on this view.
 */
package com.fenvaro.promotiongame.widget.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.video.player.core.bus.live.LiveDataBus;

import b.c.a.i_2;
import b.c.a.n.a.d.j_2;
import b.c.a.n.a.d.m;
import b.c.a.s.k.e_2;

import com.fenvaro.promotiongame.ui.GameListActivity;
import com.umeng.analytics.MobclickAgent;

import d.p.s;

import java.util.HashMap;
import java.util.Map;

import lib.shared.promotion.PromotionGameDrawables;
import lib.shared.promotion.PromotionGameIds;
import lib.shared.promotion.PromotionGameLayouts;

@Keep
public class GameActionView extends FrameLayout {
    public Map<String, String> mEventMap;

    public GameActionView(Context context) {
        this(context, null);
    }

    public GameActionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        final View rootView = LayoutInflater.from(context).inflate(PromotionGameLayouts.promotion_game_layout_game_action_view, this);
        // Because inflate was given this view as root, it returns this view, so these WRAP_CONTENT
        // (-2, -2) params and the click listener below apply to the whole widget.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        final ConstraintLayout layoutGame = rootView.findViewById(PromotionGameIds.layout_game);
        final AppCompatImageView imgView = rootView.findViewById(PromotionGameIds.iv_game);
        ((i_2) b.c.a.c_2.b(getContext())
                .a(Integer.valueOf(PromotionGameDrawables.promotion_game_ic_game_center_animation))
                .a(j_2.class, new m(new b.c.a.o.o.c.j_2()))).a(new e_2(imgView) {
            // Receives the loaded resource, casts it to Drawable and shows it in the icon view.
            @Override
            public void a(Object resource) {
                Drawable drawable = (Drawable) resource;
                imgView.setImageDrawable(drawable);
            }
        });

        mEventMap = new HashMap<>();
        mEventMap.put("from", "action_bar");

        rootView.setOnClickListener(view -> {
            // The map is read at click time, so a setEventFrom call made after construction
            // changes the reported source.
            MobclickAgent.onEvent(context, "game_center", mEventMap);
            context.startActivity(new Intent(context, GameListActivity.class));
        });

        s observer = new s() {
            @Override
            public void onChanged(Object value) {
                Boolean aBoolean = (Boolean) value;
                // A null value leaves the enabled state and visibility untouched, but the handler
                // still removes itself.
                if (aBoolean != null) {
                    rootView.setEnabled(aBoolean);
                    layoutGame.setVisibility(aBoolean ? VISIBLE : GONE);
                }
                LiveDataBus.INSTANCE.with("fenvaro_game_visible").removeObserver(this);
            }
        };
        LiveDataBus.INSTANCE.with("fenvaro_game_visible").observeForever(observer);
    }

    public void setEventFrom(String from) {
        // mEventMap is a public field and may have been set to null from outside; recreating it
        // keeps the put from failing.
        if (mEventMap == null) {
            mEventMap = new HashMap<>();
        }
        mEventMap.put("from", from);
    }
}
