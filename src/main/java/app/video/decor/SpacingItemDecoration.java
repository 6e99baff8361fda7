/*
 * Sets RecyclerView item offsets from a pixel spacing, for grids and lists in either orientation.
 * An item's index within its row or column, its position modulo spanCount, picks its share of the
 * spacing. Every item gets the same total offset across the span axis, and the shares of two
 * neighbours add up to one full spacing.
 */
package app.video.decor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int spacing;
    public int spanCount;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
        spanCount = 1;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        boolean isVertical = true;

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // The grid test comes first, because GridLayoutManager is also a LinearLayoutManager.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager lm = (GridLayoutManager) layoutManager;
            spanCount = lm.getSpanCount();
            isVertical = lm.getOrientation() == LinearLayoutManager.VERTICAL;
        } else if (layoutManager instanceof LinearLayoutManager) {
            spanCount = 1;
            isVertical = ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.VERTICAL;
        }

        final int position = parent.getChildAdapterPosition(view);
        // This index treats every item as one span wide.
        final int modPosition = position % spanCount;

        if (isVertical) {
            // With spacing 12 and spanCount 3, the columns get left/right offsets of 12/4, 8/8 and
            // 4/12. Each gap is then 4 + 8 = 12, and every item totals 16.
            rect.left = spacing - modPosition * spacing / spanCount;
            rect.right = (modPosition + 1) * spacing / spanCount;
            rect.bottom = spacing;
            if (position < spanCount) {
                rect.top = spacing;
            }
        } else {
            // The same split across rows: each gap between rows and each outer edge is spacing.
            rect.top = spacing - modPosition * spacing / spanCount;
            rect.bottom = (modPosition + 1) * spacing / spanCount;
            // Along the scroll axis, every item gets the full spacing after it.
            rect.right = spacing;

            if (position < spanCount) {
                rect.left = spacing;
            }
        }
    }
}
