/*
 * Returns the city code last stored under key_last_locate_city in Pref's default preferences, or
 * null if none was saved.
 */
package unnamed;

import com.qihoo360.mobilesafe.ipcpref.Pref;

public class LastLocationProvider implements SdkListener {
    @Override
    public String getCityCode() {
        return Pref.getDefaultSharedPreferences().getString("key_last_locate_city", null);
    }
}
