/*
 * ID3 PRIV frame holding an owner string and raw bytes. It is written to a Parcel as owner then
 * bytes, and the Parcel constructor reads them back in that order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.media3.common.util.Util;

import java.util.Arrays;

public final class PrivFrame extends MetadataFrame {
   public static final Parcelable.Creator<PrivFrame> CREATOR = new PrivFrameCreator(16);
   public final byte[] data;
   public final String owner;

   public PrivFrame(Parcel parcel) {
      super("PRIV");
      String owner = parcel.readString();
      int ignored = Util.SDK_INT;
      this.owner = owner;
      this.data = parcel.createByteArray();
   }

   public PrivFrame(String owner, byte[] data) {
      super("PRIV");
      this.owner = owner;
      this.data = data;
   }

   public final boolean equals(Object other){
      if(other != this && other != null) {
         if(PrivFrame.class != other.getClass()) {
            return false;
         } else {
            PrivFrame frame = (PrivFrame)other;
            // The owner is compared null-safely and the data by content rather than by reference.
            return !Util.areEqual(this.owner, frame.owner) ? false : Arrays.equals(this.data, frame.data);
         }
      } else {
         return other == this;
      }
   }

   public final int hashCode() {
      int ownerHash = 0;
      String owner = this.owner;
      if(owner != null) {
         ownerHash = owner.hashCode();
      }

      // Example: with a null owner and null data this gives 31 * 527 + 0 = 16337, because
      // Arrays.hashCode returns 0 for null.
      return 31 * (ownerHash + 527) + Arrays.hashCode(this.data);
   }

   public final String toString() {
      return this.id + ": owner=" + this.owner;
   }

   public final void writeToParcel(Parcel parcel, int flags) {
      parcel.writeString(this.owner);
      parcel.writeByteArray(this.data);
   }
}
