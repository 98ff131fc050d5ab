/*
 * Collects label strings plus three lists of summary body text, and gives every property a default
 * so that an unset value reads as empty.
 */
package ccpa

/**
 * The three list properties are typed as read-only List, so code holding this class cannot append
 * lines through them.
 */
data class MobileUiLabels(
        val doneLabel: String = "",
        val searchLabel: String = "",
        val cancelLabel: String = "",
        val showVendorsLabel: String = "",
        val showIabLabel: String = "",
        val consentLabel: String = "",
        val flexPurposesLabel: String = "",
        val cookieAccessBodyText: String = "",
        val noneLabel: String = "",
        val someLabel: String = "",
        val allLabel: String = "",
        val closeLabel: String = "",
        val allVendorsLabel: String = "",
        val summaryScreenBodyRejectService: List<String> = emptyList(),
        val summaryScreenBodyTextReject: List<String> = emptyList(),
        val summaryScreenBodyTextRejectNew: List<String> = emptyList())
