package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableVersion extends BaseParcelable {
   public static final Parcelable.Creator<ParcelableVersion> CREATOR = new ParcelableCreator(24);

   /**
    * Writes no fields of its own to the parcel.
    */
   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
   }
}
