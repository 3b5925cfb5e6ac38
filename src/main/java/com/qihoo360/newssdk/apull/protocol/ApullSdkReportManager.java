/*
 * Builds and sends event reports for mvsdk, news, GDT, ADX and splash templates, with one static
 * method per template type and event. Each method follows the same path: a null template is
 * ignored, the current network type string is read from the context, and ApullReportFactory turns
 * the network type, template, event name and optional extra JSON into an ApullReportBase. A
 * non-null result is wrapped in a NetworkSimpleSdkV6V11 under the tag "NEWS_SDK_APULL_REPORT" and
 * fetched. The ignore methods attach the caller's reasons as a JSON array, and the two skip
 * methods have no null test on the template. The class keeps no state, so the methods can be
 * called in any order.
 */
package com.qihoo360.newssdk.apull.protocol;

import android.content.Context;

import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateAdx;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateAdxSplash;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateGdt;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateGdtSplash;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateMvSdk;
import com.qihoo360.newssdk.apull.protocol.network.impl.NetworkSimpleSdkV6V11;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportBase;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportFactory;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.NetUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static and the class declares no fields, so calls share nothing except the
 * context and template passed in.
 */
public class ApullSdkReportManager {
    /**
     * mvsdk pv
     */
    public static void reportMvSdkPv(Context context, TemplateMvSdk temp) {
        // A null template ends the call at once, with no report built and no request made.
        if (temp != null) {
            // The network type is read again on every call, so each report carries the connection
            // in use when the event happened, not when the template was loaded.
            String netType = NetUtil.getNetTypeString(context);
            // The event name "pv" and a null extra go to the factory. The factory may return null,
            // and in that case the call ends without sending anything.
            ApullReportBase base = ApullReportFactory.buildApullSdkReport(netType, temp, "pv", null);
            if (base != null) {
                // A new request object is created for each report and fetch() is called on it
                // right away; none is kept or reused, so a later report never depends on an
                // earlier one.
                NetworkSimpleSdkV6V11 fb = new NetworkSimpleSdkV6V11(context, "NEWS_SDK_APULL_REPORT", base);
                fb.fetch();
            }
        }
    }

    /**
     * mvsdk click
     */
    public static void reportMvSdkClick(Context context, TemplateMvSdk temp) {
        if (temp != null) {
            String netType = NetUtil.getNetTypeString(context);
            // Same path as the pv report, with "click" as the event name and no extra data.
            ApullReportBase base = ApullReportFactory.buildApullSdkReport(netType, temp, "click", null);
            if (base != null) {
                NetworkSimpleSdkV6V11 fb = new NetworkSimpleSdkV6V11(context, "NEWS_SDK_APULL_REPORT", base);
                fb.fetch();
            }
        }
    }

    /**
     * mvsdk ignore
     */
    public static void reportMvSdkIgnore(Context context, TemplateMvSdk temp, List<String> reasons) {
        if (temp != null) {
            String netType = NetUtil.getNetTypeString(context);
            // extra stays null unless at least one reason is given, so a null list and an empty
            // list both produce the same report as a plain ignore with no reasons.
            JSONObject extra = null;
            if (reasons != null && reasons.size() > 0) {
                extra = new JSONObject();
                JSONArray array = new JSONArray();
                // Reasons are added in list order, and duplicates are kept as separate entries.
                for (int i = 0; i < reasons.size(); i++) {
                    array.put(reasons.get(i));
                }
                // Example: reasons ["a","b"] give the array ["a","b"], stored under the key
                // "reason" in extra through JsonHelper.
                JsonHelper.putJsonArrayJo(extra, "reason", array);
            }
            // The "ignore" report is built with the extra object from above, or with null when no
            // reasons were given.
            ApullReportBase base = ApullReportFactory.buildApullSdkReport(netType, temp, "ignore", extra);
            if (base != null) {
                NetworkSimpleSdkV6V11 fb = new NetworkSimpleSdkV6V11(context, "NEWS_SDK_APULL_REPORT", base);
                fb.fetch();
            }
        }
    }


    /**
     * Reports "canceled" for an mvsdk template. It follows the same path as the pv report, with no
     * extra data.
     */
    public static void reportMvSdkCanceled(Context context, TemplateMvSdk temp) {
        if (temp != null) {
            String netType = NetUtil.getNetTypeString(context);
            ApullReportBase base = ApullReportFactory.buildApullSdkReport(netType, temp, "canceled", null);
            if (base != null) {
                NetworkSimpleSdkV6V11 fb = new NetworkSimpleSdkV6V11(context, "NEWS_SDK_APULL_REPORT", base);
                fb.fetch();
            }
        }
    }


