package unnamed;

import java.util.AbstractList;
import java.util.List;
import java.util.RandomAccess;

/** A list that does not change (guava's ImmutableList); the set, add and remove of AbstractList refuse. */
public abstract class ImmutableList extends AbstractList implements RandomAccess {

    /** Copies the elements into array from index 0 and returns how many there are. */
    public int copyIntoArray(Object[] array) {
        int size = size();
        for (int i = 0; i < size; i++) {
            array[i] = get(i);
        }
        return size;
    }

    /** An ImmutableList of the elements list holds now. */
    public static ImmutableList copyOf(List list) {
        Object[] elements = list.toArray();
        return new ImmutableList() {
            @Override
            public Object get(int index) {
                return elements[index];
            }

            @Override
            public int size() {
                return elements.length;
            }
        };
    }
}
