package app.preview.ui

import android.annotation.SuppressLint
import android.os.Bundle
import app.ads.base.BaseAdActivity
import norvetec.widgetpreview.BaseApplication

/**
 * Launcher base that adds only the application it runs in to the banner handling it inherits.
 */
@SuppressLint("Registered")
open class BaseActivity : BaseAdActivity() {
    /**
     * Only the inherited setup runs; app() throws a cast exception unless the manifest's
     * application is BaseApplication.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The application, which holds the app-open ad manager.
     */
    fun app(): BaseApplication = application as BaseApplication
}
