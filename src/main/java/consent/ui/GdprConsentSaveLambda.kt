package consent.ui

import consent.PageNavigator
import consent.Regulation

/**
 * Suspend block that navigates to the GDPR page using the view model's screen id.
 */
class GdprConsentSaveLambda(
    private val viewModel: ConsentViewModel,
) {
    /**
     * Navigation always uses the view model's screenId, which never changes.
     */
    suspend operator fun invoke() {
        PageNavigator.navigateToPage(Regulation.GDPR, viewModel.screenId)
    }
}
