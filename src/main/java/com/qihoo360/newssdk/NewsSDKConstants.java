/*
 * Integer codes for app download, install and open events and for VIP dialog events, plus the
 * preference keys and the interval used to track an ad-free period.
 */
package com.qihoo360.newssdk;

public class NewsSDKConstants {
    /**
     * Codes 1 to 7 follow one app download from start through pause, cancel, success or failure,
     * to install finished and APK opened.
     */
    public static final int TYPE_APP_INFO_DOWNLOAD_START = 1;
    public static final int TYPE_APP_INFO_DOWNLOAD_PAUSE = 2;
    public static final int TYPE_APP_INFO_DOWNLOAD_CANCEL = 3;
    public static final int TYPE_APP_INFO_DOWNLOAD_SUCCESS = 4;
    public static final int TYPE_APP_INFO_DOWNLOAD_FAIL = 5;
    public static final int TYPE_APP_INFO_INSTALL_FINISHED = 6;
    public static final int TYPE_APP_INFO_APK_OPENED = 7;

    /**
     * The same seven steps as the 1 to 7 group, offset by 100, for the no-ad variant of the
     * download.
     */
    public static final int TYPE_APP_NO_AD_DOWNLOAD_START = 101;
    public static final int TYPE_APP_NO_AD_DOWNLOAD_PAUSE = 102;
    public static final int TYPE_APP_NO_AD_DOWNLOAD_CANCEL = 103;
    public static final int TYPE_APP_NO_AD_DOWNLOAD_SUCCESS = 104;
    public static final int TYPE_APP_NO_AD_DOWNLOAD_FAIL = 105;
    public static final int TYPE_APP_NO_AD_INSTALL_FINISHED = 106;
    public static final int TYPE_APP_NO_AD_APK_OPENED = 107;

    /**
     * Dialog and button events sit in the 2xx range, so they never collide with the two download
     * groups.
     */
    public static final int TYPE_VIP_RECEIVE_DIALOG_SHOW = 201;
    public static final int TYPE_VIP_RECEIVE_DIALOG_CLICK = 202;
    public static final int TYPE_VIP_GOT_DIALOG_SHOW = 203;
    public static final int TYPE_MULTIPLE_DOWNLOAD_DIALOG_SHOW = 204;
    public static final int TYPE_VIP_RECEIVE_BUTTON_CLICK = 205;

    /**
     * Fourteen days in milliseconds: 24*60*60*1000 = 86,400,000, times 14 = 1,209,600,000, which
     * still fits in int before it is widened to long.
     */
    public static final long NO_AD_INTERVAL_TIME = 24 * 60 * 60 * 1000 * 14;
    /**
     * Preference keys for the stored start time, end time and dialog-opened flag of the no-ad
     * period; readers and writers must use these same strings.
     */
    public static final String PREF_KEY_NO_AD_START_TIME_BY_DOWNLOAD = "no_ad_start_time_by_download";
    public static final String PREF_KEY_NO_AD_END_TIME = "no_ad_end_time";
    public static final String PREF_KEY_NO_AD_DIALOG_OPENED = "ad_dialog_opened";
    public static final int NO_AD_PAGE_SCENE = 6507;
    public static final int NO_AD_PAGE_SUBSCENE = 0;
}
