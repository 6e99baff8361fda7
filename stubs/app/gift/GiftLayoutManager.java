// Stand-in for the maker's in-house promotion SDK (app.gift, not served): the grid of the exit
// dialog's gifts.
package app.gift;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class GiftLayoutManager extends GridLayoutManager {

    public GiftLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
