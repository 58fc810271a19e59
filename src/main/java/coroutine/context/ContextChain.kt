/*
 * Immutable coroutine context built as a left-leaning linked chain, where each node holds one
 * element plus everything added before it on its left. Lookups and removals walk from the newest
 * element on the right back towards the oldest on the left, while fold visits elements oldest
 * first. Equality ignores order and compares element sets through size and a membership check;
 * hashCode sums element hashes, so it also ignores order.
 */
package coroutine.context

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key
import kotlin.coroutines.EmptyCoroutineContext

internal class ContextChain(
        private val left: CoroutineContext,
        private val element: Element,
) : CoroutineContext, Serializable {

    // 获取第几个位置上的context
    override fun <E : Element> get(key: Key<E>): E? {
        // The newest element is checked first, so when a key appears more than once the rightmost
        // match is returned.
        var cur = this
        while (true) {
            cur.element[key]?.let { return it } // 判断该位置的元素的key是否就是目标key
            val next = cur.left // 说明该位置的元素的key不是目标key
            if (next is ContextChain) { // 该位置的左边是个链条
                cur = next
            } else {                    // 该位置的左边不是一个链条，直接从左边获取
                return next[key]
            }
        }
    }

    // 循环从左往右遍历
    override fun <R> fold(initial: R, operation: (R, Element) -> R): R {
        // Recursion folds the left side first, so for a chain of A then B the operation sees A
        // before B.
        return operation(this.left.fold(initial, operation), this.element)
    }

    override fun minusKey(key: Key<*>): CoroutineContext {
        element[key]?.let { return left } // 说明当前元素的key就是目标元素的key，直接移除当前元素，返回left
        // Example for a chain of A, B, C removing B's key: C does not match, the left chain
        // returns A, and the result is a new chain of A and C.
        val newLeft: CoroutineContext = left.minusKey(key) // 当前元素的key，不是目标元素的key，遍历左边
        return when {
            newLeft === left -> this // 左边不变，什么也不会发生
            // Avoids a chain node with an empty left when only this element remains.
            newLeft === EmptyCoroutineContext -> element // 左边反之为空，直接返回当前元素
            else -> ContextChain(newLeft, element) // 左边不为空。返回新的链条
        }
    }

    // 两个相同
    override fun equals(other: Any?): Boolean =
            this === other || other is ContextChain && other.size() == size() && other.contains(this)

    // Checks that every element of the given chain is present in this context
    private fun contains(contextChain: ContextChain): Boolean {
        // Each element of the other chain must be found under its own key here; with equal sizes
        // this makes the two element sets match.
        var cur = contextChain
        while (true) {
            if (get(cur.element.key) != cur.element) {
                return false
            }
            val next = cur.left
            if (next is ContextChain) {
                cur = next
            } else {
                next as Element
                return get(next.key) == next
            }
        }
    }

    // Number of elements in the chain
    fun size(): Int {
        var cur = this
        // Starts at 2 because the innermost left is itself a single element; for A, B, C the loop
        // adds one more and returns 3.
        var size = 2
        while (true) {
            cur = cur.left as? ContextChain ?: return size
            size++
        }
    }

    /**
     * Adding the recursive hashes gives the sum over all elements, matching equals, which ignores
     * element order.
     */
    override fun hashCode(): Int = left.hashCode() + element.hashCode()
    override fun toString(): String =
            "[" + fold("") { acc, element -> if (acc.length == 0) element.toString() else "$acc, $element" } + "]"

    /**
     * Adding an empty context keeps this same instance; anything else goes through the interface's
     * default merge.
     */
    override fun plus(context: CoroutineContext): CoroutineContext =
            if (context === EmptyCoroutineContext) this else super.plus(context)
}
