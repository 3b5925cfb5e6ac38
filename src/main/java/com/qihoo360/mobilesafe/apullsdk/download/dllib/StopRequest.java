/*
 * Carries a download status code along with a message and an optional cause, so code that throws
 * it can say which final status the stopped download should enter.
 */
package com.qihoo360.mobilesafe.apullsdk.download.dllib;

public class StopRequest extends Throwable {
    private static final long serialVersionUID = 112687255707541002L;

    /**
     * The status that the download will enter.
     */
    public int mFinalStatus;

    public StopRequest(final int finalStatus, final String message) {
        super(message);
        mFinalStatus = finalStatus;
    }

    public StopRequest(final int finalStatus, final String message, final Throwable throwable) {
        super(message, throwable);
        mFinalStatus = finalStatus;
    }
}
