/*
 * Pairs a coroutine context with an n-slot array of saved thread-element values and a mutable
 * index that starts at zero.
 */
package app.coroutines

import kotlin.coroutines.CoroutineContext

/**
 * The values that the thread elements of a context gave on update, one slot per element in fold
 * order, so that restore can hand each element its own value back.
 */
internal class ThreadState(val context: CoroutineContext, n: Int) {
    val values = arrayOfNulls<Any>(n)
    var index = 0
}
