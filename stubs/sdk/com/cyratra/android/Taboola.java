// Stand-in for the feed SDK's entry class: init does nothing; pages build units that show no content.
package com.cyratra.android;

public final class Taboola {

    private Taboola() {
    }

    public static void init(TBLPublisherInfo publisherInfo) {
    }

    public static TBLClassicPage getClassicPage(String pageUrl, String pageType) {
        return new TBLClassicPage();
    }
}
