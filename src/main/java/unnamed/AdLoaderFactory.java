/*
 * Maps an ad source to its style loader: TORCH_NATIVE gets an AdViewCreator, and every other
 * source gets a StyleDispatcher.
 */
package unnamed;

import com.qihoo.msadsdk.comm.source.MSSource;

public class AdLoaderFactory {
    public static AdStyleLoader create(MSSource source) {
        switch (source) {
            case GDT_NATIVE: return new StyleDispatcher();
            case TORCH_NATIVE: return new AdViewCreator();
            default: return new StyleDispatcher();
        }
    }
}
