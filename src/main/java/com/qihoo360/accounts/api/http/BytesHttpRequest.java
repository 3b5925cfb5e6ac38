/*
 * Runs a wrapped HTTP request and returns the whole response body as a byte array. request()
 * installs an inner receiver on the request and then executes it. The receiver buffers the entity
 * into the shared response field, which request() then returns. The result is null if the receiver
 * never ran before the first success.
 */
package com.qihoo360.accounts.api.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

import unnamed.HttpRequest;
import unnamed.HttpResponseReceiver;

public class BytesHttpRequest {

    private byte[] response = null;
    
    protected final HttpRequest mRequest;

    public BytesHttpRequest(HttpRequest request) {
        mRequest = request;
    }

    public byte[] request() throws HttpRequestException {
        mRequest.setReceiver(new BytesHttpResponseReceiver());
        mRequest.execute();
        return response;
    }

    class BytesHttpResponseReceiver implements HttpResponseReceiver {

        private BytesHttpResponseReceiver() {
        }

        @Override
        public void onReceive(HttpEntity entity) throws IOException {
            InputStream in = entity.getContent();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                byte[] data = new byte[1024];
                int len;
                while ((len = in.read(data)) != -1) {
                     bos.write(data, 0, len);
                }
                // Assigned only after the stream has been read to its end, so a partly read body
                // is never handed out.
                response = bos.toByteArray();
            } catch (OutOfMemoryError e) {
                // 内存不足时放弃本次数据，response保持不变
            } finally {
                in.close();
            }
        }
    }
}
