// Stand-in for the feed SDK: a page that hands its listener to the units on it.
package com.cyratra.android;

import android.content.Context;

import com.cyratra.android.listeners.TBLClassicListener;

public class TBLClassicPage {

    TBLClassicPage() {
    }

    public TBLClassicUnit build(Context context, String placement, String mode, int placementType, TBLClassicListener listener) {
        TBLClassicUnit unit = new TBLClassicUnit(context);
        addUnitToPage(unit, placement, mode, placementType, listener);
        return unit;
    }

    public void addUnitToPage(TBLClassicUnit unit, String placement, String mode, int placementType, TBLClassicListener listener) {
        unit.mListener = listener;
    }
}
