package publisher

/**
 * The publisher's own purposes and features, as CoreConfig.toPublisherConfig builds them.
 */
data class PublisherConfig(
    val id: Int,
    val name: String,
    val legitIntPurIds: MutableSet<Int>,
    val consentPurIds: MutableSet<Int>,
    val specialFeaIds: MutableSet<Int>,
    val featureIds: MutableSet<Int>,
    val specialPurIds: MutableSet<Int>,
    val restrictionIds: MutableSet<Int>?
)
