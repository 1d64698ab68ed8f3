package unnamed

import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.ThreadContextElement

// The kotlin.coroutines and kotlinx.coroutines internals that the copies of them in this package
// (CombinedContext, JobListNode, AlwaysReadyState, ResumeOnCancel, CoroutineDispatchTask,
// BoundedDispatcher, PointerSegment, SemaphoreConstants, LazyConsensusValue, TimeoutTask,
// ValueForwarder, SequenceIterator, KindIterable, IterableWrapper, KotlinClassWrapper,
// CollectionUtilsKt) build on.

/** A coroutine context's key (kotlin's CoroutineContext.Key). */
interface ContextKey

/** A coroutine context, an indexed set of elements (kotlin's CoroutineContext): fold, get, minusKey, plus. */
interface ContextSet {
    fun fold(initial: Any?, operation: FoldStep): Any?
    fun get(key: ContextKey): ContextElement?
    fun minusKey(key: ContextKey): ContextSet
    fun plus(context: ContextSet): ContextSet = if (context === EmptyContext.EMPTY) this else context.fold(this, ContextFolds.plusStep) as ContextSet
}

/** One element of a context, which is a context of its own (kotlin's CoroutineContext.Element). */
interface ContextElement : ContextSet {
    val key: ContextKey
    override fun fold(initial: Any?, operation: FoldStep): Any? = operation.invoke(initial, this)
    override fun get(key: ContextKey): ContextElement? = if (this.key == key) this else null
    override fun minusKey(key: ContextKey): ContextSet = if (this.key == key) EmptyContext.EMPTY else this
}

/** One step of a fold over a context: the accumulated value and the next element. */
fun interface FoldStep {
    fun invoke(acc: Any?, element: Any?): Any?
}

/** The empty context, EMPTY (kotlin's EmptyCoroutineContext). */
object EmptyContext {
    @JvmField
    val EMPTY: ContextSet = object : ContextSet {
        override fun fold(initial: Any?, operation: FoldStep): Any? = initial
        override fun get(key: ContextKey): ContextElement? = null
        override fun minusKey(key: ContextKey): ContextSet = this
        override fun plus(context: ContextSet): ContextSet = context
        override fun toString() = "EmptyCoroutineContext"
    }
}

/** The fold steps of a context's toString (toStringStep) and of adding a context (plusStep). */
object ContextFolds {
    @JvmField
    val toStringStep = FoldStep { acc, element -> if ((acc as String).isEmpty()) element.toString() else "$acc, $element" }

    /** Adds the element, in place of the one with the same key. */
    @JvmField
    val plusStep = FoldStep { acc, element ->
        val rest = (acc as ContextSet).minusKey((element as ContextElement).key)
        if (rest === EmptyContext.EMPTY) element else CombinedContext(rest, element)
    }
}

/**
 * A node of a doubly linked list of job handlers (kotlinx's LockFreeLinkedListNode). A node whose
 * next is a RemovedMarker is removed; correctPrev then unlinks it.
 */
open class ListNode {
    @Volatile
    @JvmField
    var next: Any? = this

    @Volatile
    @JvmField
    var prev: Any? = this

    @Volatile
    @JvmField
    var removedRef: RemovedMarker? = null

    /** Points prev back past the removed nodes, and the live node before them on to this one. */
    fun correctPrev() {
        var live = prev as ListNode
        while (live.next is RemovedMarker) live = live.prev as ListNode
        val after = live.next
        if (after !== this && after is ListNode && after.next is RemovedMarker) nextUpdater.compareAndSet(live, after, this)
        prev = live
    }

    companion object {
        @JvmField
        val nextUpdater: AtomicReferenceFieldUpdater<ListNode, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(ListNode::class.java, Any::class.java, "next")

        @JvmField
        val removedMarkerUpdater: AtomicReferenceFieldUpdater<ListNode, RemovedMarker?> =
            AtomicReferenceFieldUpdater.newUpdater(ListNode::class.java, RemovedMarker::class.java, "removedRef")
    }
}

/** Stands in a removed node's next, and holds the node that came after it. */
class RemovedMarker(@JvmField val ref: ListNode)

/** The head of a handler list (kotlinx's LockFreeLinkedListHead). */
open class StateNode : ListNode()

interface ReadinessState {
    fun isBusy(): Boolean
    fun isReady(): Boolean
    fun self(): ReadinessState
}

/** A job state that is not complete (kotlinx's Incomplete). */
interface PendingState {
    val isActive: Boolean
    val list: AlwaysReadyState?
}

interface ListHolder {
    val list: AlwaysReadyState?
}

interface Disposable {
    fun dispose()
}

