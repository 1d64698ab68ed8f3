/*
 * Abstract base that joins ServiceCallback with Android's ServiceConnection, leaving their methods
 * to subclasses.
 */
package unnamed;

import android.content.ServiceConnection;

public abstract class ServiceBinderBase implements ServiceCallback, ServiceConnection {
   public ServiceBinderBase() {
   }
}
