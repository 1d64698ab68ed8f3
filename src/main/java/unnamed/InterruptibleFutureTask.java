/*
 * Runs a Callable as a RunnableFuture through a RunnerSlot held in the volatile sync field. run
 * delegates to the slot and then clears sync, so a finished task no longer references its
 * callable. When the stored result is a Cancelled marked as interrupted, interruptRunner swaps the
 * running thread out of the slot and interrupts it.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.locks.LockSupport;

public final class InterruptibleFutureTask extends AbstractTask implements RunnableFuture {
    public volatile RunnerSlot sync;

    public InterruptibleFutureTask(Callable callable) {
        this.sync = new RunnerSlot(this, callable);
    }

    @Override
    public final String pendingToString() {
        RunnerSlot slot = sync;
        if (slot != null) {
            return Commands.concat3("task=[", slot.toString(), "]");
        }
        return super.pendingToString();
    }

    @Override
    public final void interruptRunner() {
        Object obj = this.value;
        // Interrupts only when the result is a cancellation that asked for interruption.
        if ((obj instanceof Cancelled) && ((Cancelled) obj).interrupted) {
            RunnerSlot slot = this.sync;
            if (slot != null) {
                Sentinel parked = RunnerSlot.PARKED;
                Sentinel done = RunnerSlot.DONE;
                Runnable runner = (Runnable) slot.get();
                if (runner instanceof Thread) {
                    Interrupter interrupter = new Interrupter(slot);
                    Interrupter.register(interrupter, Thread.currentThread());
                    // The compare-and-set succeeds only if the slot still holds that same thread,
                    // so a thread that has already moved on is not interrupted.
                    if (slot.compareAndSet(runner, interrupter)) {
                        try {
                            ((Thread) runner).interrupt();
                        } finally {
                            // The slot ends as DONE; if it held PARKED before the swap, the runner
                            // thread is unparked so it does not stay blocked.
                            if (((Runnable) slot.getAndSet(done)) == parked) {
                                LockSupport.unpark((Thread) runner);
                            }
                        }
                    }
                }
            }
        }
        // Dropping the slot here releases the callable whether or not an interrupt was sent.
        this.sync = null;
    }

    @Override
    public final void run() {
        RunnerSlot slot = this.sync;
        if (slot != null) {
            slot.run();
        }
        this.sync = null;
    }

}
