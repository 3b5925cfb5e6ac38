/*
 * Opens a named config file from app-private storage or from the bundled assets, whichever copy
 * has the newer timestamp. Each copy's timestamp sits in a sibling file with a .timestamp suffix,
 * holding a millisecond count as text on its first line. A missing or unreadable stamp counts as
 * 0. Writing the private stamp through notifyConfigUpdated makes later openStream calls prefer the
 * private copy.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ConfigStreams {

    public static InputStream openStream(Context context, String name) {
        InputStream input = null;
        long fileTimestamp = getFileTimestamp(context, name);
        long assetTimestamp = getAssetTimestamp(context, name);
        // Ties go to the private file, so when neither copy has a stamp (both 0) the private file
        // is tried first.
        if (fileTimestamp >= assetTimestamp) {
            try {
                input = context.openFileInput(name);
            } catch (Exception e) {
            }
        }
        // The asset is used when the private file is older or cannot be opened. The result is null
        // when neither exists, and the caller must close the stream.
        if (input == null) {
            try {
                input = context.getAssets().open(name);
            } catch (Exception e) {
            }
        }
        return input;
    }

    /** The timestamp of the copy openStream opens: the newer of the downloaded file and the asset. */
    public static long getModifiedTime(Context context, String name) {
        return Math.max(getFileTimestamp(context, name), getAssetTimestamp(context, name));
    }

    public static long getFileTimestamp(Context context, String name) {
        FileInputStream input = null;
        try {
            input = context.openFileInput(name + ".timestamp");
        } catch (Exception e) {
        }
        return (input != null) ? readTimestamp(input) : 0;
    }

    public static long getAssetTimestamp(Context context, String name) {
        InputStream input = null;
        try {
            input = context.getAssets().open(name + ".timestamp");
        } catch (Exception e) {
        }
        return (input != null) ? readTimestamp(input) : 0;
    }

    /** Stamps the downloaded file with the current time, so openStream prefers it to the asset. */
    public static void notifyConfigUpdated(Context context, String name) {
        FileOutputStream output = null;
        try {
            output = context.openFileOutput(name + ".timestamp", Context.MODE_PRIVATE);
            output.write(String.valueOf(System.currentTimeMillis()).getBytes());
        } catch (Exception e) {
        } finally {
            IoUtils2.closeQuietly(output);
        }
    }

    private static long readTimestamp(InputStream input) {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(input);
            // Only the first line is read; text that parseLong rejects makes the stamp 0.
            String timeString = stream.readLine();
            if (!TextUtils.isEmpty(timeString)) {
                return Long.parseLong(timeString);
            }
        } catch (Exception e) {
        } finally {
            IoUtils2.closeQuietly(stream);
        }
        return 0L;
    }
}
