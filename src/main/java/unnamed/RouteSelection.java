/*
 * Route controller that talks to a provider over a ProviderConnection once one is attached, and
 * buffers selection and volume changes until then. setListener takes the next controller id from
 * the connection, sends request 3 with the route and group ids, and, if the route is selected,
 * replays the selection, then any pending absolute volume, then any pending delta. While
 * disconnected, setVolume records an absolute volume and clears the delta, and addVolume
 * accumulates a delta. release sends request 4 and detaches; remove also drops the controller from
 * the provider's list and notifies the provider.
 */
package unnamed;

import android.os.Bundle;

public final class RouteSelection extends RouteControllerBase implements ConnectionController {
    public boolean selected;
    public ProviderConnection connection;
    /**
     * Absolute volume to apply on connect; -1 means none is pending.
     */
    public int pendingVolume;
    /**
     * Assigned by the connection in setListener; 0 before the first connect and after release.
     */
    public int controllerId;
    public final RouteProvider provider;
    public final String routeGroupId;
    /**
     * Sum of addVolume calls made while disconnected, e.g. +2 then -1 leaves 1.
     */
    public int pendingVolumeDelta;
    public final String routeId;

    @Override
    public final void addVolume(int i) {
        ProviderConnection connection = this.connection;
        if (connection != null) {
            connection.updateRouteVolume(this.controllerId, i);
        } else {
            this.pendingVolumeDelta += i;
        }
    }

    @Override
    public final int getState() {
        // Returns the controller id, not a separate state value.
        return this.controllerId;
    }

    @Override
    public final void release() {
        ProviderConnection connection = this.connection;
        if (connection != null) {
            // Request 4 takes a fresh id from the connection's request counter; with no connection
            // nothing is sent, so a second release does nothing.
            connection.sendRequest(4, connection.nextRequestId++, this.controllerId, null, null);
            this.connection = null;
            this.controllerId = 0;
        }
    }

    @Override
    public final void remove() {
        RouteProvider provider = this.provider;
        // Removed from the provider's list before release and before the change callback, so the
        // callback sees the list without this controller.
        provider.controllers.remove(this);
        release();
        provider.onControllersChanged();
    }

    @Override
    public final void select() {
        this.selected = true;
        ProviderConnection connection = this.connection;
        if (connection != null) {
            connection.selectRoute(this.controllerId);
        }
    }

    @Override
    public final void setListener(ProviderConnection connection) {
        this.connection = connection;
        int id = connection.nextControllerId;
        connection.nextControllerId = id + 1;
        Bundle bundle = new Bundle();
        bundle.putString("routeId", this.routeId);
        bundle.putString("routeGroupId", this.routeGroupId);
        // The request id comes from the connection's request counter, while the controller id
        // comes from its separate nextControllerId counter.
        connection.sendRequest(3, connection.nextRequestId++, id, null, bundle);
        this.controllerId = id;
        if (this.selected) {
            // Pending volumes are replayed only for a selected route; an unselected route keeps
            // them for a later connect.
            connection.selectRoute(id);
            int volume = this.pendingVolume;
            if (volume >= 0) {
                // The absolute value is applied before the delta, e.g. setVolume(5) then
                // addVolume(2) while disconnected sends volume 5 and then +2.
                connection.setRouteVolume(this.controllerId, volume);
                this.pendingVolume = -1;
            }
            int delta = this.pendingVolumeDelta;
            if (delta != 0) {
                connection.updateRouteVolume(this.controllerId, delta);
                this.pendingVolumeDelta = 0;
            }
        }
    }

    @Override
    public final void setVolume(int i) {
        ProviderConnection connection = this.connection;
        if (connection != null) {
            connection.setRouteVolume(this.controllerId, i);
        } else {
            this.pendingVolume = i;
            // An absolute volume supersedes earlier deltas, so the pending delta is reset.
            this.pendingVolumeDelta = 0;
        }
    }

    @Override
    public final void unselect() {
        unselectWithReason(0);
    }

    @Override
    public final void unselectWithReason(int i) {
        // Cleared even without a connection, so a later setListener will not re-select the route.
        this.selected = false;
        ProviderConnection connection = this.connection;
        if (connection != null) {
            int id = this.controllerId;
            Bundle bundle = new Bundle();
            bundle.putInt("unselectReason", i);
            // Request 6 carries the reason under the unselectReason key; unselect sends reason 0.
            connection.sendRequest(6, connection.nextRequestId++, id, null, bundle);
        }
    }

    public RouteSelection(RouteProvider provider, String routeId, String routeGroupId) {
        this.provider = provider;
        // -1 marks that no absolute volume is pending.
        this.pendingVolume = -1;
        this.routeId = routeId;
        this.routeGroupId = routeGroupId;
    }
}
