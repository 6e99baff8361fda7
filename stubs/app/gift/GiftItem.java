// Stand-in for the maker's in-house promotion SDK (app.gift, not served): one promoted app.
package app.gift;

public class GiftItem {
    public String packageName;
    public String title;
    public String description;
    public String subDescription;
    public String bannerUrl;
    public String secondBannerUrl;
    public String summary;
    public String iconUrl;
}
