// Stand-in for the maker's ad SDK facade (ads.AdManager) that the onboarding guide calls. An ad
// service is not rebuilt here: it has no ad units, so the guide never asks it for an ad, and a
// load it is asked for reports that no ad was filled.
package ads

import android.app.Activity
import android.app.Application
import android.view.ViewGroup

class AdManager private constructor() {
    val adUnits: List<String> = emptyList()

    fun loadAd(activity: Activity, units: ListIterator<String>, container: ViewGroup, placement: String,
               style: Int, retries: Int, callback: (Boolean) -> Unit) {
        callback(false)
    }

    companion object {
        private val instance = AdManager()

        @JvmStatic
        fun getInstance(application: Application): AdManager = instance
    }
}
