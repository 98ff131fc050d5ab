// Stand-in for the InMobi SDK: the status a failed ad request reports.
package com.inmobi.ads;

public final class InMobiAdRequestStatus {

    public enum StatusCode {
        NO_FILL
    }

    private final StatusCode mStatusCode;
    private final String mMessage;

    public InMobiAdRequestStatus(StatusCode statusCode, String message) {
        mStatusCode = statusCode;
        mMessage = message;
    }

    public StatusCode getStatusCode() {
        return mStatusCode;
    }

    public String getMessage() {
        return mMessage;
    }

    static InMobiAdRequestStatus noFill() {
        return new InMobiAdRequestStatus(StatusCode.NO_FILL, "Ad request successful but no ad served");
    }
}
