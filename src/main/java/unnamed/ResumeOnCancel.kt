package unnamed

/**
 * Handler run when the parent job is cancelled: cancels the child continuation, or, for a reusable
 * dispatched continuation, records the cause so that the cancellation is applied later.
 */
class ResumeOnCancel(@JvmField val continuation: CancellableContinuation<*>) : CancelHandler() {
    override fun invoke(cause: Throwable?) {
        val cancelCause = continuation.cancellationCause(job)
        if (continuation.isReusable()) {
            val dispatched = continuation.delegate as DispatchedContinuation<*>
            val updater = DispatchedContinuation.reusableUpdater
            while (true) {
                val state = updater.get(dispatched)
                // Claimed by a reuse: store the cause so the claimer applies the cancellation
                // later, and do not cancel now.
                if (state == CoroutineSymbols.REUSABLE_CLAIMED) {
                    if (updater.compareAndSet(dispatched, CoroutineSymbols.REUSABLE_CLAIMED, cancelCause)) return
                    continue
                }
                // A cause is already stored, so this cancellation was already recorded.
                if (state is Throwable) return
                // Any other state is cleared before cancelling directly.
                if (updater.compareAndSet(dispatched, state, null)) break
            }
        }
        continuation.cancel(cancelCause)
        // Reusable continuations stay attached to the parent job.
        if (!continuation.isReusable()) continuation.detachChild()
    }
}
