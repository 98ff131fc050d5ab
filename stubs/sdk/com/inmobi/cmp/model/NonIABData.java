// Stand-in for the InMobi Choice CMP: non-IAB vendor consent data (never given here).
package com.inmobi.cmp.model;

public final class NonIABData {
}
