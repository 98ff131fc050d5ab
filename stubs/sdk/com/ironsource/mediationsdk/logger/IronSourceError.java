// Stand-in for IronSource mediation: the error a failed load reports.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {

    public static final int ERROR_BN_LOAD_NO_FILL = 606;

    private final int mErrorCode;
    private final String mErrorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
