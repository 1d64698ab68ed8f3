/*
 * Runs one dispatched continuation step: run reads the subclass's state, chooses between
 * cancellation, failure and success, and resumes the wrapped continuation with that result inside
 * the continuation's thread context. Subclasses supply delegate, getState and
 * cancelCompletedResult, and may override how a state maps to an exception or a value. Any
 * throwable escaping this machinery is wrapped and handed to the coroutine exception handler.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.handleCoroutineException

@OptIn(InternalCoroutinesApi::class)
abstract class CoroutineDispatchTask(
    @JvmField var resumeMode: Int
) : SchedulerTask(0L, TaskContexts.nonBlocking) {

    abstract val delegate: Continuation<Any?>

    abstract fun getState(): Any?

    open fun getExceptionalResult(state: Any?): Throwable? =
        (state as? ExceptionalCompletion)?.cause


    open fun getSuccessfulResult(state: Any?): Any? = state

    abstract fun cancelCompletedResult(state: Any?, cause: CancellationException)

    final override fun run() {
        var fatalException: Throwable? = null
        try {
            // The cast requires delegate to be a DispatchedContinuation; otherwise the
            // ClassCastException lands in the outer catch and is reported as fatal.
            val delegate = delegate as DispatchedContinuation<Any?>
            val continuation = delegate.continuation
            val context = continuation.context
            val oldValue = ThreadContextUtils.updateThreadContext(context, delegate.countOrElement)
            // Undispatched-completion tracking is set up only when installing the context returned
            // real previous thread elements.
            val undispatchedCompletion = if (oldValue !== ThreadContextUtils.NO_THREAD_ELEMENTS)
                ThreadContextUtils.updateUndispatchedCompletion(continuation, context, oldValue) else null
            try {
                val state = getState()
                val exception = getExceptionalResult(state)
                // The job is looked up only for cancellable resume modes and only when the state
                // is not already a failure, so an existing exception always takes precedence over
                // cancellation.
                val job = if (exception == null && isCancellableMode(resumeMode)) continuation.context[Job] else null
                if (job != null && !job.isActive) {
                    val cause = job.getCancellationException()
                    // An inactive job overrides even a successful state: the subclass gets to
                    // dispose of that completed value before the continuation receives the
                    // cancellation cause.
                    cancelCompletedResult(state, cause)
                    continuation.resumeWith(Result.failure(cause))
                } else if (exception != null) {
                    continuation.resumeWith(Result.failure(exception))
                } else {
                    continuation.resumeWith(Result.success(getSuccessfulResult(state)))
                }
            } finally {
                // The previous context is restored unless an undispatched completion exists and
                // its clearThreadContext returns false.
                if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                    ThreadContextUtils.restoreThreadContext(context, oldValue)
                }
            }
        } catch (e: Throwable) { fatalException = e }
        // Reached on every run; with no caught exception the call returns at once.
        handleFatalException(fatalException, null)
    }

    fun handleFatalException(exception: Throwable?, finallyException: Throwable?) {
        if (exception === null && finallyException === null) return
        if (exception !== null && finallyException !== null) {
            exception.addSuppressed(finallyException)
        }
        // When both are present, the finally exception travels as suppressed on the primary one.
        val cause = exception ?: checkNotNull(finallyException)
        val error = CoroutineMachineryError(
            "Fatal exception in coroutines machinery for $this. " +
            "Please read KDoc to 'handleFatalException' method and report this incident to maintainers",
            cause
        )
        handleCoroutineException(delegate.context, error)
    }
}