    /**
     * Reports "paused" for an mvsdk template, with a null extra; a null template or a null factory
     * result sends nothing.
     */
    public static void reportMvSdkPaused(Context context, TemplateMvSdk temp) {
        if (temp != null) {
            String netType = NetUtil.getNetTypeString(context);
            ApullReportBase base = ApullReportFactory.buildApullSdkReport(netType, temp, "paused", null);
            if (base != null) {
                NetworkSimpleSdkV6V11 fb = new NetworkSimpleSdkV6V11(context, "NEWS_SDK_APULL_REPORT", base);
                fb.fetch();
            }
        }
    }


    /**
     * Reports "downloaded" for an mvsdk template, with no extra data.
     */
    public static void reportMvSdkDownloaded(Context context, TemplateMvSdk temp) {
        if (temp != null) {
            String netType = NetUtil.getNetTypeString(context);
            ApullReportBase base = ApullReportFactory.buildApullSdkReport(netType, temp, "downloaded", null);
            if (base != null) {
                NetworkSimpleSdkV6V11 fb = new NetworkSimpleSdkV6V11(context, "NEWS_SDK_APULL_REPORT", base);
                fb.fetch();
            }
        }
    }

    /**
     * Reports "installed" for an mvsdk template, with no extra data.
     */
    public static void reportMvSdkInstalled(Context context, TemplateMvSdk temp) {
        if (temp != null) {
            String netType = NetUtil.getNetTypeString(context);
            ApullReportBase base = ApullReportFactory.buildApullSdkReport(netType, temp, "installed", null);
            if (base != null) {
                NetworkSimpleSdkV6V11 fb = new NetworkSimpleSdkV6V11(context, "NEWS_SDK_APULL_REPORT", base);
                fb.fetch();
            }
        }
    }

    /**
     * 上报打开
     */
    public static void reportMvSdkOpened(Context context, TemplateMvSdk temp) {
        // The "opened" event completes the mvsdk set: pv, click, ignore, canceled, paused,
        // downloaded, installed and opened each have their own method here.
        if (temp != null) {
            String netType = NetUtil.getNetTypeString(context);
            ApullReportBase base = ApullReportFactory.buildApullSdkReport(netType, temp, "opened", null);
            if (base != null) {
                NetworkSimpleSdkV6V11 fb = new NetworkSimpleSdkV6V11(context, "NEWS_SDK_APULL_REPORT", base);
                fb.fetch();
            }
        }
    }


    /**
     * News templates go through the same factory, tag and request class as the ad templates. For
     * them this class only reports click and ignore.
     */
    public static void reportNewsClick(Context context, TemplateNews t) {
        if (t != null) {
            String netType = NetUtil.getNetTypeString(context);
            ApullReportBase base = ApullReportFactory.buildApullSdkReport(netType, t, "click", null);
            if (base != null) {
                NetworkSimpleSdkV6V11 fb = new NetworkSimpleSdkV6V11(context, "NEWS_SDK_APULL_REPORT", base);
                fb.fetch();
            }
        }
    }


    /**
     * Same reason handling as the mvsdk ignore report. For example, a list with one entry "x"
     * gives {"reason":["x"]}, and an empty list gives a null extra.
     */
    public static void reportNewsIgnore(Context context, TemplateNews t, List<String> reasons) {
        if (t != null) {
            String netType = NetUtil.getNetTypeString(context);
            JSONObject extra = null;
            if (reasons != null && reasons.size() > 0) {
                extra = new JSONObject();
                JSONArray array = new JSONArray();
                for (int i = 0; i < reasons.size(); i++) {
                    array.put(reasons.get(i));
                }
                JsonHelper.putJsonArrayJo(extra, "reason", array);
            }
            ApullReportBase base = ApullReportFactory.buildApullSdkReport(netType, t, "ignore", extra);
            if (base != null) {
                NetworkSimpleSdkV6V11 fb = new NetworkSimpleSdkV6V11(context, "NEWS_SDK_APULL_REPORT", base);
                fb.fetch();
            }
        }
    }


    /**
     * GDT pv report. Only the template type differs from the mvsdk pv path; the event name, tag
     * and null checks are the same.
     */
    public static void reportGdtPv(Context context, TemplateGdt temp) {
        if (temp != null) {
            String netType = NetUtil.getNetTypeString(context);
            ApullReportBase base = ApullReportFactory.buildApullSdkReport(netType, temp, "pv", null);
            if (base != null) {
                NetworkSimpleSdkV6V11 fb = new NetworkSimpleSdkV6V11(context, "NEWS_SDK_APULL_REPORT", base);
                fb.fetch();
            }
        }
    }


    /**
     * GDT click report, sent with a null extra.
     */
    public static void reportGdtClick(Context context, TemplateGdt temp) {
        if (temp != null) {
            String netType = NetUtil.getNetTypeString(context);
            ApullReportBase base = ApullReportFactory.buildApullSdkReport(netType, temp, "click", null);
            if (base != null) {
                NetworkSimpleSdkV6V11 fb = new NetworkSimpleSdkV6V11(context, "NEWS_SDK_APULL_REPORT", base);
                fb.fetch();
            }
        }
    }


