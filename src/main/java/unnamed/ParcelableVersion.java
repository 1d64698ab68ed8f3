/*
 * Safe-parcelable type with no fields of its own, whose CREATOR is a ParcelableCreator constructed
 * with 24.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class ParcelableVersion extends AbstractSafeParcelable {
   public static final Parcelable.Creator<ParcelableVersion> CREATOR = new ParcelableCreator(24);

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
   }
}
