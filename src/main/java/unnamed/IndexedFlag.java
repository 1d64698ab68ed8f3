/*
 * Immutable pair of a position index and an on/off flag; the constructor ignores its first
 * argument.
 */
package unnamed;

public final class IndexedFlag {
    public final boolean enabled;
    public final int index;

    public IndexedFlag(int unused, int index, boolean enabled) {
        this.index = index;
        this.enabled = enabled;
    }
}
