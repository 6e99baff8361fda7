// Stand-in for Firebase's com.google.firebase.crashlytics.FirebaseCrashlytics (a crash-report
// service is not rebuilt): keeps the collection switch and sends nothing.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        // Not persisted, unlike Crashlytics, which keeps the setting across launches.
        collectionEnabled = enabled;
    }
}
