/*
 * Holds the title, body, link, label and button texts as strings that each default to empty.
 */
package ccpa

/**
 * As a data class, two instances with equal texts compare equal, and copy() can replace a single
 * label while keeping the rest.
 */
data class OptionsScreen(
        val titleText: String = "",
        val bodyText: String = "",
        val legitimateInterestLink: String = "",
        val purposesLabel: String = "",
        val consentLabel: String = "",
        val specialPurposesAndFeaturesLabel: String = "",
        val agreeToAllButtonText: String = "",
        val saveAndExitButtonText: String = "",
        val legalDescriptionTextLabel: String = "",
        val otherPreferencesText: String = "",
        val noneLabel: String = "",
        val someLabel: String = "",
        val allLabel: String = "",
        val closeLabel: String = "",
        val backLabel: String = "",
        val showPartners: String = "")
