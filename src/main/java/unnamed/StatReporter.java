/*
 * Static helpers that send usage events to QHStatAgent or MSReporter. Most methods fix an event
 * key and delegate to one of three senders, each using upload level L5 and sampling plan B.
 * sendEvent takes a key and count, sendEventWithValue takes a key, string value and count, and
 * sendEventWithMap takes a key and string map with a count of 1. reportCracked hashes the app's
 * own signing certificates and reports an event when the first hash lacks an expected suffix. No
 * state is kept between calls.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dralerio.helper.Log;
import com.qihoo.magic.DockerApplication;
import com.qihoo.lanrovex.LanroVex;
import com.qihoo.msdocker.report.MSReporter;
import com.qihoo.sdk.report.QHStatAgent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import org.json.JSONArray;

public class StatReporter {

    private static final String TAG = StatReporter.class.getSimpleName();

    /**
     * Uses the package name itself as the event key with count 1; reportEventForPackage and
     * reportCustomEvent send the identical event.
     */
    public static void reportEvent(String packageName) {
        sendEvent(DockerApplication.getAppContext(), packageName, 1);
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first. Masking before shifting keeps
     * negative bytes in range: byte -1 (0xFF) gives "FF" and 0x0A gives "0A".
     */
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    private static final String bytesToHex(byte[] bytes) {
        StringBuilder hexDigest = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hexDigest.append(HEX_DIGITS[(b & 0xF0) >> 4]);
            hexDigest.append(HEX_DIGITS[b & 0x0F]);
        }
        return hexDigest.toString();
    }
    /**
     * Produces the MD5 of data as 32 uppercase hex characters. MessageDigest.getInstance throws
     * NoSuchAlgorithmException if no provider offers MD5.
     */
    private static final String md5Hex(byte[] data) throws NoSuchAlgorithmException {
        MessageDigest instance = MessageDigest.getInstance("MD5");
        instance.update(data);
        byte[] digest = instance.digest();
        return bytesToHex(digest);
    }

    /**
     * For each signing certificate of packageName, parses it as X.509 and hashes its encoded
     * public key, keeping the order of PackageInfo.signatures. Any failure, such as an unknown
     * package or an unparsable certificate, yields null rather than a partial array.
     */
    private static final String[] getSignatureHashes(Context ctx, String packageName) {
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            String[] signatureHashes = new String[pi.signatures.length];
            for (int i = 0; i < pi.signatures.length; i++) {
                byte[] signatureData = pi.signatures[i].toByteArray();
                InputStream is = new ByteArrayInputStream(signatureData);
                X509Certificate cert = (X509Certificate) cf.generateCertificate(is);
                byte[] pk = cert.getPublicKey().getEncoded();
                String pkMd5 = md5Hex(pk);
                signatureHashes[i] = pkMd5;
            }
            return signatureHashes;
        } catch (Throwable ex) {
            return null;
        }
    }

    public static void reportCracked() {
        try {
            String[] signatureHashes = getSignatureHashes(DockerApplication.getAppContext(), DockerApplication.getAppContext().getPackageName());
            // Only the first signature is checked; a null or empty result sends nothing.
            if (signatureHashes != null && signatureHashes.length > 0) {
                String sig = signatureHashes[0];
                // Compares only the end of the uppercase hex hash, so a hash ending in this fixed
                // text sends no event and any other hash does.
                if (!sig.endsWith("3FB860E71210A97233EC8BC41E")) {
                    HashMap<String, String> extras = new HashMap<String, String>();
                    // When the user is not logged in, "-1" is sent; otherwise the account token
                    // takes its place.
                    String usernum = "-1";

                    if (AccountManager2.isLoggedIn(DockerApplication.getAppContext())) {
                        usernum = AccountManager2.getToken();
                    }
                    // The ver value joins a fixed version text, the device version code and the
                    // user value with underscores; for example, version code 42 with no login
                    // gives "1.3.1.1010_42_-1".
                    extras.put("ver", "1.3.1.1010_"+ DeviceInfo.getVersionCode(DockerApplication.getAppContext())+"_"+ usernum);
                    sendEventWithMap(DockerApplication.getAppContext(), "mutiple_duokai_cracked", extras);
                }
            }
        } catch (Exception e) {

        }
    }

    public static void reportAddPageInstall() {
        sendEvent(DockerApplication.getAppContext(), "mutiple_addpage_install", 1);
    }
    /**
     * 500M以上插件安装
     */
    public static void reportBigFileInstall(boolean hasBigFile) {
        // The event is sent whatever the flag is; the flag only sets the count to 1 or 0.
        sendEvent(DockerApplication.getAppContext(), "mutiple_500m_install", hasBigFile?1:0);
    }

    public static void reportPopupLogo() {
        sendEvent(DockerApplication.getAppContext(), "mutiple_popwin_logo", 1);
    }
    /**
     * 安装次数	Action值：mutiple_current_install_count
     */
    public static void reportCurrentInstallCount(int num) {
        sendEvent(DockerApplication.getAppContext(), "mutiple_current_install_count", num);
    }

    public static void reportEventForPackage(String packageName) {
        sendEvent(DockerApplication.getAppContext(), packageName, 1);
    }
    /**
     * 其他需要统计的事件
     *
     * @param name
     *            事件名称
     * @param count
     *            发生次数
     */
    public static void reportEventWithCount(String name, int count) {
        sendEvent(DockerApplication.getAppContext(), name, count);
    }

    /**
     * 安装插件
     */
    public static void reportInstallPackage(String packageName) {
        sendEventWithValue(DockerApplication.getAppContext(), "install_package", packageName, 1);
    }

    /**
     * 卸载插件
     */
    public static void reportRemovePackage(String packageName) {
        sendEventWithValue(DockerApplication.getAppContext(), "remove_package", packageName, 1);
    }

    /**
     * 从首页启动对应的应用
     */
    public static void reportLaunchFromMain(String packageName) {
        sendEventWithValue(DockerApplication.getAppContext(), "launch_package_from_main", packageName, 1);
    }

    /**
     * 从桌面快捷方式启动对应的应用
     */
    public static void reportLaunchFromShortcut(String packageName) {
        sendEventWithValue(DockerApplication.getAppContext(), "launch_package_from_shortcut", packageName, 1);
    }

    public static void reportEnterActively() {
        // Calls QHStatAgent's shorter overload directly, so unlike the other events no upload
        // level or sampling plan is passed.
        QHStatAgent.onEvent(DockerApplication.getAppContext(), "enter_actively", 1);
    }

    public static void reportLaunchActivity(Activity mTopTask) {
        // The value is the runtime class name, so a subclass reports its own name; a null activity
        // throws NullPointerException.
        sendEventWithValue(DockerApplication.getAppContext(), "launch_activity", mTopTask.getClass().getName(), 1);
    }

    /**
     * 反馈提交成功
     */
    public static void reportFeedbackSuccess(){
        sendEvent(DockerApplication.getAppContext(), "feedback_success", 1);
    }


    /**
     * 泡泡出现
     */
    public static void reportMainPopup() {
        sendEvent(DockerApplication.getAppContext(), "main_popupwin", 1);
    }

    /**
     * 泡泡按钮触发插件卸载
     */
    public static void reportRemoveFromPopup(String packageName) {
        sendEventWithValue(DockerApplication.getAppContext(), "remove_package_from_popupwin", packageName, 1);
    }

    /**
     * 睡眠统计
     */
    public static void reportSleep() {
        sendEvent(DockerApplication.getAppContext(), "sleep", 1);
    }

    /**
     * 查看编译版本信息
     */
    public static void reportBuildVersionFromSetting() {
        sendEvent(DockerApplication.getAppContext(), "build_version_from_setting", 1);
    }

    /**
     * 记录插件数量
     */
    public static void reportPackageCount(){
        // The count is read from UserPluginHelper.getRecordCount at the moment of the call.
        int count = UserPluginHelper.getRecordCount(DockerApplication.getAppContext());
        sendEvent(DockerApplication.getAppContext(), "pkg_cnt", count);
    }

    /**
     * 提交反馈使用的联系方式类型
     */
    public static void reportFeedbackContactType(String type){
        sendEventWithValue(DockerApplication.getAppContext(), "feedback_contact_type", type, 1);
    }

    /**
     * MainActivity 异常情况
     */
    public static void reportMainActivityException(String type){
        sendEventWithValue(DockerApplication.getAppContext(), "main_activity_exception", type, 1);
    }

    /**
     * 用户在引导页点击开启权限确定
     */
    public static void reportGuideAuthorityConfirm(){
        sendEventWithValue(DockerApplication.getAppContext(), "guide_authority_dialog", "confirm", 1);
    }


    /**
     * 激活快捷方式弹窗展示
     */
    public static void reportActivateShortcutShown(){
        sendEventWithValue(DockerApplication.getAppContext(), "activate_shortcut_entry_dialog", "shown", 1);
    }

    /**
     * 激活快捷方式弹窗点击确定
     */
    public static void reportActivateShortcutConfirm(){
        sendEventWithValue(DockerApplication.getAppContext(), "activate_shortcut_entry_dialog", "confirm", 1);
    }

    /**
     * 分身冷启动时间
     */
    public static void reportPluginColdStart(String packageName, int mes){
        // Both values travel as strings; the duration is converted with String.valueOf.
        HashMap<String, String> map = new HashMap<String, String>(2);
        map.put("package_name", packageName);
        map.put("start_time", String.valueOf(mes));
        sendEventWithMap(DockerApplication.getAppContext(), "plugin_cold_start_time", map);
    }

    /**
     * The caller supplies the event key, and the value is fixed to "shown"; reportConfirm does the
     * same with "confirm".
     */
    public static void reportShown(String event) {
        sendEventWithValue(DockerApplication.getAppContext(), event, "shown", 1);
    }

    public static void reportConfirm(String event) {
        sendEventWithValue(DockerApplication.getAppContext(), event, "confirm", 1);
    }

    /**
     * Not a report: forwards the intent to the LanroVex plugin manager and returns its result.
     */
    public static boolean dispatchOsEvent(Intent intent) {
        return LanroVex.pluginManager().handle360OSEvent(intent);
    }

    /**
     * GPS统计
     */
    public static void reportExtraInfo() {
        // When GpsInfoFetcher.peekInfoGroup returns null the map stays empty and nothing is sent;
        // otherwise the JSON array is sent in its string form.
        HashMap<String, String> map = new HashMap<String, String>(1);
        JSONArray array = GpsInfoFetcher.peekInfoGroup();
        if (array != null) {
            map.put("gps_info", array.toString());
        }

        if (Environment2.debug) {
            Log.d(TAG, "on event extra info, "+map.toString());
        }

        if (map.size() > 0) {
            sendEventWithMap(DockerApplication.getAppContext(), "extra_info", map);
        }
    }

    public static void sendEvent(Context context, String key, int intValue){
        // Casting null to HashMap selects the map overload of onEvent, so the event carries a
        // count but no map entries.
        QHStatAgent.onEvent(context, key, (HashMap) null, intValue, QHStatAgent.DataUploadLevel.L5, QHStatAgent.SamplingPlan.B);
    }

    public static void sendEventWithValue(Context context, String key, String value, int intValue){
        QHStatAgent.onEvent(context, key, value, intValue, QHStatAgent.DataUploadLevel.L5, QHStatAgent.SamplingPlan.B);
    }

    public static void sendEventWithMap(Context context, String key,HashMap<String, String> value){
        // This overload always reports a count of 1, whatever the map holds.
        QHStatAgent.onEvent(context, key, value, 1, QHStatAgent.DataUploadLevel.L5, QHStatAgent.SamplingPlan.B);
    }

    public static void reportCustomEvent(String packageName) {
        sendEvent(DockerApplication.getAppContext(), packageName, 1);
    }

    public static void reportEventWithExtra(String origin, String num){
        sendEventWithValue(DockerApplication.getAppContext(), origin, num, 1);
    }

    /**
     * Null or empty maps are dropped rather than sent as an empty event.
     */
    public static void reportEventIfNotEmpty(String origin, HashMap map) {
        if (map != null && map.size() > 0) {
            sendEventWithMap(DockerApplication.getAppContext(), origin, map);
        }
    }

    public static void reportMagicMultipleInject(String vpprocessname) {
        sendEventWithValue(DockerApplication.getAppContext(), "magicmultipleinject_dex", vpprocessname, 1);
    }

    public static void reportAdIntercept(String targetPackageName) {
        sendEventWithValue(DockerApplication.getAppContext(), "ad_intercept_for_special_activity", targetPackageName, 1);
    }

    /**
     * 添加白名单应用
     */
    public static void reportWhiteListPackage(String targetPackageName) {
        // From here on, events go to MSReporter instead of QHStatAgent.
        MSReporter.onEvent(DockerApplication.getAppContext(), "add_white_list_pkg", targetPackageName, 1);
    }

    /**
     * This method and reportBuyAndUsedBuy send the same four keys and differ only in the event
     * name.
     */
    public static void reportBuyAndAddNum(String accountNum, String buyNum, String addNum, String phoneNum) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("buynum", buyNum);
        map.put("addnum", addNum);
        map.put("accountnum", accountNum);
        map.put("phonenum", phoneNum);
        MSReporter.onEvent(DockerApplication.getAppContext(), "show_has_buy_and_has_add_num", map);
    }

    public static void reportBuyAndUsedBuy(String accountNum,String buyNum,String addNum,String phoneNum) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("buynum", buyNum);
        map.put("addnum", addNum);
        map.put("accountnum", accountNum);
        map.put("phonenum", phoneNum);
        MSReporter.onEvent(DockerApplication.getAppContext(), "show_has_buy_and_has_used_buy", map);

    }

    /**
     * 统计当前安装数量
     */
    public static void reportInstallCount(int count) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The count is sent as a decimal string under install_count.
        map.put("install_count", ""+count);
        MSReporter.onEvent(DockerApplication.getAppContext(), "magic_multiple_0009", map);
    }
}
