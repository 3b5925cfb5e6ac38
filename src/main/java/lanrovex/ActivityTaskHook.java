package lanrovex;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks the activity task service that takes over activity starts and task calls from the
 * activity manager on Q and later: the same handlers as ActivityManagerHook, keyed by the same
 * method names.
 */
final class ActivityTaskHook extends ActivityManagerHook {

    ActivityTaskHook(Context context, IInterface origInterface) {
        super(context, origInterface);
    }
}
