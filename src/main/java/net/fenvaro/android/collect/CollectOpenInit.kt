/*
 * Registers the CollectAdjustLifecyleCallbacks object for activity lifecycle events when App
 * Startup runs this initializer.
 */
package net.fenvaro.android.collect

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.startup.Initializer
import lifecycle.CollectAdjustLifecyleCallbacks

class CollectOpenInit : Initializer<Unit> {

    override fun create(context: Context) {
        (context as? Application)?.let {
            it.registerActivityLifecycleCallbacks(CollectAdjustLifecyleCallbacks)
            Log.d(TAG, "create: ")
        }
    }

    private val TAG = "CollectOpenInit"

    /**
     * An empty list means no other initializer must run first.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> =
        emptyList()
}
