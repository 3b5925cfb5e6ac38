/*
 * Carries one splash ad's fields together with the slot it was shown in, for event reporting.
 * fromSplashAd copies the parsed ad field by field, and toJson sends only part of that data
 * onward.
 */
package unnamed;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdReportData {

    public AdSlot slot;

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

    public String rawJson;

    public AdReportData() {
    }

    /**
     * Returns null when there is no source ad. Otherwise it copies every field that both classes
     * share, so sessionId, updateDate and shownCount are left behind. The Bitmap reference is
     * shared with the source, so both objects point at the same image.
     */
    public static AdReportData fromSplashAd(SplashAd2 originData, AdSlot adSlot) {
        if (originData == null) return null;
        AdReportData reportData = new AdReportData();
        reportData.slot = adSlot;
        reportData.appId = originData.appId;
        reportData.rId = originData.rId;
        reportData.uid = originData.uid;
        reportData.type = originData.type;
        reportData.showAt = originData.showAt;
        reportData.hideAt = originData.hideAt;
        reportData.maxTimesPerDay = originData.maxTimesPerDay;
        reportData.imgUrl = originData.imgUrl;
        reportData.imgMd5 = originData.imgMd5;
        reportData.image = originData.image;
        reportData.duration = originData.duration;
        reportData.showSkipBtn = originData.showSkipBtn;
        reportData.skipTitle = originData.skipTitle;
        reportData.skipBtnStyle = originData.skipBtnStyle;
        reportData.canJump = originData.canJump;
        reportData.extraInfo = originData.extraInfo;
        reportData.rawJson = originData.rawJson;
        return reportData;
    }

    /**
     * Builds a new object on each call, so ct is the time of this call rather than the time of the
     * show. card is always 3 and app_info holds the ad's whole raw JSON string. Any JSONException
     * is ignored, and whatever was put before it is still returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("app_id", appId);
            json.put("app_info", rawJson);
            json.put("card", 3);
            json.put("uid", uid);
            json.put("ct", System.currentTimeMillis());
            json.put("r_id", rId);
        } catch (JSONException e) {
        }
        return json;
    }

}
