/*
 * Gathers portal settings into one mutable object: premium vendor lists, core config, non-IAB
 * vendors and three UI label sets. Each part starts from its own defaults, and currentTimeStamp
 * stays 0 until it is set.
 */
package cmp.consent.config

import ccpa.CoreUiLabels
import ccpa.MobileUiLabels
import ccpa.PremiumUiLabels

data class PortalConfig(var premiumProperties: PremiumProperties = PremiumProperties(), var coreConfig: CoreConfig = CoreConfig(), var nonIabVendorsInfo: NonIabVendorsInfo = NonIabVendorsInfo(),

                        var coreUiLabels: CoreUiLabels = CoreUiLabels(), var mobileUiLabels: MobileUiLabels = MobileUiLabels(), var premiumUiLabels: PremiumUiLabels = PremiumUiLabels(),
                        var currentTimeStamp:Long=0) {

    // Separate JVM name so it does not clash with the property's generated getter
    @JvmName("coreConfig")
    fun getCoreConfig(): CoreConfig {
        // Returns the held instance itself, not a copy.
        return coreConfig

    }
}
