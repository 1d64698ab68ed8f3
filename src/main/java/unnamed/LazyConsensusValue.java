/*
 * Resolves a value once across racing threads. Each caller that sees the uninitialized marker runs
 * compute, and the first compare-and-set of the shared field decides the result every caller then
 * uses. onResolved runs on every resolve call with that agreed result, not only in the thread
 * whose value won.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class LazyConsensusValue extends LazyValueBase {
    public static final AtomicReferenceFieldUpdater CONSENSUS_UPDATER = AtomicReferenceFieldUpdater.newUpdater(LazyConsensusValue.class, Object.class, "_consensus$volatile");
    private volatile Object _consensus$volatile = UninitializedMarker.UNINITIALIZED;

    public abstract void onResolved(Object context, Object result);

    public abstract ResolvedMarker compute(Object context);

    @Override
    public final Object resolve(Object context) {
        AtomicReferenceFieldUpdater updater = CONSENSUS_UPDATER;
        Object current = updater.get(this);
        Object result = current;
        if (result == UninitializedMarker.UNINITIALIZED) {
            ResolvedMarker computed = compute(context);
            // Re-reading after compute lets a thread that lost the race adopt the stored value
            // without trying the swap; its own computed value is then discarded.
            result = updater.get(this);
            if (result == UninitializedMarker.UNINITIALIZED) {
                while (true) {
                    if (updater.compareAndSet(this, UninitializedMarker.UNINITIALIZED, computed)) {
                        result = computed;
                        break;
                    } else if (updater.get(this) != UninitializedMarker.UNINITIALIZED) {
                        result = updater.get(this);
                        break;
                    }
                }
            }
        }
        onResolved(context, result);
        return result;
    }
}
