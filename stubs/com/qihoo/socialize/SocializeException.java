// Stands in for the social sign-in SDK's error type (the SDK itself is not to be had): the failure
// a third-party sign-in reports to its listener, with the SDK's error type and code.
package com.qihoo.socialize;

public class SocializeException extends Exception {

    private final int mErrorType;
    private final int mErrorCode;

    public SocializeException(int errorType, int errorCode, String message) {
        super(message);
        mErrorType = errorType;
        mErrorCode = errorCode;
    }

    public int getErrorType() {
        return mErrorType;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
