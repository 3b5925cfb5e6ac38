/*
 * Loads a JSON object from an asset path and returns null if the text is empty or if any open,
 * read or parse step throws; the stream is closed in every case.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.InputStream;

import org.json.JSONObject;

public class JsonAssetReader {
    public static JSONObject readJsonObject(String path) {
        JSONObject json = null;
        InputStream is = null;
        try {
            is = AssetsReader.open(path);
            String txt = IoUtils4.readString(is);
            if (!TextUtils.isEmpty(txt)) json = new JSONObject(txt);
        } catch (Throwable ignore) {
        } finally {
            IoUtils4.closeQuietly((Closeable) is);
        }
        return json;
    }
}
