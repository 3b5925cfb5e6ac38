package unnamed;

import android.app.Application;
import android.content.Context;

/**
 * Which process may show the host's own prompts: only its main process, whose name is the
 * package name (not :CoreService nor a clone's process).
 */
public class ProcessLimiter {

    public static boolean isAllowed(Context context) {
        return context.getPackageName().equals(Application.getProcessName());
    }
}