    /**
     * GDT ignore report. Reasons become a "reason" array only when the list is non-null and has at
     * least one entry.
     */
    public static void reportGdtIgnore(Context context, TemplateGdt temp, List<String> reasons) {
        if (temp != null) {
            String netType = NetUtil.getNetTypeString(context);
            JSONObject extra = null;
            if (reasons != null && reasons.size() > 0) {
                extra = new JSONObject();
                JSONArray array = new JSONArray();
                for (int i = 0; i < reasons.size(); i++) {
                    array.put(reasons.get(i));
                }
                JsonHelper.putJsonArrayJo(extra, "reason", array);
            }
            ApullReportBase base = ApullReportFactory.buildApullSdkReport(netType, temp, "ignore", extra);
            if (base != null) {
                NetworkSimpleSdkV6V11 fb = new NetworkSimpleSdkV6V11(context, "NEWS_SDK_APULL_REPORT", base);
                fb.fetch();
            }
        }
    }

    /**
     * ADX pv report. The ADX group mirrors the full mvsdk event set, from pv through opened.
     */
    public static void reportAdxPv(Context context, TemplateAdx temp) {
        if (temp != null) {
            String netType = NetUtil.getNetTypeString(context);
            ApullReportBase base = ApullReportFactory.buildApullSdkReport(netType, temp, "pv", null);
            if (base != null) {
                NetworkSimpleSdkV6V11 fb = new NetworkSimpleSdkV6V11(context, "NEWS_SDK_APULL_REPORT", base);
                fb.fetch();
            }
        }
    }


    /**
     * ADX click report, with no extra data.
     */
    public static void reportAdxClick(Context context, TemplateAdx temp) {
        if (temp != null) {
            String netType = NetUtil.getNetTypeString(context);
            ApullReportBase base = ApullReportFactory.buildApullSdkReport(netType, temp, "click", null);
            if (base != null) {
                NetworkSimpleSdkV6V11 fb = new NetworkSimpleSdkV6V11(context, "NEWS_SDK_APULL_REPORT", base);
                fb.fetch();
            }
        }
    }

    /**
     * ADX ignore report. The reasons are copied in order into a JSON array under "reason"; a null
     * or empty list leaves extra null.
     */
    public static void reportAdxIgnore(Context context, TemplateAdx temp, List<String> reasons) {
        if (temp != null) {
            String netType = NetUtil.getNetTypeString(context);
            JSONObject extra = null;
            if (reasons != null && reasons.size() > 0) {
                extra = new JSONObject();
                JSONArray array = new JSONArray();
                for (int i = 0; i < reasons.size(); i++) {
                    array.put(reasons.get(i));
                }
                JsonHelper.putJsonArrayJo(extra, "reason", array);
            }
            ApullReportBase base = ApullReportFactory.buildApullSdkReport(netType, temp, "ignore", extra);
            if (base != null) {
                NetworkSimpleSdkV6V11 fb = new NetworkSimpleSdkV6V11(context, "NEWS_SDK_APULL_REPORT", base);
                fb.fetch();
            }
        }
    }

    /**
     * ADX "canceled" report, with a null extra.
     */
    public static void reportAdxCanceled(Context context, TemplateAdx temp) {
        if (temp != null) {
            String netType = NetUtil.getNetTypeString(context);
            ApullReportBase base = ApullReportFactory.buildApullSdkReport(netType, temp, "canceled", null);
            if (base != null) {
                NetworkSimpleSdkV6V11 fb = new NetworkSimpleSdkV6V11(context, "NEWS_SDK_APULL_REPORT", base);
                fb.fetch();
            }
        }
    }

    /**
     * ADX "paused" report; a null template or a null factory result sends nothing.
     */
    public static void reportAdxPaused(Context context, TemplateAdx temp) {
        if (temp != null) {
            String netType = NetUtil.getNetTypeString(context);
            ApullReportBase base = ApullReportFactory.buildApullSdkReport(netType, temp, "paused", null);
            if (base != null) {
                NetworkSimpleSdkV6V11 fb = new NetworkSimpleSdkV6V11(context, "NEWS_SDK_APULL_REPORT", base);
                fb.fetch();
            }
        }
    }


    /**
     * ADX "downloaded" report, with no extra data.
     */
    public static void reportAdxDownloaded(Context context, TemplateAdx temp) {
        if (temp != null) {
            String netType = NetUtil.getNetTypeString(context);
            ApullReportBase base = ApullReportFactory.buildApullSdkReport(netType, temp, "downloaded", null);
            if (base != null) {
                NetworkSimpleSdkV6V11 fb = new NetworkSimpleSdkV6V11(context, "NEWS_SDK_APULL_REPORT", base);
                fb.fetch();
            }
        }
    }

