/*
 * Checks ContextChain, a context made of an inner chain and one more element, over three elements:
 * lookup by key, minusKey, equality that ignores order, size, fold order and toString.
 */
package coroutine.context

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.junit.Assert.*
import org.junit.Test

class ContextChainTest {
    @Test
    fun getMinusKeyEqualsSizeAndFoldOrder() {
        val name = CoroutineName("a")
        val handler = CoroutineExceptionHandler { _, _ -> }
        val dispatcher = Dispatchers.Unconfined
        val chain = ContextChain(ContextChain(name, handler), dispatcher)

        assertSame(name, chain[CoroutineName])
        assertSame(handler, chain[CoroutineExceptionHandler])
        assertSame(dispatcher, chain[dispatcher.key])
        assertNull(chain[Job])

        // Removing a key that is absent returns the very same chain.
        assertSame(chain, chain.minusKey(Job))
        // Removing the last-added element leaves the inner chain.
        assertEquals(ContextChain(name, handler), chain.minusKey(dispatcher.key))
        val withoutName = chain.minusKey(CoroutineName) as ContextChain
        assertEquals(ContextChain(handler, dispatcher), withoutName)
        // Removing from a two-element chain leaves the lone element itself, not a chain.
        assertSame(dispatcher, withoutName.minusKey(CoroutineExceptionHandler))

        // Equality ignores how the elements are nested and ordered.
        assertEquals(chain, ContextChain(ContextChain(dispatcher, name), handler))
        assertNotEquals(chain, ContextChain(ContextChain(name, Job()), dispatcher))
        // A chain with fewer elements is not equal, even when the ones it has match.
        assertNotEquals(chain, ContextChain(name, handler))

        assertEquals(3, chain.size())
        assertEquals(2, withoutName.size())
        // fold visits the elements in the order they were added, innermost first.
        assertEquals(listOf(name, handler, dispatcher), chain.fold(listOf<CoroutineContext.Element>()) { acc, e -> acc + e })
        assertEquals("[$name, $handler, $dispatcher]", chain.toString())
    }
}
