/*
 * Checks threadContextSize, updateThreadContext and restoreThreadContext on contexts with zero,
 * one and two thread elements. Named logs each set and restore and swaps its current value, so the
 * test sees which elements were touched and in what order.
 */
package app.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.ThreadContextElement
import org.junit.Assert.*
import org.junit.Test

class ThreadContextTest {
    private val log = mutableListOf<String>()

    /** Makes its name the current value while it runs, then puts the previous one back. */
    private inner class Named(val name: String, var current: String) : ThreadContextElement<String> {
        // A new key object for each instance, so a and b are different keys and can sit in one
        // context together.
        override val key = object : CoroutineContext.Key<Named> {}

        override fun updateThreadContext(context: CoroutineContext): String {
            log += "set $name"
            // Hands the old value back for restore while making the name current.
            return current.also { current = name }
        }

        override fun restoreThreadContext(context: CoroutineContext, oldState: String) {
            log += "restore $name to $oldState"
            current = oldState
        }
    }

    @Test
    fun noneOneAndTwoElementsAreSetAndPutBackInOrder() {
        val none = CoroutineName("plain")
        // With no thread elements the size is 0, and update returns the shared zero object, which
        // restore accepts.
        assertEquals(0, threadContextSize(none))
        val noneState = updateThreadContext(none, null)
        assertSame(zero, noneState)
        restoreThreadContext(none, noneState)

        val a = Named("a", "x")
        val one = none + a
        // With a single element the size is that element itself, not a count, and it is passed
        // back to update in the count's place.
        assertSame(a, threadContextSize(one))
        val oneState = updateThreadContext(one, threadContextSize(one))
        assertEquals("a", a.current)
        restoreThreadContext(one, oneState)
        assertEquals("x", a.current)

        log.clear()
        val b = Named("b", "y")
        // none sits between a and b to show that elements without thread state are skipped: the
        // size is 2.
        val two = a + none + b
        assertEquals(2, threadContextSize(two))
        val twoState = updateThreadContext(two, threadContextSize(two))
        assertEquals("a" to "b", a.current to b.current)
        restoreThreadContext(two, twoState)
        assertEquals("x" to "y", a.current to b.current)
        // Restore runs in the same order as set, a before b.
        assertEquals(listOf("set a", "set b", "restore a to x", "restore b to y"), log)
    }
}
