/*
 * Sets RecyclerView item offsets from a dimension resource, which is converted to pixels once in
 * the constructor. In a grid, items at either edge get the full spacing on their outer side and
 * half of it on inner sides, so two neighbours' halves add up to one full gap. In a linear list,
 * both sides get half. Each call rewrites the spanCount field from the current layout manager.
 */
package app.video.decor;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DimenSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int spacing;
    public int spanCount;

    public DimenSpacingItemDecoration(Context context, int dimensionResId) {
        this.spacing = context.getResources().getDimensionPixelSize(dimensionResId);
        spanCount = 1;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        boolean isFirstSpan = false;
        boolean isLastSpan = false;

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        final int position = parent.getChildAdapterPosition(view);
        // GridLayoutManager is a subclass of LinearLayoutManager, so it has to be tested first or
        // grids would take the linear branch.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager lm = (GridLayoutManager) layoutManager;
            spanCount = lm.getSpanCount();
            final int spanSize = lm.getSpanSizeLookup().getSpanSize(position);
            final int spanIndex = lm.getSpanSizeLookup().getSpanIndex(position, spanCount);
            // With spanCount 3, an item at spanIndex 2 with spanSize 1 fills the last cell, since
            // 2 + 1 = 3.
            isLastSpan = spanCount == spanSize + spanIndex;
            isFirstSpan = spanIndex == 0;
        } else if (layoutManager instanceof LinearLayoutManager) {
            spanCount = 1;
        }

        // With spacing 10, the first column gets left 10 and right 5, and the next column gets
        // left 5, giving a gap of 10.
        rect.left = isFirstSpan ? spacing : spacing >> 1;
        rect.right = isLastSpan ? spacing : spacing >> 1;
        rect.bottom = spacing;
        // Only the first spanCount adapter positions get a top offset; the top is otherwise left
        // as it was passed in.
        if (position < spanCount) {
            rect.top = spacing;
        }
    }
}
