/*
 * Contract for upload channels: post a payload, report a priority.
 */
package com.qihoo.sdk.report.network;

import android.content.Context;

import java.io.IOException;

public interface Uploader {
  UploadResponse post(Context context, String data) throws IOException;
  int getPriority();
}
