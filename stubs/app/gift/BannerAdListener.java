// Stand-in for the maker's in-house ads SDK (app.gift, not served): the listener of a banner
// request; the stand-in's banners never load, so it is never called.
package app.gift;

public abstract class BannerAdListener {
}
