/*
 * Immutable value holding a screen's title, body lines, three link labels and back label.
 */
package ccpa

data class CCPAScreen(
    val title: String,
    val body: List<String>,
    val deleteDataLinkText: String,
    val accessDataLinkText: String,
    val privacyPolicyLinkText: String,
    val backLabel: String
)
