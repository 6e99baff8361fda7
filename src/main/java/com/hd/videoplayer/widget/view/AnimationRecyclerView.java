/*
 * Replaces the default layout-animation data for each child with grid coordinates whenever there
 * is an adapter and a GridLayoutManager. Otherwise the ViewGroup behaviour applies. The row and
 * column come from the child's index and the span count alone, so every child counts as one span
 * wide.
 */
package com.hd.videoplayer.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that can run a grid layout animation: under a GridLayoutManager each child gets
 * its row and column, which GridLayoutAnimationController needs; otherwise a plain list animation.
 */
public class AnimationRecyclerView extends RecyclerView {

    public AnimationRecyclerView(Context context) {
        super(context);
    }

    public AnimationRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index, int count) {
        // Without an adapter or a span count there is nothing to compute, so the superclass fills
        // in list parameters.
        if (getAdapter() == null || !(getLayoutManager() instanceof GridLayoutManager)) {
            super.attachLayoutAnimationParameters(child, params, index, count);
            return;
        }
        // Reuses a grid parameter object already attached to the child, and allocates a new one
        // only when there is none.
        GridLayoutAnimationController.AnimationParameters animationParams =
                params.layoutAnimationParameters instanceof GridLayoutAnimationController.AnimationParameters
                        ? (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters
                        : new GridLayoutAnimationController.AnimationParameters();
        params.layoutAnimationParameters = animationParams;
        int columns = ((GridLayoutManager) getLayoutManager()).getSpanCount();
        animationParams.count = count;
        animationParams.index = index;
        animationParams.columnsCount = columns;
        // Ceiling division: 7 children in 3 columns give (7 + 2) / 3 = 3 rows.
        animationParams.rowsCount = (count + columns - 1) / columns;
        // Row-major order: index 4 with 3 columns lands in column 1 of row 1.
        animationParams.column = index % columns;
        animationParams.row = index / columns;
    }
}
