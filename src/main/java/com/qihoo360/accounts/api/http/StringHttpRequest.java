/*
 * Runs the request through BytesHttpRequest and decodes the body using the encoding the wrapped
 * request reports. Returns an empty string when no body was captured or when decoding ran out of
 * memory.
 */
package com.qihoo360.accounts.api.http;

import java.io.UnsupportedEncodingException;

import unnamed.HttpRequest;

public class StringHttpRequest extends BytesHttpRequest {
	private static final String TAG = "ACCOUNT.StringHttpRequest";
	
	
	public StringHttpRequest(HttpRequest request) {
		super(request);
	}

	/**
	 * UnsupportedEncodingException arises when getEncoding names a charset the platform lacks.
	 */
	public String requestString() throws HttpRequestException, UnsupportedEncodingException {
		String responseString = "";
		byte[] bytes = super.request();
		if (bytes != null) {
			try {
				responseString = new String (bytes, mRequest.getEncoding());
			} catch (OutOfMemoryError e) {
			}
		}
		
		return responseString;
	}
}
