package com.qihoo360.newssdk.apull.cloudsafe.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** gzip packing of the cloud protocols' payloads. */
public class ZipUtil {

    public static byte[] gZip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(data);
        gzip.finish();
        gzip.close();
        return bos.toByteArray();
    }

    public static byte[] unGZip(byte[] data) throws IOException {
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = gzip.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        gzip.close();
        return bos.toByteArray();
    }
}
