/*
 * Turns the GET request into a POST by overriding getRequest(), so the inherited execute path,
 * headers, timeouts and response handling stay the same. Parameters, when set, are sent as a
 * URL-encoded form body. The body uses the encoding from getEncoding(), which is UTF-8 unless
 * setEncoding changed it.
 */
package com.qihoo360.accounts.api.http;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * 
 * HTTP POST请求，并返回服务器响应字节数据
 * 
 */
public class HttpPostRequest extends HttpGetRequest {
    private static final String TAG = "ACCOUNT.HttpPostRequest";
    
    protected List<NameValuePair> mPostParameters = null;

    public HttpPostRequest() {
        super();
    }
    
    public HttpPostRequest(List<String> headerKeys /* 从Response中读取的头部key */) {
        super(headerKeys);
    }
    

    public void setPostParameters(List<NameValuePair> postParameters) {
        mPostParameters = postParameters;
    }

    @Override
    protected HttpRequestBase getRequest() throws UnsupportedEncodingException {
        HttpPost httpRequest = new HttpPost(uri);
        // Without parameters, the POST is sent with no body.
        if (mPostParameters != null) {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(mPostParameters, getEncoding());
            httpRequest.setEntity(entity);
        }
        
        return httpRequest;
    }

}
