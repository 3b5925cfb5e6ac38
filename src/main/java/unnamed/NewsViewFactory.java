/*
 * Asks the ViewCallback from SecurityAppManager for a news view; when none is set, nothing happens
 * and the callback is never invoked.
 */
package unnamed;

import android.content.Context;

/**
 * 获取新闻view控件的工厂方法;
 */
public class NewsViewFactory {

    public static void load(final Context context, int style, final ViewCallback.Listener callback) {
        ViewCallback viewCallback = SecurityAppManager.getNewsViewInterface();
        if (viewCallback != null) {
            viewCallback.requestNewsView(context, style, callback);
        }
    }
}
