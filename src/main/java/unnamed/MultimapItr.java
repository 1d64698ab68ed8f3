/*
 * One iterator class serves three multimap views, chosen by mode: 0 walks a MapMultimap's map
 * entries and wraps each one, 1 walks a KeyMultimap's entries and returns their keys, and 2 walks
 * the values of one AbstractMultimap collection. In modes 0 and 1, expectedCollection holds what
 * the last next returned, for use by remove; in mode 2 it holds the collection the iterator was
 * opened on. Every remove lowers the parent's totalSize by the number of values it takes out, so
 * the count stays in step with the data.
 */
package unnamed;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class MultimapItr implements Iterator {
    public Object expectedCollection;
    public final Iterator iterator;
    public final Object owner;
    public final int mode;

    public MultimapItr(AbstractMultimap multimap) {
        this.owner = multimap;
        this.mode = 2;

        Collection values = multimap.values;
        expectedCollection = values;

        // Lists get a ListIterator and other collections a plain Iterator.
        if (values instanceof List) {
            iterator = ((List) values).listIterator();
        } else {
            iterator = values.iterator();
        }
    }

    /**
     * Takes a ListIterator from the caller, which may already be positioned inside the list.
     */
    public MultimapItr(AbstractMultimap multimap, ListIterator iterator) {
        this.owner = multimap;
        this.mode = 2;
        expectedCollection = multimap.values;
        this.iterator = iterator;
    }

    public MultimapItr(MapMultimap multimap) {
        this.owner = multimap;
        this.mode = 0;
        iterator = multimap.map.entrySet().iterator();
    }

    public MultimapItr(KeyMultimap multimap, Iterator iterator) {
        this.owner = multimap;
        this.mode = 1;
        this.iterator = iterator;
    }

    public void checkForComodification() {
        AbstractMultimap multimap = (AbstractMultimap) this.owner;

        // refresh comes first so values reflects the owner's current state; a different collection
        // object, compared by reference, means the values were replaced and iteration stops with
        // an exception.
        multimap.refresh();
        if (multimap.values != (Collection) expectedCollection) {
            throw new ConcurrentModificationException();
        }
    }

    @Override
    public final boolean hasNext() {
        int i = this.mode;
        Iterator it = iterator;

        // Only mode 2 checks for changes; modes 0 and 1 rely on the underlying map iterator.
        switch (i) {
            case 0:
                return it.hasNext();
            case 1:
                return it.hasNext();
            default:
                checkForComodification();
                return it.hasNext();
        }
    }

    @Override
    public final Object next() {
        int i = this.mode;
        Iterator it = iterator;

        switch (i) {
            case 0:
                Map.Entry entry = (Map.Entry) it.next();
                // Kept so remove can subtract this key's value count and clear the collection.
                expectedCollection = (Collection) entry.getValue();
                return ((MapMultimap) owner).wrapEntry(entry);

            case 1:
                Map.Entry entry2 = (Map.Entry) it.next();
                // The entry itself is kept, and its value collection is read in remove.
                expectedCollection = entry2;
                return entry2.getKey();

            default:
                checkForComodification();
                return it.next();

        }
    }

    @Override
    public final void remove() {
        int i = this.mode;

        switch (i) {
            case 0: {
                // Null means next has not been called since the last remove, so a second remove in
                // a row fails here.
                if (((Collection) this.expectedCollection) == null) {
                    throw new IllegalStateException("no calls to next() since the last call to remove()");
                }

                this.iterator.remove();
                MapBasedMultimap parent = ((MapMultimap) this.owner).parent;
                // If the removed key held 3 values, totalSize drops by 3 and the collection is
                // cleared, so anything still holding it sees it empty.
                int size = ((Collection) this.expectedCollection).size();
                parent.totalSize -= size;
                ((Collection) this.expectedCollection).clear();
                // Cleared so a repeated remove without next fails.
                this.expectedCollection = null;
                return;
            }
            case 1: {
                Map.Entry entry = (Map.Entry) this.expectedCollection;
                if (entry == null) {
                    throw new IllegalStateException("no calls to next() since the last call to remove()");
                }

                Collection value = (Collection) entry.getValue();
                this.iterator.remove();
                MapBasedMultimap parent = ((KeyMultimap) this.owner).parent;
                int size = value.size();
                parent.totalSize -= size;
                value.clear();
                this.expectedCollection = null;
                return;
            }
            default: {
                iterator.remove();
                AbstractMultimap multimap = (AbstractMultimap) owner;

                // A single value is gone, so the total falls by exactly one before the owner
                // updates its state.
                multimap.parent.totalSize--;
                multimap.updateState();
                return;
            }
        }
    }

}
