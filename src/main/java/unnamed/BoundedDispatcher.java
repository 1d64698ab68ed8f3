/*
 * Runs coroutine blocks on a TaskScheduler built once from the pool sizes, idle time and mode
 * given to the constructor. Every dispatch hands the block to that scheduler with the default task
 * context.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public abstract class BoundedDispatcher extends KeyedCloseable {
   public final TaskScheduler dispatcher;

   @Override
   public final void dispatch(CoroutineContext context, Runnable block) {
	  // The coroutine context argument is not used; each block goes to the same scheduler.
	  this.dispatcher.schedule(block, TaskContexts.defaultContext, false);
   }

   public BoundedDispatcher(int maxPoolSize, int maxBlockingPoolSize, long idleTimeNanos, String taskMode) {
      super();
      this.dispatcher = new TaskScheduler(maxPoolSize, maxBlockingPoolSize, idleTimeNanos, taskMode);
   }
}
