/*
 * Performs one HTTP request through a fresh Apache HttpClient on each execute() call, and passes
 * the body to the registered receiver only on status 200. Callers set the URI, receiver, optional
 * headers, timeouts and encoding before execute(). Afterwards, the chosen response headers and
 * cookies can be read through getters. Subclasses change the request method by overriding
 * getRequest(), which handleTransData calls before it adds headers. Each failure surfaces as
 * HttpRequestException with a numeric code.
 */
package com.qihoo360.accounts.api.http;

import com.qihoo360.accounts.api.CoreConstant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

import unnamed.HttpRequest;
import unnamed.HttpResponseReceiver;
import unnamed.SdkEnvironment;

/**
 * 
 * HTTP GET请求，并返回服务器响应字节数据
 * 
 */
public class HttpGetRequest implements HttpRequest {
    
    private static final String TAG = "ACCOUNT.HttpGetRequest";


    protected URI uri;

    protected HttpResponseReceiver receiver;

    /**
     * Milliseconds, passed as the HttpClient connection timeout.
     */
    protected int connTimeout = 7500;

    /**
     * Milliseconds, passed as the socket read timeout.
     */
    protected int soTimeout = 7500;

    private String encoding = "UTF-8";
    
    // 保存Response头
    private Map<String, String> responseHeaders;
    /**
     * Names of headers to copy from the response; when null, only the errno header is read.
     */
    private List<String> mHeaderKeys = null;

    // 保存发送的Http头
    private Map<String, String> httpHeaders;
    
    /**
     * Cookie name to value, created on the first 200 response; later responses add or overwrite
     * entries instead of replacing the map.
     */
    private Map<String, String> responseCookie;
    
    public HttpGetRequest() {
    }
    
    public HttpGetRequest(List<String> headerKeys /* 从Response中读取的头部key */) {
        mHeaderKeys = headerKeys;
    }


    @Override
    public void execute() throws HttpRequestException {
        handleTransData();
    }
    
    private void handleTransData() throws HttpRequestException {
        DefaultHttpClient httpclient = null;
        try {
            httpclient = new DefaultHttpClient();
            // The proxy is applied only when both a host and a nonzero port are configured.
            if (CoreConstant.proxyHost != null && CoreConstant.proxyPort != 0) {
                HttpHost proxy = new HttpHost(CoreConstant.proxyHost, CoreConstant.proxyPort);
                httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
            httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connTimeout);
            httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, soTimeout);

            try {
                // The order is fixed: build the method, attach the headers, then send.
                HttpRequestBase httpRequest = getRequest();
                setHttpHeaders(httpRequest);
                HttpResponse response = httpclient.execute(httpRequest);
                // Headers are read before the status check, so they stay available even when a
                // non-200 status throws code 20105.
                readResponseHeader(response);
                if (response.getStatusLine().getStatusCode() == 200) {
                    readResponseCookie(httpclient);
                    // The receiver must already be set; it reads the entity while the client is
                    // still open, because the finally block shuts the connection manager
                    // afterwards.
                    receiver.onReceive(response.getEntity());
                } else {
                    throw new HttpRequestException(20105, "server response exception");
                }
            } catch (HttpRequestException e) {
                // Rethrown as is, so the 20105 status error is not wrapped again as 20107 by the
                // Exception clause below.
                throw e;
            } catch (ClientProtocolException e) {
                // These IOException subclasses are caught before the general IOException so each
                // keeps its own code; for example, a connect timeout gives 20103 rather than
                // 20102.
                throw new HttpRequestException(20101, "client protocol exception", e);
            } catch (ConnectTimeoutException e) {
                throw new HttpRequestException(20103, "client protocol exception", e);
            } catch (SocketTimeoutException e) {
                throw new HttpRequestException(20104, "client protocol exception", e);
            } catch (SSLException e) {
                throw new HttpRequestException(20017, "ssl error exception", e);
            } catch (IOException e) {
                throw new HttpRequestException(20102, "receive response data exception", e);
            } catch (Exception e) {
                // Any other exception, and even an Error via the Throwable clause, ends up as code
                // 20107.
                throw new HttpRequestException(20107, "unknow exception", e);
            } catch (Throwable e) {
                   throw new HttpRequestException(20107, "unknow exception", e);
            }
        } finally {
            if (httpclient != null) {
                // Releases this one-off client's connections whether the request succeeded or
                // threw.
                httpclient.getConnectionManager().shutdown();
            }
        }
    }
    
    /**
     * Hook for subclasses; the encoding exception is declared for subclasses that encode a request
     * body.
     */
    protected HttpRequestBase getRequest() throws UnsupportedEncodingException {
        return new HttpGet(uri);
    }
    
    // 设置发送http头
    protected void setHttpHeaders(HttpRequestBase httpRequest) {
        if (httpHeaders != null) {
            for (Map.Entry<String, String> header : httpHeaders.entrySet()) {
                httpRequest.addHeader(header.getKey(), header.getValue());
            }
        }
        // Added after the custom headers with addHeader, which appends, so a custom User-Agent
        // would be sent alongside this one.
        httpRequest.addHeader("User-Agent", "sampleclient andv1.5.6 " + SdkEnvironment.getInstance().getUserAgentInfo());
    }
    
    /**
     * Null values are ignored, a repeated key replaces the earlier value, and the map is created
     * on first use.
     */
    public void addHttpHeader(String key, String value) {
        if (value != null) {
            if (httpHeaders == null) {
                httpHeaders = new HashMap<String, String>();
            }
            httpHeaders.put(key, value);
        }
    }
    
    public void clearHttpHeader() {
        if (httpHeaders != null) {
            httpHeaders.clear();
        }
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public void setConnTimeout(int connTimeout) {
        this.connTimeout = connTimeout;
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    @Override
    public String getEncoding() {
        return encoding;
    }
    
    @Override
    public void setReceiver(HttpResponseReceiver receiver) {
        this.receiver = receiver;
    }
    
    /**
     * The cast relies on handleTransData always passing the DefaultHttpClient it created.
     */
    protected void readResponseCookie(HttpClient client) {
        DefaultHttpClient httpClient = (DefaultHttpClient) client;
        CookieStore cookies = httpClient.getCookieStore();
        if (cookies != null) {
            List<Cookie> list = cookies.getCookies();
            if (list != null) {
                if (responseCookie == null) {
                    responseCookie = new HashMap<String, String>();
                }
                
                for (Cookie cookie : list) {
                    responseCookie.put(cookie.getName(), cookie.getValue());
                }
            }
        }
    }
    
    public Map<String, String> getResponseCookie() {
        return responseCookie;
    }
    
    /**
     * The map is created once and reused, and only the first header of each requested name is
     * kept, keyed by the name as the response spells it.
     */
    protected void readResponseHeader(HttpResponse response) {
        if (responseHeaders == null) {
            responseHeaders = new HashMap<String, String>();
        }
        
        if (mHeaderKeys != null) {
            for (String key : mHeaderKeys) {
                Header header = response.getFirstHeader(key);
                if (header != null) {
                    responseHeaders.put(header.getName(), header.getValue());
                }
            }
        } else {
            Header header = response.getFirstHeader("errno");
            if (header != null) {
                responseHeaders.put(header.getName(), header.getValue());
            }
        }
    }
    
    /**
     * Stays null until a response has been received.
     */
    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }
}
