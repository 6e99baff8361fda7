// Stand-in for skin-support-appcompat's androidx.appcompat.app.SkinAppCompatDelegateImpl (the
// library is not served): AppCompat's delegate, one per activity, whose inflated views keep
// following the skin (SkinCompatManager.addSkinView).
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

import skin.support.SkinCompatManager;

public class SkinAppCompatDelegateImpl extends AppCompatDelegateImpl {

    /** Packages that the layout inflater tries for a view tag without one. */
    private static final String[] VIEW_PACKAGES = {"android.widget.", "android.view.", "android.webkit."};

    private static final Map<Activity, AppCompatDelegate> DELEGATES = new WeakHashMap<>();

    private final Activity activity;

    private SkinAppCompatDelegateImpl(Activity activity, AppCompatCallback callback) {
        super(activity, callback);
        this.activity = activity;
    }

    /** The activity's delegate; AppCompat needs the same one at every call. */
    public static AppCompatDelegate get(Context context, AppCompatCallback callback) {
        Activity activity = (Activity) context;
        AppCompatDelegate delegate = DELEGATES.get(activity);
        if (delegate == null) {
            delegate = new SkinAppCompatDelegateImpl(activity, callback);
            DELEGATES.put(activity, delegate);
        }
        return delegate;
    }

    @Override
    public View createView(View parent, String name, Context context, AttributeSet attrs) {
        View view = super.createView(parent, name, context, attrs);
        // Views that AppCompat leaves to the inflater are made here, so that they are skinned too.
        // A tag that names no view class (such as <fragment>) stays with the inflater.
        if (view == null && name.indexOf('.') > 0) {
            view = newView(name, context, attrs);
        }
        for (int i = 0; view == null && name.indexOf('.') < 0 && i < VIEW_PACKAGES.length; i++) {
            view = newView(VIEW_PACKAGES[i] + name, context, attrs);
        }
        if (view != null && SkinCompatManager.getInstance() != null) {
            SkinCompatManager.getInstance().addSkinView(view, attrs);
        }
        return view;
    }

    private static View newView(String className, Context context, AttributeSet attrs) {
        try {
            return Class.forName(className, false, context.getClassLoader()).asSubclass(View.class)
                    .getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DELEGATES.remove(activity);
    }
}
