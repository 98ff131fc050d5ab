/*
 * Holds extra label text, mostly for a do-not-sell screen.
 */
package ccpa

/**
 * uspDnsText holds several strings rather than one, and both list fields default to empty lists.
 */
data class PremiumUiLabels(
    val linksTitle: String = "",
    val nonIabVendorsLabel: String = "",
    val uspDnsTitle: String = "",
    val uspDnsText: List<String> = emptyList(),
    val uspDoNotSellToggleText: String = "",
    val uspPrivacyPolicyLinkText: String = "",
    val uspDeleteDataLinkText: String = "",
    val uspAccessDataLinkText: String = "",
    val uspAcceptButton: String = "",
    val initScreenCustomLinks: List<CustomLink> = ArrayList()
)
