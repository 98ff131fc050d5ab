// Stand-in for the feed SDK: a unit's callbacks (no-op defaults).
package com.cyratra.android.listeners;

public class TBLClassicListener {

    public TBLClassicListener() {
    }

    public void onAdReceiveFail(String error) {
    }

    public void onTaboolaWidgetOnTop() {
    }

    public boolean onItemClick(String placementName, String itemId, String clickUrl, boolean isOrganic, String customData) {
        return true;
    }
}
