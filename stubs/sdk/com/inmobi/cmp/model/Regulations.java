// Stand-in for the InMobi Choice CMP: the regulations a consent screen is shown for (NA: none).
package com.inmobi.cmp.model;

public enum Regulations {
    NA
}
