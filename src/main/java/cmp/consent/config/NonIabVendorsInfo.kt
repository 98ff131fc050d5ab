/*
 * Bundles non-IAB vendors with an update marker and hash; only the list can be reassigned.
 */
package cmp.consent.config

data class NonIabVendorsInfo(var nonIabVendorList: List<NonIabVendor> = emptyList(), val updateAt: String = "", val nonIabVendorsHash: String = "")
