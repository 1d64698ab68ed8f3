package unnamed

import android.os.Parcel
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter

/** The value of a decision that no thread has made yet (kotlinx's NO_DECISION). */
object UninitializedMarker {
    @JvmField
    val UNINITIALIZED = Any()

    // gms's SafeParcelWriter under this name (SearchResultParcelable): an object's header, its fields'
    // headers (size in the high half, id in the low half) and its finished length.
    @JvmStatic
    fun beginObject(parcel: Parcel, id: Int): Int {
        parcel.writeInt(-0x10000 or id)
        parcel.writeInt(0)
        return parcel.dataPosition()
    }

    @JvmStatic
    fun writeString(parcel: Parcel, id: Int, value: String?) {
        if (value != null) SafeParcelWriter.writeString(parcel, id, value, false)
    }

    @JvmStatic
    fun writeHeader(parcel: Parcel, id: Int, size: Int) = parcel.writeInt(size shl 16 or id)

    @JvmStatic
    fun finishObject(parcel: Parcel, header: Int) = SafeParcelWriter.finishObjectHeader(parcel, header)
}
