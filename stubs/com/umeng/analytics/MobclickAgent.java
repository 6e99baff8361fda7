// Stand-in for Umeng's com.umeng.analytics.MobclickAgent (an analytics service is not rebuilt):
// records and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /**
     * Empty; Umeng's records the session here.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
