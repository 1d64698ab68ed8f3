/*
 * Process-wide access point: initialize builds a ServiceRegistry once, and getInstance reads the
 * ServiceLocator held in its services. Calling getInstance before initialize throws
 * IllegalStateException. Constructing a locator queues an InitTask on the scheduler's executor.
 */
package unnamed;

import android.content.Context;

public final class ServiceLocator {

   /**
    * volatile lets the double-checked locking in initialize publish the fully built registry to
    * other threads.
    */
   public static volatile ServiceRegistry instance;
   public final ClockSource clock;
   public final DataStoreSource dataStore;
   public final TaskExecutor taskExecutor;
   public final TaskExecutor workerExecutor;

   public ServiceLocator(TaskExecutor taskExecutor, TaskExecutor workerExecutor, ClockSource clock, DataStoreSource dataStore, TaskScheduler scheduler) {
      this.taskExecutor = taskExecutor;
      this.workerExecutor = workerExecutor;
      this.clock = clock;
      this.dataStore = dataStore;
      scheduler.getClass();
      InitTask initTask = new InitTask(0, scheduler);
      scheduler.executor.execute(initTask);
   }

   public static ServiceLocator getInstance() {
      ServiceRegistry registry = instance;
      if (registry != null) {
         return (ServiceLocator) registry.services.get();
      } else {
         throw new IllegalStateException("Not initialized!");
      }
   }

   public static void initialize(Context context) {
      if (instance == null) {
         synchronized (ServiceLocator.class) {
            // The second null check inside the lock keeps two racing callers from building two
            // registries.
            if (instance == null) {
               ServiceBuilder builder = new ServiceBuilder();
               // getClass() throws NullPointerException for a null context.
               context.getClass();
               builder.context = context;
               instance = builder.build();
            }
         }
      }
   }
}
