package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.AppConstants;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PrefsCache {

    /**
     * Writes happen only inside the PrefsCache.class lock; reads outside it are safe as the map is
     * concurrent.
     */
    public static final Map<String, PrefsCache> INSTANCES = new ConcurrentHashMap<>();

    public static final String DEFAULT_NAME = AppConstants.PREFS_NAME;

    public SharedPreferences preferences;

    public PrefsCache(Context context, String name) {
        // The application context keeps cached instances from holding the caller's Activity.
        this.preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static PrefsCache getInstance(Context context) {
        return getInstance(context, DEFAULT_NAME);
    }

    /** The name MainActivity calls getInstance(Context) by. */
    public static PrefsCache get(Context context) {
        return getInstance(context);
    }

    // One cached instance per preferences file name
    public static PrefsCache getInstance(Context context, String name) {
        // Null or empty names share the default instance.
        if (name == null || TextUtils.isEmpty(name)) {
            name = DEFAULT_NAME;
        }
        PrefsCache helper = INSTANCES.get(name);
        if (helper == null) {
            synchronized (PrefsCache.class) {
                // Checked again under the lock so two threads can't both create an instance for
                // one name.
                helper = INSTANCES.get(name);
                if (helper == null) {
                    helper = new PrefsCache(context, name);
                    INSTANCES.put(name, helper);
                }
            }
        }
        return helper;
    }
}
