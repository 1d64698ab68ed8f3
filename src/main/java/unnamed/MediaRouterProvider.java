/*
 * Returns the platform MediaRouter2 instance for the given Context through one static call.
 */
package unnamed;

import android.content.Context;
import android.media.MediaRouter2;

public abstract class MediaRouterProvider {
   public static MediaRouter2 getMediaRouter(Context context) {
      return MediaRouter2.getInstance(context);
   }
}
