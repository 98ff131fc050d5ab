// Stand-in for the InMobi Choice CMP: the state reported when the CMP has loaded.
package com.inmobi.cmp.model;

public final class PingReturn {

    private final boolean cmpLoaded;
    private final Boolean gdprApplies;
    private final Boolean usRegulationApplies;

    public PingReturn(boolean cmpLoaded, Boolean gdprApplies, Boolean usRegulationApplies) {
        this.cmpLoaded = cmpLoaded;
        this.gdprApplies = gdprApplies;
        this.usRegulationApplies = usRegulationApplies;
    }

    public boolean getCmpLoaded() {
        return cmpLoaded;
    }

    public Boolean getGdprApplies() {
        return gdprApplies;
    }

    public Boolean getUsRegulationApplies() {
        return usRegulationApplies;
    }

    @Override
    public String toString() {
        return "PingReturn(cmpLoaded=" + cmpLoaded + ", gdprApplies=" + gdprApplies + ", usRegulationApplies=" + usRegulationApplies + ")";
    }
}
