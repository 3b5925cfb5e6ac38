/*
 * Tracks whether the launch guide still needs showing, based on a string stored under
 * show_guide_version in the default preferences. completeGuide writes that string along with the
 * user-experience flag. Writes use apply and are asynchronous.
 */
package unnamed;

import android.text.TextUtils;

import com.qihoo360.mobilesafe.ipcpref.Pref;

public final class GuidePrefs {

    /**
     * 检查当前是否需要显示引导页
     * 
     * @return true: 需要显示引导页
     */
    public static boolean isGuideNeeded() {
        return isGuideVersionMissing();
    }

    /**
     * 检查是否尚未记录显示过引导页的版本
     * 
     * @return true: 尚未记录
     */
    public static boolean isGuideVersionMissing() {
        // A null or empty stored value both count as missing, so the guide stays needed.
        return TextUtils.isEmpty(Pref.getDefaultSharedPreferences().getString("show_guide_version", null));
    }

    /**
     * 记录用户读完引导页
     * 
     * @param userExperienceAccepted 是否参与用户体验改进计划
     */
    public static void completeGuide(boolean userExperienceAccepted) {
        setUserExperienceEnabled(userExperienceAccepted);
        Pref.getDefaultSharedPreferences().edit().putString("show_guide_version", "DUOKAI_1.3.1.1010").apply();
    }
    
    /**
     * 设置是否参加用户体验改进计划
     */
    public static void setUserExperienceEnabled(boolean enabled) {
        Pref.getDefaultSharedPreferences().edit().putBoolean("user_experience_plan", enabled).apply();
    }
}
