/*
 * Carries consent and publisher settings, every field with a default, so a caller can supply any
 * subset by name: most lists default to empty, most strings to empty, gvlVersion to 2 and
 * initScreenRejectButtonShowing to true. publisherLogo is the only var, so it can be reassigned
 * after construction while the rest stay fixed. toPublisherConfig reads the publisher fields and
 * turns them into a PublisherConfig, or null when too little is set.
 */
package cmp.consent.config

import publisher.PublisherConfig

data class CoreConfig(
    val inmobiAccountId: String = "",
    val privacyMode: List<String> = emptyList(),
    val uspJurisdiction: List<String> = emptyList(),
    val uspLspact: String = "",

    val hashCode: String = "",
    val publisherCountryCode: String = "",
    val publisherName: String = "",

    val vendorPurposeIds: List<Int> = emptyList(),
    val vendorFeaturesIds: List<Int> = emptyList(),
    val vendorPurposeLegitimateInterestIds: List<Int> = emptyList(),
    val vendorSpecialFeaturesIds: List<Int> = emptyList(),
    val vendorSpecialPurposesIds: List<Int> = emptyList(),
    val googleEnabled: Boolean = false,
    val consentScope: String = "",
    val lang_: String = "",
    val displayUi: String = "",
    val initScreenRejectButtonShowing: Boolean = true,
    var publisherLogo: String = "",
    val publisherPurposeIds: List<Int> = emptyList(),
    val publisherPurposeLegitimateInterestIds: List<Int> = emptyList(),
    val publisherSpecialPurposesIds: List<Int> = emptyList(),
    val publisherFeaturesIds: List<Int> = emptyList(),
    val publisherSpecialFeaturesIds: List<Int> = emptyList(),
    val publisherConsentRestrictionIds: List<Int> = emptyList(),
    val publisherLIRestrictionIds: List<Int> = emptyList(),
    val stacks: List<Int> = emptyList(),
    val vendorListUpdateFreq: Int = 0,
    val thirdPartyStorageType: String = "",
    val suppressCcpaLinks: Boolean = false,
    val uspDeleteDataLink: String = "",
    val uspAccessDataLink: String = "",
    val uspPrivacyPolicyLink: String = "",
    val gvlVersion: Int = 2,
    val totalVendors: Int? = null,
    val gdprEncodingMode: String? = "",
    val mspaJurisdiction: String? = "",
    val isCoveredTransaction: Boolean = false,
    val mspaSignalMode: String? = "",
    val ccpaViaUsp: Boolean = false,
    val mspaOptOutPurposeIds: List<Int> = emptyList(),
    val mspaSensitiveDataPurposeIds: List<Int> = emptyList(),
    val cmpVersion: String? = "",
    val consentLocations: List<String> = emptyList(),
    val mspaAutoPopUp: Boolean = false,
    val siteUuid: String? = "",
    val features: Features = Features(),
    val gbcConfig: GbcConfig = GbcConfig(),
) {
    // Returns null unless publisherName is non-empty and at least one of the five publisher
    // purpose or feature lists has entries; the two restriction lists are not checked, so
    // restriction ids alone still yield null.
    fun toPublisherConfig(): PublisherConfig? {
        if (publisherName.isEmpty()) {
            return null
        }
        // For example, a non-empty name with only publisherFeaturesIds [2] passes this check and
        // returns a config whose other id sets are empty.
        if (publisherPurposeIds.isNotEmpty() ||
            publisherPurposeLegitimateInterestIds.isNotEmpty() ||
            publisherFeaturesIds.isNotEmpty() ||
            publisherSpecialFeaturesIds.isNotEmpty() ||
            publisherSpecialPurposesIds.isNotEmpty()
        ) {
            // Each list becomes a mutable set, so duplicates collapse: publisherPurposeIds [1, 1,
            // 3] gives consentPurIds {1, 3}. Empty lists become empty sets, and restrictionIds is
            // always null here.
            return PublisherConfig(
                id = -1,
                name = publisherName,
                legitIntPurIds = publisherPurposeLegitimateInterestIds.toMutableSet(),
                consentPurIds = publisherPurposeIds.toMutableSet(),
                specialFeaIds = publisherSpecialFeaturesIds.toMutableSet(),
                featureIds = publisherFeaturesIds.toMutableSet(),
                specialPurIds = publisherSpecialPurposesIds.toMutableSet(),
                restrictionIds = null,
            )
        }
        return null
    }
}
