/*
 * Hosts one app widget that the user picks and lets them save or share a picture of it. onCreate
 * sets up the toolbar and banner, then pickWidget allocates an id and opens the system picker.
 * onActivityResult either sends that id to the widget's configure activity or calls setAppWidget
 * directly, which sizes a host view in whole preview cells and places it in the container.
 * widgetId holds the id on screen, and ids are deleted when replaced or when a pick or configure
 * is cancelled. Snapshots are drawn on the main thread and written as PNG from an IO coroutine,
 * either to a user-chosen document or to a cache file shared through FileProvider.
 */
package norvetec.widgetpreview.ui.main

import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import app.ads.base.BannerLayoutListener
import app.ads.base.ReviewInfoListener
import app.preview.databinding.ActivityMainBinding
import app.preview.ui.BaseActivity
import com.google.android.play.core.review.ReviewManagerFactory
import norvetec.widgetpreview.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

class MainActivity : BaseActivity() {

    /**
     * Created with the fixed APPWIDGET_HOST_ID, so every id this activity allocates or deletes
     * belongs to that one host.
     */
    val appWidgetHost: AppWidgetHost by lazy { AppWidgetHost(applicationContext, APPWIDGET_HOST_ID) }

    private val appWidgetManager: AppWidgetManager by lazy { AppWidgetManager.getInstance(baseContext) }

