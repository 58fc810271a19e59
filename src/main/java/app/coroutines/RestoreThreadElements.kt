/*
 * Fold step undoing SaveThreadElements: each thread context element gets back the value saved at
 * its own fold position.
 */
package app.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

internal object RestoreThreadElements : (Any?, CoroutineContext.Element) -> Any? {
    override fun invoke(state: Any?, element: CoroutineContext.Element): Any? {
        if (element is ThreadContextElement<*>) {
            state as ThreadState
            element as ThreadContextElement<Any?>
            // The caller resets index to 0 first, so positions line up with the save order.
            element.restoreThreadContext(state.context, state.values[state.index++])
        }
        return state
    }
}
