/*
 * Runs a disposal callback only on the first dispose call, and coordinates that with handle
 * changes from other threads. dispose sets the flags and calls the current handle outside the
 * lock. setHandle waits until that call has ended before it swaps the handle.
 */
package unnamed;

public final class Disposer {
    public DisposeCallback handle;
    public boolean running;
    public boolean disposed;

    public final void dispose() {
        DisposeCallback callback;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            running = true;
            callback = handle;
        }
        try {
            if (callback != null) {
                callback.onDispose();
            }
        } finally {
            synchronized (this) {
                running = false;
                notifyAll();
            }
        }
    }

    public final void setHandle(DisposeCallback callback) {
        synchronized (this) {
            // Wait until a running dispose has finished.
            while (running) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
            if (handle == callback) {
                return;
            }
            handle = callback;
            // A handle set after disposal is called at once, outside the lock, so a late
            // registration still gets disposed.
            if (!disposed || callback == null) {
                return;
            }
        }
        callback.onDispose();
    }
}
