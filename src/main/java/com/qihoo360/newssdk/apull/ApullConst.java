/*
 * Holds two independent sets of fixed int codes: content sources, grouped by hundreds, and the
 * steps of a download or install. The inline labels are the only description each source code has.
 */
package com.qihoo360.newssdk.apull;

public class ApullConst {
    // 信息来源
    public static final int SOURCE_GAME = 1; // 游戏中心答题自定义
    public static final int SOURCE_DJ = 2; // 掼蛋自定义
    public static final int SOURCE_GAME_CUSTOM = 3; // 游戏中心内部自定义
    public static final int SOURCE_DJ_REWARD = 4; // 掼蛋激励视频
    public static final int SOURCE_FUNCTON = 5; // 时间定制
    public static final int SOURCE_BACKUP = 9; // 备用接口
    public static final int SOURCE_CPM = 10; // cpm渠道
    public static final int SOURCE_DJ_WIFI = 11;
    /**
     * Feed sources use the 1xx range, video 2xx, activity 3xx and the Newssdk channels 4xx; values
     * below 100 are custom or channel sources.
     */
    public static final int SOURCE_NEWS = 101; // 信息流版本 -> 新闻版本
    public static final int SOURCE_HOT_BUSINESS = 102; // 信息流版本 -> 热门商业版本
    public static final int SOURCE_HOT_SEARCH = 103; // 信息流版本 -> 热搜版本
    public static final int SOURCE_YOU_LIKE = 104; // 信息流 -> 您可能喜欢分组
    public static final int SOURCE_MV = 201; // 视频版本
    public static final int SOURCE_NEWSSDK_MV = 403; // Newssdk
    public static final int SOURCE_NEWSSDK_NEWS = 404; // Newssdk
    public static final int SOURCE_NEWSSDK_IMB = 405; // Newssdk
    public static final int SOURCE_NEWSSDK_GDT = 406; // Newssdk
    public static final int SOURCE_NEWSSDK_ADX = 407; // Newssdk
    /**
     * Declared after the 4xx values but numerically 301, so declaration order does not follow
     * value order.
     */
    public static final int SOURCE_ACTIVITY = 301; // 活动

    // STATUS类型
    public static final int STATUS_TYPE_DOWNLOAD = 1;
    /**
     * Together with STATUS_TYPE_DOWNLOAD = 1 above, status codes run 1 to 12 in lifecycle order:
     * download, downloading, progress, paused, canceled, deleted, failed, finished, then the four
     * install steps.
     */
    public static final int STATUS_TYPE_DOWNLOADING = 2;
    public static final int STATUS_TYPE_UPDATE_PROGRESS = 3;
    public static final int STATUS_TYPE_DOWNLOAD_PAUSED = 4;
    public static final int STATUS_TYPE_DOWNLOAD_CANCELED = 5;
    public static final int STATUS_TYPE_DOWNLOAD_DELETED = 6;
    public static final int STATUS_TYPE_DOWNLOAD_FAILED = 7;
    public static final int STATUS_TYPE_DOWNLOAD_FINISHED = 8;
    public static final int STATUS_TYPE_INSTALL = 9;
    public static final int STATUS_TYPE_INSTALLING = 10;
    public static final int STATUS_TYPE_INSTALL_FAILED = 11;
    public static final int STATUS_TYPE_INSTALL_FINISHED = 12;
    /**
     * 501 lies outside the 1 to 12 lifecycle run, so a range check over 1 to 12 does not include
     * it.
     */
    public static final int STATUS_TYPE_NO_AD_RECEIVED = 501;
}
