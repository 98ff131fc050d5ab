/*
 * Bundles the core, premium and mobile label groups, and each var can be reassigned.
 */
package ccpa

data class TranslationsText(
    var coreUiLabels: CoreUiLabels = CoreUiLabels(),
    var premiumUiLabels: PremiumUiLabels = PremiumUiLabels(),
    var mobileUiLabels: MobileUiLabels = MobileUiLabels()
)