/** A job's state (kotlinx's JobSupport): EMPTY_STATE, its only handler node, or a holder of its handler list. */
open class CoroutineJob {
    @Volatile
    @JvmField
    var state: Any? = EMPTY_STATE

    companion object {
        @JvmField
        val stateUpdater: AtomicReferenceFieldUpdater<CoroutineJob, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(CoroutineJob::class.java, Any::class.java, "state")
    }
}

/** The state of an active job that has no handlers. */
val EMPTY_STATE: PendingState = object : PendingState {
    override val isActive get() = true
    override val list: AlwaysReadyState? get() = null
    override fun toString() = "Empty{Active}"
}

/** A handler that runs when its job is cancelled (kotlinx's JobNode). */
abstract class CancelHandler : JobListNode() {
    abstract fun invoke(cause: Throwable?)
}

/** A continuation that its parent job's cancellation cancels (kotlinx's CancellableContinuationImpl). */
interface CancellableContinuation<T> {
    val delegate: Continuation<T>
    fun isReusable(): Boolean
    fun cancellationCause(job: CoroutineJob): Throwable
    fun cancel(cause: Throwable?): Boolean
    fun detachChild()
}

/**
 * A continuation resumed through a dispatcher (kotlinx's DispatchedContinuation). Its reusable
 * state is null, REUSABLE_CLAIMED while a reuse claims it, or the cause of a cancellation that came
 * meanwhile.
 */
open class DispatchedContinuation<T>(@JvmField val continuation: Continuation<T>) : Continuation<T> by continuation {
    /** How many thread context elements the context has. */
    @JvmField
    val countOrElement: Any? = ThreadContextUtils.threadContextElements(continuation.context)

    @Volatile
    @JvmField
    var reusableState: Any? = null

    companion object {
        @JvmField
        val reusableUpdater: AtomicReferenceFieldUpdater<DispatchedContinuation<*>, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(DispatchedContinuation::class.java, Any::class.java, "reusableState")
    }
}

object CoroutineSymbols {
    @JvmField
    val REUSABLE_CLAIMED = Symbol("REUSABLE_CLAIMED", 5)
}

/** A named marker value (kotlinx's Symbol). */
class Symbol(@JvmField val symbol: String, kind: Int) {
    override fun toString() = "<$symbol>"
}

/**
 * kotlinx's systemProp as compiled with its default arguments: the int system property [name], or
 * [defaultValue], checked to lie in [min]..[max]; mask bit 4 stands for min 1, bit 8 for max Int.MAX_VALUE.
 */
object SystemProps {
    @JvmStatic
    fun systemProp(name: String, defaultValue: Int, min: Int, max: Int, mask: Int): Int {
        val low = if (mask and 4 != 0) 1 else min
        val high = if (mask and 8 != 0) Int.MAX_VALUE else max
        val text = System.getProperty(name) ?: return defaultValue
        val value = text.toIntOrNull() ?: error("System property '$name' has unrecognized value '$text'")
        require(value in low..high) { "System property '$name' should be in range $low..$high, but is '$value'" }
        return value
    }
}

/** A task that a scheduler runs (kotlinx's Task), with the time it was submitted and its context. */
abstract class SchedulerTask(@JvmField var submissionTime: Long, @JvmField var taskContext: TaskContexts) : Runnable

/** Whether a scheduled task may block its thread (kotlinx's TaskContext); the default is non-blocking. */
class TaskContexts private constructor(@JvmField val blocking: Boolean) {
    companion object {
        @JvmField
        val nonBlocking = TaskContexts(false)

        @JvmField
        val defaultContext = nonBlocking
    }
}

/**
 * The worker threads of a dispatcher (kotlinx's CoroutineScheduler), named after it; idle workers
 * above [corePoolSize] end after [idleWorkerKeepAliveNs]. [executor] runs what is scheduled.
 */
class TaskScheduler(corePoolSize: Int, maxPoolSize: Int, idleWorkerKeepAliveNs: Long, schedulerName: String) {
    @JvmField
    val executor: Executor = ThreadPoolExecutor(
        corePoolSize, maxOf(corePoolSize, maxPoolSize, 1), idleWorkerKeepAliveNs, TimeUnit.NANOSECONDS, LinkedBlockingQueue()
    ) { task -> Thread(task, "$schedulerName-worker").apply { isDaemon = true } }

    fun schedule(block: Runnable, taskContext: TaskContexts, tailDispatch: Boolean) = executor.execute(block)
}

/** The thread context elements of a coroutine's context, set while it runs (kotlinx's ThreadContext). */
object ThreadContextUtils {
    @JvmField
    val NO_THREAD_ELEMENTS = Symbol("NO_THREAD_ELEMENTS", 5)

