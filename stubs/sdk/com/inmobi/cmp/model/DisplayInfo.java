// Stand-in for the InMobi Choice CMP: which regulation's consent screen was shown.
package com.inmobi.cmp.model;

public final class DisplayInfo {

    private final Regulations regulationShown;

    public DisplayInfo(Regulations regulationShown) {
        this.regulationShown = regulationShown;
    }

    public Regulations getRegulationShown() {
        return regulationShown;
    }

    @Override
    public String toString() {
        return "DisplayInfo(regulationShown=" + regulationShown + ")";
    }
}
