// Stand-in for the Adjust analytics lifecycle callbacks `lifecycle.CollectAdjustLifecyleCallbacks`
// (an analytics service is not rebuilt): tracks nothing.
package lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

object CollectAdjustLifecyleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
