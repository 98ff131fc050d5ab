/*
 * Holds title, body, button and link texts as plain strings, each defaulting to empty.
 */
package ccpa

data class InitScreen(
        val title: String = "",
        val body: String = "",
        val settings: String = "",
        val accept: String = "",
        val reject: String = "",
        val consentLink: String = "",
        val privacyPolicyLink: String = "",
        val privacyPolicyLinkText: String = "")
