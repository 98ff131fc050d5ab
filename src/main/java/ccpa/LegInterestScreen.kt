/*
 * Holds the title, body, button, search hint, section and menu label strings, each defaulting to
 * empty so the class can be built without arguments.
 */
package ccpa

data class LegInterestScreen(
        val title: String = "",
        val body: String = "",
        val objected: String = "",
        val accept: String = "",
        val objectAllButton: String = "",
        val searchBarHint: String = "",
        val purposesLabel: String = "",
        val partnersLabel: String = "",
        val showAllVendorsMenu: String = "",
        val showIABVendorsMenu: String = "",
        val backLabel: String = "")
