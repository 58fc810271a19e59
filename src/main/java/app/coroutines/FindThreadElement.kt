package app.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

internal object FindThreadElement : (Any?, CoroutineContext.Element) -> Any? {
    /**
     * Returns the first thread element in fold order and keeps it once found.
     */
    override fun invoke(acc: Any?, element: CoroutineContext.Element): Any? = when {
        // already found
        acc != null -> acc
        // first thread context element
        element is ThreadContextElement<*> -> element
        // all other cases
        else -> null
    }
}
