/*
 * GBC settings, defaulting to disabled with no locations or applicable purposes.
 */
package cmp.consent.config

data class GbcConfig(val enabled: Boolean = false,
                     val locations: List<String> = emptyList(),
                     val applicablePurposes: List<GBCApplicablePurpose> = emptyList())
