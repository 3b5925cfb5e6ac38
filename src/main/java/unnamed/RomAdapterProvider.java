/*
 * Builds the adapter for the running ROM: the RomUtils checks are tried in a fixed order and the
 * first match decides. The candidate must then pass isSupported, or CommonRomAdapter is returned
 * instead.
 */
package unnamed;

/**
 * 单例模式，通过系统RomUtils的判断来选择合适的适配器
 */
public class RomAdapterProvider {

    private static RomAdapterProvider instance;

    /**
     * Double-checked locking creates the instance at most once, under the class lock.
     */
    public static RomAdapterProvider getInstance() {
        if (instance == null) {
            synchronized (RomAdapterProvider.class) {
                if (instance == null) {
                    instance = new RomAdapterProvider();
                }
            }
        }
        return instance;
    }

    public PermissionChecker createRomAdapter() {
        PermissionChecker adapter = null;
        // A MIUI device below V5 gets no candidate and goes straight to the fallback, without
        // trying the other checks.
        if (RomUtils.isMiui()) {
            if (RomUtils.isMiuiV5OrAbove()) {
                adapter = new MiuiRom();
            }
        } else if (RomUtils.isVivo()) {
            adapter = new VivoRom();
        } else if (RomUtils.isEmui()) {
            adapter = new EmuiRomAuthGuide();
        } else if (RomUtils.isOppo()) {
            adapter = new OppoRom();
        } else if (RomUtils.isFlyme()) {
            adapter = new FlymeRom();
        } else if (RomUtils.isAmigo()) {
            adapter = new AmigoRomAdapter();
        } else if (RomUtils.isLetv()) {
            adapter = new LetvRom();
        } else if (RomUtils.isSamsung()) {
            adapter = new SamsungRom();
        } else if (RomUtils.is360()) {
            adapter = new EmuiAuthGuide();
        } else if (RomUtils.isNokia()) {
        	adapter = new NokiaAuthGuide();
        } else if (RomUtils.isKoobee() || RomUtils.isKoobeeLe()) {
        	adapter = new KoobeeRom();
        } 
        // isSupported runs here and may set adapter state such as parsed versions; the fallback is
        // returned without calling its own isSupported.
        if (adapter != null && adapter.isSupported()) {
            return adapter;
        }
        return new CommonRomAdapter();
    }
}
