/*
 * Parses one splash ad record from JSON into public fields. It turns the timer into milliseconds
 * and the switch flags into booleans. A missing required key or an unreadable date makes
 * parseSplash return null rather than throw. shownCount and image are not parsed here; they start
 * empty and SplashLoader fills them when it checks a record.
 */
package unnamed;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public final class SplashAd2 {

    public String appId;

    public int rId;

    public String uid;

    public int type;

    public long showAt;

    public long hideAt;

    public int maxTimesPerDay;

    /**
     * 开屏图片
     */
    public String imgUrl;

    public String imgMd5;

    public Bitmap image;

    /**
     * 动画时长
     */
    public long duration;

    /**
     * 是否显示跳过按钮
     */
    public boolean showSkipBtn;

    /**
     * 跳过按钮标题
     */
    public String skipTitle;

    /**
     * 跳过按钮样式
     */
    public int skipBtnStyle;

    /**
     * 是否可以点击跳转
     */
    public boolean canJump;

    public String extraInfo;

    public String sessionId;

    // 最后修改时间
    public long updateDate;

    // 已展示次数
    public int shownCount;

    public String rawJson;

    /**
     * Begin and end times are read to the minute in the device's default time zone; the locale
     * does not change the time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    /**
     * app_id, r_id, both expiration dates, show_img and show_img_md5 are required: getString and
     * getInt throw when any of them is missing, and the catch returns null. The other keys fall
     * back to defaults.
     */
    public static SplashAd2 parseSplash(String adJson) {
        if (TextUtils.isEmpty(adJson)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(adJson);
            SplashAd2 splash = new SplashAd2();

            splash.appId = object.getString("app_id");
            // Keeps the exact input string so that it can later be reported as app_info.
            splash.rawJson = adJson;
            splash.rId = object.getInt("r_id");
            splash.uid = object.optString("uid");
            splash.type = object.optInt("type", 1);
            splash.sessionId = object.optString("session_id");
            // Dates that don't match the pattern throw ParseException, which also makes the whole
            // record null.
            String appBegin = object.getString("expiration_app_begin");
            splash.showAt = dateFormat.parse(appBegin).getTime();
            String appEnd = object.getString("expiration_app_deadline");
            splash.hideAt = dateFormat.parse(appEnd).getTime();
            splash.maxTimesPerDay = object.optInt("max_times_one_day", 1);

            // 动画时长（单位秒），非正数时取3秒，最长5秒
            splash.duration = object.optLong("timer", 3);
            if (splash.duration <= 0) {
                splash.duration = 3;
            } else if (splash.duration > 5) {
                splash.duration = 5;
            }
            splash.duration *= 1000; // 秒转换成毫秒

            splash.imgUrl = object.getString("show_img").trim();
            splash.imgMd5 = object.getString("show_img_md5");
            // Only the value 1 shows the skip button; any other number hides it.
            int skipOn = object.optInt("skip_switch", 1);
            splash.showSkipBtn = skipOn == 1 ? true : false;
            splash.skipBtnStyle = object.optInt("time_switch", 1);
            splash.skipTitle = object.optString("skip_title");
            if (TextUtils.isEmpty(splash.skipTitle)) {
                splash.skipTitle = "跳过";
            }
            // The sense is inverted: only 0 allows the click-through, and the default of 1 forbids
            // it.
            int jumpOff = object.optInt("jump_switch", 1);
            splash.canJump = jumpOff == 0 ? true : false;
            splash.extraInfo = object.optString("ad_extra_info");
            // Stays -1 when the record carries no update time.
            splash.updateDate = object.optLong("update_date", -1);
            return splash;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a debug listing in which some labels differ from the field names (appId is printed as
     * "id", extraInfo as "jump"). uid, maxTimesPerDay, rawJson and shownCount are left out.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("id").append("=").append(this.appId).append(", \n");
        builder.append("rId").append("=").append(this.rId).append(", \n");
        builder.append("type").append("=").append(this.type).append(", \n");
        builder.append("sessionId").append("=").append(this.sessionId).append(", \n");
        builder.append("showAt").append("=").append(this.showAt).append(", \n");
        builder.append("hideAt").append("=").append(this.hideAt).append(", \n");
        builder.append("duration").append("=").append(this.duration).append(", \n");
        builder.append("imgUrl").append("=").append(this.imgUrl).append(", \n");
        builder.append("imgUrlMd5").append("=").append(this.imgMd5).append(", \n");
        builder.append("showSkipBtn").append("=").append(this.showSkipBtn).append(", \n");
        builder.append("skipBtnStyle").append("=").append(this.skipBtnStyle).append(", \n");
        builder.append("skipTxt").append("=").append(this.skipTitle).append(", \n");
        builder.append("canJump").append("=").append(this.canJump).append(", \n");
        builder.append("jump").append("=").append(this.extraInfo).append(", \n");
        builder.append("updateTimestamp").append("=").append(this.updateDate).append(", \n");
        return builder.toString();
    }
}
