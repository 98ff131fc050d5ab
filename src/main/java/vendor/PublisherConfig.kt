package vendor

/**
 * A non-IAB vendor with its consent and legitimate interest purposes, as NonIabVendor.toVendor
 * builds it.
 */
data class PublisherConfig(
    val id: Int,
    val name: String,
    val description: String,
    val consentPurIds: MutableSet<Int>,
    val legitIntPurIds: MutableSet<Int>,
    val privacyPolicyUrl: String = ""
)
