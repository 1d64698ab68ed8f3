/*
 * Maps int keys to objects using two parallel arrays kept sorted by key, with size counting the
 * used prefix. Lookups and out-of-order inserts go through ArrayUtils.binarySearch, while put
 * appends directly when the key is above every stored key. A slot whose value is the DELETED
 * sentinel reads as absent in get and can be reused in place by insert. Both arrays always grow
 * together, to a quarter of the smallest (2^n - 12) that covers four times the needed count.
 */
package unnamed;

public final class IntObjectMap implements Cloneable {
    /**
     * Sentinel compared by identity; a slot holding it reads as missing in get and can be taken
     * over by insert.
     */
    public static final Object DELETED = new Object();
    public int[] keys;
    public int size;
    public Object[] values;

    public IntObjectMap() {
        // Picks the first (2^n - 12) from n = 4 that is at least 40: 4 and 20 are too small, 52
        // fits, so both arrays start with 52 / 4 = 13 slots.
        int i = 40;
        int i2 = 4;
        while (true) {
            if (i2 < 32) {
                int i3 = (1 << i2) - 12;
                if (40 <= i3) {
                    i = i3;
                    break;
                }
                i2++;
            } else {
                break;
            }
        }
        int i4 = i / 4;
        this.keys = new int[i4];
        this.values = new Object[i4];
    }

    public void put(int i, Object obj) {
        int i2 = this.size;
        // Fast path: an empty map, or a key above the last and therefore largest stored key, is
        // appended without a search; equal or smaller keys go through insert so the arrays stay
        // sorted.
        if (i2 == 0 || i > this.keys[i2 - 1]) {
            if (i2 >= this.keys.length) {
                // Growth example: a full map at size 13 gives (13 + 1) * 4 = 56; 52 is too small
                // and 116 fits, so capacity becomes 116 / 4 = 29 and the old entries are copied to
                // the front.
                int i3 = (i2 + 1) * 4;
                int i4 = 4;
                while (true) {
                    if (i4 < 32) {
                        int i5 = (1 << i4) - 12;
                        if (i3 <= i5) {
                            i3 = i5;
                            break;
                        }
                        i4++;
                    } else {
                        break;
                    }
                }
                int i6 = i3 / 4;
                int[] newKeys = new int[i6];
                Object[] newValues = new Object[i6];
                int[] oldKeys = this.keys;
                System.arraycopy(oldKeys, 0, newKeys, 0, oldKeys.length);
                Object[] oldValues = this.values;
                System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);
                this.keys = newKeys;
                this.values = newValues;
            }
            this.keys[i2] = i;
            this.values[i2] = obj;
            this.size = i2 + 1;
            return;
        }
        insert(i, obj);
    }

    @Override // java.lang.Object
    public IntObjectMap clone() {
        try {
            // The field-by-field copy would share both arrays, so each is cloned; the stored
            // values themselves are still shared. The catch cannot run because this class
            // implements Cloneable.
            IntObjectMap copy = (IntObjectMap) super.clone();
            copy.keys = (int[]) this.keys.clone();
            copy.values = (Object[]) this.values.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public Object get(int i, Integer num) {
        Object obj;
        // A negative search result or a DELETED slot both yield the caller's default num.
        int binarySearch = ArrayUtils.binarySearch(this.size, i, this.keys);
        return (binarySearch < 0 || (obj = this.values[binarySearch]) == DELETED) ? num : obj;
    }

    public void insert(int i, Object obj) {
        int i2;
        int binarySearch = ArrayUtils.binarySearch(this.size, i, this.keys);
        if (binarySearch >= 0) {
            this.values[binarySearch] = obj;
            return;
        }
        // The negative search result is complemented to get the insertion point, e.g. -3 becomes
        // 2.
        int i3 = binarySearch ^ (-1);
        int i4 = this.size;
        // Shifting is needed unless the insertion point lies inside the used range and its slot
        // holds DELETED.
        if (i3 >= i4 || this.values[i3] != DELETED) {
            // Same growth rule as put; i2 carries the old size through the loop so i4 is restored
            // after it.
            if (i4 >= this.keys.length) {
                int i5 = (i4 + 1) * 4;
                int i6 = 4;
                while (true) {
                    if (i6 < 32) {
                        int i7 = (1 << i6) - 12;
                        i2 = i4;
                        if (i5 <= i7) {
                            i5 = i7;
                            break;
                        }
                        i6++;
                        i4 = i2;
                    } else {
                        i2 = i4;
                        break;
                    }
                }
                int i8 = i5 / 4;
                int[] newKeys = new int[i8];
                Object[] newValues = new Object[i8];
                int[] oldKeys = this.keys;
                System.arraycopy(oldKeys, 0, newKeys, 0, oldKeys.length);
                Object[] oldValues = this.values;
                System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);
                this.keys = newKeys;
                this.values = newValues;
                i4 = i2;
            }
            // Moves the tail from the insertion point one slot right to open a gap; nothing moves
            // when inserting at the end.
            int i9 = i4 - i3;
            if (i9 != 0) {
                int[] keyArray = this.keys;
                System.arraycopy(keyArray, i3, keyArray, i3 + 1, i9);
                Object[] valueArray = this.values;
                System.arraycopy(valueArray, i3, valueArray, i3 + 1, this.size - i3);
            }
            this.keys[i3] = i;
            this.values[i3] = obj;
            this.size++;
            return;
        }
        // Reusing the DELETED slot keeps order, because the new key sorts between that slot's
        // neighbours, and leaves size unchanged.
        this.keys[i3] = i;
        this.values[i3] = obj;
    }

    @Override // java.lang.Object
    public String toString() {
        if (this.size <= 0) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder(this.size * 28);
        sb.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(this.keys[i]);
            sb.append('=');
            Object obj = this.values[i];
            // A map that contains itself prints a marker instead of calling its own toString again
            // without end.
            if (obj != this) {
                sb.append(obj);
            } else {
                sb.append("(this Map)");
            }
        }
        sb.append('}');
        return sb.toString();
    }
}
