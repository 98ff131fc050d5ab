/*
 * A Parcelable record of one disclosure's five text fields, written to and read from a parcel in a
 * fixed order.
 */
package consent.ui2

import android.os.Parcel
import android.os.Parcelable

internal data class DisclosureInfo(
    val name: String = "",
    val type: String = "",
    val maxAge: String = "",
    val domain: String = "",
    val purposes: String = "",
) : Parcelable {

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable lookup
     * needs.
     */
    companion object CREATOR : Parcelable.Creator<DisclosureInfo> {

        override fun createFromParcel(parcel: Parcel): DisclosureInfo {
            // The reads must follow the order used in writeToParcel, which is name, type, maxAge,
            // domain, purposes; a null string read back becomes "".
            val name = parcel.readString() ?: ""
            val type = parcel.readString() ?: ""
            val maxAge = parcel.readString() ?: ""
            val domain = parcel.readString() ?: ""
            val purposes = parcel.readString() ?: ""
            return DisclosureInfo(name, type, maxAge, domain, purposes)
        }

        override fun newArray(size: Int): Array<DisclosureInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeString(maxAge)
        parcel.writeString(domain)
        parcel.writeString(purposes)
    }
}
