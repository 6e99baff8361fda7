// Stand-in for the maker's banner-ad helper (ads.AdMob) that the encryption screens call. An ad
// service is not rebuilt here: this one never shows an ad. The screens call it only when
// EncryptionConfig hands them an ads helper, which this program never does.
package ads

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup

object AdMob {
    fun showBanner(activity: Activity, container: ViewGroup, emptyView: View) {}

    fun destroyBanner(activity: Activity, container: ViewGroup) {}

    fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {}
}
