/*
 * Checks lifecycleScope() on a hand-driven LifecycleOwner. Repeated calls must give the same
 * scope, and a coroutine launched in it must run on the main thread. The scope must stop being
 * active as soon as the lifecycle receives ON_DESTROY.
 */
package app.lifecycle

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LifecycleScopeTest {
    /**
     * A bare owner whose registry the test moves between states by hand.
     */
    private class Owner : LifecycleOwner {
        override val lifecycle = LifecycleRegistry(this)
    }

    @Test
    fun oneScopePerLifecycleOnTheMainThreadUntilDestroyed() {
        val owner = Owner()
        owner.lifecycle.currentState = Lifecycle.State.RESUMED
        val scope = owner.lifecycleScope()
        assertSame(scope, owner.lifecycleScope())

        var thread: Thread? = null
        scope.launch { thread = Thread.currentThread() }
        // The launched block waits on the main looper and only runs once the looper is idled here.
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(Looper.getMainLooper().thread, thread)

        assertTrue(scope.isActive)
        // ON_DESTROY moves the registry to DESTROYED, and the scope must be inactive right after,
        // without another looper idle.
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        assertFalse(scope.isActive)
    }
}
