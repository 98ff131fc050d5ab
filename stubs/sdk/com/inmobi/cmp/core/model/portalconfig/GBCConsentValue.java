// Stand-in for the InMobi Choice CMP: a Google basic consent value.
package com.inmobi.cmp.core.model.portalconfig;

public enum GBCConsentValue {
    GRANTED, DENIED
}
