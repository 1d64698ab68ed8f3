/*
 * Abstract base for immutable hash sets. constructFrom deduplicates an array into an
 * open-addressing table whose size is a power of two. It returns the empty set, a singleton or a
 * RegularImmutableSet, depending on how many distinct elements remain. equals and hashCode follow
 * the Set contract, with the hash code defined as the sum of the element hashes.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public abstract class ImmutableHashSet extends AbstractImmutableCollection implements Set {
    public static final int DEFAULT_FLAGS;
    public transient ImmutableList asList;

    /**
     * Smallest power of two at least 2 that keeps the load at or below 0.7. For size 3:
     * highestOneBit(2)=2, then 4 (2.8<3), then 8 (5.6≥3), giving 8. Sizes at or above 751619276
     * get 2^30, or throw once they reach 2^30.
     */
    public static int tableSizeFor(int size) {
        int max = Math.max(size, 2);
        if (max < 751619276) {
            int highestOneBit = Integer.highestOneBit(max - 1);
            do {
                highestOneBit += highestOneBit;
            } while (highestOneBit * 0.7d < max);
            return highestOneBit;
        }
        if (max >= 1073741824) {
            throw new IllegalArgumentException("collection too large");
        }
        return 1073741824;
    }

    /**
     * Uses the first count slots of elements and rewrites them in place: distinct elements are
     * packed to the front and the remaining slots are nulled. A null element throws with its
     * index.
     */
    public static ImmutableHashSet constructFrom(int count, Object... elements) {
        if (count == 0) {
            return RegularImmutableSet.EMPTY;
        }
        if (count == 1) {
            Object element = elements[0];
            element.getClass();
            return new SingletonImmutableSet(element);
        }
        int tableSize = tableSizeFor(count);
        Object[] table = new Object[tableSize];
        int mask = tableSize - 1;
        int hashSum = 0;
        int uniqueCount = 0;
        for (int index = 0; index < count; index++) {
            Object element = elements[index];
            if (element != null) {
                int hashCode = element.hashCode();
                // Smeared hash with linear probing that wraps through the mask; the 0.7 load bound
                // guarantees the probe always finds a free slot.
                int probe = Hashing.smear(hashCode);
                while (true) {
                    int slot = probe & mask;
                    Object existing = table[slot];
                    if (existing == null) {
                        elements[uniqueCount] = element;
                        table[slot] = element;
                        // Sums the raw hash codes of the distinct elements, so the set's hash code
                        // matches the Set contract without recomputing.
                        hashSum += hashCode;
                        uniqueCount++;
                        break;
                    }
                    if (existing.equals(element)) {
                        break;
                    }
                    probe++;
                }
            } else {
                throw new NullPointerException(SizeUtils.appendInt("at index ", index));
            }
        }
        Arrays.fill(elements, uniqueCount, count, (Object) null);
        if (uniqueCount == 1) {
            Object element = elements[0];
            element.getClass();
            return new SingletonImmutableSet(element);
        }
        int halfTable = tableSize / 2;
        // Many duplicates shrink the table. Count 20 gives table 32 and half 16; if only 3 are
        // distinct, tableSizeFor(3)=8<16, so the set is rebuilt from the 3.
        if (tableSizeFor(uniqueCount) < halfTable) {
            return constructFrom(uniqueCount, elements);
        }
        int length = elements.length;
        // Trims the array when fewer than three quarters of its slots hold elements; for example,
        // length 20 with 12 distinct (<15) is copied to 12.
        if (uniqueCount < (length >> 1) + (length >> 2)) {
            elements = Arrays.copyOf(elements, uniqueCount);
        }
        return new RegularImmutableSet(hashSum, mask, uniqueCount, elements, table);
    }

    @Override // java.util.Collection, java.util.Set
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Fast rejection when both sets are regular and their hash codes differ.
        if (obj instanceof ImmutableHashSet && this instanceof RegularImmutableSet) {
            ImmutableHashSet other = (ImmutableHashSet) obj;
            if (other instanceof RegularImmutableSet && hashCode() != obj.hashCode()) {
                return false;
            }
        }
        if (obj != this) {
            if (obj instanceof Set) {
                Set set = (Set) obj;
                // A ClassCastException or NullPointerException thrown by the other set during the
                // comparison counts as not equal.
                try {
                    if (size() == set.size()) {
                        if (containsAll(set)) {
                            return true;
                        }
                    }
                } catch (ClassCastException | NullPointerException unused) {
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Sum of element hashes, with null counting as 0.
     */
    @Override
    public int hashCode() {
        Iterator it = iterator();
        int sum = 0;
        while (it.hasNext()) {
            Object next = it.next();
            sum += next != null ? next.hashCode() : 0;
        }
        return sum;
    }

    static {
        DEFAULT_FLAGS = 0;
    }
}
