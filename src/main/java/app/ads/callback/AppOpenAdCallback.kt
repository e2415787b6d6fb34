package app.ads.callback

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import norvetec.utils.ads.AppOpenManager

class AppOpenAdCallback(private val appOpenManager: AppOpenManager) : FullScreenContentCallback() {
    /**
     * Clearing the ad before fetching ensures a shown ad is never shown twice.
     */
    override fun onAdDismissedFullScreenContent() {
        // Release the shown ad, clear isShowingAd and load the next ad.
        this.appOpenManager.appOpenAd = null
        this.appOpenManager.isShowingAd = false
        this.appOpenManager.fetchAd()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        // Called when fullscreen content failed to show.
    }

    /**
     * Marks the ad as showing so another ad is not presented over it.
     */
    override fun onAdShowedFullScreenContent() {
        // Called when fullscreen content is shown.
        // set isShowingAd = true here.
        this.appOpenManager.isShowingAd = true
    }
}
