/*
 * Forwards each audio routing change to AudioRouteMonitor.onRouteChanged, passing along the
 * monitor this listener was built with and the routing object.
 */
package unnamed;

import android.media.AudioRouting;

public final class RoutingChangeListener implements AudioRouting.OnRoutingChangedListener {
    public final AudioRouteMonitor owner;

    public RoutingChangeListener(AudioRouteMonitor audioRouteMonitor) {
        this.owner = audioRouteMonitor;
    }

    @Override // android.media.AudioRouting.OnRoutingChangedListener
    public final void onRoutingChanged(AudioRouting routing) {
        AudioRouteMonitor.onRouteChanged(this.owner, routing);
    }
}
