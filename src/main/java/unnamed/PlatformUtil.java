package unnamed;

/** Path checks of the download engine. */
public class PlatformUtil {
    /** A Windows path starts with a drive letter ("d:/pdown/"). */
    public static boolean isWindowsPath(String path) {
        return path != null && path.length() >= 2 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':';
    }
}
