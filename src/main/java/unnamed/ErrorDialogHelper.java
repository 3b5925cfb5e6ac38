/*
 * Builds error and prompt dialogs on a shared singleton whose view comes from an ErrorDialogView
 * subclass set by setDialogClass. createDialog and createDialogWithInterceptor do the common work:
 * they create the view by reflection, bind a click callback, size the window and show it unless
 * the activity is finishing. createErrorDialog first runs setErrorMessage, which writes the title
 * and message fields from the type, group and code. It then picks the button labels and calls
 * createDialog. The wrapping callbacks turn resId 0 into the cancel button id and any other value
 * into the OK id.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.base.tools.SampleErrorDialogCountDownInterceptor;

/**
 * 错误对话框工厂类
 */

public class ErrorDialogHelper {
	
	/**
	 * These two fields are written by setErrorMessage and createErrorDialogWithTitle and read by
	 * the next createDialog call. A branch that does not assign them keeps the value left by an
	 * earlier call, from any caller of the singleton.
	 */
	private String title = "";
	private String message = "";
	/**
	 * While this is null, newInstance throws, the exception is swallowed and every create method
	 * returns null.
	 */
	private Class<? extends ErrorDialogView> dialogClass = null;
	
	/**
	 * Rows of server code and string resource id, scanned in order by setErrorMessage for groups
	 * 10001 and 10002. All codes are distinct, so each matches at most one row. Several codes
	 * share one string; for example 20101, 20102 and 20107 all map to the data-transfer text.
	 */
	private final int codeMessageTable[][] = {
			{ 20001, ResourceIds3.StringIds.qihoo_accounts_dialog_error_bad_data },
			{ 20002, ResourceIds3.StringIds.qihoo_accounts_dialog_error_bad_data },
			{ 20003, ResourceIds3.StringIds.qihoo_accounts_dialog_error_no_captcha },
			{ 20004, ResourceIds3.StringIds.qihoo_accounts_dialog_error_no_captcha }, 
			{ 20005, ResourceIds3.StringIds.qihoo_accounts_dialog_error_up_reg_cannot_send },
			{ 20012, ResourceIds3.StringIds.qihoo_accounts_dialog_error_out_of_valid_time }, 
			{ 20016, ResourceIds3.StringIds.qihoo_accounts_dialog_error_empty_captcha },
			{ 20017, ResourceIds3.StringIds.qihoo_accounts_dialog_error_ssl_exception },
			{ 20100, ResourceIds3.StringIds.qihoo_accounts_dialog_error_no_network }, 
			{ 20101, ResourceIds3.StringIds.qihoo_accounts_dialog_error_trans_data },
			{ 20102, ResourceIds3.StringIds.qihoo_accounts_dialog_error_trans_data },
			{ 20103, ResourceIds3.StringIds.qihoo_accounts_dialog_error_connect_timeout }, 
			{ 20104, ResourceIds3.StringIds.qihoo_accounts_dialog_error_trans_timeout }, 
			{ 20105, ResourceIds3.StringIds.qihoo_accounts_dialog_error_http_error },
			{ 20108, ResourceIds3.StringIds.qihoo_accounts_dialog_error_message_active }, 
			{ 201010, ResourceIds3.StringIds.qihoo_accounts_register_error_license },
			{ 20107, ResourceIds3.StringIds.qihoo_accounts_dialog_error_trans_data },
			{ 20109, ResourceIds3.StringIds.qihoo_accounts_login_error_active_email },
			{ 201011, ResourceIds3.StringIds.qihoo_accounts_image_captcha_error },
			{ 201015, ResourceIds3.StringIds.qihoo_accounts_leak_pwd },
			{ 201016, ResourceIds3.StringIds.qihoo_accounts_leak_pwd_limit }, 
			{ 201017, ResourceIds3.StringIds.qihoo_accounts_weak_pwd },

	};
	
	
	/**
	 * 私有构造函数
	 */
	private ErrorDialogHelper() {	}
	
	/**
	 * 得到实例
	 * @return {@link ErrorDialogHelper} 
	 */
	public static ErrorDialogHelper getInstance() {
		return SingletonHolder.instance;
	}
	
	static class SingletonHolder {
		private static final ErrorDialogHelper instance = new ErrorDialogHelper();
	}
	
	/**
	 * 设置对话框视图类, 未设置时不弹出对话框
	 * 
	 * @param dialogClass 对话框视图类
	 */
	public void setDialogClass(Class<? extends ErrorDialogView> dialogClass) {
		this.dialogClass = dialogClass;
	}	
	
