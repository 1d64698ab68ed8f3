/*
 * Marker interface that adds no members beyond those of ListBase.
 */
package unnamed;

public interface TlsCallbackHandler extends ListBase {
}
