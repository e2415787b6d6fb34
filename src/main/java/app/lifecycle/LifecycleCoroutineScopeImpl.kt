package app.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * The scope of one lifecycle: once it observes that lifecycle, it stops observing and is cancelled
 * when the lifecycle is destroyed.
 */
class LifecycleCoroutineScopeImpl(
        val lifecycle: Lifecycle,
        override val coroutineContext: CoroutineContext
) : LifecycleScope(), LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only DESTROYED satisfies this, so events before ON_DESTROY are ignored.
        if (lifecycle.currentState <= Lifecycle.State.DESTROYED) {
            // The observer is removed first, so no later event reaches a cancelled scope.
            lifecycle.removeObserver(this)
            coroutineContext.cancel()
        }
    }
}
