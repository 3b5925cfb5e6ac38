/*
 * Checks a password and, when it fails, shows a toast with the matching error text.
 * isValidPassword checks only emptiness and a minimum length of 6. validatePassword rejects
 * spaces, then maps the rule number from AccountFormatChecker through ruleTable with checkRule.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

public class PasswordValidator {
	
	/**
	 * 验证密码规则的取值和错误提示的对应关系
	 *          0: 密码合法
	 *          1: 密码为空
	 *          2: 密码含有空格
	 *          3: 密码长度太短
	 *          4: 密码长度太长
	 *          5: 密码含有中文
	 *          6: 密码都是相同的字符
	 *          7: 密码含有连续的数字或字母
	 *          8: 密码太简单了
	 */
	private static final int ruleTable[][] = {
			{ 0, 0 }, 
			{ 1, ResourceIds3.StringIds.qihoo_accounts_valid_password_error_null }, 
			{ 2, ResourceIds3.StringIds.qihoo_accounts_valid_password_error_blankspace },
			{ 3, ResourceIds3.StringIds.qihoo_accounts_valid_password_error_length_short }, 
			{ 4, ResourceIds3.StringIds.qihoo_accounts_valid_password_error_length_long },
			{ 5, ResourceIds3.StringIds.qihoo_accounts_valid_password_error_chinese },
			{ 6, ResourceIds3.StringIds.qihoo_accounts_valid_password_error_samechars },
			{ 7, ResourceIds3.StringIds.qihoo_accounts_valid_password_error_continuous }, 
			{ 8, ResourceIds3.StringIds.qihoo_accounts_valid_password_error_weak }
	};
	
	/**
	 * 判断密码是否合法:规则:长度需要>=6
	 * @param context 上下文
	 * @param pwd 一个字符串
	 * @return 是否合法, true/false
	 */
	public static boolean isValidPassword(Context context, String pwd) {
		// Starts as the too-short rule. For example, "abc" keeps 3 and gets the short toast, an
		// empty string becomes 1 and gets the empty toast, and "abcdef" returns true at once
		// without a toast.
		int rule = 3;
		if (!TextUtils.isEmpty(pwd)) {
			if (pwd.length() >= 6) {
				rule = 1;
				return (rule == 0) ? false : true;
			} 
		} else {
			rule = 1;
		}
		
		boolean result = checkRule(context, rule, ruleTable, ResourceIds3.StringIds.qihoo_accounts_valid_password_error_blankspace);
		if (result) {
			rule = 1;
		} else {
			rule = 0;
		}
		return (rule == 0) ? false : true;
	}
	
	/**
	 * 验证用户输入的密码是否符合规则
	 * @param context 上下文
	 * @param pwd 一个字符串
	 * @return boolean
	 */
	public static boolean validatePassword(Context context, String pwd) {
		// The space check runs before the rule lookup, so a password containing a space always
		// gets the blank toast, whatever its rule.
		int rule = AccountFormatChecker.checkPasswordStrength(pwd);
		if (!TextUtils.isEmpty(pwd) && pwd.contains(" ")) {
			ToastManager.getInstance().showToast(context, ViewThemer.getResourceString(context, ResourceIds3.StringIds.qihoo_accounts_valid_password_error_blank));
			return false;
		}

		return checkRule(context, rule, ruleTable, ResourceIds3.StringIds.qihoo_accounts_valid_password_error_null);
	}
	
	/**
	 * A linear scan for the rule that returns true only when the rule's row has string id 0. A
	 * rule not in the table shows defaultResId and returns false.
	 */
	private static boolean checkRule(Context c, int rule, int[][] ruleTable, int defaultResId) {
		boolean result = false;
		for (int i = 0; i < ruleTable.length; i++) {
			if (rule == ruleTable[i][0]) {
				if (ruleTable[i][1] == 0) {
					result = true;
					
				} else {
					result = false;
					ToastManager.getInstance().showToast(c, ViewThemer.getResourceString(c, ruleTable[i][1]));
				}
				
				return result;
			}
		}
		
		ToastManager.getInstance().showToast(c, ViewThemer.getResourceString(c, defaultResId));
		return result;
	}
	
}
