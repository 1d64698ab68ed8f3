/*
 * Adds no members to BaseListener, so an implementer needs only to meet BaseListener's contract.
 */
package unnamed;

public interface TypedListenerMarker extends BaseListener {

}
