/*
 * Growable list of primitive longs backed by a long[] and a separate count; only the first count
 * slots hold elements, and boxing happens only at the Object-typed list methods. Every mutator
 * calls ensureMutable before touching the array. Structural changes bump modCount and set does
 * not. Capacity grows to size*3/2+1 on single-element adds, and exactly to fit on bulk adds from
 * another LongArrayList.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.RandomAccess;

public final class LongArrayList extends AbstractMutableList implements RandomAccess, Sized, ProtoList {
    /**
     * Number of live elements; slots at or beyond this index in values are spare capacity.
     */
    public int count;

    public long[] values;

    /**
     * Shared zero-length instance, created with the mutable flag false.
     */
    public static final LongArrayList EMPTY = new LongArrayList(new long[0], 0, false);

    public LongArrayList(long[] values, int count, boolean mutable) {
        super(mutable);
        this.values = values;
        this.count = count;
    }

    @Override
    public final void add(int i, Object obj) {
        // The cast runs before the mutability check, so a non-Long argument throws
        // ClassCastException even on an immutable list.
        long value = ((Long) obj).longValue();
        ensureMutable();
        // An index equal to count is allowed and means append.
        if (i < 0 || i > this.count) {
            throw new IndexOutOfBoundsException(Commands.outOfBoundsMessage(i, this.count, "Index:", ", Size:"));
        }
        int next = i + 1;
        int size = this.count;
        long[] array = this.values;
        if (size < array.length) {
            System.arraycopy(array, i, array, next, size - i);
        } else {
            // When the array is full, the two halves are copied around the gap into the grown
            // array; for example, inserting at 1 into a full list of 4 gives capacity 7, with old
            // elements 1..3 moved to slots 2..4.
            long[] grown = new long[((size * 3) / 2) + 1];
            System.arraycopy(array, 0, grown, 0, i);
            System.arraycopy(this.values, i, grown, next, this.count - i);
            this.values = grown;
        }
        this.values[i] = value;
        this.count++;
        this.modCount++;
    }

    @Override
    public final boolean addAll(Collection collection) {
        ensureMutable();
        Charset charset = StandardCharsets.UTF_8;
        collection.getClass();
        // Any other collection goes through the generic element-by-element path; only another
        // LongArrayList gets the bulk array copy.
        if (!(collection instanceof LongArrayList)) {
            return super.addAll(collection);
        }
        LongArrayList longArrayList = (LongArrayList) collection;
        int otherCount = longArrayList.count;
        if (otherCount == 0) {
            return false;
        }
        // Rejects a combined size above Integer.MAX_VALUE before the int addition could overflow.
        int free = Integer.MAX_VALUE - this.count;
        if (free < otherCount) {
            throw new OutOfMemoryError();
        }
        int newCount = this.count + otherCount;
        long[] array = this.values;
        if (newCount > array.length) {
            // Grows to exactly the new count, with no extra headroom.
            this.values = Arrays.copyOf(array, newCount);
        }
        System.arraycopy(longArrayList.values, 0, this.values, this.count, longArrayList.count);
        this.count = newCount;
        this.modCount++;
        return true;
    }

    @Override
    public final ListBase mutableCopyWithCapacity(int i) {
        // The requested capacity must hold every current element; the copy is always mutable, even
        // when made from an immutable source.
        if (i < this.count) {
            throw new IllegalArgumentException();
        }
        return new LongArrayList(Arrays.copyOf(this.values, i), this.count, true);
    }

    @Override
    public final boolean contains(Object obj) {
        return indexOf(obj) != -1;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Other list types are left to the superclass comparison. Two LongArrayLists compare only
        // their first count values and ignore spare capacity.
        if (!(obj instanceof LongArrayList)) {
            return super.equals(obj);
        }
        LongArrayList longArrayList = (LongArrayList) obj;
        if (this.count != longArrayList.count) {
            return false;
        }
        long[] otherValues = longArrayList.values;
        for (int i = 0; i < this.count; i++) {
            if (this.values[i] != otherValues[i]) {
                return false;
            }
        }
        return true;
    }

    public final void checkIndex(int i) {
        if (i < 0 || i >= this.count) {
            throw new IndexOutOfBoundsException(Commands.outOfBoundsMessage(i, this.count, "Index:", ", Size:"));
        }
    }

    @Override
    public final Object get(int i) {
        checkIndex(i);
        return Long.valueOf(this.values[i]);
    }

    @Override
    public final int hashCode() {
        int i = 1;
        for (int index = 0; index < this.count; index++) {
            long value = this.values[index];
            Charset charset = StandardCharsets.UTF_8;
            // Folds each element's Long.hashCode value into the 31-based List hash, so the result
            // matches that of an equivalent list of boxed Longs.
            i = (i * 31) + ((int) (value ^ (value >>> 32)));
        }
        return i;
    }

    @Override
    public final int indexOf(Object obj) {
        // Integer or other numeric objects never match, even with an equal numeric value.
        if (!(obj instanceof Long)) {
            return -1;
        }
        long longValue = ((Long) obj).longValue();
        int size = this.count;
        for (int index = 0; index < size; index++) {
            if (this.values[index] == longValue) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public final Object remove(int i) {
        ensureMutable();
        checkIndex(i);
        long removed = this.values[i];
        int size = this.count;
        // Shifting is skipped when the last element is removed; its old value stays in the array
        // beyond count.
        if (i < size - 1) {
            System.arraycopy(this.values, i + 1, this.values, i, (size - i) - 1);
        }
        this.count--;
        this.modCount++;
        return Long.valueOf(removed);
    }

    @Override
    public final void removeRange(int fromIndex, int toIndex) {
        ensureMutable();
        if (toIndex < fromIndex) {
            throw new IndexOutOfBoundsException("toIndex < fromIndex");
        }
        long[] array = this.values;
        // Slides the tail starting at toIndex down to fromIndex; for example, count 6 with range
        // 1..3 moves elements 3..5 into slots 1..3 and leaves count 4.
        System.arraycopy(array, toIndex, array, fromIndex, this.count - toIndex);
        this.count -= toIndex - fromIndex;
        this.modCount++;
    }

    @Override
    public final Object set(int i, Object obj) {
        long longValue = ((Long) obj).longValue();
        ensureMutable();
        checkIndex(i);
        long[] array = this.values;
        long previous = array[i];
        // Replaces the value in place; this is not a structural change, so modCount is untouched.
        array[i] = longValue;
        return Long.valueOf(previous);
    }

    @Override
    public final int size() {
        return this.count;
    }

    @Override
    public final boolean add(Object obj) {
        long longValue = ((Long) obj).longValue();
        ensureMutable();
        int size = this.count;
        long[] array = this.values;
        if (size == array.length) {
            // Same growth rule as indexed insert: a full list of 10 grows to capacity 16, and a
            // zero-length array grows to 1.
            int grownSize = (size * 3) / 2;
            long[] grown = new long[grownSize + 1];
            System.arraycopy(array, 0, grown, 0, size);
            this.values = grown;
        }
        long[] current = this.values;
        int index = this.count;
        this.count = index + 1;
        current[index] = longValue;
        this.modCount++;
        return true;
    }
}
