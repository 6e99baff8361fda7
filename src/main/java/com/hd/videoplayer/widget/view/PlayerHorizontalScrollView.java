/*
 * Folds the row of buttons held by this view's single child ViewGroup by setting this scroll
 * view's width to a whole number of button slots. Call setItemWidth and setItemMargin before
 * showItems, because the width is computed from them. Set maxRowItemCount and minColItemCount
 * before the more view is tapped or reset() runs.
 */
package com.hd.videoplayer.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * The player's row of extra buttons. Folded, it shows minColItemCount of them and the "more"
 * view; a tap on that view unfolds it to up to maxRowItemCount buttons. reset() folds it again.
 */
public class PlayerHorizontalScrollView extends HorizontalScrollView {

    public int maxRowItemCount;
    public int minColItemCount;
    public View moreView;
    public View spaceView;
    public int itemWidth;
    public int itemMargin;
    public PlayerScrollListener scrollListener;

    public PlayerHorizontalScrollView(Context context) {
        super(context);
    }

    public PlayerHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMoreView(View moreView) {
        this.moreView = moreView;
        // The count is read when the view is tapped, not when the listener is set.
        moreView.setOnClickListener(v -> showItems(maxRowItemCount));
    }

    public void setSpaceView(View spaceView) {
        this.spaceView = spaceView;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setItemMargin(int itemMargin) {
        this.itemMargin = itemMargin;
    }

    public void setPlayerScrollListener(PlayerScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void reset() {
        // Scrolls to the start first, so the narrowed view shows the first buttons.
        scrollTo(0, 0);
        showItems(minColItemCount);
    }

    /** Shows count buttons (at most all of them); the "more" view only while some are hidden. */
    public void showItems(int count) {
        // With no child the total is 0, so the width becomes 0 and the more view hides.
        int total = getChildCount() == 0 ? 0 : ((ViewGroup) getChildAt(0)).getChildCount();
        int shown = Math.min(count, total);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Each slot is one item plus a margin on both sides: 3 items of 40 px with 8 px margins
        // give 3 * 56 = 168 px.
        params.width = shown * (itemWidth + 2 * itemMargin);
        setLayoutParams(params);
        boolean folded = shown < total;
        if (moreView != null) {
            moreView.setVisibility(folded ? View.VISIBLE : View.GONE);
        }
        if (spaceView != null) {
            spaceView.setVisibility(folded ? View.GONE : View.VISIBLE);
        }
    }

    public interface PlayerScrollListener {
    }
}
