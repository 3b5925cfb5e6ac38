package unnamed;

import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;
import com.qq.e.ads.nativ.NativeADDataRef;

/**
 * A native ad fetched ahead of time by a cache loader, kept in MemoryCache under its style and
 * source until a request takes it. getKey is the position (stub) id it was loaded for.
 */
class CacheAdItem implements CacheableAd {
    final ADStyle style;
    final MSSource source;
    private final NativeADDataRef data;
    private final String key;

    CacheAdItem(NativeADDataRef data, ADStyle style, MSSource source, String key) {
        this.data = data;
        this.style = style;
        this.source = source;
        this.key = key;
    }

    @Override
    public Object getData() {
        return data;
    }

    @Override
    public boolean isInvalid() {
        return data == null;
    }

    @Override
    public String getKey() {
        return key;
    }
}
