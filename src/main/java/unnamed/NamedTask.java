/*
 * Base for tasks owned by an okhttp TaskQueue, holding a name that toString returns, an enabled
 * flag, a timestamp that starts at -1, and a delay each subclass computes.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.internal.concurrent.TaskQueue;

public abstract class NamedTask {

   public TaskQueue owner;

   public final String name;

   public final boolean enabled;

   public long timestamp;

   public NamedTask(String name, boolean enabled) {
      Intrinsics.checkNotNullParameter(name, "name");
      this.name = name;
      this.enabled = enabled;
      this.timestamp = -1;
   }

   public abstract long computeDelay();

   public final String toString() {
      return this.name;
   }
}
