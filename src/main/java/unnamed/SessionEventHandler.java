/*
 * Routes an event to the controller's pending or active work by comparing tokens by identity. For
 * the pending token with a listener, it builds a transaction from the pending session and the
 * listener's key, commits it, and then clears the pending request and token. For the active token,
 * it applies the listener, if any, to the active transaction and collects the items.
 */
package unnamed;

import java.util.ArrayList;

public final class SessionEventHandler {
    public final SessionController controller;

    public SessionEventHandler(SessionController controller) {
        this.controller = controller;
    }

    public void handleEvent(Token eventToken, Listener eventListener, ArrayList items) {
        SessionController controller = this.controller;

        // A pending-token event without a listener is not dropped here; it falls through to the
        // active-token check.
        if (eventToken == controller.pendingToken && eventListener != null) {
            Session session = controller.pendingRequest.session;
            String key = eventListener.getKey();
            String newKey = controller.resolveKey(session, key);
            Transaction transaction = new Transaction(session, key, newKey);
            transaction.attach(eventListener);

            if (controller.activeTransaction == transaction) {
                return;
            }

            controller.commit(controller, transaction, controller.pendingToken, 3, controller.pendingRequest, items);
            controller.pendingRequest = null;
            controller.pendingToken = null;
        } else if (eventToken == controller.activeToken) {
            if (eventListener != null) {
                controller.applyListener(controller.activeTransaction, eventListener);
            }
            controller.activeTransaction.collect(items);
        }
    }
}
