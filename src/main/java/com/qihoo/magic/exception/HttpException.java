/*
 * Maps an HTTP response to an exception carrying its status code, and returns null only when the
 * status is exactly 200.
 */
package com.qihoo.magic.exception;

import org.apache.http.HttpResponse;

public class HttpException extends Exception {
    private static final int HTTP_OK = 200;

    public int statusCode = -1;

    private HttpException(String s, int statusCode) {
        super(s);
        this.statusCode = statusCode;
    }

    public static Exception makeException(HttpResponse resp) {
        Exception httpException = null;
        // A null response is reported with statusCode -1 rather than by throwing.
        if (resp == null) {
            httpException = new HttpException(null, -1);
        } else {
            int statusCode = resp.getStatusLine().getStatusCode();
            // Any other status, including other 2xx codes such as 204, is treated as an error.
            if (statusCode != HTTP_OK) {
                httpException = new HttpException(null, statusCode);
            }
        }
        return httpException;
    }
}
