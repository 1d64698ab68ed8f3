/*
 * Parcelable value for one DRM scheme: a UUID, an optional license server URL, a MIME type and an
 * optional data blob. Equality compares all four fields and compares the bytes by content. The
 * hash code is computed on first use and cached. The Parcel constructor reads the fields in the
 * same order that writeToParcel writes them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.Util;

import java.util.Arrays;
import java.util.UUID;

public final class DrmSchemeData implements Parcelable {
    public static final Parcelable.Creator<DrmSchemeData> CREATOR = new ParcelCreator(16);
    /**
     * Zero means not yet computed, so a hash that really is 0 gets recomputed on every call.
     */
    public int cachedHashCode;
    public final byte[] data;
    public final String licenseServerUrl;
    public final String mimeType;
    public final UUID uuid;

    public DrmSchemeData(UUID uuid, String licenseServerUrl, String mimeType, byte[] data) {
        // getClass() serves as a null check, throwing NullPointerException for a null uuid or
        // mimeType; the URL and data may be null.
        uuid.getClass();
        this.uuid = uuid;
        this.licenseServerUrl = licenseServerUrl;
        mimeType.getClass();
        this.mimeType = MimeTypes.normalizeMimeType(mimeType);
        this.data = data;
    }

    /**
     * Matches when this scheme carries the wildcard ANY_UUID or the same UUID as the one given.
     */
    public final boolean matchesUuid(UUID uuid) {
        UUID anyUuid = DrmConstants.ANY_UUID;
        UUID ownUuid = this.uuid;
        return anyUuid.equals(ownUuid) || uuid.equals(ownUuid);
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (!(obj instanceof DrmSchemeData)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        DrmSchemeData drmSchemeData = (DrmSchemeData) obj;
        String str = drmSchemeData.licenseServerUrl;
        return Util.areEqual(this.licenseServerUrl, str) && Util.areEqual(this.mimeType, drmSchemeData.mimeType) && Util.areEqual(this.uuid, drmSchemeData.uuid) && Arrays.equals(this.data, drmSchemeData.data);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        if (this.cachedHashCode == 0) {
            int result = this.uuid.hashCode() * 31;
            String str = this.licenseServerUrl;
            // Folds in the uuid, the URL (0 when null), the MIME type and the data's content hash.
            this.cachedHashCode = Commands.combine(this.mimeType, (result + (str == null ? 0 : str.hashCode())) * 31, 31) + Arrays.hashCode(this.data);
        }
        return this.cachedHashCode;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        UUID uuid = this.uuid;
        parcel.writeLong(uuid.getMostSignificantBits());
        parcel.writeLong(uuid.getLeastSignificantBits());
        parcel.writeString(this.licenseServerUrl);
        parcel.writeString(this.mimeType);
        parcel.writeByteArray(this.data);
    }

    public DrmSchemeData(Parcel parcel) {
        this.uuid = new UUID(parcel.readLong(), parcel.readLong());
        this.licenseServerUrl = parcel.readString();
        String mimeType = parcel.readString();
        int sdkInt = Util.SDK_INT;
        // Stored as read, without normalizing, since writeToParcel wrote the already normalized
        // value.
        this.mimeType = mimeType;
        // A byte array written as null reads back as null.
        this.data = parcel.createByteArray();
    }
}
