/*
 * Base activity that holds the banner AdView and review info, forwards pause, resume and destroy
 * to the AdView, and shows toasts on the main thread. All instances share one toast slot, so each
 * new toast cancels whichever one is showing.
 */
package app.ads.base

import android.annotation.SuppressLint
import android.graphics.Point
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import app.ads.R
import com.google.android.gms.ads.AdView
import com.google.android.play.core.review.ReviewInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@SuppressLint("Registered")
open class BaseAdActivity : AppCompatActivity() {
    var reviewInfo: ReviewInfo? = null
    var adView: AdView? = null

    /**
     * This is the width of the default display in pixels, read again on each access.
     */
    val screenWidth
        get() = Point().also {
            windowManager.defaultDisplay.getSize(it)
        }.x

    fun showToastResource(resourceId: Int): Job = showToast(getString(resourceId))

    /**
     * The toast is launched on the main dispatcher, so callers on any thread can use it; the
     * returned Job can be cancelled.
     */
    fun showToast(text: CharSequence, duration: Int = Toast.LENGTH_SHORT): Job =
            GlobalScope.launch(Dispatchers.Main) {
                toast?.cancel()
                toast = Toast.makeText(applicationContext, text, duration).apply {
                    show()
                }
            }

    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        PreferenceManager
                .getDefaultSharedPreferences(this)
                .getBoolean(
                        getString(R.string.key_premium_upgrade_purchased),
                        false
                )

        adView?.resume()
    }

    companion object {
        private var toast: Toast? = null
    }
}
