// Stand-in for the InMobi Choice CMP: the Google basic consents a user gave (never given here).
package com.inmobi.cmp.core.model.gbc;

import com.inmobi.cmp.core.model.portalconfig.GBCConsentValue;

public final class GoogleBasicConsents {

    private final GBCConsentValue analyticsStorage;
    private final GBCConsentValue adStorage;
    private final GBCConsentValue adUserData;
    private final GBCConsentValue adPersonalization;

    public GoogleBasicConsents(GBCConsentValue analyticsStorage, GBCConsentValue adStorage, GBCConsentValue adUserData, GBCConsentValue adPersonalization) {
        this.analyticsStorage = analyticsStorage;
        this.adStorage = adStorage;
        this.adUserData = adUserData;
        this.adPersonalization = adPersonalization;
    }

    public GBCConsentValue getAnalyticsStorage() {
        return analyticsStorage;
    }

    public GBCConsentValue getAdStorage() {
        return adStorage;
    }

    public GBCConsentValue getAdUserData() {
        return adUserData;
    }

    public GBCConsentValue getAdPersonalization() {
        return adPersonalization;
    }
}
