/*
 * Decides whether a splash or activity template may be shown and starts fetching its images. For
 * activity templates only the first item of activity_list counts. That item must be inside its
 * begin and end time, within its show-count limit and have every material file on disk.
 * addFrequency raises the stored count that isFrequencyValid compares against. adjustRelated
 * applies the same three checks to a related template taken from the template cache.
 * downloadMaterials starts the fetches whose results isMaterialsDownloaded later checks, for
 * activity, Gdt and Adx templates.
 */
package com.qihoo360.newssdk.export.splash;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateAdxSplash;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullActivity;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateGdtSplash;
import com.qihoo360.newssdk.apull.protocol.model.impl.activity.ApullActivityItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.activity.MaterialObject;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.support.cache.NewsStatusPersistence;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.support.download.FileDownloadManager;
import com.qihoo360.newssdk.utils.Md5Util;

import java.util.Calendar;

/**
 * 开屏工具类
 *
 */

public class SplashUtil {
    private static final String TAG = "SplashUtil";

    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Looks up the related template under the MD5 of related_activity_id and checks time, then
     * frequency, then materials, stopping at the first failure. A null or non-activity result
     * fails the time check, so a missing related template also sets animation_style to 0. Nothing
     * changes when the first item has no related id.
     */
    public static void adjustRelated(Context context, TemplateBase tpl) {
        if (DEBUG) {
            Log.d(TAG, "adjustRelated");
        }
        if (tpl != null && tpl instanceof TemplateApullActivity) {
            if (((TemplateApullActivity) tpl).activity_list != null && ((TemplateApullActivity) tpl).activity_list.size() > 0) {
                ApullActivityItem item = ((TemplateApullActivity) tpl).activity_list.get(0);
                if (!TextUtils.isEmpty(item.related_activity_id)) {
                    String relatedId = Md5Util.md5(item.related_activity_id);
                    TemplateBase relatedTemplate = TemplateCacheUtil.get(relatedId);
                    boolean canShow = true;
                    if (!SplashUtil.isTimeValid(relatedTemplate)) {
                        canShow = false;
                    } else if (!SplashUtil.isFrequencyValid(relatedTemplate)) {
                        canShow = false;
                    } else if (!SplashUtil.isMaterialsDownloaded(context, relatedTemplate)) {
                        canShow = false;
                    }
                    if (!canShow) {
                        item.animation_style = 0;
                    }
                }
            }
        }
    }

