/*
 * Implements PageLauncher by opening three screens: the settings and guide screens reuse the
 * caller's intent with an explicit component in the caller's own package, and the web page is
 * handed to ActionJump with a fixed title and no extra data.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.mobilesafe.charge.plugin.GuideDialog;
import com.qihoo360.mobilesafe.charge.plugin.SettingActivity;
import com.qihoo360.newssdk.view.action.ActionJump;

/**
 * 界面启动相关
 */
public class ActionLauncher implements PageLauncher {
    /** 日志TAG */
    private static final String TAG = ActionLauncher.class.getSimpleName();

    @Override
    public void startSettingActivity(Context activity, Intent intent) {
        LogHelper.log(TAG, "startSettingActivity");
        // Overwrites any component already on the caller's intent, so the caller's extras and
        // flags go through but the target becomes SettingActivity.
        intent.setComponent(new ComponentName(activity.getPackageName(), SettingActivity.class.getName()));
        activity.startActivity(intent);
    }

    @Override
    public void startGuideActivity(Context activity, Intent intent) {
        LogHelper.log(TAG,"startGuideActivity");
        intent.setComponent(new ComponentName(activity.getPackageName(), GuideDialog.class.getName()));
        activity.startActivity(intent);
    }

    @Override
    public void startSimpleWebViewPage(Context activity, String url) {
        LogHelper.log(TAG, "startSimpleWebViewPage");
        ActionJump.actionJumpAdWebviewWithTemplate(activity,url,null,"天气详情");
    }
}
