// Stand-in for the maker's in-house billing SDK (app.gift, not served): the listener of the
// "remove ads" purchase; the stand-in's purchase never completes, so it is never called.
package app.gift;

public abstract class RemoveAdsListener {
}
