/*
 * Fold step that counts thread context elements, but yields the element itself when exactly one
 * exists and 0 when none do.
 */
package app.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

internal object CountThreadElements : (Any?, CoroutineContext.Element) -> Any? {
    override fun invoke(acc: Any?, element: CoroutineContext.Element): Any? {
        if (element is ThreadContextElement<*>) {
            // Starting from 0, three elements trace as 0, element, 2, 3.
            val s = acc as? Int ?: 1
            return if (s == 0) element else s + 1
        }
        return acc // continue folding
    }
}
