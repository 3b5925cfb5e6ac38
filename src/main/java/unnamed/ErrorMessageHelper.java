/*
 * Turns a group and code from a failed request into display text without showing a dialog, using
 * the same table and rules as ErrorDialogHelper's message step. It also flags which codes count as
 * network errors. Both methods are static and keep no state.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

public class ErrorMessageHelper {
	/**
	 * 错误信息映射表
	 */
	private static final int codeMessageTable[][] = {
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
			{ 20109, ResourceIds3.StringIds.qihoo_accounts_login_error_active_email }, //未激活的邮件
			{ 201011, ResourceIds3.StringIds.qihoo_accounts_image_captcha_error }, //图片验证码错误
			{ 201015, ResourceIds3.StringIds.qihoo_accounts_leak_pwd },
			{ 201016, ResourceIds3.StringIds.qihoo_accounts_leak_pwd_limit },
			{ 201017, ResourceIds3.StringIds.qihoo_accounts_weak_pwd }, //密码过于简单, 提醒修改密码
					
	};
	
	/**
	 * True only for 20100 to 20104 and for 20107; 20105 and every other code give false.
	 */
	public static boolean isNetworkError(int code) {
		switch (code) {
		case 20101:
		case 20102:
		case 20103:
		case 20104:
		case 20107:
		case 20100:
			return true;
			
		default:
			return false;
		}
	}
	
	public static String getErrorMessage(Context context, int group, int code, String msg) {
		// A null context, or one without resources, yields an empty string instead of a resource
		// lookup.
		if (context == null || context.getResources() == null){
			return "";
		}
		String message = "";
		int defaultMessage = ResourceIds3.StringIds.qihoo_accounts_dialog_error_message_default;
		
		// Group 10000 returns the server msg if it is non-empty; otherwise it returns, for
		// example, "[10000, 7]" plus the default text.
		if (group == 10000) {//协议错误
			if (!TextUtils.isEmpty(msg)) {
				message = msg;
			} else {
				message = "[" + group + ", " + code + "]";
				message += ViewThemer.getResourceString(context, defaultMessage);
			}
		} else if (group == 10001 || group == 10002) {//业务错误,服务器错误
			// Groups 10001 and 10002 return the mapped string on the first matching code. For
			// example, code 20100 returns the no-network text.
			for (int i = 0; i < codeMessageTable.length; i++) {	
				if (code == codeMessageTable[i][0]) {
					message = ViewThemer.getResourceString(context, codeMessageTable[i][1]);
					return message;
				}
			}
			
			// An unmatched code in those groups, for example group 10002 with code 1, becomes
			// "[10002, 1]" plus the default text.
			message = "[" + group + ", " + code + "]";
			message += ViewThemer.getResourceString(context, defaultMessage);
		} else if (group == 10003) {//网络错误
			// The network group returns msg unchanged, so a null msg gives a null result.
			message = msg;
		} else {
			message = "[" + group + ", " + code + "]";
			message += ViewThemer.getResourceString(context, defaultMessage);
		}
		return message;
	}
}
