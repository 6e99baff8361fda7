// Stand-in for skin-support's skin.support.utils.SkinPreference (the library is not served): the
// current skin's name, kept in its own preferences file so that a restart keeps the skin.
package skin.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SkinPreference {

    private static SkinPreference instance;

    private final SharedPreferences preferences;

    private SkinPreference(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("skin_preferences", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new SkinPreference(context);
    }

    public static SkinPreference getInstance() {
        return instance;
    }

    /** "" is the default skin. */
    public String getSkinName() {
        return preferences.getString("skin-name", "");
    }

    public SkinPreference setSkinName(String skinName) {
        preferences.edit().putString("skin-name", skinName).apply();
        return this;
    }
}
