/*
 * Closes streams, ignoring null arguments and swallowing any Throwable, so a failed close never
 * reaches the caller.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils3 {

    public final static void closeQuietly(final InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Throwable e) {
            }
        }
    }

    public final static void closeQuietly(final OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (Throwable e) {
            }
        }
    }
}
