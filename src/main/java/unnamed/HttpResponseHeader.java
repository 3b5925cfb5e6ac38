/*
 * Parses an HTTP response header held in a char buffer into a status code, a list of name/value
 * pairs and derived fields. parse looks for the blank line that ends the header. Until that line
 * appears, it returns true without changing state. Once it is found, parse resets everything
 * except the host set through setHost, reads the status line and each header line, then calls
 * parseHeaders. parseHeaders derives length, keep-alive, byte range, redirect location and
 * encodings. A Cookie header also goes through parseRangeCookie, which can override the length and
 * range. After isParsed() is true, the getters expose the results, and getHeaderLength marks where
 * the body begins.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class HttpResponseHeader {
	/**
	 * Character offset just past the terminating CRLFCRLF.
	 */
	private int headerLength;
	private int statusCode;
	private boolean parsed = false;
	/**
	 * lengthKnown is true only when a non-negative total came from Content-Length or a
	 * Content-Range; rangeKnown is true only when a valid start and end were accepted.
	 */
	private boolean lengthKnown;
	private boolean rangeKnown;
	private boolean keepAlive;
	private long contentLength;
	private long rangeStart, rangeEnd;
	private String lastModified;
	private String contentType;
	private String server;
	private String location;
	private String connection;
	private String transferEncoding;
	private String contentEncoding;
	private String cookie;
	private String token;
	
	/**
	 * Set through setHost, kept across the reset in parse, and used to make a relative Location
	 * absolute.
	 */
	private String host;
	private Vector<NamePair> headers = new Vector<NamePair>();
	public boolean isParsed() {
		return parsed;
	}
	/**
	 * Returns false only for a malformed header; while the header end has not
	 * been received yet it returns true and isParsed() stays false.
	 */
	public boolean parse(char[] streamData, int l) {
		boolean isFinished = false;
		int headEndIndex = 0;
		for (int i = 0; i < l; i++) {
			// Stopping four characters before l keeps streamData[i + 3] inside the first l
			// characters; with l = 10 the last position checked is 6.
			if (i > l - 4)
				break;
			if (!(streamData[i] == '\r' && streamData[i + 1] == '\n'
					&& streamData[i + 2] == '\r' && streamData[i + 3] == '\n')) {
				continue;
			}
			isFinished = true;
			headEndIndex = i + 4;
			break;
		}

		if (isFinished) {
			// reset clears host too, so it is saved and put back.
			String host1 = host;
			reset();
			host = host1;
			// The whole array is converted, and the split on the blank line below keeps only the
			// text before the first CRLFCRLF as header lines.
			String streamStr = new String(streamData);
			String[] headers = streamStr.split("\r\n", 2);
			if (headers.length != 2) {
				return false;
			}
			if (parseStatusLine(headers[0]) == false) {
				return false;
			}

			String[] allHeaders = streamStr.split("\r\n\r\n");
			if (allHeaders.length > 0) {
				parsed = true;
				headerLength = headEndIndex;
			}
			headers = allHeaders[0].split("\r\n");
			// Element 0 is the status line, so header lines start at 1; any line without a colon
			// makes parse return false.
			for (int i = 1; i < headers.length; i++) {
				if (!parseHeaderLine(headers[i])) {
					return false;
				}
			}
			parsed = true;
			headerLength = headEndIndex;
			parseHeaders();
			return true;
		} else {
			return true;
		}
	}
	private boolean parseHeaderLine(String searchStr) {
		String[] heads = searchStr.split(":", 2);
		if (heads.length == 2) {
			String key = heads[0];
			String value = heads[1];
			NamePair pair = new NamePair();
			pair.name = key.trim();
			pair.value = value.trim();
			this.headers.addElement(pair);
		} else {
			return false;
		}
		return true;
	}
	private boolean parseStatusLine(String line) {
		if (line.length() < "HTTP/1.1".length()) {
			return false;
		}
		if (!line.toUpperCase().startsWith("HTTP/")) {
			return false;
		}
		int index = line.indexOf(" ");
		if (index == -1) {
			return false;
		}
		// The text from the first space onward is scanned for the status digits.
		String substr = line.substring(index);

		StringBuffer strBuf = new StringBuffer();

		char[] strArry = substr.toCharArray();

		// Digits are collected, commas are skipped, and the first other character after a digit
		// stops the scan; " 206 Partial Content" gives 206. Without digits parseInt fails,
		// statusCode stays 0 from reset, and the line is rejected.
		for (int j = 0; j < strArry.length; j++) {
			if (strArry[j] >= '0' && strArry[j] <= '9') {
				strBuf.append(strArry[j]);
			} else {
				if (strArry[j] != ',' && strBuf.length() != 0) {
					break;
				}
			}
		}
		try {
			statusCode = Integer.parseInt(strBuf.toString());
		} catch (Exception ex) {
			if (DownloadHelper.debugMode) {
				StringWriter writer = new StringWriter();
				ex.printStackTrace(new PrintWriter(writer));
				Logger3.error("CHttpHeader ParseHttpStatus error:"
						+ writer.toString());
			}
		}
		if (statusCode > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Strings are reset to "" rather than null so the getters never return null after a reset.
	 */
	public void reset() {
		parsed = false;
		headerLength = 0;
		statusCode = 0;
		lengthKnown = false;
		rangeKnown = false;
		keepAlive = false;
		contentLength = 0;
		rangeStart = 0;
		rangeEnd = 0;
		lastModified = "";
		contentType = "";
		server = "";
		location = "";
		connection = "";
		headers.clear();
		transferEncoding = "";
		contentEncoding = "";
		cookie = "";
		token = "";
		host = "";
	}
	private boolean parseHeaders() {
		String str2;
		String str3;
		String str4 = null;
		// A one-element array serves as the out parameter for getHeader.
		String[] sheaderArry = new String[1];
		if (getHeader("Content-Length", sheaderArry)) {
			long length = parseLength(sheaderArry[0]);
			if (length >= 0) {
				contentLength = length;
				lengthKnown = true;
			} else {
				contentLength = 0;
				lengthKnown = false;
			}
		} else {
			contentLength = 0;
			lengthKnown = false;
		}
		if (getHeader("Connection", sheaderArry)) {
			connection = sheaderArry[0];
			// keepAlive is set only for a Connection value equal to Keep-Alive, ignoring case.
			if (sheaderArry[0].equalsIgnoreCase("Keep-Alive")) {
				keepAlive = true;
			} else {
				keepAlive = false;
			}
		}

		if (getHeader("Content-Range", sheaderArry)) {
			int i = sheaderArry[0].lastIndexOf('/');
			// A missing '/' or one at the very end gives no total, and i moves to the end so the
			// range end extends to the end of the string.
			if ((i == -1) || (i >= sheaderArry[0].length() - 1)) {
				i = sheaderArry[0].length();
				str2 = null;
			} else {
				str2 = sheaderArry[0].substring(i + 1, sheaderArry[0].length() - 0);
			}

			// For "bytes 100-199/1000": '/' is at 13, the space at 5 and '-' at 9, so the start
			// text is " 100", the end text is "199" and the total is "1000". That total replaces
			// any Content-Length.
			int j = sheaderArry[0].indexOf(' ');
			int k = sheaderArry[0].indexOf('-', j);
			if (k != -1) {
				str3 = sheaderArry[0].substring(Math.max(j, 0), k);
				// When there is no space, the start text begins at 0 and a leading "bytes" is cut
				// off.
				int m = str3.indexOf("bytes");
				if (m != -1) {
					m += 5;
					str3 = str3.substring(m);
				}
				k++;
				if (k < i) {
					str4 = sheaderArry[0].substring(k, i);
				}
			} else {
				str3 = null;
			}

			if (str2 != null) {
				long total = parseLength(str2);
				if (total >= 0) {
					contentLength = total;
					lengthKnown = true;
				} else {
					lengthKnown = false;
				}
			} else {
				lengthKnown = false;
			}
			long start = parseLength(str3);
			long end = parseLength(str4);
			// The range is rejected when the start is missing, the end is below the start, or the
			// end reaches a known total.
			if (start < 0 || end < start || (lengthKnown && end >= contentLength)) {
				rangeKnown = false;
			} else {
				rangeStart = start;
				rangeEnd = end;
				rangeKnown = true;
			}
		}

		if (getHeader("Last-Modified", sheaderArry)) {
			lastModified = sheaderArry[0];
		}
		if (getHeader("Location", sheaderArry)) {
			int idx = sheaderArry[0].indexOf("#");
			if (idx != -1) {
				location = sheaderArry[0].substring(0, idx);
			} else {
				location = sheaderArry[0];
			}
			String lower = location.toLowerCase();
			if (!lower.startsWith("http:") && !lower.startsWith("https:")) {
				if (!lower.startsWith("/")) {
					location = "/" + location;
				}
				location = "http://" + host + location;
			}
		}
		if (getHeader("Server", sheaderArry)) {
			server = sheaderArry[0];
		}
		if (getHeader("Content-Type", sheaderArry)) {
			contentType = sheaderArry[0];
		}
		if (getHeader("Transfer-Encoding", sheaderArry)) {
			transferEncoding = sheaderArry[0];
			transferEncoding = transferEncoding.toLowerCase();
		}
		if (getHeader("Content-Encoding", sheaderArry)) {
			contentEncoding = sheaderArry[0];
			contentEncoding = contentEncoding.toLowerCase();
			
		}
		// A Cookie header additionally feeds parseRangeCookie, whose range can replace the one
		// taken from Content-Range.
		if (getHeader("Cookie", sheaderArry)) {
			cookie = sheaderArry[0];
			parseRangeCookie();
		}
		return true;
	}
	/**
	 * Reads the token cookie and a Base64-encoded Content-Range carried in the
	 * cookie, and applies that range.
	 */
	boolean parseRangeCookie(){
		String str2;
		String str3;
		String str4 = null;
        String cookies = cookie;
        String search1 = "PTDPCRIOP=";
        String restStr1 = cookies;
        String getBase64Str = null;
        // Each cookie value is read up to the next ';', so a value at the very end with no ';'
        // after it makes the method return false.
        int i1 = restStr1.indexOf(search1);
        if( i1 == -1 ){
        	return false;
        }
        i1 += search1.length();
        restStr1 = restStr1.substring(i1);
        
        i1 = restStr1.indexOf(";");
        if( i1 == -1 ){
        	return false;
        }
        getBase64Str = restStr1.substring(0, i1);
        
        String search2 = "OSQPXKZXC=";
        String restStr2 = cookies;
        
        i1 = restStr2.indexOf(search2);
        if( i1 == -1 ){
        	return false;
        }
        i1 += search2.length();
        restStr2 = restStr2.substring(i1);
        
        i1 = restStr2.indexOf(";");
        if( i1 == -1 ){
        	return false;
        }
        // The token is stored before decoding, so it stays set even if the range part below fails.
        this.token = restStr2.substring(0, i1);
        
        String parseRangeStr = null;
        try {
			parseRangeStr = new String(android.util.Base64.decode(getBase64Str, android.util.Base64.DEFAULT), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			parseRangeStr = null;
			if (DownloadHelper.debugMode) {
				StringWriter writer = new StringWriter();
				e1.printStackTrace(new PrintWriter(writer));
				Logger3.error("Base64.decode exception!" + writer.toString());
			}
		}
		if( parseRangeStr == null ){
			return false;
		}
		
		// The decoded text must contain "Content-Range: "; the rest is read like the Content-Range
		// header above, except that a leading "bytes" is not removed.
		String search3 = "Content-Range: ";
		String parseRangeStr1 = parseRangeStr;
		i1 = parseRangeStr1.indexOf(search3);
        if( i1 == -1 ){
        	return false;
        }
        i1 += search3.length();
        parseRangeStr1 = parseRangeStr1.substring(i1);
        
        i1 = parseRangeStr1.lastIndexOf('/');
		if ((i1 == -1) || (i1 >= parseRangeStr1.length() - 1)) {
			i1 = parseRangeStr1.length();
			str2 = null;
		} else {
			str2 = parseRangeStr1.substring(i1 + 1);
		}

		int j = parseRangeStr1.indexOf(' ');
		int k = parseRangeStr1.indexOf('-', j);
		if (k != -1) {
			str3 = parseRangeStr1.substring(Math.max(j, 0), k);
			k++;
			if (k < i1) {
				str4 = parseRangeStr1.substring(k, i1);
			}
		} else {
			str3 = null;
		}
		
		if (str2 != null) {
			long total = parseLength(str2);
			if (total >= 0) {
				contentLength = total;
				lengthKnown = true;
			} else {
				lengthKnown = false;
			}
		} else {
			lengthKnown = false;
		}
		long start = parseLength(str3);
		long end = parseLength(str4);
		if (start < 0 || end < start || (lengthKnown && end >= contentLength)) {
			rangeKnown = false;
		} else {
			rangeStart = start;
			rangeEnd = end;
			rangeKnown = true;
		}
		
		// Returns true even when the decoded range was rejected; only a missing cookie part or a
		// missing prefix gives false.
		return true;
	}
	/**
	 * -1 marks a null, non-numeric or negative value; surrounding whitespace is trimmed first.
	 */
	private static long parseLength(String value) {
		if (value == null) {
			return -1;
		}
		try {
			long v = Long.parseLong(value.trim());
			return v < 0 ? -1 : v;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	/**
	 * Only the first match is returned, with names compared ignoring case.
	 */
	private boolean getHeader(String headerName, String[] headerValData) {
		boolean flg = false;
		for (int i = 0; i < headers.size(); i++) {
			NamePair pair = headers.elementAt(i);
			if (headerName.equalsIgnoreCase(pair.name)) {
				headerValData[0] = pair.value;
				flg = true;
				break;
			}
		}

		return flg;
	}
	/**
	 * Every matching value is joined with ";", appending to what is already in headerValData[0];
	 * starting from null, two values "a=1" and "b=2" give "a=1;b=2".
	 */
	public boolean getHeaderValues(String headerName, String[] headerValData) {
		boolean flg = false;
		for (int i = 0; i < headers.size(); i++) {
			NamePair pair = headers.elementAt(i);
			if (headerName.equalsIgnoreCase(pair.name)) {
				if (flg) {
					headerValData[0] += ";";
				}
				if (headerValData[0] == null) {
					headerValData[0] = pair.value;
				} else {
					headerValData[0] += pair.value;
				}
				flg = true;
			}
		}

		return flg;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public boolean isLengthKnown() {
		return lengthKnown;
	}
	
	public long getRangeStart() {
		return rangeStart;
	}
	public long getRangeEnd() {
		return rangeEnd;
	}
	public long getContentLength() {
		return contentLength;
	}
	public String getContentType() {
		return contentType;
	}
	public String getLocation() {
		return location;
	}
	public String getTransferEncoding() {
		return transferEncoding;
	}
	public String getContentEncoding() {
		return contentEncoding;
	}
	/**
	 * The body starts at this offset in the buffer passed to parse.
	 */
	public int getHeaderLength() {
		return headerLength;
	}
	public int getStatusCode() {
		return statusCode;
	}
	public String getToken(){
		return token;
	}
}
