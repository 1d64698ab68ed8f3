/*
 * Membership is tested by probing the table from Hashing.smear of the target's hash, one slot at a
 * time under mask, until a match or an empty slot; iteration and copying read only the first size
 * entries of elements, in their given order.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

/**
 * A hash set of two or more elements (guava's RegularImmutableSet): elements in the order given,
 * and an open-addressing table of the same elements, found from their smeared hash under mask.
 */
public final class RegularImmutableSet extends ImmutableHashSet {
    public static final RegularImmutableSet EMPTY = new RegularImmutableSet(0, 0, 0, new Object[0], new Object[0]);

    private final int hash;
    private final int mask;
    private final int size;
    private final Object[] elements;
    private final Object[] table;

    public RegularImmutableSet(int hash, int mask, int size, Object[] elements, Object[] table) {
        this.hash = hash;
        this.mask = mask;
        this.size = size;
        this.elements = elements;
        this.table = table;
    }

    @Override
    public boolean contains(Object target) {
        // An empty table, as in EMPTY, answers false before any indexing.
        if (target == null || table.length == 0) {
            return false;
        }
        // Ends only on a null slot or a match, so the table needs a null slot.
        for (int probe = Hashing.smear(target.hashCode()); ; probe++) {
            // With mask 7, probe 13 reads slot 5.
            Object candidate = table[probe & mask];
            if (candidate == null) {
                return false;
            }
            if (candidate.equals(target)) {
                return true;
            }
        }
    }

    @Override
    public Iterator iterator() {
        // The unmodifiable wrapper makes the iterator's remove throw.
        return Collections.unmodifiableList(Arrays.asList(elements).subList(0, size)).iterator();
    }

    @Override
    public int copyIntoArray(Object[] array) {
        // The array must have room for size elements.
        System.arraycopy(elements, 0, array, 0, size);
        return size;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public int hashCode() {
        // This is the hash passed to the constructor, not recomputed from elements.
        return hash;
    }
}
