/*
 * Delivers one DRM event to a listener, chosen by kind: 0 keys loaded, 1 keys restored, 2 keys
 * removed, and anything else session released. Each branch reads windowIndex and mediaPeriodId
 * from the shared state when it runs, not when the runnable is built.
 */
package unnamed;

public final class RunnableDispatcher implements Runnable {
    public final int kind;
    public final DrmListenerList state;
    public final DrmEventListener target;

    public RunnableDispatcher(DrmListenerList state, DrmEventListener target, int kind) {
        this.kind = kind;
        this.state = state;
        this.target = target;
    }

    @Override
    public void run() {
        // Any kind outside 0 to 2, negative values included, calls onDrmSessionReleased.
        switch (this.kind) {
            case 0 -> {
                int index = this.state.windowIndex;
                EventIdentity eventTime = this.state.mediaPeriodId;
                this.target.onDrmKeysLoaded(index, eventTime);
            }
            case 1 -> {
                int index = this.state.windowIndex;
                EventIdentity eventTime = this.state.mediaPeriodId;
                this.target.onDrmKeysRestored(index, eventTime);
            }
            case 2 -> {
                int index = this.state.windowIndex;
                EventIdentity eventTime = this.state.mediaPeriodId;
                this.target.onDrmKeysRemoved(index, eventTime);
            }
            default -> {
                int index = this.state.windowIndex;
                EventIdentity eventTime = this.state.mediaPeriodId;
                this.target.onDrmSessionReleased(index, eventTime);
            }
        }
    }
}
