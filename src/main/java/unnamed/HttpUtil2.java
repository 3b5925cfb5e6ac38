/*
 * Sends one HTTP request and returns the reply body as text, or null when the status is not 200 or
 * anything throws. post opens the connection, applies the shared timeoutMs to both connect and
 * read, writes the optional body (gzip-compressed when long enough) and reads the reply through
 * readStream. timeoutMs is static, so every caller shares it; LocationTask overwrites it from its
 * option before each network lookup.
 */
package unnamed;

import android.os.Build;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

final class HttpUtil2 {

    static int timeoutMs = 6000;

    /**
     * A null param sends no body and leaves the method at the connection default; any non-null
     * param, even an empty one, makes the request a POST. The map argument is not read here.
     */
    public static String post(String urlStr, byte[] param,
                              HashMap<String, String> map) {
        HttpURLConnection httpConnection = null;
        try {
            httpConnection = (HttpURLConnection) new URL(urlStr)
                    .openConnection();
            // Asks for the connection to be closed after the reply, and only on API levels 14 to
            // 18 (above HONEYCOMB_MR2, below KITKAT).
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                httpConnection.setRequestProperty("Connection", "Close");
            }
            httpConnection.setConnectTimeout(timeoutMs);
            httpConnection.setReadTimeout(timeoutMs);

            if (param != null) {
                httpConnection.setRequestMethod("POST");
                httpConnection.setDoOutput(true);
                httpConnection.setDoInput(true);

                OutputStream oss = null;
                try {
                    // Bodies of 8 bytes or more go out compressed with a Content-Encoding header;
                    // a 5-byte body is written unchanged.
                    if (param.length >= 8) {
                        byte[] gzip = gzip(param);
                        httpConnection.setRequestProperty("Content-Encoding", "gzip");
                        oss = httpConnection.getOutputStream();
                        oss.write(gzip);
                        if (Logger.debugEnabled) {
                            Logger.debug("gzip:" + gzip.length + "/" + param.length);
                        }
                    } else {
                        oss = httpConnection.getOutputStream();
                        oss.write(param);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (oss != null) {
                        try {
                            oss.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Only 200 yields a result; any other status reads the error stream just to log the
            // reason, then falls through to return null.
            int i = httpConnection.getResponseCode();
            if (i == HttpURLConnection.HTTP_OK) {
                return readStream(httpConnection.getInputStream());
            } else {
                InputStream inStrm = httpConnection.getErrorStream();
                String rejectReason = readStream(inStrm);
                Logger.error("request rejected:" + i + ", "
                        + rejectReason);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Joins every line of the stream with no separators, so line breaks in the reply are lost;
     * closes the stream and returns null on a read error.
     */
    private static String readStream(InputStream inSM) {
        StringBuilder sb = new StringBuilder();
        try {
            InputStreamReader isp = new InputStreamReader(inSM);
            BufferedReader br = new BufferedReader(isp);
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inSM != null) {
                try {
                    inSM.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private static byte[] gzip(byte[] payload) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(baos);
            gzip.write(payload);
            // finish writes the gzip trailer into baos, so the array taken next holds the complete
            // compressed stream.
            gzip.finish();
            return baos.toByteArray();
        } finally {
            baos.close();
            if (gzip != null) {
                gzip.close();
            }
        }
    }
}
