package unnamed;

import android.content.Context;

/**
 * Toast 拦截器
 *
 */
public interface ToastInterceptor {

    /**
     * 是否拦截Toast消息
     *
     * @param context
     * @param text
     * @return true 拦截 false 不拦截
     */
    boolean intercept(Context context, CharSequence text);
}
