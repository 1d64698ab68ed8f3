/*
 * Presents an immutable map's entries as a set with a fixed, stored size. Membership asks the map
 * for the key's value. Iteration and array copying go through a list view that is built on first
 * use and cached in asList.
 */
package unnamed;

import com.google.common.collect.ImmutableMap;
import java.util.Iterator;
import java.util.Map;

public final class ImmutableMapEntrySet extends ImmutableHashSet {
    public final transient ImmutableMap map;
    public final transient Object[] entries;
    public final transient int size;

    public ImmutableMapEntrySet(ImmutableMap map, Object[] entries, int size) {
        this.map = map;
        this.entries = entries;
        this.size = size;
    }

    @Override
    public final boolean contains(Object object) {
        if (object instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) object;
            Object key = entry.getKey();
            Object value = entry.getValue();
            // A null value never matches. Otherwise an entry matches only when its value equals
            // the map's value for its key: (a, 1) is contained when map.get(a) returns 1.
            if (value != null && value.equals(this.map.get(key))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int copyIntoArray(Object[] array) {
        ImmutableList immutableList = this.asList;
        // copyIntoArray and iterator share this cached list, so whichever runs first builds it and
        // later calls reuse it.
        if (immutableList == null) {
            immutableList = this.createAsList();
            this.asList = immutableList;
        }
        return immutableList.copyIntoArray(array);
    }

    @Override
    public final Iterator iterator() {
        ImmutableList immutableList = this.asList;
        if (immutableList == null) {
            immutableList = this.createAsList();
            this.asList = immutableList;
        }
        return immutableList.listIterator(0);
    }

    public final ImmutableList createAsList() {
        return new ImmutableMapEntryList(this);
    }

    @Override
    public final int size() {
        // The size comes from the constructor and is not recomputed from entries.
        return this.size;
    }

}
