package com.qihoo.sdk.report.network;

/** Outcome of one upload through an Uploader. */
public interface UploadResult {
    boolean isSuccess();
    String getError();
}
