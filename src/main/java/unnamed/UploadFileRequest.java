/*
 * Sends one file as a multipart/form-data POST with HttpURLConnection and returns the response
 * body as a UTF-8 string. The setters fill in the URI, the cookie, the file bytes, the image type
 * and the parameters, which go into the URL query string rather than the body. request then opens
 * the connection and writes the multipart body. It requires HTTP 200, collects Set-Cookie values
 * into responseCookies, and reads the body. Failures reach the caller as HttpRequestException,
 * with either the HTTP status or a fixed error code.
 */
package unnamed;

import com.qihoo360.accounts.api.http.HttpRequestException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 文件请求
 * 
 */
public class UploadFileRequest {
    /** The uri to fetch. */
    protected URI uri;
    /**
     * Must be set before request, since writeMultipartBody reads it directly.
     */
    private ByteArrayOutputStream fileData;
    private String cookie;
    private String lineEnd = "\r\n";
    String boundaryPrefix = "--";
    /**
     * Separator between multipart parts; it is declared in the Content-Type header and written
     * with the "--" prefix in the body.
     */
    private String boundary = "-----------------------quc360";
    /**
     * Field and file names, and the image subtype, written into the single part's headers.
     */
    private String fileName = "image.png";
    private String formName = "head_shot";
    private String imageType = "png";

    /**
     * Connect and read timeouts in milliseconds.
     */
    protected int connectTimeout = 20000;
    protected int readTimeout = 30000;

    /**
     * Built by setPostParameters and appended to the URL after "?"; null means no query string.
     */
    private String queryString = null;

    protected boolean useHttps = false;

    String serverError = "server response exception";
    String receiveError = "receive response data exception";
    String protocolError = "client protocol exception";
    String sendError = "sned request data exception";
    String unknownError = "unknow exception";

    /**
     * Filled by each request with the cookies the server sets; a repeated name keeps the last
     * value.
     */
    private Map<String, String> responseCookies = new HashMap<String, String>();

    /**
     * Perform the http request
     * 
     * @throws HttpRequestException
     */
    public String request() throws HttpRequestException {
        return doRequest();
    }

    /**
     * Do HTTP request
     */
    private String doRequest() throws HttpRequestException {
        HttpURLConnection conn = null;
        InputStream is = null;

        try {

            // Parameters travel in the URL, so the body holds only the file part.
            URL u = new URL(queryString != null ? uri.toString() + "?" + queryString : uri.toString());
            conn = (HttpURLConnection)u.openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setDoInput(true);
            // Output must be enabled before writeMultipartBody opens the output stream.
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            if (cookie != null) conn.setRequestProperty("Cookie", cookie);

            // The body is fully written before getResponseCodeCode sends the request and waits for
            // the status.
            writeMultipartBody(conn);

            int code = conn.getResponseCode();
            // Any status other than 200 is raised with the HTTP status itself as the error code,
            // for example 404.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new HttpRequestException(code, serverError);
            }

            try {
                is = conn.getInputStream();
            }
            catch (IOException e) {
                throw new HttpRequestException(20102, receiveError, e);
            }
            // Each Set-Cookie header is split at the first "=" and the first ";"; a header with no
            // ";" takes the rest of the header as the value.
            if (responseCookies != null) {
                Map<String, List<String>> headers = conn.getHeaderFields();
                List<String> cookies = headers.get("set-cookie");
                if (cookies != null) {
                    for (String cookie : cookies) {
                        // For "SID=abc; path=/" the key is "SID" and the value is "abc".
                        String key = cookie.substring(0, cookie.indexOf("="));
                        int end = cookie.indexOf(";");
                        String value = cookie.substring(cookie.indexOf("=") + 1, end < 0 ? cookie.length() : end);
                        responseCookies.put(key, value);
                    }
                }
            }
            // Decoded as UTF-8; a failure while reading yields an empty string rather than an
            // exception.
            String result = HttpUtils2.readString(is, "UTF-8");
            // 关闭连接
            conn.disconnect();

            return result;
        }
        catch (ClientProtocolException e) {
            throw new HttpRequestException(20101, protocolError, e);
        }
        catch (ConnectTimeoutException e) {
            throw new HttpRequestException(20103, protocolError, e);
        }
        catch (SocketTimeoutException e) {
            throw new HttpRequestException(20104, protocolError, e);
        }
        catch (HttpRequestException e) {
            throw e;
        }
        catch (Exception e) {
            throw new HttpRequestException(20107, unknownError, e);
        }
        finally {
            try {
                if (is != null) is.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Writes one part: the boundary line, a Content-Disposition line naming the form field and
     * file, a Content-Type line, and a blank line. Then come the raw file bytes and a closing
     * boundary line.
     */
    private void writeMultipartBody(HttpURLConnection conn) throws IOException {
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

        dos.writeBytes(boundaryPrefix + boundary + lineEnd);
        dos.writeBytes("Content-Disposition: form-data; name=\"" + formName + "\";"
                        + "filename=\"" + fileName + "\"" + lineEnd);
        dos.writeBytes("Content-Type: image/" + imageType + lineEnd);
        dos.writeBytes(lineEnd);

        dos.write(fileData.toByteArray());

        dos.writeBytes(lineEnd);
        // The trailing "--" after the boundary marks the end of the multipart body.
        dos.writeBytes(boundaryPrefix + boundary + boundaryPrefix + lineEnd);
        dos.flush();
    }

    // fall back from https to http
    protected void switchToHttp() {
        try {
            uri = URIUtils.createURI("http", uri.getHost(), -1, uri.getPath(), null, null);
        }
        catch (URISyntaxException e) {
        }
    }

    public void setImageType(String type) {
        imageType = type;
    }

    public void setFileData(ByteArrayOutputStream fileData) {
        this.fileData = fileData;
    }

    /**
     * Records whether the scheme is https before storing the URI.
     */
    public void setUri(URI uri) {
        if ("https".equals(uri.getScheme())) useHttps = true;
        this.uri = uri;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public Map<String, String> getResponseCookies() {
        return responseCookies;
    }

    /**
     * Values are URL-encoded as UTF-8; names are not encoded. A repeated name keeps the last
     * value, and join leaves a trailing "&". For example, (a, "x y") gives "a=x+y&".
     */
    public void setPostParameters(List<NameValuePair> params) {
        HashMap<String, String> map = new HashMap<String, String>();
        String param = null;
        try {
            for (int i = 0; i < params.size(); i++) {
                param = URLEncoder.encode(params.get(i).getValue(), "UTF-8");
                map.put(params.get(i).getName(), param);
            }
            queryString = HttpUtils2.join(map, "=", "&");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
