package norvetec.widgetpreview

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.appcompat.widget.Toolbar
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start, hosted by Robolectric: `mvn -B test -Dtest=Launch`. Android creates the
 * manifest's Application; the launcher activity the manifest names is started and set up, and what
 * its screen holds is printed, with a PNG of its window written to target/launch.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // Null when the manifest names no launcher activity; the !! then fails the test.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start, resume and visible.
        val activity = Robolectric.buildActivity(launcher, intent).setup().get()
        // Runs work posted during setup before the screen is read.
        shadowOf(Looper.getMainLooper()).idle()

        val toolbar = activity.findViewById<Toolbar>(R.id.myToolbar)!!
        println("Application: ${context.javaClass.name}")
        println("Activity: ${activity.javaClass.name}")
        println("Toolbar: ${toolbar.title}")
        println("Menu: " + (0 until toolbar.menu.size()).joinToString { "${toolbar.menu.getItem(it).title}" })
        // The intent the activity started for a result, or null when there is none.
        println("Asked for: ${shadowOf(activity).nextStartedActivityForResult?.intent}")

        val window = activity.window.decorView
        // The size comes from the laid-out decor view; a zero width or height throws here.
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        // Relative path, resolved against the working directory, which is the project root under
        // Maven.
        val png = File("target/launch.png")
        // Quality 100 has no effect for PNG, which is lossless.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Window: ${png.absolutePath}")
    }
}
