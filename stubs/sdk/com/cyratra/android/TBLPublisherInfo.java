// Stand-in for the feed SDK: the publisher the SDK is set up for.
package com.cyratra.android;

public class TBLPublisherInfo {

    private final String mPublisherName;

    public TBLPublisherInfo(String publisherName) {
        mPublisherName = publisherName;
    }
}
