// Stand-in for the InMobi Choice CMP: the callbacks an app gives to startChoice.
package com.inmobi.cmp;

import com.inmobi.cmp.core.model.ACData;
import com.inmobi.cmp.core.model.GDPRData;
import com.inmobi.cmp.core.model.gbc.GoogleBasicConsents;
import com.inmobi.cmp.core.model.mspa.USRegulationData;
import com.inmobi.cmp.model.ChoiceError;
import com.inmobi.cmp.model.DisplayInfo;
import com.inmobi.cmp.model.NonIABData;
import com.inmobi.cmp.model.PingReturn;

public interface ChoiceCmpCallback {
    void onCmpLoaded(PingReturn info);

    void onCMPUIStatusChanged(DisplayInfo status);

    void onCmpError(ChoiceError error);

    void onUserMovedToOtherState();

    void onIABVendorConsentGiven(GDPRData gdprData);

    void onNonIABVendorConsentGiven(NonIABData nonIABData);

    void onGoogleVendorConsentGiven(ACData acData);

    void onCCPAConsentGiven(String consentString);

    void onGoogleBasicConsentChange(GoogleBasicConsents consents);

    void onReceiveUSRegulationsConsent(USRegulationData usRegulationData);
}
