/*
 * A promotional card that shows the ad image of one randomly chosen game and opens either that
 * game or the game list. The size attribute picks one of three layouts, and setSize re-inflates
 * the card with a new size. Callers pass games to setRandomGames and then call randomDrawable,
 * which draws mRandomIndex and loads that game's image. intentToGameDetail opens the game at the
 * index drawn last. A one-shot handler on the "fenvaro_game_visible" channel shows or hides the
 * inflated layout.
 */
package com.fenvaro.promotiongame.widget.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;

import app.video.player.core.bus.live.LiveDataBus;

import b.c.a.i_2;
import b.c.a.n.a.d.j_2;
import b.c.a.n.a.d.m;

import com.fenvaro.promotiongame.ui.GameActivity;
import com.fenvaro.promotiongame.ui.GameListActivity;
import com.fenvaro.promotiongame.vo.Game;
import com.umeng.analytics.MobclickAgent;

import d.p.s;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import lib.shared.promotion.PromotionGameDrawables;
import lib.shared.promotion.PromotionGameIds;
import lib.shared.promotion.PromotionGameLayouts;
import lib.shared.promotion.PromotionGameStyleables;

@Keep
public class GameNativeView extends FrameLayout {
    /**
     * Values of the size attribute: 100 is large, 101 normal and 102 mini; any other value falls
     * through to the large layout.
     */
    public static final int SIZE_LARGE = 100;
    public static final int SIZE_MINI = 102;
    public static final int SIZE_NORMAL = 101;
    public AppCompatImageView mGameBgImageView;
    public Map<String, String> mGameCenterEventMap;
    public List<Game> mGameList;
    public Map<String, String> mNativeGameEventMap;
    /**
     * Set only by randomDrawable and not reset by setRandomGames, so after a shorter list is set
     * it can point past the end until the next draw; intentToGameDetail checks its bounds for this
     * reason.
     */
    public int mRandomIndex;
    public Random mRandom;
    public int mSize;
    public Map<String, String> mTopGameEventMap;

    public GameNativeView(Context context) {
        this(context, null);
    }

    public GameNativeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameNativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mGameList = new ArrayList<>();
        // Seeded from the current time, so each view instance draws a different sequence.
        this.mRandom = new Random(System.currentTimeMillis());
        this.mGameCenterEventMap = new HashMap<>();
        this.mGameCenterEventMap.put("from", "native_view");
        this.mNativeGameEventMap = new HashMap<>();
        this.mTopGameEventMap = new HashMap<>();
        TypedArray a = context.obtainStyledAttributes(attrs, PromotionGameStyleables.GameNativeView, defStyleAttr, 0);
        // The default of 100 (SIZE_LARGE) applies when the attribute is absent or attrs is null.
        this.mSize = a.getInt(PromotionGameStyleables.GameNativeView_size, 100);
        a.recycle();
        init(context);
    }

    private void init(Context context) {
        final View view;
        // For example, mSize 102 picks the mini layout, 101 the normal one, and 100 or any other
        // value the large one.
        int idLayout = this.mSize == SIZE_MINI ? PromotionGameLayouts.promotion_game_layout_game_native_mini : this.mSize == SIZE_NORMAL ? PromotionGameLayouts.promotion_game_layout_game_native_normal : PromotionGameLayouts.promotion_game_layout_game_native_large;
        // Inflated without a parent and then added with MATCH_PARENT width (-1) and WRAP_CONTENT
        // height (-2), so these params size the card rather than the layout root's own attributes.
        view = LayoutInflater.from(context).inflate(idLayout, null, false);
        addView(view, new ViewGroup.LayoutParams(-1, -2));
        this.mGameBgImageView = view.findViewById(PromotionGameIds.iv_bg_game_center);
        // From the constructor mGameList is still empty, so this returns without loading; after
        // setSize it draws again from the games already set.
        randomDrawable();

        s observer = new s() {
            @Override
            public void onChanged(Object value) {
                Boolean aBoolean = (Boolean) value;
                if (aBoolean != null) {
                    view.setVisibility(aBoolean?VISIBLE:GONE);
                }
                LiveDataBus.INSTANCE.with("fenvaro_game_visible").removeObserver(this);
            }
        };
        LiveDataBus.INSTANCE.with("fenvaro_game_visible").observeStickyForever(observer);
    }

    private int makeRandomNumber(int max) {
        // nextInt(max) gives 0 to max - 1, which is already below max + 1, so the modulo leaves it
        // unchanged; for max 3 the result is 0, 1 or 2. nextInt throws when max is 0, which
        // randomDrawable avoids by returning early on an empty list.
        return this.mRandom.nextInt(max) % (max + 1);
    }

    public void setRandomGames(List<Game> games) {
        // A null argument keeps the current list, while an empty list clears it. The games are
        // copied into mGameList, so later changes to the caller's list do not show here. No image
        // loads until randomDrawable is called.
        if (games == null) {
            return;
        }
        this.mGameList.clear();
        this.mGameList.addAll(games);
    }

    public void randomDrawable() {
        if (this.mGameList.size() == 0) {
            return;
        }
        // The index is stored before the image loads, so intentToGameDetail later opens the game
        // whose image is shown.
        this.mRandomIndex = makeRandomNumber(this.mGameList.size());
        String url = this.mGameList.get(this.mRandomIndex).getAdUrl();
        ((i_2) ((i_2) b.c.a.c_2.b(getContext()).a(url).a(j_2.class, new m(new b.c.a.o.o.c.j_2())))
                .a(PromotionGameDrawables.promotion_drawable_game_pic_load_failed)).a(this.mGameBgImageView);
    }

    public void intentToGameDetail(Context context) {
        // Does nothing when the list is empty or the last drawn index is out of range for the
        // current list.
        if (!this.mGameList.isEmpty() && this.mRandomIndex >= 0 && this.mRandomIndex < this.mGameList.size()) {
            MobclickAgent.onEvent(context, "game_center", this.mGameCenterEventMap);

            Intent gameListActivity = new Intent(context, GameListActivity.class);
            Intent gameActivity = new Intent(context, GameActivity.class);
            Game mCurrentGame = this.mGameList.get(this.mRandomIndex);
            gameActivity.putExtra("com.fenvaro.promotiongame.ui.GameActivity.GAME", mCurrentGame);

            // startActivities puts GameListActivity beneath GameActivity, so leaving the game
            // returns to the list.
            context.startActivities(new Intent[]{gameListActivity, gameActivity});

            // Each call overwrites game_title, so both maps hold only the latest game's title.
            this.mNativeGameEventMap.put("game_title", mCurrentGame.getTitle());
            this.mTopGameEventMap.put("game_title", mCurrentGame.getTitle());
            MobclickAgent.onEvent(context, "native_game", this.mNativeGameEventMap);
            MobclickAgent.onEvent(context, "top_games", this.mTopGameEventMap);
        }
    }

    public void intentToGameList(Context context) {
        MobclickAgent.onEvent(context, "game_center", this.mGameCenterEventMap);
        context.startActivity(new Intent(context, GameListActivity.class));
    }

    public void setEventFrom(String from) {
        if (this.mGameCenterEventMap == null) {
            this.mGameCenterEventMap = new HashMap<>();
        }
        this.mGameCenterEventMap.put("from", from);
    }

    public void setSize(int size) {
        this.mSize = size;
        // The current layout is removed before init adds the new one, and init registers another
        // one-shot visibility handler.
        removeAllViews();
        init(getContext());
    }
}
