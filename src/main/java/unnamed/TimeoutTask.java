/*
 * When run, it cancels the wrapped continuation's coroutine with a TimeoutCancellation stating a
 * fixed 10000 ms limit; nameString adds that limit to the name.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class TimeoutTask extends ValueForwarder implements Runnable {

   public final long timeoutMillis;

   public TimeoutTask(Continuation continuation) {
      super(continuation, continuation.getContext());
      this.timeoutMillis = 10000;
   }

   @Override
   public final String nameString() {
      return super.nameString() + "(timeMillis=" + this.timeoutMillis + ")";
   }

   @Override
   public final void run() {
      ContextDelay.getDelay(this.context);
      long millis = this.timeoutMillis;
      cancelCoroutine(new TimeoutCancellation("Timed out waiting for " + millis + " ms", this));
   }
}
