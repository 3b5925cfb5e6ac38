package unnamed;

import android.content.Context;

import java.io.InputStream;

/** Opens the app's config files (newest of downloaded copy and asset, see ConfigStreams) without a context at hand. */
public class AssetsReader {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static InputStream open(String name) {
        return ConfigStreams.openStream(context, name);
    }
}
