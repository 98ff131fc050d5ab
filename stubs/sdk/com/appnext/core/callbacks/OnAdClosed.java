// Stand-in for the Appnext SDK: called when an interstitial is closed.
package com.appnext.core.callbacks;

public interface OnAdClosed {
    void onAdClosed();
}
