package lanrovex;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import java.lang.reflect.Method;

final class InputMethodHook extends BaseHook {


    InputMethodHook(Context hostContext, IInterface origInterface) {
        super(hostContext, origInterface);
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    protected void registerHooks() {
        hooks.put("startInput", new StartInputHook(context));
        hooks.put("windowGainedFocus", new WindowGainedFocusHook(context));
        hooks.put("startInputOrWindowGainedFocus", new StartInputOrWindowGainedFocusHook(context));
    }

    class EditorInfoPackageHook extends com.dralerio.droidplugin.hook.MethodHook {

        EditorInfoPackageHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {

            // Every EditorInfo in args is patched, not only the first. packageName is set on the
            // object itself, so the caller's instance changes too.
            if (args != null && args.length > 0) {
                for (Object arg : args) {
                    if (arg instanceof EditorInfo) {
                        EditorInfo editorInfo = (EditorInfo) arg;
                        if (!TextUtils.equals(context.getPackageName(), editorInfo.packageName)) {
                            editorInfo.packageName = context.getPackageName();
                        }
                    }
                }
            }

            return super.beforeCall(proxy, method, args, callback);
        }


    }

    /**
     * Adds nothing to EditorInfoPackageHook.
     */
    class StartInputHook extends EditorInfoPackageHook {

        StartInputHook(Context context) {
            super(context);
        }
    }

    /**
     * Adds nothing to EditorInfoPackageHook.
     */
    class WindowGainedFocusHook extends EditorInfoPackageHook {

        WindowGainedFocusHook(Context context) {
            super(context);
        }
    }

    class StartInputOrWindowGainedFocusHook extends EditorInfoPackageHook {

        StartInputOrWindowGainedFocusHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            // On N and later the EditorInfo at index 6 is set unconditionally, before the
            // inherited scan checks every argument again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (args.length >= 7 && args[6] instanceof EditorInfo) {
                    EditorInfo editorInfo = (EditorInfo) args[6];
                    editorInfo.packageName = context.getPackageName();
                }
            }
            return super.beforeCall(proxy, method, args, callback);
        }
    }
}
