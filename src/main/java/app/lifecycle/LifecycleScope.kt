/*
 * Abstract coroutine scope type with no members of its own.
 */
package app.lifecycle

import kotlinx.coroutines.CoroutineScope

abstract class LifecycleScope : CoroutineScope
