// Stand-in for skin-support's skin.support.SkinCompatManager (the library is not served): keeps
// the current skin, applies it and tells live activities and skinned views to repaint.
package skin.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import skin.support.content.res.SkinCompatResources;
import skin.support.utils.SkinPreference;
import skin.support.widget.SkinCompatSupportable;

public class SkinCompatManager {

    /** Told about one loadSkin: onStart at once, then onSuccess or onFailed. */
    public interface SkinLoaderListener {
        void onStart();

        void onSuccess();

        void onFailed(String errMsg);
    }

    /** The default skin: the app's own colours, saved as the name "". */
    public static final int SKIN_LOADER_STRATEGY_NONE = -1;
    /** A skin built into the app: colour {@code <name>_<skin>} replaces colour {@code <name>}. */
    public static final int SKIN_LOADER_STRATEGY_BUILD_IN = 1;

    private static SkinCompatManager instance;

    private final Application application;

    /** Activities between onCreate and onDestroy; weak so that none is kept alive here. */
    private final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<>());
    /** Views whose background, text colour and tint (colour ids, 0 = none) follow the skin. */
    private final Map<View, int[]> views = new WeakHashMap<>();

    private SkinCompatManager(Application application) {
        this.application = application;
        SkinPreference.init(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
                if (!SkinPreference.getInstance().getSkinName().isEmpty()) {
                    applyWindowSkin(activity);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) { }

            @Override
            public void onActivityResumed(Activity activity) { }

            @Override
            public void onActivityPaused(Activity activity) { }

            @Override
            public void onActivityStopped(Activity activity) { }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        });
    }

    /**
     * Sets skinning up for the whole app; the saved skin is in force from here on. A new
     * application (as each Robolectric test makes) gets a new manager.
     */
    public static SkinCompatManager withoutActivity(Application application) {
        if (instance == null || instance.application != application) {
            instance = new SkinCompatManager(application);
        }
        return instance;
    }

    public static SkinCompatManager getInstance() {
        return instance;
    }

    /**
     * Applies and saves a skin. As in the library, onStart comes at once and onSuccess or onFailed
     * later on the main thread, after every live activity's window background, every
     * SkinCompatSupportable activity and every skinned view has repainted.
     */
    public void loadSkin(String skinName, SkinLoaderListener listener, int strategy) {
        if (listener != null) {
            listener.onStart();
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            // Unlike the library, which also loads skins packed in the app's assets and built-in
            // skins named by prefix, this stub takes only the default and suffix built-in
            // strategies and reports every other strategy through onFailed.
            if (strategy != SKIN_LOADER_STRATEGY_NONE && (strategy != SKIN_LOADER_STRATEGY_BUILD_IN || skinName == null)) {
                if (listener != null) {
                    listener.onFailed("Cannot load skin " + skinName + " with strategy " + strategy);
                }
                return;
            }
            SkinPreference.getInstance().setSkinName(strategy == SKIN_LOADER_STRATEGY_NONE ? "" : skinName);
            for (Activity activity : new ArrayList<>(activities)) {
                applyWindowSkin(activity);
                if (activity instanceof SkinCompatSupportable) {
                    ((SkinCompatSupportable) activity).applySkin();
                }
            }
            for (Map.Entry<View, int[]> entry : new ArrayList<>(views.entrySet())) {
                applySkin(entry.getKey(), entry.getValue());
            }
            if (listener != null) {
                listener.onSuccess();
            }
        });
    }

    /**
     * Makes the colours that the view's XML gives (background, textColor, tint) follow the skin:
     * now, unless the default skin is in force, and at every later loadSkin.
     */
    public void addSkinView(View view, AttributeSet attrs) {
        Context context = view.getContext();
        // Only colour resources are followed here; the library's skinned views also swap drawable
        // resources given for background, src and the like.
        int[] colorIds = {colorId(context, attrs, android.R.attr.background),
                colorId(context, attrs, android.R.attr.textColor),
                colorId(context, attrs, androidx.appcompat.R.attr.tint)};
        if (colorIds[0] != 0 || colorIds[1] != 0 || colorIds[2] != 0) {
            views.put(view, colorIds);
            if (!SkinPreference.getInstance().getSkinName().isEmpty()) {
                applySkin(view, colorIds);
            }
        }
    }

    private static int colorId(Context context, AttributeSet attrs, int attr) {
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{attr});
        int id = array.getResourceId(0, 0);
        array.recycle();
        return id != 0 && "color".equals(context.getResources().getResourceTypeName(id)) ? id : 0;
    }

    /** The window background, when the theme gives it as a colour. */
    private static void applyWindowSkin(Activity activity) {
        int id = colorId(activity, null, android.R.attr.windowBackground);
        if (id != 0) {
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(SkinCompatResources.getColor(activity, id)));
        }
    }

    private static void applySkin(View view, int[] colorIds) {
        Context context = view.getContext();
        if (colorIds[0] != 0) {
            view.setBackgroundColor(SkinCompatResources.getColor(context, colorIds[0]));
        }
        if (colorIds[1] != 0 && view instanceof TextView) {
            ((TextView) view).setTextColor(SkinCompatResources.getColorStateList(context, colorIds[1]));
        }
        if (colorIds[2] != 0 && view instanceof ImageView) {
            ImageViewCompat.setImageTintList((ImageView) view, SkinCompatResources.getColorStateList(context, colorIds[2]));
        }
    }
}
