/*
 * Sends blocking HTTP GET and POST requests and returns the response body as UTF-8 text, and edits
 * or reads query parameters in URL strings. Each request builds a new client with 10-second
 * connect and read timeouts, buffers the response entity in memory, then shuts the client's
 * connection manager down before the body is read. readResponse then decodes the body, un-gzipping
 * it when a Content-Encoding header says gzip. The getContentBy* wrappers print and swallow every
 * exception and return null instead. The parameter helpers work on plain substrings and never
 * URL-encode or decode names or values.
 */
package com.qihoo360.newssdk.video.net;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtil {

	/**
	 * Both timeouts are in milliseconds and initHttpParams applies them to every client.
	 */
	private final static int CONNECTION_TIMEOUT = 10 * 1000;// 超时10秒
	private final static int SO_TIMEOUT = 10 * 1000;
	/**
	 * Used both to form-encode POST parameters and to decode response bodies; it is public and not
	 * final, so reassigning it changes every later request.
	 */
	public static String PARSER_UNICODE = "UTF-8";

	public static String getContentByGet(String url, boolean usePool) {
		return getContentByGet(url, usePool, null);
	}

	/**
	 * Returns null when the request or the read fails, so callers must treat null as an error
	 * rather than an empty body.
	 */
	public static String getContentByGet(String url, boolean usePool, String cookie) {

		String content = null;
		try {
			HttpResponse response = doGet(url, usePool, cookie);
			content = readResponse(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	public static String getContentByPost(String url, List<NameValuePair> params, boolean usePool) {
		return getContentByPost(url, params, usePool, null);
	}

	public static String getContentByPost(String url, List<NameValuePair> params, boolean usePool, String cookie) {
		String content = null;

		try {
			HttpResponse response = doPost(url, params, usePool, cookie);
			content = readResponse(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * The usePool flag only adds the Accept-Encoding header; a new client is created and shut down
	 * on every call, so no connection is kept between calls.
	 */
	public static HttpResponse doGet(String url, boolean usePool, String cookie) throws IOException {
		HttpParams connectionParams = new BasicHttpParams();
		initHttpParams(connectionParams);
		DefaultHttpClient conn = new DefaultHttpClient(connectionParams);
		HttpGet get = new HttpGet(url);
		if (!TextUtils.isEmpty(cookie)) {
			get.addHeader("Cookie", cookie);
		}
		if (usePool) {
			get.addHeader("Accept-Encoding", "gzip,deflate");
		}
		return execute(conn, get);
	}

	public static HttpResponse doPost(String url, List<NameValuePair> params, boolean usePool, String cookie) throws IOException {

		HttpParams connectionParams = new BasicHttpParams();
		initHttpParams(connectionParams);
		DefaultHttpClient conn = new DefaultHttpClient(connectionParams);

		HttpPost post = new HttpPost(url);
		// With null params the POST is sent with no body at all.
		if (params != null) {
			HttpEntity entity;
			entity = new UrlEncodedFormEntity(params, PARSER_UNICODE);
			post.setEntity(entity);
		}
		if (!TextUtils.isEmpty(cookie)) {
			post.addHeader("Cookie", cookie);
		}
		if (usePool) {
			post.addHeader("Accept-Encoding", "gzip,deflate");
		}

		return execute(conn, post);
	}

	/**
	 * Wrapping the entity in BufferedHttpEntity reads the whole body into memory first, which is
	 * what lets the finally block shut the connection manager down while the returned response
	 * stays readable.
	 */
	private static HttpResponse execute(DefaultHttpClient conn, HttpUriRequest request) throws IOException {
		try {
			HttpResponse response = conn.execute(request);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				response.setEntity(new BufferedHttpEntity(entity));
			}
			return response;
		} finally {
			conn.getConnectionManager().shutdown();
		}
	}

	private static void initHttpParams(HttpParams connectionParams) {
		HttpConnectionParams.setConnectionTimeout(connectionParams, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(connectionParams, SO_TIMEOUT);
	}

	@SuppressWarnings("resource")
	private static String readResponse(HttpResponse response) throws IOException {
		InputStream is = null;
		GZIPInputStream ls = null;

		StringBuilder content = new StringBuilder();
		try {
			is = response.getEntity().getContent();
			// Every Content-Encoding header is checked case-insensitively, but only a value of
			// exactly "gzip" triggers decompression; any other value, such as "deflate", is read
			// as plain text.
			Header[] headers = response.getHeaders("Content-Encoding");
			boolean isCompress = false;
			if (headers != null) {
				for (Header e : headers) {
					if (e != null && "gzip".equalsIgnoreCase(e.getValue())) {
						isCompress = true;
						break;
					}
				}
			}
			InputStream source = is;
			if (isCompress) {
				ls = new GZIPInputStream(is);
				source = ls;
			}

			// readLine drops line terminators and none are added back, so a body of "a\nb" comes
			// back as "ab".
			BufferedReader br = new BufferedReader(new InputStreamReader(source, PARSER_UNICODE), 8);
			String line;
			while ((line = br.readLine()) != null) {
				content.append(line);
			}

		} finally {
			if (ls != null) {
				ls.close();
			}
			if (is != null) {
				is.close();
			}
		}
		return content.toString();
	}

	/**
	 * 替换 URL 参数
	 * 
	 * @param url
	 * @param paramName
	 * @param paramValue
	 * @return
	 */
	public static String replaceParams(String url, String paramName, String paramValue) {
		// An empty url or paramName returns the url unchanged.
		if(TextUtils.isEmpty(url) || TextUtils.isEmpty(paramName)){
			return url;
		}
		
		String result = url;
		// Only the first match is edited, and an "&name=" match is preferred over "?name=".
		String ext = "&" + paramName + "=";
		String ext1 = "?" + paramName + "=";
		// Removes the "&name=value" segment and appends the new pair at the end, e.g.
		// "a?x=1&uid=5&y=2" with uid=9 becomes "a?x=1&y=2&uid=9"; a null paramValue just removes
		// the parameter.
		if (url.contains(ext)) {
			int i = url.indexOf(ext);
			int j = -1;
			try {
				j = url.indexOf("&", i + ext.length());
			} catch (Exception e) {
			}
			if (j > -1) {
				result = url.substring(0, i) + url.substring(j);
			} else {
				result = url.substring(0, i);
			}
			if (paramValue != null) {
				result = result + ext + paramValue;
			}
		} else if (url.contains(ext1)) {
			int i = url.indexOf(ext1);
			int j = -1;
			try {
				j = url.indexOf("&", i + ext1.length());
			} catch (Exception e) {
			}
			// The parameter is first in the query and others follow, so the "?" is kept and the
			// pair moves to the end: "a?uid=5&y=2" with uid=9 becomes "a?y=2&uid=9".
			if (j > -1) {
				result = url.substring(0, i) + "?" + url.substring(j + 1);
				if (paramValue != null) {
					result = result + ext + paramValue;
				}
			} else {
				// It is the only parameter, so the query is rebuilt: "a?uid=5" with uid=9 becomes
				// "a?uid=9", or just "a" when paramValue is null.
				result = url.substring(0, i);
				if (paramValue != null) {
					result = result + ext1 + paramValue;
				}
			}

		} else {
			// Absent parameter: it is appended with "&" if the url already has a "?", otherwise
			// with "?"; a null paramValue leaves the url unchanged.
			if (paramValue != null) {
				if (url.contains("?")) {
					result = url + ext + paramValue;
				} else {
					result = url + ext1 + paramValue;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 得到 URL 中一个参数 value
	 * 
	 * @param url
	 * @param paramName
	 * @return
	 */
	public static String getParams(String url, String paramName) {
		// Returns the raw, undecoded value of the first match, preferring "&name=" over "?name=";
		// null when the url is empty or the parameter is absent, e.g. "a?uid=5&y=2" with "uid"
		// gives "5".
		String result = null;
		if (!TextUtils.isEmpty(url)) {
			String ext = "&" + paramName + "=";
			String ext1 = "?" + paramName + "=";
			if (url.contains(ext)) {
				int i = url.indexOf(ext);
				int j = -1;
				try {
					j = url.indexOf("&", i + ext.length());
				} catch (Exception e) {
				}
				if (j > -1) {
					// The value ends at the next "&", or otherwise runs to the end of the string.
					result = url.substring(i + ext.length(), j);
				} else {
					result = url.substring(i + ext.length());
				}

			} else if (url.contains(ext1)) {
				int i = url.indexOf(ext1);
				int j = -1;
				try {
					j = url.indexOf("&", i + ext1.length());
				} catch (Exception e) {
				}
				if (j > -1) {
					result = url.substring(i + ext1.length(), j);
				} else {
					result = url.substring(i + ext1.length());
				}
			}
		}

		return result;
	}

	/**
	 * 得到 URL 中的所有参数
	 * 
	 * @param url
	 * @return
	 */
	public static Map<String, String> getParamsAll(String url) {
		Map<String, String> map = new HashMap<String, String>();

		if (!TextUtils.isEmpty(url)) {
			try {
				int i = url.indexOf("?");
				if (i > -1) {
					// Everything after the first "?" is split on "&"; each piece splits at its
					// first "=", so "k=a=b" maps k to "a=b" and "k=" maps k to "", pieces without
					// "=" are skipped, and a repeated key keeps its last value.
					String sub = url.substring(i + 1);
					String[] array = sub.split("&");
					if (array != null && array.length > 0) {
						for (int ii = 0; ii < array.length; ii++) {
							String strs[] = array[ii].split("=", 2);
							if (strs != null && strs.length == 2) {
								String k = strs[0];
								String v = strs[1];
								map.put(k, v);
							}
						}
					}
				}
			} catch (Throwable e) {
			}
		}
		return map;
	}
	
	/**
	 * 向 URL 添加一个参数
	 * 
	 * @param url
	 * @param paramName
	 * @return
	 */
	public static String addParams(String url, String paramName, String paramValue) {
		// Returns the url unchanged when any argument is empty, and never checks whether the
		// parameter already exists, so repeated calls add duplicate pairs.
		if(TextUtils.isEmpty(url) || TextUtils.isEmpty(paramName) || TextUtils.isEmpty(paramValue)){
			return url;
		}
		String result = url;
		int i = result.indexOf("?");
		// The separator depends on where "?" sits: none gives "a?n=v", a trailing "?" gives
		// "a?n=v", otherwise "a?x=1" becomes "a?x=1&n=v".
		if (i < 0) {
			result = result + "?" + paramName + "=" + paramValue;
		} else if (i == result.length() - 1) {
			result = result + paramName + "=" + paramValue;
		} else {
			result = result + "&" + paramName + "=" + paramValue;
		}
		return result;
	}
}
