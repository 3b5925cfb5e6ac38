package com.qihoo.sdk.report.network;

/** The UploadResult an Uploader fills in: success and the status code or error text. */
public class UploadResponse implements UploadResult {
    private boolean success;
    private String message;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public String getError() {
        return success ? null : message;
    }
}
