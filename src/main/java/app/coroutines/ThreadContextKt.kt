/*
 * Switches a context's thread context elements onto the current thread and back; the value
 * updateThreadContext returns must be passed to restoreThreadContext. That value is zero when
 * there are no elements, the lone element's own saved value when there is one, or a ThreadState of
 * every saved value.
 */
package app.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

@JvmField
val zero = Any()

fun threadContextSize(context: CoroutineContext): Any {
    return context.fold(0, CountThreadElements)!!
}

fun updateThreadContext(context: CoroutineContext, oldState: Any?): Any? {
    // A non-null oldState is taken as a precomputed threadContextSize result.
    val state = oldState ?: threadContextSize(context)
    return when {
        state == 0 -> zero
        state is Int -> context.fold(ThreadState(context, state), SaveThreadElements)
        else -> (state as ThreadContextElement<Any?>).updateThreadContext(context)
    }
}

fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    when {
        oldState === zero -> return
        oldState is ThreadState -> {
            oldState.index = 0
            context.fold(oldState, RestoreThreadElements)
        }
        else -> (context.fold(null, FindThreadElement) as ThreadContextElement<Any?>).restoreThreadContext(context, oldState)
    }
}
