/*
 * Checked exception that carries an integer error code beside its message, such as 20105, which
 * HttpGetRequest uses for a non-200 status.
 */
package com.qihoo360.accounts.api.http;

public class HttpRequestException extends Exception {

	private static final long serialVersionUID = 7698630310529292336L;

	private final int errorCode;

	public HttpRequestException(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
	}

	public HttpRequestException(int errorCode, String description, Throwable cause) {
		super(description, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
