/*
 * Holds the partner screen text: title, body, search hint, vendor menu entries and back label.
 */
package ccpa

data class PartnerScreen(
    val title: String = "",
    val bodyText: String = "",
    val searchBarHint: String = "",
    val partnersLabel: String = "",
    val showAllVendorsMenu: String = "",
    val showIABVendorsMenu: String = "",
    val backLabel: String = ""
)
