/*
 * Groups the display text for a partner detail view as immutable strings, each empty by default.
 */
package ccpa

/**
 * Every parameter has a default, so PartnerDetailLabel() builds an all-empty instance and copy()
 * can replace single labels.
 */
data class PartnerDetailLabel(
    val purposesLabel: String = "",
    val legitimateIntLabel: String = "",
    val specialPurposesLabel: String = "",
    val featuresLabel: String = "",
    val specialFeaturesLabel: String = "",
    val dataDeclarationsLabel: String = "",
    val privacyPolicyLabel: String = "",
    val cookieMaxAgeLabel: String = "",
    val daysLabel: String = "",
    val secondsLabel: String = "",
    val disclosureLabel: String = "",
    val cookieAccessLabel: String = "",
    val yesLabel: String = "",
    val noLabel: String = "",
    val backLabel: String = "",
    val dataRetentionLabel: String = ""
)
