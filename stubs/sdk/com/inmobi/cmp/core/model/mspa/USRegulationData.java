// Stand-in for the InMobi Choice CMP: US regulation consent data (never given here).
package com.inmobi.cmp.core.model.mspa;

public final class USRegulationData {
}
