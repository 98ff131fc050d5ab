/*
 * Carries the details shown for one partner or purpose entry across Android component boundaries
 * by flattening sixteen values into a Parcel and rebuilding them. writeToParcel and the nested
 * creator's createFromParcel must handle the same fields in the same order: twelve strings, two
 * ints, then two strings. Any mismatch would misread every later field. equals, hashCode and
 * toString cover all sixteen fields by hand, giving the class value semantics like a data class.
 * The companion's CREATOR field is what the Android framework looks up to rebuild instances.
 */
package app.partners

import android.os.Parcel
import android.os.Parcelable
import consent.PurposeItemType

/**
 * Every field is immutable and has a default, so a caller may pass only the values it has;
 * description is the only nullable field.
 */
class PartnersDetailDialogArgs( val name: String = "",  val description: String? = "",
                               val purposes: String = "",  val legitimateInterests: String = "",  val specialPurposes: String = "",  val features: String = "",  val specialFeatures: String = "",  val dataDeclarations: String = "",  val privacyPolicy: String = "",  val cookieMaxAge: String = "",  val usesNonCookieAccess: String = "",  val dataRetention: String = "",  val vendorId: Int = 0,
                               val switchItemType: PurposeItemType = PurposeItemType.IAB_VENDOR,
                               val disclosuresUrl: String = "",
                               val disclosuresErrorLabel: String = "") : Parcelable {
    /**
     * Writes fields in the exact order createFromParcel reads them; the enum is stored as its
     * numeric id, not by name or ordinal.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString( name)
        // A null description is written as a null string, which createFromParcel turns into an
        // empty string, so a round trip does not keep null.
        parcel.writeString( description)
        parcel.writeString( purposes)
        parcel.writeString( legitimateInterests)
        parcel.writeString( specialPurposes)
        parcel.writeString( features)
        parcel.writeString( specialFeatures)
        parcel.writeString( dataDeclarations)
        parcel.writeString( privacyPolicy)
        parcel.writeString( cookieMaxAge)
        parcel.writeString( usesNonCookieAccess)
        parcel.writeString( dataRetention)
        parcel.writeInt( vendorId)
        // The id written here must be one of the values the creator's when maps back, or the read
        // falls back to IAB_VENDOR.
        parcel.writeInt( switchItemType.id)
        parcel.writeString( disclosuresUrl )
        parcel.writeString( disclosuresErrorLabel )
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares all sixteen fields one by one and stops at the first mismatch; description uses
     * null-aware equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        
        if (other !is PartnersDetailDialogArgs) return false
        
        if (name != other.name) return false
        if (description != other.description) return false
        if (purposes != other.purposes) return false
        if (legitimateInterests != other.legitimateInterests) return false
        if (specialPurposes != other.specialPurposes) return false
        if (features != other.features) return false
        if (specialFeatures != other.specialFeatures) return false
        if (dataDeclarations != other.dataDeclarations) return false
        if (privacyPolicy != other.privacyPolicy) return false
        if (cookieMaxAge != other.cookieMaxAge) return false
        if (usesNonCookieAccess != other.usesNonCookieAccess) return false
        if (dataRetention != other.dataRetention) return false
        if (vendorId != other.vendorId) return false
        if (switchItemType != other.switchItemType) return false
        if (disclosuresUrl != other.disclosuresUrl) return false
        if (disclosuresErrorLabel != other.disclosuresErrorLabel) return false
        
        return true
    }

    /**
     * Combines the same fields as equals, in declaration order, so objects that are equal always
     * hash the same.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()

        // A null description contributes 0; for example, a record whose name hashes to 5 starts at
        // 5 and becomes 155 plus the description hash at this step.
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + purposes.hashCode()
        result = 31 * result + legitimateInterests.hashCode()
        result = 31 * result + specialPurposes.hashCode()
        result = 31 * result + features.hashCode()
        result = 31 * result + specialFeatures.hashCode()
        result = 31 * result + dataDeclarations.hashCode()
        result = 31 * result + privacyPolicy.hashCode()
        result = 31 * result + cookieMaxAge.hashCode()
        result = 31 * result + usesNonCookieAccess.hashCode()
        result = 31 * result + dataRetention.hashCode()
        result = 31 * result + vendorId.hashCode()
        result = 31 * result + switchItemType.hashCode()
        result = 31 * result + disclosuresUrl.hashCode()
        result = 31 * result + disclosuresErrorLabel.hashCode()
        return result
    }

    override fun toString(): String {
        return "PartnersDetailDialogArgs(" +
                "name=$name, " +
                "description=$description, " +
                "purposes=$purposes, " +
                "legitimateInterests=$legitimateInterests, " +
                "specialPurposes=$specialPurposes, " +
                "features=$features, " +
                "specialFeatures=$specialFeatures, " +
                "dataDeclarations=$dataDeclarations, " +
                "privacyPolicy=$privacyPolicy, " +
                "cookieMaxAge=$cookieMaxAge, " +
                "usesNonCookieAccess=$usesNonCookieAccess, " +
                "dataRetention=$dataRetention, "+
                "vendorId=$vendorId, "+
                "switchItemType=$switchItemType, " +
                "disclosuresUrl=$disclosuresUrl, " +
                "disclosuresErrorLabel=$disclosuresErrorLabel" +
                ")"
    }
    /**
     * Rebuilds an instance by reading values in the write order; any string read as null is
     * replaced by an empty string.
     */
    class PartnersDetailDialogArgsCreator : Parcelable.Creator<PartnersDetailDialogArgs> {
        override fun createFromParcel(parcel: Parcel): PartnersDetailDialogArgs {
            val name = parcel.readString()?: ""
            val description = parcel.readString()?: ""
            val purposes = parcel.readString()?: ""
            val legitimateInterests = parcel.readString()?: ""
            val specialPurposes = parcel.readString()?: ""
            val features = parcel.readString()?: ""
            val specialFeatures = parcel.readString()?: ""
            val dataDeclarations = parcel.readString()?: ""
            val privacyPolicy = parcel.readString()?: ""
            val cookieMaxAge = parcel.readString()?: ""
            val usesNonCookieAccess = parcel.readString()?: ""
            val dataRetention = parcel.readString()?: ""
            val vendorId = parcel.readInt()
            // Read before the two disclosure strings, matching the write order, so moving either
            // read would shift the strings after it.
            val switchItemId = parcel.readInt()

            // Maps stored ids 1 to 10 back to types, for example 3 gives GOOGLE_VENDOR; any other
            // id, including 0 or a negative value, becomes IAB_VENDOR.
            val switchItemType = when(switchItemId) {
                1 -> PurposeItemType.IAB_VENDOR
                2 -> PurposeItemType.NON_IAB_VENDOR
                3 -> PurposeItemType.GOOGLE_VENDOR
                4 -> PurposeItemType.PUBLISHER_VENDOR
                5 -> PurposeItemType.PURPOSE
                6 -> PurposeItemType.SPECIAL_PURPOSE
                7 -> PurposeItemType.FEATURES
                8 -> PurposeItemType.SPECIAL_FEATURE
                9 -> PurposeItemType.GOOGLE_BASIC_CONSENT_PURPOSE
                10 -> PurposeItemType.PURPOSE_PARTNER
                else -> PurposeItemType.IAB_VENDOR
            }
            val disclosuresUrl = parcel.readString()?: ""
            val disclosuresErrorLabel = parcel.readString()?: ""
            return PartnersDetailDialogArgs( name,
                description,
                purposes,
                legitimateInterests,
                specialPurposes,
                features,
                specialFeatures,
                dataDeclarations,
                privacyPolicy,
                cookieMaxAge,
                usesNonCookieAccess,
                dataRetention,
                vendorId,
                switchItemType,
                disclosuresUrl,
                disclosuresErrorLabel,
            )
        }

        /**
         * Used by the framework for arrays of this type; every slot starts as null.
         */
        override fun newArray(size: Int): Array<PartnersDetailDialogArgs?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        /**
         * JvmField exposes this as a static field named CREATOR, the name Android's Parcelable
         * machinery looks up by reflection.
         */
        @JvmField val CREATOR = PartnersDetailDialogArgsCreator()
    }
}
