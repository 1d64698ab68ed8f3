/*
 * Walks one of two sequence kinds, chosen by the constructor. For a KindIterable, position is a
 * state flag: -2 before the seed function runs, -1 when the next value must be computed, 0 once
 * ended, and 1 when nextItem holds a ready value. The seed gives the first item, the owner
 * function maps each item to the next, and the first null ends the walk. For a DropTakeSequence,
 * nextItem holds the inner iterator and position counts consumed elements, skipping lazily to
 * startIndex and stopping at endIndex.
 */
package unnamed

import java.util.NoSuchElementException

/**
 * Mode 0 walks a generator sequence, mode 1 walks the start/end window of a sequence.
 */
class SequenceIterator : Iterator<Any?> {

    val mode: Int
    val sequence: Sequence<*>
    var position: Int = 0
    var nextItem: Any? = null

    constructor(dropTakeSequence: DropTakeSequence) {
        this.mode = 1
        this.sequence = dropTakeSequence
        nextItem = dropTakeSequence.sequence.iterator()
    }

    constructor(kindIterable: KindIterable) {
        this.mode = 0
        this.sequence = kindIterable
        position = -2
    }

    fun computeNext() {
        val position = this.position
        val generator = this.sequence as KindIterable
        val next: Any? = if (position == -2) {
            (generator.source as () -> Any?).invoke()
        } else {
            val nextFunction = generator.owner as (Any?) -> Any?
            val current = this.nextItem!!
            nextFunction.invoke(current)
        }
        this.nextItem = next
        this.position = if (next == null) 0 else 1
    }

    override fun hasNext(): Boolean {
        when (this.mode) {
            0 -> {
                if (this.position < 0) {
                    computeNext()
                }
                return this.position == 1
            }
            else -> {
                while (true) {
                    val range = this.sequence as DropTakeSequence
                    val iterator = this.nextItem as Iterator<*>
                    // With startIndex 2 and endIndex 4, the first call discards two elements;
                    // after that it reports true while position is 2 or 3 and the inner iterator
                    // has more.
                    if (this.position >= range.startIndex || !iterator.hasNext()) {
                        return this.position < range.endIndex && iterator.hasNext()
                    }
                    iterator.next()
                    position++
                }
            }
        }
    }

    override fun next(): Any? {
        when (this.mode) {
            0 -> {
                if (this.position < 0) {
                    computeNext()
                }
                if (this.position == 0) {
                    throw NoSuchElementException()
                }
                val current = this.nextItem
                // -1 makes the next call compute the following item from this one.
                this.position = -1
                return current
            }
            else -> {
                while (true) {
                    if (this.position >= (this.sequence as DropTakeSequence).startIndex || !(this.nextItem as Iterator<*>).hasNext()) {
                        break
                    }
                    (nextItem as Iterator<*>).next()
                    position++
                }
                if (position < (this.sequence as DropTakeSequence).endIndex) {
                    position++
                    return (this.nextItem as Iterator<*>).next()
                }
                throw NoSuchElementException()
            }
        }
    }
}
