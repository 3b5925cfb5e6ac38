package unnamed;

/**
 * Stand-in for the commercial ad SDK's position key (product, module, position, ...), which can't
 * be had. SplashManager builds one for the splash position; it only holds the values.
 */
public class AdPositionKey {
    public final String product;
    public final String module;
    public final String position;
    public final String sub1;
    public final String sub2;
    public final Object extra;

    public AdPositionKey(String product, String module, String position, String sub1, String sub2, Object extra) {
        this.product = product;
        this.module = module;
        this.position = position;
        this.sub1 = sub1;
        this.sub2 = sub2;
        this.extra = extra;
    }
}
