package norvetec.widgetpreview

import android.appwidget.AppWidgetManager
import android.os.Looper
import android.view.View
import norvetec.widgetpreview.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsToolbarAndContainerAndAsksForThePicker() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(RuntimeEnvironment.getApplication() is BaseApplication)
        assertNotNull(activity.app().appOpenManager)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.myToolbar)!!.visibility)
        assertNotNull(activity.findViewById(R.id.container))
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.intent.action)
        assertTrue(pick.intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID))
    }
}
