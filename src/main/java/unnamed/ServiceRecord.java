package unnamed;

/**
 * An account service another app (or this one) offers: its package, the client and end numbers
 * of its VERSION meta-data, and its times (first install, apk file, in-use file).
 */
public class ServiceRecord {
    public final String packageName;
    public final int svcVersion;
    public final int rv;
    public final long fit;
    public final long fct;
    public final long fmt;

    public ServiceRecord(String packageName, int svcVersion, int rv, long fit, long fct, long fmt) {
        this.packageName = packageName;
        this.svcVersion = svcVersion;
        this.rv = rv;
        this.fit = fit;
        this.fct = fct;
        this.fmt = fmt;
    }
}
