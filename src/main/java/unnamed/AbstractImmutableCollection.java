package unnamed;

import java.util.AbstractCollection;

/** A collection that does not change (guava's ImmutableCollection). */
public abstract class AbstractImmutableCollection extends AbstractCollection {

    /** Copies the elements into array from index 0 and returns how many there are. */
    public int copyIntoArray(Object[] array) {
        int index = 0;
        for (Object element : this) {
            array[index++] = element;
        }
        return index;
    }
}
