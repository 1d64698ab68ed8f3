/*
 * Object pool whose acquire and release each hold one shared lock object around the SimplePool
 * call, so threads sharing an instance never run either of them at the same time.
 */
package unnamed;

import androidx.core.util.Pools;

public final class SyncObjectPool extends Pools.SimplePool {
    public final Object lock = new Object();

    public SyncObjectPool(int capacity) {
        super(capacity);
    }

    @Override
    public final Object acquire() {
        Object instance;
        synchronized (lock) {
            instance = super.acquire();
        }
        return instance;
    }

    @Override
    public final boolean release(Object instance) {
        boolean released;
        synchronized (lock) {
            released = super.release(instance);
        }
        return released;
    }
}
