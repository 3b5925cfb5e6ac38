/*
 * Reads a long stored as decimal text on the first line of a name.timestamp file, either from
 * app-private storage or from assets, and returns 0 when the file can't be opened or parsed.
 */
package unnamed;

import android.content.Context;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class TimestampReader {

	public static long readTimestampFromFile(Context context, String name) {
		FileInputStream timestampIn = null;

		try {
			timestampIn = context.openFileInput(name + ".timestamp");
		} catch (Exception e) {
		}

		// A file that fails to open gives 0 without calling parseTimestamp.
		return timestampIn != null ? parseTimestamp(timestampIn) : 0L;
	}

	public static long readTimestampFromAssets(Context context, String name) {
		InputStream timestampIn = null;

		try {
			timestampIn = context.getAssets().open(name + ".timestamp");
		} catch (Exception e) {
		}

		return timestampIn != null ? parseTimestamp(timestampIn) : 0L;
	}

	private static long parseTimestamp(InputStream timestampIn) {
		DataInputStream dataIn = null;
		String line = null;

		try {
			dataIn = new DataInputStream(timestampIn);
			line = dataIn.readLine();
			// An empty file makes readLine return null and parseLong throw, giving 0, as does text
			// like "12a"; "42" gives 42.
			return Long.parseLong(line);
		} catch (Exception e) {
		} finally {
			try {
				if (dataIn != null) {
					dataIn.close();
				}

				if (timestampIn != null) {
					timestampIn.close();
				}
			} catch (Exception e) {
			}
		}

		return 0L;
	}
}
