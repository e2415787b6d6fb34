/*
 * Adds one adaptive banner ad to a container after layout has run, or hides the container when the
 * premium-upgrade preference is true. The listener fires on each global layout pass. It stores the
 * new AdView on the activity, which stops a second one from being built and lets the activity
 * pause, resume and destroy it.
 */
package app.ads.base

import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.preference.PreferenceManager
import app.ads.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class BannerLayoutListener(
        private val activity: BaseAdActivity,
        private val container: ViewGroup,
        private val adUnitId: String
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val premiumPurchased = PreferenceManager
                .getDefaultSharedPreferences(activity)
                .getBoolean(
                        activity.getString(R.string.key_premium_upgrade_purchased), false
                )

        // This is checked on every layout pass, so a later purchase hides the container at the
        // next layout even if an ad was already added.
        if (premiumPurchased) {
            container.visibility = View.GONE
            return
        }

        if (activity.adView == null) {
            AdView(activity).apply {
                setAdUnitId(this@BannerLayoutListener.adUnitId)
            }.also { adView: AdView ->
                // Get the width of the container. This can be measured only
                // after widgets are inflated.
                val adWidthPx = container.width.toFloat()
                val displayMetrics = DisplayMetrics()
                val windowManager = activity.windowManager
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                val density = displayMetrics.density

                // Measured width might be zero; use the width of the device then.
                val adSizeWidth = ((if (adWidthPx == 0f) displayMetrics.widthPixels.toFloat() else adWidthPx) / density).toInt()
                // The width is in dp. For example, a 1080 px fallback width at density 2.75 gives
                // 392.7, which toInt truncates to 392.
                val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adSizeWidth)

                adView.adSize = adSize

                adView.loadAd(AdRequest.Builder().build())

                activity.adView = adView
                container.addView(adView)
            }
        }
    }
}
