/*
 * Turns an HTTP response from a feedback request into an error, or null on success. HTTP-level
 * failures come first from HttpException. Only a 200 response has its body parsed as JSON, where a
 * nonzero "errno" becomes a FeedbackException carrying that code and "errmsg".
 */
package com.qihoo.magic.exception;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackException extends Exception {
    private static final boolean DEBUG_LOG = true;
    private static final String TAG = FeedbackException.class.getSimpleName();

    /**
     * -1 marks a missing response, an unreadable body, or a body with no "errno" field.
     */
    public int errCode = -1;

    private FeedbackException(int errCode, String errMsg) {
        super(errMsg);
        this.errCode = errCode;
    }

    public static Exception makeException(HttpResponse resp) {
        // A non-null result here means no response or a non-200 status, and it is returned without
        // reading the body.
        Exception exception = HttpException.makeException(resp);
        if (exception == null) {
            if (resp == null) {
                exception = new FeedbackException(-1, null);
            } else {
                try {
                    byte[] data = EntityUtils.toByteArray(resp.getEntity());
                    JSONObject jsonObject = new JSONObject(new String(data));
                    // Example: {"errno":0} leaves exception null, so the caller sees success.
                    // {"errno":7,"errmsg":"bad"} yields errCode 7. A body without errno defaults
                    // to -1 and is treated as a failure.
                    int errCode = jsonObject.optInt("errno", -1);
                    String errMsg = jsonObject.optString("errmsg");
                    if (DEBUG_LOG) {
                        android.util.Log.d(TAG, jsonObject.toString());
                    }
                    if (errCode != 0) {
                        exception = new FeedbackException(errCode, errMsg);
                    }
                } catch (IOException | JSONException e) {
                    // A body that cannot be read, or is not a JSON object, also counts as a
                    // failure, with no message.
                    exception = new FeedbackException(-1, null);
                }
            }
        }
        return exception;
    }
}