	/**
	 * 弹出一个默认的对话框
	 * @param context 上下文
	 * @param title 标题
	 * @param message 消息
	 * @param clickEvent 回调
	 * @param labels 可变参数文本
	 * @return {@link Dialog}
	 */
	public Dialog createDialog(final Activity context, String title, CharSequence message, final DialogClickListener clickEvent, String... labels) {
		Dialog dialog = null;
		ErrorDialogView errorDiaView = null;
	
		// Any reflection failure, including a null dialogClass, leaves errorDiaView null and
		// yields a null dialog.
		try {
			errorDiaView = dialogClass.newInstance();
		} catch (Exception e) {
			
		}
		
		if (errorDiaView == null) {
			return null;
		}
		
		dialog = new Dialog(context, ResourceIds3.StyleIds.qihoo_accounts_dialog_style);
		// A touch outside does not dismiss the dialog; the back key keeps Dialog's default
		// cancelable behaviour.
		dialog.setCanceledOnTouchOutside(false);
		
		// An effectively final copy for the anonymous listener, because dialog itself is
		// reassigned below.
		final Dialog realDialog = dialog;
		View dialogView = errorDiaView.onCreateDialogView(context.getLayoutInflater());
		// Every click the view reports is forwarded to clickEvent together with this dialog and
		// the view's resId.
		errorDiaView.setDialogInfo(new ErrorDialogView.ErrorDialogClickListener() {
			@Override
			public void onClick(int resId) {
				clickEvent.onClick(realDialog, resId);
			}
		}, title, message, labels);
		
		dialog.setContentView(dialogView);
		// The width comes from DialogWidthUtils; the height wraps the content.
		dialog.getWindow().setLayout(DialogWidthUtils.getDialogWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);

		// On a finishing activity nothing is shown and null is returned, so callers must check for
		// null.
		if (!context.isFinishing()) {
			dialog.show();
		} else {
			dialog = null;
		}

		return dialog;
	}
	
	
	/**
	 * 弹出一个默认的对话框可根据需求对按钮进行控制
	 * @param context 上下文
	 * @param title 标题
	 * @param message 消息
	 * @param clickEvent 回调
	 * @param interceptor 按钮控制接口
	 * @param labels 可变参数文本
	 * @return {@link Dialog}
	 */
	public Dialog createDialogWithInterceptor(final Activity context, String title, CharSequence message, 
			final DialogClickListener clickEvent, ErrorDialogView.ErrorDialogInterceptor interceptor, String... labels) 
	{
		Dialog dialog = null;
		ErrorDialogView errorDiaView = null;
		
		try {
			errorDiaView = dialogClass.newInstance();
		} catch (Exception e) {

		}
		
		if (errorDiaView == null) {
			return null;
		}
		
		dialog = new Dialog(context, ResourceIds3.StyleIds.qihoo_accounts_dialog_style);
		dialog.setCanceledOnTouchOutside(false);
		
		final Dialog realDialog = dialog;
		View dialogView = errorDiaView.onCreateDialogView(context.getLayoutInflater());
		// This is the only difference from createDialog: the view receives the interceptor before
		// setDialogInfo hands it the labels.
		errorDiaView.setOnErrorDialogBtnInterceptor(interceptor);
		errorDiaView.setDialogInfo(new ErrorDialogView.ErrorDialogClickListener() {
			@Override
			public void onClick(int resId) {
				clickEvent.onClick(realDialog, resId);
			}
		}, title, message, labels);
		
		dialog.setContentView(dialogView);
		dialog.getWindow().setLayout(DialogWidthUtils.getDialogWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
		
		if (!context.isFinishing()) {
			dialog.show();
		} else {
			dialog = null;
		}
		
		return dialog;
	}
	
	
	/**
	 * Shows an error dialog for a failed request. setErrorMessage must run first, because
	 * createDialog reads the title and message fields it fills. The labels are passed negative
	 * first and confirm second. Example: type 1, group 10001 and code 20103 give the reminder
	 * title, the connect-timeout text and the default confirm and cancel buttons.
	 */
	public Dialog createErrorDialog(final Activity context, final ErrorClickListener l, int type, int group, int code, String msg) {
		
		setErrorMessage(context, type, group, code, msg);
		
		int confirm = ResourceIds3.StringIds.qihoo_accounts_dialog_error_btn_confirm;
		int negative = ResourceIds3.StringIds.qihoo_accounts_dialog_error_btn_cancel;
 
		// 激活类型
		if (type == 6) {
			// Type 6 sets the activation buttons first, but a matching code in the chain below
			// overrides them. For example, type 6 with code 201016 ends with change-password and
			// later-login.
			confirm = ResourceIds3.StringIds.qihoo_accounts_dialog_error_btn_confirm_active;
			negative = ResourceIds3.StringIds.qihoo_accounts_dialog_error_btn_cancel_active;
		}
		
		// Codes 201012 to 201014 all get the same register buttons. Code 20109 gets login
		// activation, 155000 the dynamic password buttons, 201016 change-password plus
		// later-login, and 201015 or 201017 change-password plus later-modify.
		if (code == 201013 || code == 201012) {
			confirm = ResourceIds3.StringIds.qihoo_accounts_dialog_error_btn_confirm_reg;
			negative = ResourceIds3.StringIds.qihoo_accounts_dialog_error_btn_confirm_continue_register;
		} else if (code == 201014) {
			confirm = ResourceIds3.StringIds.qihoo_accounts_dialog_error_btn_confirm_reg;
			negative = ResourceIds3.StringIds.qihoo_accounts_dialog_error_btn_confirm_continue_register;
		} else if (code == 20109) {
			confirm = ResourceIds3.StringIds.qihoo_accounts_dialog_error_btn_confirm_login_active;
			negative = ResourceIds3.StringIds.qihoo_accounts_dialog_error_btn_cancel_login_active;
		} else if (code == 155000) {
			confirm = ResourceIds3.StringIds.qihoo_accounts_dialog_error_btn_get_dynamic_pwd;
			negative = ResourceIds3.StringIds.qihoo_accounts_dialog_error_btn_get_dynamic_repeat;
		} else if (code == 201016) {
			confirm = ResourceIds3.StringIds.qihoo_accounts_chang_pwd;
			negative = ResourceIds3.StringIds.qihoo_accounts_later_login;
		} else if (code == 201017 || code == 201015) {
			confirm = ResourceIds3.StringIds.qihoo_accounts_chang_pwd;
			negative = ResourceIds3.StringIds.qihoo_accounts_later_modify;
		}
		

		return createDialog(context, title, message, new DialogClickListener() {
			@Override
			public void onClick(Dialog dialog, int resId) {
				// Collapses the view's resId into two outcomes for ErrorClickListener: 0 becomes
				// the cancel button id and any other value the OK id.
				if (resId == 0) {
					l.onClick(dialog, ResourceIds3.DialogButtonIds.qihoo_accounts_dialog_cancel);
				} else {
					l.onClick(dialog, ResourceIds3.DialogButtonIds.qihoo_accounts_dialog_ok);
				}
			}
		}, ViewThemer.getResourceString(context, negative), ViewThemer.getResourceString(context, confirm));
	}
	
	/**
	 * Fills the title and message fields. For type 1 the title is the login title for codes 20109
	 * and 155000 and the reminder title otherwise. Type 2 sets a title only for codes 201012 to
	 * 201014. Type 6 always sets the activation title and swaps the default text. Any other case
	 * keeps the previous title.
	 */
	private void setErrorMessage (Context context , int type, int group, int code, String msg) {
		
		int defaultMessage = ResourceIds3.StringIds.qihoo_accounts_dialog_error_message_default;
		
		// 1: 登录, 2: 注册, 6: 激活
		if (type == 1) {
			if (code == 20109) {
				title = ViewThemer.getResourceString(context, ResourceIds3.StringIds.qihoo_accounts_dialog_error_login_title).toString();
			} else if (code == 155000) {
				title = ViewThemer.getResourceString(context, ResourceIds3.StringIds.qihoo_accounts_dialog_error_login_title).toString();
			} else {
				title = ViewThemer.getResourceString(context, ResourceIds3.StringIds.qihoo_accounts_dialog_error_remind).toString();
			}
		} else if (type == 2) {
			if (code == 201013 || code == 201012) {
				title = ViewThemer.getResourceString(context, ResourceIds3.StringIds.qihoo_accounts_dialog_error_mobile_reg_title).toString();
			} else if (code == 201014) {
				title = ViewThemer.getResourceString(context, ResourceIds3.StringIds.qihoo_accounts_dialog_error_email_reg_title).toString();
			}
		} else if (type == 6) {
			title = ViewThemer.getResourceString(context, ResourceIds3.StringIds.qihoo_accounts_dialog_error_active_title).toString();
			defaultMessage = ResourceIds3.StringIds.qihoo_accounts_dialog_error_message_active;
		}
		
		// Group 10000 uses the server text when it is non-empty; otherwise it builds, for example,
		// "[10000, 500]" followed by the default text.
		if (group == 10000) {//协议错误
			if (!TextUtils.isEmpty(msg)) {
				message = msg;
			} else {
				message = "[" + group + ", " + code + "]";
				message += ViewThemer.getResourceString(context, defaultMessage);
			}
		} else if (group == 10001 || group == 10002) {//业务错误,服务器错误
			// A linear scan; a hit assigns the mapped string and returns at once. Example: group
			// 10002 with code 20109 gives the inactive-email text.
			for (int i = 0; i < codeMessageTable.length; i++) {	
				if (code == codeMessageTable[i][0]) {
					message = ViewThemer.getResourceString(context, codeMessageTable[i][1]);
					return;
				}
			}
			
			// No row matched. For example, group 10001 with code 99999 becomes "[10001, 99999]"
			// plus the default text.
			message = "[" + group + ", " + code + "]";
			message += ViewThemer.getResourceString(context, defaultMessage).toString();
		} else if (group == 10003) {//网络错误
			// Network errors show msg as given, which may be null or empty.
			message = msg;
			
		} else {
			// Any other group gets the bracketed group and code plus the default text.
			message = "[" + group + ", " + code + "]";
			message += ViewThemer.getResourceString(context, defaultMessage).toString();
		}
	}
	
	/**
	 * 弹出一个绑定手机的对话框
	 * @param context 上下文
	 * @param l 回调
	 * @return {@link Dialog}
	 */
	public Dialog createBindMobileDialog(final Activity context, final ErrorClickListener l, int type) {
		// The title, message and both labels are fixed strings.
		// SampleErrorDialogCountDownInterceptor(1) controls the buttons, and clicks are collapsed
		// to cancel or OK as in createErrorDialog.
		return createDialogWithInterceptor(
				context, 
				ViewThemer.getResourceString(context, ResourceIds3.StringIds.qihoo_accounts_dialog_error_title_bind_mobile), 
				ViewThemer.getResourceString(context, ResourceIds3.StringIds.qihoo_accounts_dialog_error_content_bind_mobile),
				new DialogClickListener() {
					@Override
					public void onClick(Dialog dialog, int resId) {
						if (resId == 0) {
							l.onClick(dialog, ResourceIds3.DialogButtonIds.qihoo_accounts_dialog_cancel);
						} else {
							l.onClick(dialog, ResourceIds3.DialogButtonIds.qihoo_accounts_dialog_ok);
						}
						
					}
				}, 
				new SampleErrorDialogCountDownInterceptor(1), 
				ViewThemer.getResourceString(context, ResourceIds3.StringIds.qihoo_accounts_dialog_error_btn_cancel_reg),
				ViewThemer.getResourceString(context, ResourceIds3.StringIds.qihoo_accounts_dialog_error_btn_confirm_continue_bind));
	}
	
	/**
	 * 带标题的错误提示对话框
	 * */
	public Dialog createErrorDialogWithTitle(final Activity context, final ErrorClickListener l, int type, int group, int code, CharSequence msg) {
		// Unlike createErrorDialog, this shows msg as given and does not call setErrorMessage.
		// Only codes 201012 to 201014 change the buttons, and the title is set only for type 2
		// with those codes. Otherwise the title from the previous call on this singleton is shown.
		int confirm = ResourceIds3.StringIds.qihoo_accounts_dialog_error_btn_confirm;
		int negative = ResourceIds3.StringIds.qihoo_accounts_dialog_error_btn_cancel;
 
		if (code == 201013 || code == 201012) {
			confirm = ResourceIds3.StringIds.qihoo_accounts_dialog_error_btn_confirm_reg;
			negative = ResourceIds3.StringIds.qihoo_accounts_dialog_error_btn_confirm_continue_register;
		} else if (code == 201014) {
			confirm = ResourceIds3.StringIds.qihoo_accounts_dialog_error_btn_confirm_reg;
			negative = ResourceIds3.StringIds.qihoo_accounts_dialog_error_btn_confirm_continue_register;
		} 
		if (type == 2) {
			if (code == 201013 || code == 201012) {
				title = ViewThemer.getResourceString(context, ResourceIds3.StringIds.qihoo_accounts_dialog_error_mobile_reg_title);
			} else if (code == 201014) {
				title = ViewThemer.getResourceString(context, ResourceIds3.StringIds.qihoo_accounts_dialog_error_email_reg_title);
			}
		}
		return createDialog(context, title, msg, new DialogClickListener() {
			@Override
			public void onClick(Dialog dialog, int resId) {
				if (resId == 0) {
					l.onClick(dialog, ResourceIds3.DialogButtonIds.qihoo_accounts_dialog_cancel);
				} else {
					l.onClick(dialog, ResourceIds3.DialogButtonIds.qihoo_accounts_dialog_ok);
				}
			}
		}, ViewThemer.getResourceString(context, negative), ViewThemer.getResourceString(context, confirm));
	}

	/**
	 * Receives the dialog and either the cancel or the OK id from ResourceIds3.DialogButtonIds.
	 */
	public interface ErrorClickListener {
		void onClick(Dialog dialog, int resId);
	}
}
