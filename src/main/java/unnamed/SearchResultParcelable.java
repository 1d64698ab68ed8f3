/*
 * Carries a label, a URL and a sort order in the SafeParcel layout. writeToParcel writes them as
 * numbered fields inside one object header, and CREATOR, built as ParcelableCreator(25), turns
 * parcels back into instances. Field numbers 2, 3 and 4 must match what the reading side expects.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class SearchResultParcelable extends AbstractSafeParcelable {
    public static final Parcelable.Creator<SearchResultParcelable> CREATOR = new ParcelableCreator(25);
    public final String label;
    public final int sortOrder;
    public final String url;

    public SearchResultParcelable(String label, String url, int sortOrder) {
        this.label = label;
        this.sortOrder = sortOrder;
        this.url = url;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // beginObject returns the header position, which finishObject needs to close the object.
        int header = UninitializedMarker.beginObject(parcel, 20293);
        UninitializedMarker.writeString(parcel, 2, this.label);
        // The int field is written by hand: a header for field 3 with a length of 4 bytes, then
        // the value itself.
        UninitializedMarker.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.sortOrder);
        UninitializedMarker.writeString(parcel, 4, this.url);
        UninitializedMarker.finishObject(parcel, header);
    }
}