    /**
     * Id of the widget now in the container. It starts at 0, the value of INVALID_APPWIDGET_ID, so
     * the result handlers read it as "nothing shown yet".
     */
    var widgetId = 0
    /**
     * Pixel size last given to the container, set only by setAppWidget.
     */
    var widgetWidth = 0
    var widgetHeight = 0
    /**
     * Sanitised widget label used as the file name stem; stays empty until a widget is set.
     */
    var widgetLabel = ""
    var hostView: AppWidgetHostView? = null
    var pendingUri: Uri? = null
    /**
     * Id sent to the configure activity, kept so it can be freed when that activity returns no
     * result data.
     */
    var pendingWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.navigationBarColor = ContextCompat.getColor(this, R.color.navigationBottomAppBarColor)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)

        // request the in-app review flow
        with(ReviewManagerFactory.create(this)) {
            // The review request's outcome is handed to ReviewInfoListener together with this
            // activity.
            requestReviewFlow().addOnCompleteListener(ReviewInfoListener(this@MainActivity))
        }

        mainActivityBinding {
            // banner ad
            adViewContainer.let { linearLayout ->
                val adUnitId = getString(R.string.ad_mob_ad_unit_id_main_banner)
                // When the premium flag is set, the banner container is hidden and no ad listener
                // is attached.
                val purchased = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                    .getBoolean(getString(R.string.key_premium_upgrade_purchased), false)
                if (purchased) {
                    linearLayout.visibility = View.GONE
                } else {
                    linearLayout.visibility = View.VISIBLE
                    // Ad setup goes to BannerLayoutListener as a global-layout listener, so it
                    // runs only after the container has been laid out.
                    linearLayout.viewTreeObserver.addOnGlobalLayoutListener(BannerLayoutListener(this@MainActivity, linearLayout, adUnitId))
                }
            }

            with(myToolbar){
                delegate.setSupportActionBar(myToolbar)
                // The navigation button opens the picker again to replace the current widget.
                setNavigationOnClickListener { view: View -> restartPicker(view) }
                setOnMenuItemClickListener(this@MainActivity::onMenuItemClick)
            }
        }
        mainActivityBinding {
            val purchased = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                .getBoolean(getString(R.string.key_premium_upgrade_purchased), false)
            if (purchased) {
                // Premium users get an app bar with no minimum height, since no banner sits beside
                // it.
                appBarLayout.minimumHeight = 0
            }
        }

        // The picker opens on every onCreate, so the activity always starts by asking for a
        // widget.
        pickWidget()
    }

    /**
     * Runs the block with the binding as receiver, so views are reached by their bare names.
     */
    private fun mainActivityBinding(block: (ActivityMainBinding.() -> Unit)) = binding.block()

    /**
     * Shows the widget with the given id and does nothing if the manager has no info for it. It
     * builds a host view, sizes it, swaps it into the container in place of the old view and
     * deletes the previous id.
     */
    fun setAppWidget(widgetId: Int) {
        val appWidgetInfo = appWidgetManager.getAppWidgetInfo(widgetId) ?: return
        hostView = appWidgetHost.createView(baseContext, widgetId, appWidgetInfo)
        // round the minimum size up to whole preview cells
        val minWidth = appWidgetInfo.minWidth
        val minHeight = appWidgetInfo.minHeight
        val cellSize = resources.getDimensionPixelSize(R.dimen.preview_cell_size)
        // Integer division rounds down, then one cell is added. With cell 80 and minWidth 250 this
        // gives 3+1=4 cells, so 320; an exact 160 still becomes 240.
        var widgetWidth = (minWidth / cellSize + 1) * cellSize
        var widgetHeight = (minHeight / cellSize + 1) * cellSize
        val maxWidth = screenWidth
        // shrink widgets wider than the screen, keeping the aspect ratio
        if (widgetWidth > maxWidth) {
            // Example: with a screen 1080 wide, a widget 1440×480 scales by 0.75 to 1080×360;
            // toInt truncates any fraction.
            val scale = maxWidth / widgetWidth.toFloat()
            widgetWidth = (widgetWidth * scale).toInt()
            widgetHeight = (widgetHeight * scale).toInt()
        }
        this.widgetWidth = widgetWidth
        this.widgetHeight = widgetHeight
        // Every character other than an ASCII letter or digit becomes an underscore, so "My
        // Clock!" becomes "My_Clock_".
        widgetLabel = appWidgetInfo.loadLabel(packageManager)?.replace(regex = """[^a-zA-Z0-9]""".toRegex(), replacement = "_") ?: ""

        hostView?.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)

        mainActivityBinding {
            // The old id is deleted before widgetId is reassigned; swapping these would delete the
            // widget just added.
            container.removeAllViews()
            appWidgetHost.deleteAppWidgetId(this@MainActivity.widgetId)
            container.addView(hostView, widgetWidth, widgetHeight)
            this@MainActivity.widgetId = widgetId
        }

    }

    override fun onStart() {
        super.onStart()
        // Widget updates are received only between onStart and onStop.
        appWidgetHost.startListening()
    }

    override fun onStop() {
        appWidgetHost.stopListening()
        super.onStop()
    }

    fun pickWidget() {
        // A new id is allocated on each call; the result handler binds it or deletes it.
        val appWidgetId = appWidgetHost.allocateAppWidgetId()
        val pickIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_PICK)
        pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        startActivityForResult(pickIntent, REQUEST_PICK_APPWIDGET)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQUEST_PICK_APPWIDGET -> {
                if (data != null) {
                    // Falls back to INVALID_APPWIDGET_ID when the picker returns no id extra.
                    val appWidgetId = if (data.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) else AppWidgetManager.INVALID_APPWIDGET_ID
                    if (resultCode == RESULT_OK) {
                        // The shown widget is released before the new one is handled, which leaves
                        // widgetId invalid until setAppWidget or a configure result sets it.
                        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                            appWidgetHost.deleteAppWidgetId(widgetId)
                            widgetId = AppWidgetManager.INVALID_APPWIDGET_ID
                        }

                        val appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId)
                        // Providers that declare a configure activity are sent there first; the
                        // others are shown at once.
                        appWidgetInfo?.configure?.let { componentName ->
                            try {
                                pendingWidgetId = appWidgetId
                                startActivityForResult(Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                                    .setComponent(componentName)
                                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId), REQUEST_CREATE_APPWIDGET)
                            } catch (ane: ActivityNotFoundException) {
                                // With no configure activity to start, the user is told, the id is
                                // freed and the picker reopens.
                                ane.printStackTrace()
                                showToast(getString(R.string.configure_error), Toast.LENGTH_LONG)
                                appWidgetHost.deleteAppWidgetId(appWidgetId)
                                pickWidget()
                            }
                        } ?: setAppWidget(appWidgetId)
                    } else {
                        // A cancelled pick frees its id; the activity closes only if no widget is
                        // on screen.
                        appWidgetHost.deleteAppWidgetId(appWidgetId)
                        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                            finish()
                        }
                    }
                } else if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                    finish()
                }
            }
            REQUEST_CREATE_APPWIDGET -> {
                if (data != null) {
                    val appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
                    if (resultCode == RESULT_OK) {
                        // Raised here and cleared in onResume. onActivityResult runs before
                        // onResume, so the flag covers only the return from the launched screen.
                        app().appOpenManager.skipAppOpenAd = true

                        setAppWidget(appWidgetId)
                    } else {
                        // A cancelled configuration frees the id and reopens the picker only when
                        // nothing is shown; otherwise the previous widget stays.
                        appWidgetHost.deleteAppWidgetId(appWidgetId)
                        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                            app().appOpenManager.skipAppOpenAd = true

                            pickWidget()
                        }
                    }
                } else if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                    // With no result data the id sent to the configure screen is freed here.
                    appWidgetHost.deleteAppWidgetId(pendingWidgetId)
                    app().appOpenManager.skipAppOpenAd = true

                    pickWidget()
                }
            }
            // The chosen document URI is written on an IO coroutine; any other result code is
            // ignored.
            REQUEST_SAVE_APPWIDGET -> when (resultCode) {
                RESULT_OK -> {
                    data?.data?.let { uri ->
                        pendingUri = uri
                        app().appOpenManager.skipAppOpenAd = true

                        lifecycleScope.launch(Dispatchers.IO) {
                            saveBitmapToUri(uri)
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the URI for writing, has the main thread draw the view, then compresses to PNG on this
     * thread. If openFileDescriptor returns null, nothing is written and no toast appears; any
     * exception shows the error toast.
     */
    private suspend fun saveBitmapToUri(uri: Uri) {
        try {
            contentResolver.openFileDescriptor(uri, "w")?.use { parcelFileDescriptor ->
                FileOutputStream(parcelFileDescriptor.fileDescriptor).use { fos ->
                    val bitmap = withContext(Dispatchers.Main) {
                        captureBitmap()
                    }
                    showToastResource(
                        if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos))
                            R.string.preview_saved
                        else
                            R.string.preview_save_error
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showToastResource(R.string.preview_save_error)
        }
    }

    override fun onBackPressed() {
        // Releases the shown id before leaving, so the host keeps no bound widget behind.
        appWidgetHost.deleteAppWidgetId(widgetId)
        finish()
    }

    // picks another widget
    private fun restartPicker(view: View) = pickWidget()

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)

        // tint the menu icons
        for (i in 0 until menu.size()) {
            // Each icon is tinted with SRC_IN using the toolbar colour; items without an icon are
            // skipped.
            menu.getItem(i)?.let { item ->
                with(item.icon) {
                    this?.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(this@MainActivity, R.color.toolbar_icon), PorterDuff.Mode.SRC_IN)
                }
            }
        }

        return true
    }

    private fun onMenuItemClick(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_email_preview -> {
                // Sharing does file work, so it starts on an IO coroutine; shareSnapshot switches
                // to Main itself to draw the view.
                lifecycleScope.launch(Dispatchers.IO) {
                    shareSnapshot()
                }
                true
            }
            R.id.action_take_snapshot -> {
                showToastResource(R.string.saving_preview)
                // This only opens the save dialog; the file is written when REQUEST_SAVE_APPWIDGET
                // returns.
                saveWidgetSnapshotToExternalStorage(widgetLabel)
                true
            }
            else -> false
        }
    }

    private fun saveWidgetSnapshotToExternalStorage(widgetLabel: String) {
        // The document picker opens only when external storage is mounted; otherwise the error
        // toast is shown.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) { // Can we save files to external storage?
            val saveDialog = Intent()
                .setAction(Intent.ACTION_CREATE_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("image/png")
                .putExtra(Intent.EXTRA_TITLE, buildFileName(widgetLabel))
            startActivityForResult(saveDialog, REQUEST_SAVE_APPWIDGET)
        } else {
            showToast(getString(R.string.preview_save_error), Toast.LENGTH_LONG)
        }
    }

    /**
     * Returns null when no widget is hosted. The bitmap matches the view's current size, and
     * createBitmap rejects a width or height of 0, so the view must already be laid out.
     */
    private fun captureBitmap(): Bitmap? {
        val view = hostView ?: return null
        view.invalidate()
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    fun buildFileName(label: String): String {
        val orientation = when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> "portrait"
            Configuration.ORIENTATION_LANDSCAPE -> "landscape"
            else -> "undefined"
        }
        // Example: label "My_Clock" in portrait gives "My_Clock_ori_portrait.png".
        return "${label}_ori_$orientation.png"
    }

    private suspend fun shareSnapshot() {
        // Any old cache file of the same name is deleted and created again; if creation fails, the
        // method returns silently.
        val file = File(cacheDir, buildFileName(widgetLabel))
        file.run {
            if (exists())
                delete()
            if (!createNewFile())
                return
            FileOutputStream(this).use { fos ->
                val bitmap = withContext(Dispatchers.Main) {
                    captureBitmap()
                }
                if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    Intent(Intent.ACTION_SEND).run {
                        type = "image/png"
                        putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject))
                        putExtra(Intent.EXTRA_TEXT, getString(R.string.email_body))
                        // The cache file is exposed through FileProvider under the authority from
                        // R.string.authorities, so the receiving app can read it.
                        putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this@MainActivity, getString(R.string.authorities), file))
                        startActivity(this)
                    }
                } else {
                    showToastResource(R.string.preview_save_error)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Resetting here means the flag set in onActivityResult lasts only until this resume.
        app().appOpenManager.skipAppOpenAd = false
    }

    companion object {
        private const val APPWIDGET_HOST_ID = 2048
        /**
         * Request codes tell onActivityResult which launched screen is returning.
         */
        private const val REQUEST_PICK_APPWIDGET = 0
        private const val REQUEST_CREATE_APPWIDGET = 1
        private const val REQUEST_SAVE_APPWIDGET = 2000
    }
}
