/*
 * Holds a context as a chain leaning left: m is the rest of the chain or a single element, and n
 * is one element. Lookups and removals start at n and move into m, while fold handles m before n.
 */
package unnamed

import java.io.Serializable

public class CombinedContext(@JvmField val m: ContextSet, @JvmField val n: ContextElement) : ContextSet, Serializable {
    override fun fold(initial: Any?, operation: FoldStep): Any? = operation.invoke(m.fold(initial, operation), n)

    /**
     * Loops down the chain instead of recursing, and hands off to the last m's own get once m is
     * not a CombinedContext.
     */
    override fun get(key: ContextKey): ContextElement? {
        var combinedContext = this
        while (true) {
            val element = combinedContext.n.get(key)
            if (element != null) {
                return element
            }
            val left = combinedContext.m
            if (left !is CombinedContext) {
                return left.get(key)
            }
            combinedContext = left
        }
    }

    override fun minusKey(key: ContextKey): ContextSet {
        val element = n.get(key)
        val left = m
        if (element != null) {
            return left
        }
        val minusKey = left.minusKey(key)
        // Returns this when nothing was removed, and returns n alone when the left side empties to
        // EmptyContext.EMPTY.
        return if (minusKey === left) this else
            if (minusKey === EmptyContext.EMPTY) n else
                CombinedContext(minusKey, n)
    }

    /**
     * Starts at 2 for this n and the final plain m; this node plus two nested CombinedContexts in
     * m gives 4.
     */
    private fun size(): Int {
        var count = 2
        var combined = m
        while (true) {
            if (combined !is CombinedContext) {
                return count
            }
            count++
            combined = combined.m
        }
    }

    private fun contains(element: ContextElement): Boolean = get(element.key) == element

    /**
     * Checks each element of other against this by key; the chain's last m is cast, so it must be
     * an element.
     */
    private fun containsAll(other: CombinedContext): Boolean {
        var combinedContext = other
        while (contains(combinedContext.n)) {
            val element = combinedContext.m
            if (element is CombinedContext) {
                combinedContext = element
            } else {
                return contains(element as ContextElement)
            }
        }
        return false
    }

    override fun equals(other: Any?): Boolean =
        this === other || other is CombinedContext && other.size() == size() && other.containsAll(this)

    /**
     * Summing over the nested chain gives equal sets in a different order the same hash.
     */
    override fun hashCode(): Int = m.hashCode() + n.hashCode()

    override fun toString(): String = "[${fold("", ContextFolds.toStringStep) as String}]"

    /**
     * Adding EmptyContext.EMPTY leaves this unchanged.
     */
    override fun plus(context: ContextSet): ContextSet = if (context === EmptyContext.EMPTY) this else context.fold(this, ContextFolds.plusStep) as ContextSet
}
