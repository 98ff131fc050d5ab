// Stand-in for the InMobi Choice CMP: IAB vendor consent data (never given here).
package com.inmobi.cmp.core.model;

public final class GDPRData {
}
