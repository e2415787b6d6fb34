package app.ads.base

import android.annotation.SuppressLint
import android.os.Bundle

/**
 * Launcher base that adds nothing beyond the banner handling it inherits.
 */
@SuppressLint("Registered")
open class StartActivity : BaseAdActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
