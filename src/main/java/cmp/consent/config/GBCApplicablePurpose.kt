/*
 * Pairs a purpose id, default 0, with a default consent value, GRANTED.
 */
package cmp.consent.config

import com.inmobi.cmp.core.model.portalconfig.GBCConsentValue

data class GBCApplicablePurpose(
    val id: Int = 0,
    val defaultValue: GBCConsentValue = GBCConsentValue.GRANTED,
)
