package norvetec.widgetpreview

import android.appwidget.AppWidgetHost
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetHost

/** Robolectric's widget host, which also records the ids released through it. */
@Implements(AppWidgetHost::class)
class ReleasingAppWidgetHost : ShadowAppWidgetHost() {
    val released = mutableListOf<Int>()

    /**
     * Replaces the host's deleteAppWidgetId, so ids are recorded in release order, repeats
     * included.
     */
    @Implementation
    protected fun deleteAppWidgetId(appWidgetId: Int) {
        released += appWidgetId
    }
}
