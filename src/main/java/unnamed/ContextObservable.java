/*
 * Passes the context on to AssetsReader.init and uses no Observable behavior.
 */
package unnamed;

import android.content.Context;

import java.util.Observable;

@Deprecated
public class ContextObservable extends Observable {

    public static void init(Context context) {
        AssetsReader.init(context);
    }

}
