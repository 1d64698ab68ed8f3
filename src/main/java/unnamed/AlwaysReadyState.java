/*
 * A readiness state whose answers never change: it always reports ready, never busy, and returns
 * itself.
 */
package unnamed;

public final class AlwaysReadyState extends StateNode implements ReadinessState {

    @Override
    public final boolean isBusy() {
        return false;
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final AlwaysReadyState self() {
        return this;
    }
}
