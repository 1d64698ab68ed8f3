/*
 * Parcelable metadata frame with id "----" that carries three nullable strings: domain,
 * description and detail. The parcel constructor reads them in the same order that writeToParcel
 * writes them, so the two must change together. equals and hashCode cover all three fields, while
 * toString prints only domain and description.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.media3.common.util.Util;

public final class DomainDescriptor extends MetadataFrame {
    public static final Parcelable.Creator<DomainDescriptor> CREATOR = new ParcelCreator(26);
    public final String description;
    public final String detail;
    public final String domain;

    public DomainDescriptor(Parcel parcel) {
        super("----");
        // Read order must match writeToParcel: domain, then description, then detail.
        String readString = parcel.readString();
        int apiLevel = Util.SDK_INT;
        this.domain = readString;
        this.description = parcel.readString();
        this.detail = parcel.readString();
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equal;
        if (this == obj) {
            return true;
        }
        if (obj == null || DomainDescriptor.class != obj.getClass()) {
            return false;
        }
        DomainDescriptor other = (DomainDescriptor) obj;
        // Util.areEqual is null-safe, so two descriptors with null in the same fields compare
        // equal.
        if (Util.areEqual(this.description, other.description) && Util.areEqual(this.domain, other.domain) && Util.areEqual(this.detail, other.detail)) {
            equal = true;
        } else {
            equal = false;
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        String domain = this.domain;
        int detailHash = 0;
        // 31-multiplier hash seeded with 17 (17*31 = 527). With all three fields null it gives
        // (527*31)*31 = 506447.
        int hashCode = (527 + (domain != null ? domain.hashCode() : 0)) * 31;
        String description = this.description;
        int hashCode2 = (hashCode + (description != null ? description.hashCode() : 0)) * 31;
        String detail = this.detail;
        if (detail != null) {
            detailHash = detail.hashCode();
        }
        return hashCode2 + detailHash;
    }

    @Override
    public final String toString() {
        return this.id + ": domain=" + this.domain + ", description=" + this.description;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.domain);
        parcel.writeString(this.description);
        parcel.writeString(this.detail);
    }

    public DomainDescriptor(String domain, String description, String detail) {
        super("----");
        this.domain = domain;
        this.description = description;
        this.detail = detail;
    }
}
