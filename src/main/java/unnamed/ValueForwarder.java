/*
 * Coroutine scope task that hands its final state to the caller's continuation. On completion it
 * converts the state with ResultRecovery.recover and resumes the intercepted caller through its
 * dispatcher in cancellable mode. removeAllStickyEvents resumes the caller directly, without
 * interception. getParent exposes the caller as a CallerFrame only when it is one, otherwise null.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

public class ValueForwarder extends ScopedTask implements CallerFrame {
    public final Continuation caller;

    @Override
    public final CallerFrame getParent() {
        Continuation caller = this.caller;
        if (caller instanceof CallerFrame) {
            return (CallerFrame) caller;
        }
        return null;
    }

    @Override
    public final boolean isSticky() {
        return true;
    }

    @Override
    public void onCompletion(Object obj) {
        DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(this.caller), ResultRecovery.recover(obj), null);
    }

    @Override
    public void removeAllStickyEvents(Object obj) {
        this.caller.resumeWith(ResultRecovery.recover(obj));
    }

    public ValueForwarder(Continuation caller, CoroutineContext owner) {
        // Passes the owner context and true to ScopedTask.
        super(owner, true);
        this.caller = caller;
    }
}
