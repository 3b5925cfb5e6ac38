package lanrovex;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks the search service (ISearchManager): asBinder answers the original binder; every other call goes to
 * the service unchanged.
 */
final class SearchManagerHook extends HostPackageHook {

    SearchManagerHook(Context context, IInterface origInterface) {
        super(context, origInterface);
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
    }
}
