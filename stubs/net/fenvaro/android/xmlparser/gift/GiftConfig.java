// Stand-in for the maker's in-house promotion SDK (net.fenvaro.android.xmlparser.gift, not
// served): a gift's title and description, translated where the SDK's tables have the text.
// Those tables come from the gift server, which this build has not: they are empty.
package net.fenvaro.android.xmlparser.gift;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class GiftConfig {

    public static Map<String, String> getTitles(Context context) {
        return new HashMap<>();
    }

    public static Map<String, String> getDescriptions(Context context) {
        return new HashMap<>();
    }

    /** The translation of title, else fallback. */
    public static void setTitle(TextView textView, Map<String, String> titles, String title, String fallback) {
        String text = titles.get(title);
        textView.setText(text != null ? text : fallback);
    }

    /** The translation of description, else the description itself, else subDescription. */
    public static void setDescription(TextView textView, Map<String, String> descriptions, String description, String subDescription) {
        String text = descriptions.get(description);
        textView.setText(text != null ? text : TextUtils.isEmpty(description) ? subDescription : description);
    }
}
