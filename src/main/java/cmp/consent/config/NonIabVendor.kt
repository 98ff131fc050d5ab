/*
 * Describes a non-IAB vendor and converts it into the PublisherConfig shape used elsewhere.
 */
package cmp.consent.config

import vendor.PublisherConfig

data class NonIabVendor(val vendorId: Int = 0, val pCode: String = "", val name: String = "", val description: String = "", val privacyPolicyUrl: String = "", val nonIabPurposeConsentIds: List<Int> = emptyList(), val nonIabPurposeLegitimateInterestIds: List<Int> = emptyList()) {


    fun toVendor(): PublisherConfig {
        // pCode is dropped, and each purpose ID list becomes a mutable set, so duplicate IDs
        // collapse into one.
        return PublisherConfig(vendorId, name, description, nonIabPurposeConsentIds.toMutableSet(), nonIabPurposeLegitimateInterestIds.toMutableSet(), privacyPolicyUrl = privacyPolicyUrl)
    }

}
