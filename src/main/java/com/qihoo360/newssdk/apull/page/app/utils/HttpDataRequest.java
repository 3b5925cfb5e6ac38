/*
 * Performs blocking HTTP GET requests and parses the body as a JSON object or array. Both JSON
 * helpers go through doGet. Any network, decoding or JSON failure makes them return null; the
 * stack trace is printed only when the SDK is in debug mode. Callers must run these methods off
 * the main thread, because each request waits for up to the socket timeouts.
 */
package com.qihoo360.newssdk.apull.page.app.utils;

import com.qihoo360.newssdk.NewsSDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取应用市详细信息工具类。 http请求工具类
 *
 */
public class HttpDataRequest {
    private static boolean DEBUG = NewsSDK.isDebug();


    /**
     * 发送请求，获取数据在组合成JsonObject返回
     *
     * @param path
     * @return
     */
    public static JSONObject getJSONObjectByGet(String path) {
        // Returns null on any error, including a body that is not a JSON object, such as a JSON
        // array or an HTML error page.
        JSONObject jsonObject = null;
        try {
            String response = doGet(path);
            if (response != null) {
                jsonObject = new JSONObject(response);
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * 发送请求，获取数据在组合成JSONArray返回
     *
     * @param path
     * @return
     */
    public static JSONArray getJSONArrayByGet(String path) {
        // Same contract as getJSONObjectByGet, but requires the body to be a top-level JSON array.
        JSONArray jsonObject = null;
        try {
            String response = doGet(path);
            if (response != null) {
                jsonObject = new JSONArray(response);
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        return jsonObject;

    }

    /**
     * 根据url获取结果
     *
     * @param path
     * @return
     * @throws IOException
     */
    public static String doGet(String path) throws IOException {
        BufferedReader rd = null;
        StringBuffer response = new StringBuffer();
        InputStream inputStream = null;
        GZIPInputStream gZIPInputStream = null;
        // A malformed URL, a failed openConnection or a failure while reading throws out of doGet.
        URL url = new URL(path);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // 5000 ms is the connect timeout and also the read timeout.
        urlConnection.setConnectTimeout(5000);
        urlConnection.setReadTimeout(5000);
        urlConnection.setRequestMethod("GET");
        try {
            // For HTTP error statuses, getInputStream throws. The catch below wraps that in an
            // IOException, so callers never see the error body.
            inputStream = urlConnection.getInputStream();
            String content_encode = urlConnection.getHeaderField("Content-Encoding");
            // The body is unzipped only when the server labels it gzip. Otherwise the raw stream
            // is read as UTF-8.
            if (content_encode != null && "gzip".equalsIgnoreCase(content_encode)) {
                gZIPInputStream = new GZIPInputStream(inputStream);
                inputStream = gZIPInputStream;
            }
            rd = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            // readLine strips line terminators, so a multi-line body is joined with no newlines.
            // This does not affect JSON parsing.
            while ((line = rd.readLine()) != null) {
                response.append(line);
            }
            rd.close();
        } catch (Exception e) {
            // This prints the stack trace whether or not debug is on, unlike the JSON helpers.
            e.printStackTrace();
            throw new IOException(e);
        } finally {
            // Runs on success and on failure. It closes the reader and the streams and
            // disconnects, so the connection is not reused after the call.
            if (rd != null) {
                rd.close();
            }
            if (gZIPInputStream != null) {
                gZIPInputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return response.toString();
    }
}
