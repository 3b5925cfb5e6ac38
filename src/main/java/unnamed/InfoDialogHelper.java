/*
 * Shows a message-only dialog on a shared singleton, using a DialogView subclass set by
 * setDialogClass and created fresh by reflection on each call. createDialog forwards every click,
 * with the dialog, to clickEvent. It returns null when the class is unset or the activity is
 * finishing.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

public class InfoDialogHelper {
	
	/**
	 * While this is null, createDialog catches the failure and returns null.
	 */
	private Class<? extends DialogView> dialogClass = null;
	
	/**
	 * 私有构造函数
	 */
	private InfoDialogHelper() {
		
	}
	
	/**
	 * 得到实例
	 * @return {@link InfoDialogHelper}
	 */
	public static InfoDialogHelper getInstance() {
		return SingletonHolder.instance;
	}
	
	/**
	 * 设置对话框视图类, 未设置时不弹出对话框
	 * @param dialogClass 对话框视图类
	 */
	public void setDialogClass(Class<? extends DialogView> dialogClass) {
		this.dialogClass = dialogClass;
	}	
	
	static class SingletonHolder {
		private static final InfoDialogHelper instance = new InfoDialogHelper();
	}
	
	
	public Dialog createDialog(final Activity context, CharSequence message, final DialogClickListener clickEvent, String... labels) {
		Dialog dialog = null;
		DialogView diaview = null;
		
		try {
			diaview = dialogClass.newInstance();
		} catch (Exception e) {
			
		}
		
		if (diaview == null) {
			return null;
		}
		
		dialog = new Dialog(context, ResourceIds3.StyleIds.qihoo_accounts_dialog_style);
		dialog.setCanceledOnTouchOutside(false);
		
		final Dialog realDialog = dialog;
		View dialogView = diaview.onCreateDialogView(context.getLayoutInflater());
		// The view gets the message and labels, and each click it reports as a resId is passed to
		// clickEvent with this dialog.
		diaview.setDialogInfo(new DialogView.DialogClickListener() {
			@Override
			public void onClick(int resId) {
				clickEvent.onClick(realDialog, resId);
			}
		}, message, labels);
		dialog.setContentView(dialogView);
		dialog.getWindow().setLayout(DialogWidthUtils.getDialogWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);

		// On a finishing activity the dialog is not shown and null is returned.
		if (!context.isFinishing()) {
			dialog.show();
		} else {
			dialog = null;
		}

		return dialog;
	}
}
