package com.qihoo360.newssdk.net;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * A multipart/form-data body for AjaxParams: text fields and streamed files, buffered in memory.
 */
public class MultipartEntity implements HttpEntity {
    private static final char[] BOUNDARY_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final String mBoundary;
    private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
    private boolean mStarted;
    private boolean mEnded;

    public MultipartEntity() {
        StringBuilder sb = new StringBuilder();
        Random rand = new Random();
        for (int i = 0; i < 30; i++) {
            sb.append(BOUNDARY_CHARS[rand.nextInt(BOUNDARY_CHARS.length)]);
        }
        mBoundary = sb.toString();
    }

    private void write(String s) {
        try {
            mOut.write(s.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Opens a part with the delimiter; the first one without a line break before it. */
    private void writeStart() {
        write((mStarted ? "\r\n--" : "--") + mBoundary + "\r\n");
        mStarted = true;
    }

    private void writeEnd() {
        if (!mEnded) {
            write("\r\n--" + mBoundary + "--\r\n");
            mEnded = true;
        }
    }

    public void addPart(String key, String value) {
        writeStart();
        write("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n");
        write(value);
    }

    public void addPart(String key, String fileName, InputStream fin, boolean isLast) {
        addPart(key, fileName, fin, "application/octet-stream", isLast);
    }

    public void addPart(String key, String fileName, InputStream fin, String type, boolean isLast) {
        writeStart();
        try {
            write("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"\r\n");
            write("Content-Type: " + type + "\r\n\r\n");
            byte[] tmp = new byte[4096];
            int l;
            while ((l = fin.read(tmp)) != -1) {
                mOut.write(tmp, 0, l);
            }
            if (isLast) {
                writeEnd();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                fin.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public long getContentLength() {
        writeEnd();
        return mOut.size();
    }

    @Override
    public Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + mBoundary);
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        writeEnd();
        outstream.write(mOut.toByteArray());
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }

    @Override
    public void consumeContent() {
    }

    @Override
    public InputStream getContent() {
        writeEnd();
        return new ByteArrayInputStream(mOut.toByteArray());
    }
}
