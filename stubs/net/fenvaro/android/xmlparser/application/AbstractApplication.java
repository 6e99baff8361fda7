// Stand-in for the maker's in-house SDK's application class
// (net.fenvaro.android.xmlparser.application, not served): the manifest's application. It sets
// skin-support up, so the saved skin is in force from the start.
package net.fenvaro.android.xmlparser.application;

import android.app.Application;

import skin.support.SkinCompatManager;

public class AbstractApplication extends Application {

    private static AbstractApplication application;

    public static AbstractApplication getApplication() {
        return application;
    }

    /**
     * The ad-unit id under that key. The SDK's ad-unit table is not part of this build (its ads
     * are not rebuilt), so no key has one: "".
     */
    public static String get(int key) {
        return "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        SkinCompatManager.withoutActivity(this);
    }
}
