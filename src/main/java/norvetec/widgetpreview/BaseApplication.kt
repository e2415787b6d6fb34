/*
 * Initializes the Mobile Ads SDK after theme setup, then builds the app-open ad manager; reading
 * appOpenManager before onCreate throws.
 */
package norvetec.widgetpreview

import app.ads.base.BaseAdApplication
import com.google.android.gms.ads.MobileAds
import norvetec.utils.ads.AppOpenManager

class BaseApplication : BaseAdApplication() {
    lateinit var appOpenManager: AppOpenManager

    override fun onCreate() {
        super.onCreate()

        MobileAds.initialize(this)
        val adUnitId = getString(R.string.ad_mob_ad_unit_id_app_launch)
        AppOpenManager(this, adUnitId).also {
            appOpenManager = it
        }
    }
}
