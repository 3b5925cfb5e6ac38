/*
 * Builds and shows a progress dialog whose view comes from a LoadingView2 subclass registered
 * through setDoingViewClass on the shared singleton. Each show call creates a fresh view object by
 * reflection, asks it for its layout and text view, and fills the text from doingType in
 * setDoingText. It then wraps the view in a TimeoutDialog sized to the view's preferred width.
 * setDoingViewClass must be called before any show call; otherwise both show methods return null.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 等待对话框工厂类
 *
 */
public class DoingDialogHelper {
	
	/**
	 * Shared by every caller of the singleton. While it is null, newInstance throws and both show
	 * methods return null instead of a dialog.
	 */
	private Class<? extends LoadingView2> doingViewClass = null;
	
	/**
	 * 私有构造函数
	 */
	private DoingDialogHelper() {
		
	}
	
	/**
	 * 得到实例
	 * @return {@link DoingDialogHelper}
	 */
	public static DoingDialogHelper getInstance() {
		return SingletonHolder.instance;
	}
	
	/**
	 * Holder class, so the instance is created when getInstance first touches this class.
	 */
	static class SingletonHolder {
		private static final DoingDialogHelper instance = new DoingDialogHelper();
	}
	
	/**
	 * 设置等待视图类, 未设置时不弹出对话框
	 * 
	 * @param doingViewClass 等待视图类
	 */
	public void setDoingViewClass(Class<? extends LoadingView2> doingViewClass) {
		this.doingViewClass = doingViewClass;
	}
	
	/**
	 * 显示一个等待对话框
	 * @param context 上下文
	 * @param doingType 类型 
	 * @param timeoutListener 超时接口
	 * @return {@link TimeoutDialog}
	 */
	public TimeoutDialog showDoingDialog(Activity context, int doingType, TimeoutDialog.TimeoutListener timeoutListener){
		try {
			// Any failure here or below, including a null view class or one without a public
			// no-argument constructor, is swallowed and falls through to the null return.
			LoadingView2 doingDiaView = doingViewClass.newInstance();
			
			View mDoingView = doingDiaView.onCreateDoingView(context.getLayoutInflater());
			TextView tv = doingDiaView.getDoingTextView();
			setDoingText(context, doingType, tv);
			
			TimeoutDialog doingProgress = new TimeoutDialog(context, ResourceIds3.StyleIds.qihoo_accounts_dialog_style);
			
			// 重新发送短信
			if (doingType == 4) {
				// Only type 4 calls setTimeout, here with 3000; no other type sets a timeout.
				doingProgress.setTimeout(3000);
			}
			
			doingProgress.setContentView(mDoingView);
			// Not cancelable, so the back key cannot dismiss it; the caller must dismiss the
			// returned dialog.
			doingProgress.setCancelable(false);
			doingProgress.getWindow().setLayout(doingDiaView.getLoadingViewWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);

			// On a finishing activity nothing is shown, the timeout listener is never attached and
			// null is returned.
			if (!context.isFinishing()) {
				doingProgress.show();
				if(null != timeoutListener){
					// The listener is attached after show(); a null listener leaves none set.
					doingProgress.setOnTimeoutListener(timeoutListener);
				}
				return doingProgress;
			}
		} catch (Exception e) {
		}
		
		return null;
	}
	
	/**
	 * 显示一个等待对话框, 可取消对话框显示
	 * @param activity 上下文
	 * @param doingType 类型
	 * @param cancelListener 取消回调
	 * @return {@link TimeoutDialog}
	 */
	public TimeoutDialog showCancelableDoingDialog(Activity activity, int doingType, DialogInterface.OnCancelListener cancelListener) {
		View doingView;
		TimeoutDialog doingProgress;
		try {
			LoadingView2 doingDiaView = doingViewClass.newInstance();
			
			doingView = doingDiaView.onCreateDoingView(activity.getLayoutInflater());
			TextView tv = doingDiaView.getDoingTextView();
			setDoingText(activity, doingType, tv);
			
			doingProgress = new TimeoutDialog(activity, ResourceIds3.StyleIds.qihoo_accounts_dialog_style);
			
			
			doingProgress.setContentView(doingView);
			// Unlike showDoingDialog, the back key cancels this dialog and calls cancelListener,
			// and no timeout is set for any type.
			doingProgress.setCancelable(true);
			doingProgress.setOnCancelListener(cancelListener);
			doingProgress.getWindow().setLayout(doingDiaView.getLoadingViewWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
			if (!activity.isFinishing()) {
				doingProgress.show();
			} else {
				// Returns null rather than an unshown dialog when the activity is finishing.
				doingProgress = null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return doingProgress;
	}
	
	/**
	 * Maps doingType to the label. Both 1 and 10 give the login text, 2 gives register, 3 commit,
	 * 5 send, 4 send again, 7 loading, 11 the mobile-binding check and 9 auth loading. Any other
	 * value, such as 6 or 8, leaves the view's own text unchanged.
	 */
	private static void setDoingText(Context context, int doingType, TextView tv) {
		if (doingType == 1) {
			tv.setText(ViewThemer.getResourceString(context, ResourceIds3.StringIds.qihoo_accounts_dialog_doing_login));
			
		} else if (doingType == 2){
			tv.setText(ViewThemer.getResourceString(context, ResourceIds3.StringIds.qihoo_accounts_dialog_doing_register));
			
		} else if (doingType == 3) {
			tv.setText(ViewThemer.getResourceString(context, ResourceIds3.StringIds.qihoo_accounts_dialog_doing_commit));
			
		} else if (doingType == 5) {
			tv.setText(ViewThemer.getResourceString(context, ResourceIds3.StringIds.qihoo_accounts_dialog_doing_send));
			
		} else if (doingType == 4) {
			tv.setText(ViewThemer.getResourceString(context, ResourceIds3.StringIds.qihoo_accounts_dialog_doing_send_again));
			
		} else if (doingType == 7){
			tv.setText(ViewThemer.getResourceString(context, ResourceIds3.StringIds.qihoo_accounts_dialog_doing_loading));
			
		} else if (doingType == 10){
			tv.setText(ViewThemer.getResourceString(context, ResourceIds3.StringIds.qihoo_accounts_dialog_doing_login));
			
		} else if (doingType == 11){
			tv.setText(ViewThemer.getResourceString(context, ResourceIds3.StringIds.qihoo_accounts_dialog_doing_verify_bind_mobile));
			
		} else if (doingType == 9){
			tv.setText(ViewThemer.getResourceString(context, ResourceIds3.StringIds.qihoo_accounts_auth_loading));
		}
	}

}
