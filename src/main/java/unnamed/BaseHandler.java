/*
 * Abstract base for handlers. attach stores a context and a listener in protected fields for
 * subclasses to use, and process starts the work. destroy throws a RuntimeException unless a
 * subclass overrides it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Handler基类
 */
public abstract class BaseHandler {

	protected HandlerListener listener;
	protected Context context;

	public void attach(Context ctx, HandlerListener listener) {
		this.context = ctx;
		this.listener = listener;
	}

	/**
	 * 开始处理.
	 * 
	 * @param activity
	 */
	public abstract void process(Activity activity, OAuthCallback listener);

	/**
	 * 子类必须重写此方法
	 */
	public void destroy() {
		throw new RuntimeException("You must implementation destroy method at your handler.");
	}


	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
