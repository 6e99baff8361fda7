// Stand-in for Firebase's com.google.firebase.FirebaseApp (a crash-report service is not rebuilt):
// the app's one Firebase instance, with no backend.
package com.google.firebase;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseApp {

    private static FirebaseApp instance;

    public static FirebaseApp initializeApp(Context context) {
        // Never gives null; Firebase's initializeApp gives null when the context's resources hold
        // no options.
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }

    /** The app's component of that type: only Crashlytics is part of this stand-in. */
    public <T> T get(Class<T> type) {
        return type == FirebaseCrashlytics.class ? type.cast(FirebaseCrashlytics.getInstance()) : null;
    }

    public static FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized in this process");
        }
        return instance;
    }
}
