/*
 * Drives MainActivity under Robolectric through the widget preview flow. Launch asks the picker
 * for a widget id, and the picked widget is shown at a size derived from its minimum size. A
 * configure screen is run first when the provider names one, and cancelled picks give their id
 * back. The tests also cover snapshots saved or shared as PNG, file naming, the banner and premium
 * cases, the app-open ad, the review request and toasts. Most steps answer the activity's last
 * request for a result and then idle the main looper so its posted work runs.
 */
package norvetec.widgetpreview

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import app.ads.base.BannerLayoutListener
import app.ads.base.ReviewInfoListener
import app.ads.callback.AppOpenAdCallback
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.testing.FakeReviewManager
import com.google.android.play.core.tasks.Tasks
import norvetec.widgetpreview.ui.main.MainActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The shadowed widget host records the ids it releases, and native graphics mode lets the snapshot
 * tests draw real pixels.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ReleasingAppWidgetHost::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    /**
     * Getters, so each use reads the application and looper Robolectric set up for the running
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val mainLooper get() = shadowOf(Looper.getMainLooper())

    /** Starts MainActivity as the launcher does; the host hands out [firstId] to its first pick. */
    private fun launch(firstId: Int = 7): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        // The id must be queued before setup, because creating the activity already allocates an
        // id and starts the picker with it.
        allocateNext(controller.get(), firstId)
        controller.setup()
        // Runs work the activity posted during setup.
        mainLooper.idle()
        return controller
    }

    private fun allocateNext(activity: MainActivity, id: Int) =
        shadowOf(activity.appWidgetHost).setAppWidgetIdToAllocate(id)

    /**
     * The ids the activity's host has released, as the shadow recorded them.
     */
    private fun released(activity: MainActivity) =
        Shadow.extract<ReleasingAppWidgetHost>(activity.appWidgetHost).released

    /** Installs a widget provider bound to [id], as the system does once the user picks it. */
    private fun bindWidget(id: Int, label: String, minWidth: Int, minHeight: Int, configure: ComponentName? = null) {
        // Only the label, the minimum size and the configure component vary between tests; the
        // provider component is the same for all of them.
        val info = AppWidgetProviderInfo()
        info.provider = ComponentName("com.example", "com.example.Widget")
        info.minWidth = minWidth
        info.minHeight = minHeight
        info.configure = configure
        info.providerInfo = ActivityInfo().apply {
            nonLocalizedLabel = label
            packageName = "com.example"
            applicationInfo = ApplicationInfo()
        }
        shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(id, info)
    }

    /**
     * The picker and configure screens report their widget id in this extra.
     */
    private fun idData(id: Int) = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)

    /** Answers the screen the activity asked for last, and returns the intent it was asked with. */
    private fun answer(activity: Activity, resultCode: Int, data: Intent?): Intent {
        // Reading the request also removes it, so a later call sees the next request.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        // Delivers the result to the activity as if that screen had just finished.
        shadowOf(activity).receiveResult(request, resultCode, data)
        mainLooper.idle()
        return request
    }

    private fun showWidget(activity: MainActivity, id: Int = 7) {
        // A minimum of 110 x 120 that the activity is expected to show at 120 x 160.
        bindWidget(id, "Clock (4x2)", 110, 120)
        answer(activity, Activity.RESULT_OK, idData(id))
    }

    private fun clickMenu(activity: Activity, itemId: Int) {
        activity.findViewById<Toolbar>(R.id.myToolbar)!!.menu.performIdentifierAction(itemId, 0)
        mainLooper.idle()
    }

    /** Runs the main looper until [done] holds, while work hops between Dispatchers.IO and Main. */
    private fun waitFor(done: () -> Boolean) {
        // At most 500 rounds with a 10 ms sleep each, about five seconds, before the wait fails.
        repeat(500) {
            mainLooper.idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /**
     * A PNG file starts with byte 0x89 followed by the letters PNG, and these four bytes are
     * enough to tell a written PNG apart.
     */
    private fun isPng(file: File) = file.readBytes().take(4) == listOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte())

    @Test
    fun startShowsToolbarAndContainerAndAsksForThePicker() {
        val activity = launch(firstId = 7).get()

        assertTrue(RuntimeEnvironment.getApplication() is BaseApplication)
        assertNotNull(activity.app().appOpenManager)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.myToolbar)!!.visibility)
        assertNotNull(activity.findViewById(R.id.container))
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.action)
        // The picker is asked with the id queued by launch.
        assertEquals(7, pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
    }

    @Test
    fun pickedWidgetIsShownInWholeCellsAndReplacesTheOneBefore() {
        val activity = launch(firstId = 7).get()
        showWidget(activity, 7)

        val container = activity.findViewById<android.view.ViewGroup>(R.id.container)!!
        assertSame(activity.hostView, container.getChildAt(0))
        // The 110 x 120 minimum is laid out as 120 x 160 pixels, whole cells no smaller than the
        // minimum.
        assertEquals(120, activity.hostView!!.layoutParams.width)
        assertEquals(160, activity.hostView!!.layoutParams.height)
        // In "Clock (4x2)", the space and both parentheses each become an underscore.
        assertEquals("Clock__4x2_", activity.widgetLabel)
        assertEquals(7, activity.widgetId)

        // wider than the 320 px screen: 520 x 120 is scaled down to 320 x 73
        allocateNext(activity, 8)
        // Asks the picker again, and it receives the 8 queued just before.
        activity.pickWidget()
        bindWidget(8, "Wide", 500, 100)
        answer(activity, Activity.RESULT_OK, idData(8))
        // The new host view replaces the old one instead of being added beside it.
        assertEquals(1, container.childCount)
        assertEquals(320, activity.hostView!!.layoutParams.width)
        // 120 * 320 / 520 is about 73.8, and the expected 73 shows that the fraction is dropped,
        // not rounded up.
        assertEquals(73, activity.hostView!!.layoutParams.height)
        assertEquals(8, activity.widgetId)
        // The replaced widget's id 7 is given back to the host.
        assertTrue(released(activity).contains(7))
    }

    @Test
    fun cancelledPickReleasesItsIdAndFinishesOnlyWhenNothingIsShown() {
        val empty = launch(firstId = 7).get()
        // Cancelling the first pick leaves nothing to show, so 7 is released and the activity
        // finishes.
        answer(empty, Activity.RESULT_CANCELED, idData(7))
        assertEquals(listOf(7), released(empty))
        assertTrue(empty.isFinishing)

        val showing = launch(firstId = 7).get()
        showWidget(showing, 7)
        allocateNext(showing, 8)
        showing.pickWidget()
        // Cancelling a later pick releases only its own id 8, and widget 7 stays on screen.
        answer(showing, Activity.RESULT_CANCELED, idData(8))
        assertTrue(released(showing).contains(8))
        assertFalse(showing.isFinishing)
        assertEquals(7, showing.widgetId)

        val noData = launch().get()
        // A RESULT_OK without data brings no widget id, and it must finish the activity as well.
        answer(noData, Activity.RESULT_OK, null)
        assertTrue(noData.isFinishing)
    }

    @Test
    fun widgetWithAConfigureScreenIsShownOnceConfigured() {
        val controller = launch(firstId = 7)
        val activity = controller.get()
        val configure = ComponentName("com.example", "com.example.Configure")
        bindWidget(7, "Clock", 110, 120, configure)
        // The provider names a configure activity, so the pick result starts that screen instead
        // of showing the widget.
        answer(activity, Activity.RESULT_OK, idData(7))

        // Answers the configure screen; the request returned is the intent that started it.
        val request = answer(activity, Activity.RESULT_OK, idData(7))
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, request.action)
        assertEquals(configure, request.component)
        assertEquals(7, request.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        assertEquals(7, activity.widgetId)
        assertSame(activity.hostView, activity.findViewById<android.view.ViewGroup>(R.id.container)!!.getChildAt(0))

        // the return from the configure screen suppresses the app-open ad once
        val manager = activity.app().appOpenManager
        // Set by the activity on the return from the configure screen.
        assertTrue(manager.skipAppOpenAd)
        // This resume is passed over: no ad shows, and the flag is cleared.
        controller.pause().resume()
        assertFalse(manager.isShowingAd)
        assertFalse(manager.skipAppOpenAd)
        // The following resume shows the ad as usual.
        controller.pause().resume()
        assertTrue(manager.isShowingAd)
    }

    @Test
    fun cancelledOrMissingConfigureScreenLeadsBackToThePicker() {
        val cancelled = launch(firstId = 7).get()
        bindWidget(7, "Clock", 110, 120, ComponentName("com.example", "com.example.Configure"))
        answer(cancelled, Activity.RESULT_OK, idData(7))
        // Queued so the picker that follows the cancelled configure screen receives 8.
        allocateNext(cancelled, 8)
        answer(cancelled, Activity.RESULT_CANCELED, idData(7))
        // Only 7 is released, the id that the cancelled configure screen was set up for.
        assertEquals(listOf(7), released(cancelled))
        val again = shadowOf(cancelled).nextStartedActivityForResult.intent
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, again.action)
        assertEquals(8, again.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))

        // only the picker can be found: the configure screen cannot
        shadowOf(app).checkActivities(true)
        // Robolectric now fails startActivity for any intent that nothing resolves, so the picker
        // is registered to let launch work, while the configure component stays unresolved.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(AppWidgetManager.ACTION_APPWIDGET_PICK),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "android"; name = "Picker" } })
        val missing = launch(firstId = 9).get()
        bindWidget(9, "Clock", 110, 120, ComponentName("com.example", "com.example.Missing"))
        answer(missing, Activity.RESULT_OK, idData(9))
        // The failed configure start shows configure_error as a long toast and leads back to the
        // picker.
        assertEquals(app.getString(R.string.configure_error), ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, shadowOf(missing).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun toolbarNavigationAsksForThePickerAgain() {
        val activity = launch(firstId = 7).get()
        // Discards the picker request made at launch, so the next read returns the one the click
        // makes.
        shadowOf(activity).nextStartedActivityForResult
        allocateNext(activity, 8)
        val found = ArrayList<View>()
        // The navigation button is found by its content description, pick_widget.
        activity.findViewById<Toolbar>(R.id.myToolbar)!!
            .findViewsWithText(found, app.getString(R.string.pick_widget), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        found.single().performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.action)
        assertEquals(8, pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
    }

    @Test
    fun snapshotIsSavedAsPngToTheChosenDocument() {
        // Storage is mounted so saving can proceed; the error test below unmounts it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val activity = launch().get()
        showWidget(activity)

        clickMenu(activity, R.id.action_take_snapshot)
        assertEquals(app.getString(R.string.saving_preview), ShadowToast.getTextOfLatestToast())
        val document = File(app.filesDir, "chosen.png")
        // Answers the create-document request with a file URI in the app's files dir, so the
        // written bytes can be read back.
        val request = answer(activity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(document)))
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.action)
        assertEquals("image/png", request.type)
        // The name is the label, then _ori_, the orientation and .png, so "Clock__4x2_" becomes
        // "Clock__4x2__ori_portrait.png".
        assertEquals("Clock__4x2__ori_portrait.png", request.getStringExtra(Intent.EXTRA_TITLE))
        // The return from the document screen is marked so that no app-open ad interrupts it.
        assertTrue(activity.app().appOpenManager.skipAppOpenAd)

        // The save finishes asynchronously, so the test polls for the saved toast.
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.preview_saved) }
        assertTrue(isPng(document))
        val png = BitmapFactory.decodeFile(document.path)
        // The PNG has the same 120 x 160 size as the host view.
        assertEquals(120, png.width)
        assertEquals(160, png.height)
    }

    @Test
    fun snapshotWithoutPreviewOrStorageGivesTheErrorToast() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val activity = launch().get()
        // Discards the picker request from launch; no widget is ever shown in this test.
        shadowOf(activity).nextStartedActivityForResult
        clickMenu(activity, R.id.action_take_snapshot)
        // With no preview to draw, answering the document request still ends in
        // preview_save_error.
        answer(activity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(app.filesDir, "none.png"))))
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.preview_save_error) }

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED)
        // Clears the earlier error toast so the next check sees only the toast from this click.
        ShadowToast.reset()
        clickMenu(activity, R.id.action_take_snapshot)
        assertEquals(app.getString(R.string.preview_save_error), ShadowToast.getTextOfLatestToast())
        // With storage unmounted, the error shows at once and no document is asked for.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun snapshotIsSharedThroughTheFileProvider() {
        val activity = launch().get()
        showWidget(activity)

        clickMenu(activity, R.id.action_email_preview)
        var sent: Intent? = null
        // Polls until the activity starts an ACTION_SEND, skipping any other started activity, and
        // keeps that intent.
        waitFor { shadowOf(activity).nextStartedActivity?.takeIf { it.action == Intent.ACTION_SEND }?.also { sent = it } != null }
        assertEquals("image/png", sent!!.type)
        assertEquals(app.getString(R.string.email_subject), sent!!.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(app.getString(R.string.email_body), sent!!.getStringExtra(Intent.EXTRA_TEXT))
        // The image is sent as a content URI whose authority is the app's authorities string.
        val stream = sent!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", stream.scheme)
        assertEquals(app.getString(R.string.authorities), stream.authority)
        // The shared file gets the same name a saved snapshot would and is written to the cache
        // dir.
        assertTrue(isPng(File(activity.cacheDir, "Clock__4x2__ori_portrait.png")))

        val empty = launch().get()
        // Without a shown widget, sharing also ends in preview_save_error.
        clickMenu(empty, R.id.action_email_preview)
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.preview_save_error) }
    }

    @Test
    fun fileNameNamesTheOrientation() {
        val activity = launch().get()
        // Switches the current configuration to landscape before the name is built.
        RuntimeEnvironment.setQualifiers("+land")
        assertEquals("Clock_ori_landscape.png", activity.buildFileName("Clock"))
        // An undefined orientation must appear as "undefined" in the name.
        activity.resources.configuration.orientation = android.content.res.Configuration.ORIENTATION_UNDEFINED
        assertEquals("Clock_ori_undefined.png", activity.buildFileName("Clock"))
    }

    @Test
    fun backReleasesTheWidgetAndFinishes() {
        val activity = launch(firstId = 7).get()
        showWidget(activity, 7)
        // Back must release widget 7 and finish the activity.
        activity.onBackPressed()
        assertTrue(released(activity).contains(7))
        assertTrue(activity.isFinishing)
    }

    /** A banner that records what the activity tells it. */
    private class RecordingAdView(activity: Activity) : AdView(activity) {
        /**
         * Records the calls in order instead of passing them to the real banner, so the lifecycle
         * forwarding can be checked.
         */
        val calls = mutableListOf<String>()
        override fun pause() { calls += "pause" }
        override fun resume() { calls += "resume" }
        override fun destroy() { calls += "destroy" }
    }

    @Test
    fun bannerIsAddedOnceAtTheContainerWidthAndFollowsTheActivity() {
        val controller = launch()
        val activity = controller.get()
        val container = activity.findViewById<android.view.ViewGroup>(R.id.adViewContainer)!!
        // The banner is the container's first child and the same object the activity keeps in
        // adView.
        val banner = container.getChildAt(0) as AdView
        assertSame(activity.adView, banner)
        // It is 320 wide, the width of Robolectric's default screen.
        assertEquals(320, banner.adSize.width)
        // A later global layout must not add a second banner.
        container.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(1, container.childCount)

        // a container not yet measured takes the screen's width
        activity.adView = null
        // A new LinearLayout that was never laid out has no width yet.
        BannerLayoutListener(activity, android.widget.LinearLayout(activity), "unit").onGlobalLayout()
        assertEquals(320, activity.adView!!.adSize.width)

        val recording = RecordingAdView(activity)
        activity.adView = recording
        // Pause, resume and destroy must reach the banner in the order the activity goes through
        // them.
        controller.pause().resume().destroy()
        assertEquals(listOf("pause", "resume", "destroy"), recording.calls)
    }

    @Test
    fun premiumHidesTheBanner() {
        // commit rather than apply, so the flag is written before launch reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(R.string.key_premium_upgrade_purchased), true).commit()
        val activity = launch().get()
        val container = activity.findViewById<View>(R.id.adViewContainer) as android.view.ViewGroup
        assertEquals(View.GONE, container.visibility)
        assertEquals(0, container.childCount)
        assertNull(activity.adView)
        // With the banner hidden, the app bar's minimum height is 0.
        assertEquals(0, activity.findViewById<View>(R.id.appBarLayout)!!.minimumHeight)
    }

    @Test
    fun appOpenAdShowsOnResumeAndTheNextIsFetchedOnDismissal() {
        val controller = launch()
        val manager = controller.get().app().appOpenManager
        // The ad loaded during launch, kept so the test can check that a different one replaces it
        // after dismissal.
        val ad = manager.appOpenAd!!
        // loaded on the main thread after the first resume
        assertFalse(manager.isShowingAd)

        controller.pause().resume()
        assertTrue(manager.isShowingAd)
        // Showing the ad installs an AppOpenAdCallback on it.
        val callback = manager.appOpenAd!!.fullScreenContentCallback
        assertTrue(callback is AppOpenAdCallback)
        // while it shows, another resume does not show it again
        controller.pause().resume()
        // The same callback object shows that the resume during display did not show the ad again,
        // because isShowingAd blocks it.
        assertSame(callback, manager.appOpenAd!!.fullScreenContentCallback)

        // Running the clock past the ad's shown time must dismiss it, clear isShowingAd and leave
        // a newly loaded ad.
        mainLooper.idleFor(Duration.ofMillis(AppOpenAd.SHOWN_MILLIS))
        assertFalse(manager.isShowingAd)
        assertNotNull(manager.appOpenAd)
        assertNotSame(ad, manager.appOpenAd)
    }

    @Test
    fun reviewIsRequestedAtStartAndItsResultKeptOnlyOnSuccess() {
        val activity = launch().get()
        // Launch must bind the Play in-app review service.
        assertTrue(shadowOf(app).allStartedServices.any { it.action == "com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE" })

        // FakeReviewManager's flow completes successfully, so ReviewInfoListener stores its result
        // on the activity.
        val review = FakeReviewManager(activity).requestReviewFlow()
        review.addOnCompleteListener(ReviewInfoListener(activity))
        mainLooper.idle()
        assertSame(review.result, activity.reviewInfo)

        // Completing another listener with the task from Tasks.b must leave the stored result
        // unchanged.
        Tasks.b<ReviewInfo>(RuntimeException("no store")).addOnCompleteListener(ReviewInfoListener(activity))
        mainLooper.idle()
        assertSame(review.result, activity.reviewInfo)
    }

    @Test
    fun toastReplacesTheOneShowingFromAnyThread() {
        val activity = launch().get()
        activity.showToast("one")
        mainLooper.idle()
        val first = ShadowToast.getLatestToast()
        // The resource toast is requested from another thread that is joined before the looper
        // runs, so it is already queued when the looper idles.
        Thread { activity.showToastResource(R.string.preview_saved) }.apply { start(); join() }
        mainLooper.idle()
        assertEquals(app.getString(R.string.preview_saved), ShadowToast.getTextOfLatestToast())
        // Showing the new toast cancels the one that was shown before.
        assertTrue(shadowOf(first).isCancelled)
    }
}
