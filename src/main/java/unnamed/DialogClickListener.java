/*
 * Callback receiving a dialog and the resId its view reported when clicked.
 */
package unnamed;

import android.app.Dialog;

public interface DialogClickListener {
	/**
	 * 对话框点击接口
	 */
	void onClick(Dialog dialog, int resId);
}