    /**
     * ADX "installed" report, with no extra data.
     */
    public static void reportAdxInstalled(Context context, TemplateAdx temp) {
        if (temp != null) {
            String netType = NetUtil.getNetTypeString(context);
            ApullReportBase base = ApullReportFactory.buildApullSdkReport(netType, temp, "installed", null);
            if (base != null) {
                NetworkSimpleSdkV6V11 fb = new NetworkSimpleSdkV6V11(context, "NEWS_SDK_APULL_REPORT", base);
                fb.fetch();
            }
        }
    }

    /**
     * 上报打开
     */
    public static void reportAdxOpened(Context context, TemplateAdx temp) {
        // ADX "opened" report. It ends the ADX sequence that mirrors the mvsdk events.
        if (temp != null) {
            String netType = NetUtil.getNetTypeString(context);
            ApullReportBase base = ApullReportFactory.buildApullSdkReport(netType, temp, "opened", null);
            if (base != null) {
                NetworkSimpleSdkV6V11 fb = new NetworkSimpleSdkV6V11(context, "NEWS_SDK_APULL_REPORT", base);
                fb.fetch();
            }
        }
    }

    /**
     * GDT splash pv report. The splash templates have their own type, but they use the same event
     * names and tag as the other groups.
     */
    public static void reportGdtSplashPv(Context context, TemplateGdtSplash temp) {
        if (temp != null) {
            String netType = NetUtil.getNetTypeString(context);
            ApullReportBase base = ApullReportFactory.buildApullSdkReport(netType, temp, "pv", null);
            if (base != null) {
                NetworkSimpleSdkV6V11 fb = new NetworkSimpleSdkV6V11(context, "NEWS_SDK_APULL_REPORT", base);
                fb.fetch();
            }
        }
    }


    /**
     * GDT splash click report, sent with a null extra.
     */
    public static void reportGdtSplashClick(Context context, TemplateGdtSplash temp) {
        if (temp != null) {
            String netType = NetUtil.getNetTypeString(context);
            ApullReportBase base = ApullReportFactory.buildApullSdkReport(netType, temp, "click", null);
            if (base != null) {
                NetworkSimpleSdkV6V11 fb = new NetworkSimpleSdkV6V11(context, "NEWS_SDK_APULL_REPORT", base);
                fb.fetch();
            }
        }
    }

    /**
     * There is no null test on temp here. The template goes straight to the factory, and the
     * network type is read even for a null template, so whether anything is sent depends only on
     * the factory returning a non-null report for "skip".
     */
    public static void reportGdtSplashSkip(Context context, TemplateGdtSplash temp) {
        String netType = NetUtil.getNetTypeString(context);
        ApullReportBase base = ApullReportFactory.buildApullSdkReport(netType, temp, "skip", null);
        if (base != null) {
            NetworkSimpleSdkV6V11 fb = new NetworkSimpleSdkV6V11(context, "NEWS_SDK_APULL_REPORT", base);
            fb.fetch();
        }
    }

    /**
     * ADX splash pv report, following the same guarded path as the GDT splash pv report.
     */
    public static void reportAdxSplashPv(Context context, TemplateAdxSplash temp) {
        if (temp != null) {
            String netType = NetUtil.getNetTypeString(context);
            ApullReportBase base = ApullReportFactory.buildApullSdkReport(netType, temp, "pv", null);
            if (base != null) {
                NetworkSimpleSdkV6V11 fb = new NetworkSimpleSdkV6V11(context, "NEWS_SDK_APULL_REPORT", base);
                fb.fetch();
            }
        }
    }


    /**
     * ADX splash click report, with no extra data.
     */
    public static void reportAdxSplashClick(Context context, TemplateAdxSplash temp) {
        if (temp != null) {
            String netType = NetUtil.getNetTypeString(context);
            ApullReportBase base = ApullReportFactory.buildApullSdkReport(netType, temp, "click", null);
            if (base != null) {
                NetworkSimpleSdkV6V11 fb = new NetworkSimpleSdkV6V11(context, "NEWS_SDK_APULL_REPORT", base);
                fb.fetch();
            }
        }
    }

    /**
     * Like the GDT splash skip, this has no null test on temp. The factory's result alone decides
     * whether a "skip" report is fetched.
     */
    public static void reportAdxSplashSkip(Context context, TemplateAdxSplash temp) {
        String netType = NetUtil.getNetTypeString(context);
        ApullReportBase base = ApullReportFactory.buildApullSdkReport(netType, temp, "skip", null);
        if (base != null) {
            NetworkSimpleSdkV6V11 fb = new NetworkSimpleSdkV6V11(context, "NEWS_SDK_APULL_REPORT", base);
            fb.fetch();
        }
    }
}
