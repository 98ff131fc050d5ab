// Stand-in for the InMobi Choice CMP: errors the CMP reports.
package com.inmobi.cmp.model;

public enum ChoiceError {
    GBC_NOT_APPLICABLE
}
