package unnamed

import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.LockSupport

// The guava internals that the copies of guava in this package (ArrayListSupplier, ImmutableHashSet,
// MultimapItr, InterruptibleFutureTask, FailureHolder, SizeUtils) build on.

object ArgumentChecks {
    @JvmStatic
    fun checkNonnegative(name: String, value: Int): Int {
        require(value >= 0) { "$name cannot be negative but was: $value" }
        return value
    }
}

object Hashing {
    /** Spreads a hash code's bits (murmur3's mix), so that nearby codes land apart in a table. */
    @JvmStatic
    fun smear(hashCode: Int): Int = 0x1b873593 * Integer.rotateLeft(hashCode * -0x3361d2af, 15)
}

object SizeCalc {
    /** How many bytes the value takes as a varint. */
    @JvmStatic
    fun sizeOf(value: Int): Int {
        var size = 1
        var rest = value ushr 7
        while (rest != 0) {
            size++
            rest = rest ushr 7
        }
        return size
    }
}

class ProtoException(message: String, kind: Int) : Exception(message)

/** The key-to-values map behind a multimap (guava's AbstractMapBasedMultimap), with its total value count. */
open class MapBasedMultimap {
    @JvmField
    var totalSize = 0
}

/** One key's values in a multimap (guava's WrappedCollection): refresh rereads them from the map, updateState drops them once empty. */
abstract class AbstractMultimap(@JvmField var values: MutableCollection<Any?>, @JvmField val parent: MapBasedMultimap) {
    abstract fun refresh()
    abstract fun updateState()
}

/** A multimap's asMap view (guava's AsMap); wrapEntry gives the entry of a key and its values. */
abstract class MapMultimap(@JvmField val map: MutableMap<Any?, Any?>, @JvmField val parent: MapBasedMultimap) {
    abstract fun wrapEntry(entry: Map.Entry<Any?, Any?>): Any?
}

/** A multimap's key set (guava's KeySet). */
open class KeyMultimap(@JvmField val parent: MapBasedMultimap)

/**
 * A future completed once (guava's AbstractFuture): value is null while pending, then the result,
 * a FailureHolder, or Cancelled. interruptRunner runs once it is done. Subclasses add Runnable and
 * Future to the methods that are here.
 */
abstract class AbstractTask {
    @Volatile
    @JvmField
    var value: Any? = null

    private val done = CountDownLatch(1)

    open fun pendingToString(): String? = null

    open fun interruptRunner() = Unit

    fun set(result: Any?) = complete(result ?: NULL_RESULT)

    fun setException(error: Throwable) = complete(FailureHolder(error))

    fun cancel(mayInterruptIfRunning: Boolean) = complete(Cancelled(mayInterruptIfRunning))

    fun isCancelled() = value is Cancelled

    fun isDone() = value != null

    fun get(): Any? {
        done.await()
        return result()
    }

    fun get(timeout: Long, unit: TimeUnit): Any? {
        if (!done.await(timeout, unit)) throw TimeoutException()
        return result()
    }

    override fun toString() = super.toString() + if (isDone()) "[status=DONE]" else "[status=PENDING, info=[${pendingToString()}]]"

    private fun complete(state: Any): Boolean {
        synchronized(this) {
            if (value != null) return false
            value = state
        }
        done.countDown()
        interruptRunner()
        return true
    }

    private fun result(): Any? = when (val state = value) {
        is Cancelled -> throw CancellationException("Task was cancelled.")
        is FailureHolder -> throw ExecutionException(state.failure)
        NULL_RESULT -> null
        else -> state
    }

    private companion object {
        val NULL_RESULT = Any()
    }
}

class Cancelled(@JvmField val interrupted: Boolean)

/**
 * Runs a task's callable once (guava's InterruptibleTask). It holds the running thread, then DONE;
 * a cancel that interrupts puts an Interrupter in while it does, and the runner waits for that to end.
 */
class RunnerSlot(private val task: AbstractTask, private val callable: Callable<*>) : AtomicReference<Runnable?>(), Runnable {
    override fun run() {
        val thread = Thread.currentThread()
        if (!compareAndSet(null, thread)) return
        try {
            task.set(callable.call())
        } catch (error: Throwable) {
            task.setException(error)
        } finally {
            if (!compareAndSet(thread, DONE)) waitForInterrupt()
        }
    }

    /** Parks until the interrupting thread sets DONE, then clears the interrupt that was meant for the task. */
    private fun waitForInterrupt() {
        while (true) {
            val state = get()
            if (state === DONE) break
            if (state === PARKED || state is Interrupter && compareAndSet(state, PARKED)) LockSupport.park(this)
        }
        Thread.interrupted()
    }

    override fun toString(): String {
        val state = when (val runner = get()) {
            DONE -> "DONE"
            is Interrupter, PARKED -> "INTERRUPTED"
            is Thread -> "RUNNING ON ${runner.name}"
            else -> "NOT STARTED YET"
        }
        return "running=[$state], $callable"
    }

    companion object {
        @JvmField
        val PARKED = Sentinel()

        @JvmField
        val DONE = Sentinel()
    }
}

class Sentinel : Runnable {
    override fun run() = Unit
}

/** Stands in a RunnerSlot while a cancel interrupts its runner (guava's Blocker); owner is the interrupting thread. */
class Interrupter(@JvmField val slot: RunnerSlot) : Runnable {
    @JvmField
    var owner: Thread? = null

    override fun run() = Unit

    companion object {
        @JvmStatic
        fun register(interrupter: Interrupter, thread: Thread) {
            interrupter.owner = thread
        }
    }
}
