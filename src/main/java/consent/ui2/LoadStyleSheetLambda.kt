package consent.ui2

/**
 * A suspending extension that hands style sheet loading to the view model's repository and returns
 * its nullable result unchanged.
 */
internal suspend fun ChoiceViewModel.loadStyleSheet(): String? {
    return choiceStyleSheetRepository.loadStyleSheet()
}
