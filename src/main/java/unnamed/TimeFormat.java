package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The part of day (the AM/PM marker of the device locale) shown after the charge screen's date.
 */
public class TimeFormat {

    public static String getTimeText() {
        return new SimpleDateFormat("a", Locale.getDefault()).format(new Date());
    }

    public static String getTimeTextSmall() {
        return getTimeText();
    }
}
