/*
 * Collects the request parameters for one URL. Plain text pairs and stream parts each sit in their
 * own map keyed by name, next to download settings (save path, resume flag, byte range) kept for
 * the caller. getEntity turns the maps into a request body: multipart when any stream part exists,
 * URL-encoded form otherwise. getParamString gives the same text pairs as a query string. Both
 * maps are ConcurrentHashMaps, so parts come out in map order, not insertion order.
 */
package com.qihoo360.newssdk.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class AjaxParams {
	private final String mUrl;
	public String getmUrl() {
		return mUrl;
	}

	private String mDownPath;

	public String getmDownPath() {
		return mDownPath;
	}

	public void setmDownPath(String mDownPath) {
		this.mDownPath = mDownPath;
	}

	private boolean isContinue;
	
	public boolean isContinue() {
		return isContinue;
	}

	public void setStartPosition(long mStartPosition) {
		this.mStartPosition = mStartPosition;
	}

	public long getStartPosition() {
		return mStartPosition;
	}
	

	public void setEndPosition(long mEndPosition) {
		this.mEndPosition = mEndPosition;
	}

	public long getEndPosition() {
		return mEndPosition;
	}

	public void setContinue(boolean isContinue) {
		this.isContinue = isContinue;
	}

	private long mStartPosition;
	private long mEndPosition;

	private ConcurrentHashMap<String, String> urlParams;
	private ConcurrentHashMap<String, FileWrapper> fileParams;
	private final static String ENCODING = "UTF-8";

	/**
	 * Unlike the other two constructors, this one keeps the URL exactly as given and does not
	 * replace spaces.
	 */
	public AjaxParams(String url) {
		mUrl = url;
		
		init();
	}

	public AjaxParams(String url, Map<String, String> source) {
		// Only spaces are escaped: "a b.html" becomes "a%20b.html".
		mUrl = url.replace(" ","%20");
		init();

		for (Map.Entry<String, String> entry : source.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	public AjaxParams(String url, String key, String value){
		mUrl = url.replace(" ","%20");
		init();
		put(key, value);
	}


	/**
	 * Arguments alternate key, value, and an odd count throws. Each one goes through
	 * String.valueOf, so a null argument is stored as the text "null" rather than skipped.
	 */
	public void addParams(Object... args) {
		int len = args.length;
		if (!(len % 2 == 0))
			throw new IllegalArgumentException(
					"arguments must be this: key1 value1 key2 value2 key3 value3");
		for (int i = 0; i < len; i += 2) {
			put(String.valueOf(args[i]), String.valueOf(args[i + 1]));
		}
	}

	public void put(String key, String value) {
		// A null key or value is dropped quietly, since ConcurrentHashMap rejects nulls.
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/**
	 * Opens the file right away, so a missing file throws here rather than when the entity is
	 * built.
	 */
	public void put(String key, File file) throws FileNotFoundException  {
		put(key, new FileInputStream(file), file.getName());
	}

	public void put(String key, InputStream stream) {
		put(key, stream, null);
	}

	public void put(String key, InputStream stream, String name) {
		put(key, stream, name, null);
	}

	public void put(String key, InputStream stream, String name,
			String contentType) {
		if (key != null && stream != null) {
			fileParams.put(key, new FileWrapper(stream, name, contentType));
		}
	}

	/**
	 * Clears the key from both maps, since one name can be in each.
	 */
	public void remove(String key) {
		urlParams.remove(key);
		fileParams.remove(key);
	}

	@Override
	public String toString() {
		return super.toString();
	}

	public HttpEntity getEntity() {
		HttpEntity entity = null;
		if (!fileParams.isEmpty()) {
			MultipartEntity multipartEntity = new MultipartEntity();
			entity = multipartEntity;

			for (ConcurrentHashMap.Entry<String, String> entry : urlParams
					.entrySet()) {
				multipartEntity.addPart(entry.getKey(), entry.getValue());
			}
			// Text pairs are added first, then stream parts. With two stream entries lastIndex is
			// 1, so the second one iterated is flagged isLast. The index counts every entry, even
			// one whose stream is null.
			int currentIndex = 0;
			int lastIndex = fileParams.entrySet().size() - 1;

			for (ConcurrentHashMap.Entry<String, FileWrapper> entry : fileParams
					.entrySet()) {
				FileWrapper file = entry.getValue();
				if (file.inputStream != null) {
					boolean isLast = currentIndex == lastIndex;
					if (file.contentType != null) {
						multipartEntity.addPart(entry.getKey(),
								file.getFileName(), file.inputStream,
								file.contentType, isLast);
					} else {
						multipartEntity.addPart(entry.getKey(),
								file.getFileName(), file.inputStream, isLast);
					}
				}
				currentIndex++;
			}

		} else {
			// If UTF-8 encoding were rejected, the exception is printed and the method returns
			// null.
			try {
				entity = new UrlEncodedFormEntity(getParamsList(), ENCODING);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return entity;
	}

	private void init() {
		urlParams = new ConcurrentHashMap<String, String>(3);
		fileParams = new ConcurrentHashMap<String, FileWrapper>(3);

	}

	protected List<BasicNameValuePair> getParamsList() {
		List<BasicNameValuePair> lparams = new LinkedList<BasicNameValuePair>();

		for (ConcurrentHashMap.Entry<String, String> entry : urlParams
				.entrySet()) {
			lparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return lparams;
	}

	public String getParamString() {
		return URLEncodedUtils.format(getParamsList(), ENCODING);
	}

	static class FileWrapper {
		public InputStream inputStream;
		public String fileName;
		public String contentType;

		public FileWrapper(InputStream inputStream, String fileName,
				String contentType) {
			this.inputStream = inputStream;
			this.fileName = fileName;
			this.contentType = contentType;
		}

		public String getFileName() {
			// Falls back to "nofilename" when a part was added without a name, for example through
			// put(key, stream).
			if (fileName != null) {
				return fileName;
			} else {
				return "nofilename";
			}
		}

	}

}