    fun threadContextElements(context: CoroutineContext): Int =
        context.fold(0) { count, element -> if (element is ThreadContextElement<*>) count + 1 else count }

    /** Sets each element's thread state; returns the old states, to restore. */
    fun updateThreadContext(context: CoroutineContext, countOrElement: Any?): Any? {
        if (countOrElement == 0) return NO_THREAD_ELEMENTS
        return context.fold(ArrayList<Any?>()) { states, element ->
            if (element is ThreadContextElement<*>) states.add(element.updateThreadContext(context))
            states
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
        if (oldState === NO_THREAD_ELEMENTS) return
        val states = (oldState as List<*>).iterator()
        context.fold(Unit) { _, element ->
            if (element is ThreadContextElement<*>) (element as ThreadContextElement<Any?>).restoreThreadContext(context, states.next())
        }
    }

    /** The undispatched coroutine up the caller chain that restores the thread context itself; none here. */
    fun updateUndispatchedCompletion(continuation: Continuation<*>, context: CoroutineContext, oldValue: Any?): Completion? = null

    interface Completion {
        fun clearThreadContext(): Boolean
    }
}

/** The final state of a coroutine that failed (kotlinx's CompletedExceptionally). */
open class ExceptionalCompletion(@JvmField val cause: Throwable)

class CoroutineMachineryError(message: String, cause: Throwable) : Error(message, cause)

/** Resume modes 1 (cancellable) and 2 (cancellable and reusable). */
fun isCancellableMode(mode: Int) = mode == 1 || mode == 2

/** A segment of a linked list (kotlinx's ConcurrentLinkedListNode); next is Network2.sentinel once the list is closed. */
abstract class ChannelSegment(@Volatile @JvmField var prev: ChannelSegment?) {
    @Volatile
    @JvmField
    var next: Any? = null

    abstract fun isRemoved(): Boolean

    companion object {
        @JvmField
        val NEXT_UPDATER: AtomicReferenceFieldUpdater<ChannelSegment, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(ChannelSegment::class.java, Any::class.java, "next")
    }
}

interface Cancellable

object Network2 {
    /** The next of the last segment of a closed list (kotlinx's CLOSED). */
    @JvmField
    val sentinel = Symbol("CLOSED", 5)
}

/** A value that several threads may try to decide (kotlinx's OpDescriptor). */
abstract class LazyValueBase {
    abstract fun resolve(context: Any?): Any?
}

interface ResolvedMarker

/**
 * A coroutine scoped to its caller (kotlinx's AbstractCoroutine), with context [context].
 * [cancelCoroutine] cancels it, which completes it with the cause.
 */
abstract class ScopedTask(@JvmField val context: CoroutineContext, active: Boolean) {
    open fun isSticky() = false

    open fun onCompletion(state: Any?) = Unit

    open fun removeAllStickyEvents(state: Any?) = Unit

    open fun nameString(): String = javaClass.simpleName

    fun cancelCoroutine(cause: Throwable) = onCompletion(ExceptionalCompletion(cause))
}

interface CallerFrame {
    fun getParent(): CallerFrame?
}

@OptIn(InternalCoroutinesApi::class)
object ContextDelay {
    /** The context's Delay (kotlinx's context.delay): its dispatcher, if that can delay. */
    @JvmStatic
    fun getDelay(context: CoroutineContext): Delay? = context[ContinuationInterceptor] as? Delay
}

/** A timeout ran out (kotlinx's TimeoutCancellationException); coroutine is the one it cancels. */
class TimeoutCancellation(message: String, @JvmField val coroutine: Any?) : CancellationException(message)

/** A lazy sequence's first value (kotlin's generateSequence seed function). */
interface SequenceFunction : () -> Any?

/** The seed of a sequence that has no values. */
object DefaultSequenceFunction : SequenceFunction {
    override fun invoke(): Any? = null
}

/** The elements startIndex until endIndex of a sequence (kotlin's SubSequence). */
class DropTakeSequence(@JvmField val sequence: Sequence<*>, @JvmField val startIndex: Int, @JvmField val endIndex: Int) : Sequence<Any?> {
    override fun iterator(): Iterator<Any?> = SequenceIterator(this)
}

// KindIterable's kinds 1 and 2, which nothing constructs, yield nothing.
class AlternateKindIterator(sequence: KindIterable) : Iterator<Any?> by emptyList<Any?>().iterator()

class FallbackKindIterator(sequence: KindIterable) : Iterator<Any?> by emptyList<Any?>().iterator()

interface KClassHolder {
    fun getJClass(): Class<*>
}

abstract class CollectionUtilsBase
