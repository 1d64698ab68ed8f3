/*
 * Holds a MediaRouter route with its id; the delegate listener is attached separately.
 */
package unnamed;

import android.media.MediaRouter;

public final class RouteEntry {
    public Listener delegate;
    public final MediaRouter.RouteInfo routeInfo;
    public final String routeId;

    public RouteEntry(MediaRouter.RouteInfo routeInfo, String routeId) {
        this.routeInfo = routeInfo;
        this.routeId = routeId;
    }
}
