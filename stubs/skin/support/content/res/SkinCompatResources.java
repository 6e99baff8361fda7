// Stand-in for skin-support's skin.support.content.res.SkinCompatResources (the library is not
// served): colours looked up through the current skin.
package skin.support.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;

import androidx.core.content.ContextCompat;

import skin.support.utils.SkinPreference;

public class SkinCompatResources {

    /** The colour, from the skin's {@code <name>_<skin>} variant when the app has one. */
    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, skinColorId(context, resId));
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return ContextCompat.getColorStateList(context, skinColorId(context, resId));
    }

    private static int skinColorId(Context context, int resId) {
        String skinName = SkinPreference.getInstance().getSkinName();
        if (skinName.isEmpty()) {
            return resId;
        }
        Resources resources = context.getResources();
        int skinId = resources.getIdentifier(resources.getResourceEntryName(resId) + "_" + skinName, "color",
                resources.getResourcePackageName(resId));
        return skinId != 0 ? skinId : resId;
    }
}
