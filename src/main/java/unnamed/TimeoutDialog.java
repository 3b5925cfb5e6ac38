/*
 * Dialog that dismisses itself after a delay, 30 seconds unless setTimeout changes it. The timer
 * is armed in the View overload of setContentView, so setTimeout only takes effect if called
 * before that. A timeout of zero or less arms nothing and makes touches outside the dialog cancel
 * it instead. When the timer fires, the dialog is dismissed unless its Activity is finishing, and
 * the TimeoutListener is told in both cases.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;

/**
 * 带超时的Dialog
 */
public class TimeoutDialog extends Dialog {

	private int timeoutMillis = 30000;
	private TimeoutListener listener = null;
	private final Handler handler = new Handler();
	private final Runnable dismissTask;

	public TimeoutDialog(final Context context, int theme) {
		super(context, theme);
		dismissTask = new Runnable() {
			@Override
			public void run() {
				boolean finished = context instanceof Activity ? ((Activity) context).isFinishing() : false;
				if (!finished && isShowing()) {
					dismiss();
				}
				if (listener != null) {
					listener.onTimeout(TimeoutDialog.this);
				}
			}
		};
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		if (timeoutMillis > 0) {
			handler.postDelayed(dismissTask, timeoutMillis);
		} else {
			setCanceledOnTouchOutside(true);
		}
	}

	@Override
	public void dismiss() {
		// Dismissing by hand removes the pending task, so the listener does not fire afterwards.
		handler.removeCallbacks(dismissTask);
		super.dismiss();
	}

	public void setOnTimeoutListener(TimeoutListener listener) {
		this.listener = listener;
	}

	public void setTimeout(int timeoutInMillis) {
		timeoutMillis = timeoutInMillis;
	}

	public void cancelTimeout() {
		handler.removeCallbacks(dismissTask);
	}

	public interface TimeoutListener {
		void onTimeout(Dialog dialog);
	}
}
