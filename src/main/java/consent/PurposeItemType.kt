package consent

/**
 * Kind of a row in the CMP lists; id is the number PartnersDetailDialogArgs parcels.
 */
enum class PurposeItemType(val id: Int) {
    IAB_VENDOR(1),
    NON_IAB_VENDOR(2),
    GOOGLE_VENDOR(3),
    PUBLISHER_VENDOR(4),
    PURPOSE(5),
    SPECIAL_PURPOSE(6),
    FEATURES(7),
    SPECIAL_FEATURE(8),
    GOOGLE_BASIC_CONSENT_PURPOSE(9),
    PURPOSE_PARTNER(10)
}
