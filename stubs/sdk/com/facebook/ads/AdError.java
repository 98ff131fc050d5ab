// Stand-in for Facebook Audience Network: the error a failed load reports.
package com.facebook.ads;

public final class AdError {

    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