    /**
     * Both bounds are strict: now must be after begin_time and before end_time. Empty or
     * unparsable times give false, as does a template that is not an activity template with at
     * least one item.
     */
    public static boolean isTimeValid(TemplateBase tpl) {
        if (DEBUG) {
            Log.d(TAG, "isTimeValid");
        }
        boolean result = false;
        if (tpl != null && tpl instanceof TemplateApullActivity) {
            if (((TemplateApullActivity) tpl).activity_list != null && ((TemplateApullActivity) tpl).activity_list.size() > 0) {
                ApullActivityItem item = ((TemplateApullActivity) tpl).activity_list.get(0);
                if (!TextUtils.isEmpty(item.begin_time) && !TextUtils.isEmpty(item.end_time)) {
                    Calendar beginTime = timeParser(item.begin_time);
                    Calendar endTime = timeParser(item.end_time);
                    Calendar now = Calendar.getInstance();
                    if (beginTime != null && endTime != null) {
                        if (now.after(beginTime) && now.before(endTime)) {
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * A show_times of 0 or less gives false, not unlimited. The count is read under tpl.uniqueid,
     * the same key addFrequency writes.
     */
    public static boolean isFrequencyValid(TemplateBase tpl) {
        if (DEBUG) {
            Log.d(TAG, "isFrequencyValid");
        }
        boolean result = false;
        if (tpl != null && tpl instanceof TemplateApullActivity) {
            if (((TemplateApullActivity) tpl).activity_list != null && ((TemplateApullActivity) tpl).activity_list.size() > 0) {
                ApullActivityItem item = ((TemplateApullActivity) tpl).activity_list.get(0);
                if (item.show_times > 0) {
                    int showTimes = NewsStatusPersistence.getSplashShowTimes(tpl.uniqueid);
                    // The stored count may equal the limit: with show_times 3, counts 0 through 3
                    // pass and 4 fails.
                    if (showTimes <= item.show_times) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * True only when the first item's position_type is 1; no item or a non-activity template gives
     * false.
     */
    public static boolean isTopPosition(TemplateBase tpl) {
        if (DEBUG) {
            Log.d(TAG, "isFrequencyValid");
        }
        boolean result = false;
        if (tpl != null && tpl instanceof TemplateApullActivity) {
            if (((TemplateApullActivity) tpl).activity_list != null && ((TemplateApullActivity) tpl).activity_list.size() > 0) {
                ApullActivityItem item = ((TemplateApullActivity) tpl).activity_list.get(0);
                if (item.position_type == 1) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Reads, increments and writes back the count stored for tpl.uniqueid, so a stored 2 becomes
     * 3. tpl must not be null, because uniqueid is read without a check.
     */
    public static void addFrequency(TemplateBase tpl) {
        if (DEBUG) {
            Log.d(TAG, "addFrequency");
        }
        int showTimes = NewsStatusPersistence.getSplashShowTimes(tpl.uniqueid);
        showTimes++;
        NewsStatusPersistence.setSplashShowTimes(tpl.uniqueid, showTimes);
    }

    /**
     * Starts one download for each non-null material of the first activity item, or a single image
     * download for a Gdt (imgUrl) or Adx (contentimg) template. The listeners only log and report
     * nothing back, so callers learn that the files are present through isMaterialsDownloaded.
     */
    public static void downloadMaterials(Context context, TemplateBase tpl) {
        if (DEBUG) {
            Log.d(TAG, "downloadMaterials");
        }
        if (tpl != null && tpl instanceof TemplateApullActivity) {
            if (((TemplateApullActivity) tpl).activity_list != null && ((TemplateApullActivity) tpl).activity_list.size() > 0) {
                ApullActivityItem item = ((TemplateApullActivity) tpl).activity_list.get(0);
                if (item != null && item.material_object != null && item.material_object.size() > 0) {
                    for (MaterialObject object : item.material_object) {
                        if (object != null) {
                            FileDownloadManager.getInstance().download(context, object.url, new FileDownloadManager.Listener() {
                                @Override
                                public void onDownloadSuccess(String fileUrl, String filepath/*本地地址*/) {
                                    if (DEBUG) {
                                        Log.d(TAG, "TemplateApullActivity onDownloadSuccess fileUrl:" + fileUrl);
                                    }
                                }

                                @Override
                                public void onDownloadStart(String fileUrl) {
                                    if (DEBUG) {
                                        Log.d(TAG, "TemplateApullActivity onDownloadStart fileUrl:" + fileUrl);
                                    }
                                }

                                @Override
                                public void onDownloadFail(String fileUrl) {
                                    if (DEBUG) {
                                        Log.d(TAG, "TemplateApullActivity onDownloadFail fileUrl:" + fileUrl);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
        if (tpl != null && tpl instanceof TemplateGdtSplash) {
            TemplateGdtSplash object = (TemplateGdtSplash) tpl;
            FileDownloadManager.getInstance().download(context, object.imgUrl, new FileDownloadManager.Listener() {
                @Override
                public void onDownloadSuccess(String fileUrl, String filepath/*本地地址*/) {
                    if (DEBUG) {
                        Log.d(TAG, "TemplateGdtSplash onDownloadSuccess fileUrl:" + fileUrl);
                    }
                }

                @Override
                public void onDownloadStart(String fileUrl) {
                    if (DEBUG) {
                        Log.d(TAG, "TemplateGdtSplash onDownloadStart fileUrl:" + fileUrl);
                    }
                }

                @Override
                public void onDownloadFail(String fileUrl) {
                    if (DEBUG) {
                        Log.d(TAG, "TemplateGdtSplash onDownloadFail fileUrl:" + fileUrl);
                    }
                }
            });
        }

        if (tpl != null && tpl instanceof TemplateAdxSplash) {
            TemplateAdxSplash object = (TemplateAdxSplash) tpl;
            FileDownloadManager.getInstance().download(context, object.contentimg, new FileDownloadManager.Listener() {
                @Override
                public void onDownloadSuccess(String fileUrl, String filepath/*本地地址*/) {
                    if (DEBUG) {
                        Log.d(TAG, "TemplateAdxSplash onDownloadSuccess fileUrl:" + fileUrl);
                    }
                }

                @Override
                public void onDownloadStart(String fileUrl) {
                    if (DEBUG) {
                        Log.d(TAG, "TemplateAdxSplash onDownloadStart fileUrl:" + fileUrl);
                    }
                }

                @Override
                public void onDownloadFail(String fileUrl) {
                    if (DEBUG) {
                        Log.d(TAG, "TemplateAdxSplash onDownloadFail fileUrl:" + fileUrl);
                    }
                }
            });
        }
    }

    /**
     * For an activity template, the first material that is not on disk returns false. Null entries
     * are skipped, so a list holding only nulls returns true. An item with no materials falls
     * through to the Gdt and Adx checks and ends in false.
     */
    public static boolean isMaterialsDownloaded(Context context, TemplateBase tpl) {
        if (DEBUG) {
            Log.d(TAG, "isMaterialsDownloaded");
        }
        if (tpl != null && tpl instanceof TemplateApullActivity) {
            if (((TemplateApullActivity) tpl).activity_list != null && ((TemplateApullActivity) tpl).activity_list.size() > 0) {
                ApullActivityItem item = ((TemplateApullActivity) tpl).activity_list.get(0);
                if (item != null && item.material_object != null && item.material_object.size() > 0) {
                    for (MaterialObject object : item.material_object) {
                        if (object != null) {
                            // Both checks are needed: the manager must know a local path for the
                            // URL, and a known path alone does not show that the file is still
                            // there.
                            String localFile = FileDownloadManager.getInstance().getDownloadedFile(object.url);
                            if (TextUtils.isEmpty(localFile)) {
                                return false;
                            }
                            if (!FileDownloadManager.getInstance().existsInLocal(localFile)) {
                                return false;
                            }
                        }
                    }
                    return true;
                }
            }
        }
        // Gdt and Adx templates need only their one image, and an empty URL counts as not
        // downloaded.
        if (tpl != null && tpl instanceof TemplateGdtSplash) {
            TemplateGdtSplash object = (TemplateGdtSplash) tpl;
            if (!TextUtils.isEmpty(object.imgUrl)) {
                String localFile = FileDownloadManager.getInstance().getDownloadedFile(object.imgUrl);
                if (!TextUtils.isEmpty(localFile)) {
                    if (FileDownloadManager.getInstance().existsInLocal(localFile)) {
                        return true;
                    }
                }
            }
        }

        if (tpl != null && tpl instanceof TemplateAdxSplash) {
            TemplateAdxSplash object = (TemplateAdxSplash) tpl;
            if (!TextUtils.isEmpty(object.contentimg)) {
                String localFile = FileDownloadManager.getInstance().getDownloadedFile(object.contentimg);
                if (!TextUtils.isEmpty(localFile)) {
                    if (FileDownloadManager.getInstance().existsInLocal(localFile)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Needs exactly six dash-separated integer fields in year, month, day, hour, minute, second
     * order; any other count, or a field that is not a number, yields null. The month is 1-based
     * in the text and reduced by one for Calendar, so a month field of 12 becomes index 11.
     * Calendar is lenient by default, so an out-of-range field such as day 32 rolls over instead
     * of failing. Milliseconds keep the value taken from the current time.
     */
    private static Calendar timeParser(String time/*yyyy-MM-dd-HH-mm-ss*/) {
        if (time.contains("-")) {
            String[] array = time.split("-");
            if (array != null && array.length == 6) {
                try {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Integer.valueOf(array[0]), Integer.valueOf(array[1]) - 1, Integer.valueOf(array[2]),
                            Integer.valueOf(array[3]), Integer.valueOf(array[4]), Integer.valueOf(array[5]));
                    return calendar;
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

}
