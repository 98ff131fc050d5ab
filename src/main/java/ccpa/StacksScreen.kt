/*
 * Holds the stacks screen text, such as the agree-to-all, close and back labels.
 */
package ccpa

data class StacksScreen(
    val title: String = "",
    val legalDescriptionTextLabel: String = "",
    val agreeToAllButton: String = "",
    val searchBarHint: String = "",
    val closeLabel: String = "",
    val backLabel: String = ""
)
