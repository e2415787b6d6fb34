/*
 * Returns one coroutine scope per lifecycle, created lazily and cached in the lifecycle's atomic
 * reference.
 */
package app.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

fun LifecycleOwner.lifecycleScope(): LifecycleScope {
    val lifecycle = this.lifecycle
    // If compareAndSet loses a race with another thread, the loop retries and returns the scope
    // that thread stored.
    while (true) {
        val existing = lifecycle.internalScopeRef.get() as LifecycleCoroutineScopeImpl?
        if (existing != null) {
            return existing
        }
        val newScope = LifecycleCoroutineScopeImpl(lifecycle,
                SupervisorJob() + Dispatchers.Main.immediate)
        if (lifecycle.internalScopeRef.compareAndSet(null, newScope)) {
            // Observe the lifecycle once it is initialized, otherwise cancel the scope.
            newScope.launch(Dispatchers.Main.immediate) {
                // Runs on the main thread. It registers the scope as an observer, or cancels it
                // when the lifecycle is below INITIALIZED.
                if (newScope.lifecycle.currentState >= Lifecycle.State.INITIALIZED) {
                    newScope.lifecycle.addObserver(newScope)
                } else {
                    coroutineContext.cancel()
                }
            }
            return newScope
        }
    }
}
