/*
 * Holds one ad stub's settings as public mutable fields. Identity is the stub id compared without
 * regard to case, so hash sets and maps treat ids that differ only in case as the same stub.
 */
package unnamed;

import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;

/**
 * 广告位配置信息
 */
public class AdStubConfig {

    /**
     * 广告位ID
     */
    public String stubId;

    /**
     * 广告位类型
     */
    public ADStyle style;

    /**
     * 广告源
     */
    public MSSource source;

    /**
     * 广告展示次数
     */
    public int count = -1;

    /**
     * 展示广告的开始时间
     */
    public String startTime;

    /**
     * 展示广告的结束时间
     */
    public String endTime;

    /**
     * 配置版本
     */
    public int version;

    /**
     * 是否本地配置
     */
    public boolean local;

    /**
     * 是否插屏
     */
    public boolean interstitial;

    /**
     * 展示广告的间隔时间
     */
    public int interval;

    @Override
    public boolean equals(Object obj) {
        // Needs a non-null stubId on this object. A null stubId on obj simply gives false.
        boolean ret = false;
        if (obj instanceof AdStubConfig) {
            AdStubConfig as = (AdStubConfig) obj;
            ret = stubId.equalsIgnoreCase(as.stubId);
        }
        return ret;
    }

    @Override
    public int hashCode() {
        int h = 0;
        if (stubId != null) {
            for (int i = 0; i < stubId.length(); i++) {
                // Folding each char through upper then lower case matches equalsIgnoreCase's
                // per-character rule, so equal objects get equal hashes. For example, "Ab" and
                // "aB" both give 31*97+98 = 3105.
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(stubId.charAt(i)));
            }
        }
        return h;
    }

    @Override
    public String toString() {
        // Outside debug mode this returns an empty string, so logs show no config details.
        return AdSdkManager.debugMode ? "{" +
                "version:" + version +
                ", stubId:" + stubId +
                ", count:" + count +
                ", local:" + local +
                ", start:" + startTime +
                ", end:" + endTime +
                ", interstitial:" + interstitial +
                ", interval:" + interval +
                '}' : "";
    }

}
