/*
 * Describes a login platform: its name, its display resource ids for the list and the main button,
 * and its login handler.
 */
package unnamed;

public interface PlatformItem {
    String getPlatformName();

    int getIconRes();

    int getShowColorResId();

    int getShowNameRes();

    int getMainIconRes();

    int getMainShowNameRes();

    AuthHandler getProcessor();
}
