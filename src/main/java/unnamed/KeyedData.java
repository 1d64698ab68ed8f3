/*
 * Pairs a long key with a byte payload; ordering compares keys alone, so equal keys compare as 0
 * whatever the bytes.
 */
package unnamed;

public final class KeyedData implements Comparable {
   public final byte[] data;
   public final long key;

   public KeyedData(long key, byte[] data) {
      this.key = key;
      this.data = data;
   }

   @Override
   public final int compareTo(Object other) {
      KeyedData otherData = (KeyedData) other;
      return Long.compare(this.key, otherData.key);
   }
}
