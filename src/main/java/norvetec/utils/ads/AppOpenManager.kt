package norvetec.utils.ads

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.ads.callback.AppOpenAdCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * Loads an app-open ad and shows it when one of the app's activities resumes.
 */
class AppOpenManager(private val application: Application, private val adUnitId: String) :
        Application.ActivityLifecycleCallbacks {
    var appOpenAd: AppOpenAd? = null
    var isShowingAd = false
    /**
     * Set on a return from another activity, where no ad should interrupt; the activity clears it
     * in onResume, after this manager has seen the resume.
     */
    var skipAppOpenAd = false

    init {
        // From construction on, every activity resume in the application reaches this manager.
        application.registerActivityLifecycleCallbacks(this)
        // The first request starts now; a resume before it loads shows nothing and asks again.
        fetchAd()
    }

    /**
     * Requests an ad unless one is loaded already.
     */
    fun fetchAd() {
        if (appOpenAd != null) {
            return
        }
        AppOpenAd.load(application, adUnitId, AdRequest.Builder().build(),
                object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(ad: AppOpenAd) {
                        // A failed load leaves appOpenAd null, so the next resume requests again.
                        appOpenAd = ad
                    }
                })
    }

    /**
     * Shows the loaded ad, or requests one when none is loaded.
     */
    private fun showAdIfAvailable(activity: Activity) {
        val ad = appOpenAd
        if (ad == null) {
            fetchAd()
        } else if (!skipAppOpenAd && !isShowingAd) {
            // The callback receives this manager, so it can change the manager's state once the ad
            // is on screen.
            ad.fullScreenContentCallback = AppOpenAdCallback(this)
            ad.show(activity)
        }
    }

    /**
     * Runs for every activity of the application, not only the launcher.
     */
    override fun onActivityResumed(activity: Activity) = showAdIfAvailable(activity)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
