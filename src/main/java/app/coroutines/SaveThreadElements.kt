/*
 * Fold step that applies each thread context element to the current thread, storing each returned
 * value by fold position for the restore fold.
 */
package app.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

internal object SaveThreadElements : (Any?, CoroutineContext.Element) -> Any? {
    override fun invoke(state: Any?, element: CoroutineContext.Element): Any? {
        if (element is ThreadContextElement<*>) {
            state as ThreadState
            element as ThreadContextElement<Any?>
            val value = element.updateThreadContext(state.context)
            state.values[state.index++] = value
        }
        return state
    }
}
