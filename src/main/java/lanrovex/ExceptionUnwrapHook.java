/*
 * Method hook that calls the base handleCall and, when the reflective call fails with
 * InvocationTargetException, passes the underlying exception to rethrow. As a result, callers see
 * the real exception rather than the reflection wrapper.
 */
package lanrovex;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ExceptionUnwrapHook extends com.dralerio.droidplugin.hook.MethodHook {
    public ExceptionUnwrapHook(Context hostContext) {
        super(hostContext);
    }

    @Override
    public synchronized Object handleCall(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            return super.handleCall(proxy, method, args);
        }catch (InvocationTargetException e){
            return rethrow(e.getTargetException());
        }
    }

    /**
     * Throws by default; a subclass can override it to map the exception or return a substitute
     * result.
     */
    protected Object rethrow(Throwable e)throws Throwable {
        throw e;
    }
}
