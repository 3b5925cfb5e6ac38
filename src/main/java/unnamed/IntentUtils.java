package unnamed;

import android.content.Intent;
import android.os.Parcelable;

/** Reads intent extras that may come from another app or process without letting a bad parcel throw. */
public class IntentUtils {

    public static Parcelable getParcelable(Intent intent, String key) {
        try {
            return intent.getParcelableExtra(key);
        } catch (Exception e) {
            return null;
        }
    }
}
