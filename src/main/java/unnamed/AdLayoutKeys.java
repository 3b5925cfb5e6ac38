/*
 * Static string keys for ad layout elements; the fields are not final and can be reassigned.
 */
package unnamed;

public class AdLayoutKeys {
  public static String iconKey = "ad_icon";
  public static String iconBigKey = "ad_icon_big";
  public static String titleKey = "ad_title";
  public static String descKey = "ad_dec";
  public static String closeKey = "ad_close";
  public static String expKey = "ad_exp";
}
