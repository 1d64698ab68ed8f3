package unnamed

import java.io.Serializable

/**
 * The chain is left-nested: m holds earlier elements and may itself be a CombinedContext, while n
 * is always a single element.
 */
public class CombinedContext(@JvmField val m: ke, @JvmField val n: ie) : ke, Serializable {
    override fun r(o: Any?, pn: Pn): Any? = pn.g(m.r(o, pn), n)

    /**
     * Walks left iteratively, checking each right element first, so lookup depth never grows the
     * call stack.
     */
    override fun d(key: je): ie? {
        var combinedContext = this
        while (true) {
            val element = combinedContext.n.d(key)
            if (element != null) {
                return element
            }
            val left = combinedContext.m
            if (left !is CombinedContext) {
                return left.d(key)
            }
            combinedContext = left
        }
    }

    override fun o(key: je): ke {
        val element = n.d(key)
        val left = m
        if (element != null) {
            return left
        }
        val minusKey = left.o(key)
        // Returns this when nothing was removed, and returns n alone when the left side empties to
        // hk.m.
        return if (minusKey === left) this else
            if (minusKey === hk.m) n else
                CombinedContext(minusKey, n)
    }

    /**
     * Counts at least 2; for example, m being a CombinedContext over one plain element gives 3.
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

    private fun contains(element: ie): Boolean = d(element.key) == element

    /**
     * True only if every element of other, including its innermost left one, is found here with an
     * equal value.
     */
    private fun containsAll(other: CombinedContext): Boolean {
        var combinedContext = other
        while (contains(combinedContext.n)) {
            val element = combinedContext.m
            if (element is CombinedContext) {
                combinedContext = element
            } else {
                return contains(element as ie)
            }
        }
        return false
    }

    /**
     * Order-insensitive: equal sizes plus containment both ways via containsAll.
     */
    override fun equals(other: Any?): Boolean =
        this === other || other is CombinedContext && other.size() == size() && other.containsAll(this)

    /**
     * Sums element hashes through the chain, matching the order-insensitive equality.
     */
    override fun hashCode(): Int = m.hashCode() + n.hashCode()

    override fun toString(): String = "[${r("", Xb.o) as String}]"

    /**
     * Adding hk.m leaves this unchanged.
     */
    override fun u(context: ke): ke = if (context === hk.m) this else context.r(this, Xb.p) as ke
}
