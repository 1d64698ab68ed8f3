/*
 * Shows the first size slots of an ImmutableMapEntrySet's entries array as a list that cannot be
 * changed.
 */
package unnamed;

import java.util.Objects;

/** The entries of an ImmutableMapEntrySet as a list. */
public final class ImmutableMapEntryList extends ImmutableList {
    private final ImmutableMapEntrySet entrySet;

    public ImmutableMapEntryList(ImmutableMapEntrySet entrySet) {
        this.entrySet = entrySet;
    }

    @Override
    public Object get(int index) {
        // checkIndex bounds the index by size, not by the array length, so the slots past size
        // throw.
        return entrySet.entries[Objects.checkIndex(index, entrySet.size)];
    }

    @Override
    public int size() {
        return entrySet.size;
    }
}
