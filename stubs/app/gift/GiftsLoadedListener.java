// Stand-in for the maker's in-house promotion SDK (app.gift, not served): told when a gift list
// has loaded.
package app.gift;

import java.util.ArrayList;

public interface GiftsLoadedListener {
    boolean onGiftsLoaded(ArrayList<GiftItem> gifts);
}
