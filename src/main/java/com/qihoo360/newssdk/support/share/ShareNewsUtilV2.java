/*
 * Shares a news item to one chosen platform. The public shareToX wrappers check that the target
 * app is installed (the Weibo and SMS wrappers skip this) and then call shareTo with one of the
 * private platform codes. shareTo ignores repeated taps using the static lastShareTime, requires a
 * network connection, adds a platform tag to video share URLs, and then asks ShareInfoManager for
 * a short URL on a new thread. When the short URL arrives, the item's type picks the image, title
 * and text passed to NewsSDK's share interface or to an SMS intent. The type is read through the
 * isX helpers in a fixed order. copyLink and openInBrowser skip all of this and use data.url
 * directly.
 */
package com.qihoo360.newssdk.support.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.protocol.ShareInfoManager;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.utils.LogX;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.PackageUtil;

/**
 * Holds only static members, so lastShareTime is the one piece of state shared by every caller and
 * every platform.
 */
public class ShareNewsUtilV2 {

    /**
     * Values compared with exact, case-sensitive equals against ShareNewsData.type by the isX
     * helpers below. TAG_VIDEO only controls URL tagging; the others choose the message layout. A
     * type missing from this list still reaches the generic branch through isZhuanma.
     */
    public static final String TAG_VIDEO = "v_sj";  // 短视频
    public static final String TAG_DUANZI = "joke"; // 段子
    public static final String TAG_QUTU = "funpic"; // 趣图
    public static final String TAG_MEINV = "beauty";          // 美女
    public static final String TAG_ZHUANTI = "topic";         //专题
    public static final String TAG_ZHONGMEIHAO = "mediahome"; //众媒号

    /**
     * Fallback title and image for items that have none of their own, for example a joke item with
     * an empty first_image_url. REDIAN_ICON is also the image for the last-resort branch taken
     * when type is empty.
     */
    public static final String REDIAN_TEXT = "今日爆点";
    public static final String REDIAN_ICON = "http://img.example/share_icon.png";

    /**
     * Platform codes passed as shareTo's 'to' argument. They are private, so outside callers reach
     * them only through the shareToX wrappers. Any other value still gives a video the tag
     * "to=other", but then nothing is shared because the inner switch has an empty default.
     */
    private static final int TIMELINE = 0; // 朋友圈
    private static final int WECHAT = 1; // 微信好友
    private static final int QQ = 2;// QQ
    private static final int QZONE = 3; // QQ空间
    private static final int WEIBO = 4;// 微博
    private static final int SMS = 5;// 短信
    private static final int WHATSAPP = 6;// whatsapp

    /**
     * Read once when the class is loaded, so a later change to the SDK's debug setting does not
     * switch logging here on or off.
     */
    private static final Boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = ShareNewsUtilV2.class.getSimpleName();

    /**
     * Shared across all platforms: a QQ share blocks a WeChat share started less than
     * SHARE_INTERVAL later. It starts at 0, so the first share after the class loads is far
     * outside the window and goes through.
     */
    private static long lastShareTime = 0;
    private static final long SHARE_INTERVAL = 3000;//分享时间间隔，防止连续点击产生重复分享

    /**
     * 分享文章的入口
     *
     * @param data 文章数据
     * @param to   要分享到哪个平台
     */
    public static void shareTo(final Context context, final ShareNewsData data, final int to) {
        // Returning here leaves lastShareTime untouched, so a call with null arguments does not
        // start a throttle window.
        if (data == null || context == null) {
            return;
        }
        //防止短时间内连续触发重复分享问题，如果两次分享的时间间隔小于SHARE_INTERVAL则不再触发分享。
        long nowShareTime = System.currentTimeMillis();
        // Example: with the last share at 10000 ms, a tap at 12500 gives 2500 < 3000 and is
        // dropped, while a tap at 13000 gives exactly 3000 and proceeds. Math.abs means a clock
        // that moved back by less than 3000 ms also counts as too soon.
        long shareInterval = Math.abs(nowShareTime - lastShareTime);
        if (shareInterval < SHARE_INTERVAL) {
            return;
        }
        // Stored before the network check, so a tap made while offline still blocks another tap
        // for the next 3000 ms.
        lastShareTime = nowShareTime;
        // When offline, the method stops here after a toast. Any error while showing the toast is
        // only logged, so the method still returns quietly.
        if (!NetUtil.isConnected(context)) {
            try {
                Toast.makeText(context, context.getResources().getString(R.string.newssdk_webview_share_network_error), Toast.LENGTH_SHORT).show();
            } catch (Throwable e) {
                LogX.printStackTrace(TAG);
            }
            return;
        }

        // toJsonString is called only when debug logging is on, so release builds skip the
        // serialisation.
        if (DEBUG) {
            LogX.logDebug(TAG, "share data: " + data.toJsonString());
        }

        // 分享视频的话拼接
        final String originalShareUrl = data.share_url;
        // Only video items get a platform tag. Every other type sends its share_url unchanged to
        // the short-URL request. originalShareUrl was saved just before this so the caller's
        // object can be restored afterwards.
        if (isVideo(data)) {

            // This changes data.share_url on the caller's object only until the tagged URL has
            // been taken, after which the original value is put back.
            if (!data.share_url.contains("?")) {
                // The separator depends on whether a query string already exists. For example,
                // "v1" for WECHAT becomes "v1?to=wxhy", and "v1?id=7" for QQ becomes
                // "v1?id=7&to=qqhy".
                data.share_url += "?";
            } else {
                data.share_url += "&";
            }

            // WEIBO, WHATSAPP and any unknown code all get "to=other"; only timeline, WeChat
            // friend, QQ, QZone and SMS get their own value.
            switch (to) {
                case TIMELINE:
                    data.share_url += "to=wxpyq";
                    break;
                case WECHAT:
                    data.share_url += "to=wxhy";
                    break;
                case QQ:
                    data.share_url += "to=qqhy";
                    break;
                case QZONE:
                    data.share_url += "to=qqkj";
                    break;
                case WEIBO:
                    data.share_url += "to=other";
                    break;
                case SMS:
                    data.share_url += "to=duanxin";
                    break;
                case WHATSAPP:
                    data.share_url += "to=other";
                    break;
                default:
                    data.share_url += "to=other";
                    break;
            }
        }
        // The tagged URL is copied into a final local for the background thread, then share_url is
        // restored. After shareTo returns, the caller's ShareNewsData is unchanged, and any later
        // read of data.share_url inside the callback (the funny-picture branches) sees the
        // untagged value.
        final String longShareUrl = data.share_url;
        data.share_url = originalShareUrl;


        // Everything from here runs away from the calling thread. shareTo returns at once and
        // never reports whether the share happened.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    // The listener does all the sharing, so a failed request, or one whose
                    // listener is never called, ends with nothing shared.
                    ShareInfoManager.requestShortUrl(context, longShareUrl, new ShareInfoManager.ShortUrlListener() {

                        @Override
                        public void onResponse(RequestBase request, ShareInfoManager.ShortUrlResponse response) {
                            // A null response also ends silently, with no share and no message to
                            // the user.
                            if (response != null) {
                                try {
                                    // The short URL is the link for every platform. For Weibo and
                                    // SMS it is appended straight after the text with no
                                    // separator.
                                    String shortUrl = response.url;

                                    // The feizhuanmaye line logs whether the type is none of joke,
                                    // beauty, funny picture or the generic check. Because
                                    // isZhuanma accepts any non-empty type, this is true only when
                                    // type is empty.
                                    if (DEBUG) {
                                        LogX.logDebug(TAG, "************************* share content ****************************");
                                        LogX.logDebug(TAG, "share to                : " + to);
                                        LogX.logDebug(TAG, "news type : video       : " + isVideo(data));
                                        LogX.logDebug(TAG, "news type : duanzi      : " + isDuanzi(data));
                                        LogX.logDebug(TAG, "news type : meinv       : " + isMeinv(data));
                                        LogX.logDebug(TAG, "news type : qutu        : " + isQutu(data));
                                        LogX.logDebug(TAG, "news type : zhuanmaye   : " + isZhuanma(data));
                                        LogX.logDebug(TAG, "news type : zhuanti     : " + isZhuanti(data));
                                        LogX.logDebug(TAG, "news type : zhongmeihao : " + isZhongmeihao(data));
                                        LogX.logDebug(TAG, "news type : feizhuanmaye: " + (!isDuanzi(data) && !isMeinv(data) && !isQutu(data) && !isZhuanma(data)));
                                        LogX.logDebug(TAG, "short url               : " + shortUrl);
                                        LogX.logDebug(TAG, "share data              : " + data.toJsonString());
                                        LogX.logDebug(TAG, "************************* share content ****************************");
                                    }

                                    // Each platform case tests the type helpers in order.
                                    // isZhuanma matches any non-empty type, so it must stay after
                                    // the specific checks, and the final else is reached only when
                                    // type is empty. The timeline case tests isZhuanti before
                                    // isZhongmeihao while the others test them the other way
                                    // round; the two compare different strings, so the order
                                    // between them does not change the result.
                                    switch (to) {
                                        case QQ:
                                            // QQ joke: the title is always REDIAN_TEXT and the
                                            // joke content is the summary. The image falls back to
                                            // REDIAN_ICON when the item has none.
                                            if (isDuanzi(data)) {
                                                if (TextUtils.isEmpty(data.first_image_url)) {
                                                    NewsSDK.getShareInterface()
                                                            .doShareToQQ(context, shortUrl, REDIAN_ICON, REDIAN_TEXT, data.content);
                                                } else {
                                                    NewsSDK.getShareInterface()
                                                            .doShareToQQ(context, shortUrl, data.first_image_url, REDIAN_TEXT, data.content);
                                                }
                                            } else if (isQutu(data)) {
                                                // Funny picture: the summary is the untagged
                                                // data.share_url rather than the content. An empty
                                                // title is replaced by a fixed phrase.
                                                if (TextUtils.isEmpty(data.title)) {
                                                    NewsSDK.getShareInterface().doShareToQQ(context, shortUrl, data.first_image_url, "有新槽点，小伙伴们速来围观！", data.share_url);
                                                } else {
                                                    NewsSDK.getShareInterface().doShareToQQ(context, shortUrl, data.first_image_url, data.title, data.share_url);
                                                }
                                            } else if (isMeinv(data)) {
                                                if (TextUtils.isEmpty(data.title)) {
                                                    // Beauty item with an empty title: the short URL is
                                                    // also appended to the fixed title text, and the
                                                    // summary is empty.
                                                    NewsSDK.getShareInterface().doShareToQQ(context, shortUrl, data.first_image_url, "美女福利速来围观" + shortUrl, "");
                                                } else {
                                                    NewsSDK.getShareInterface().doShareToQQ(context, shortUrl, data.first_image_url, data.title, "");
                                                }
                                            } else if (isZhongmeihao(data)) {
                                                // Media-account and topic items produce the same
                                                // call: own image, title and content.
                                                NewsSDK.getShareInterface().doShareToQQ(context, shortUrl, data.first_image_url, data.title, data.content);
                                            } else if (isZhuanti(data)) {
                                                NewsSDK.getShareInterface().doShareToQQ(context, shortUrl, data.first_image_url, data.title, data.content);
                                            } else if (isZhuanma(data)) {
                                                // Generic item: a non-empty source is put in 【】
                                                // brackets in front of the title. For example, from
                                                // "A" and title "B" give "【A】B".
                                                if (TextUtils.isEmpty(data.from)) {
                                                    NewsSDK.getShareInterface().doShareToQQ(context, shortUrl, data.first_image_url, data.title, data.content);
                                                } else {
                                                    NewsSDK.getShareInterface().doShareToQQ(context, shortUrl, data.first_image_url, "【" + data.from + "】" + data.title, data.content);
                                                }
                                            } else {
                                                // Reached only when type is empty: the fallback
                                                // icon, the title and an empty summary.
                                                NewsSDK.getShareInterface().doShareToQQ(context, shortUrl, REDIAN_ICON, data.title, "");
                                            }
                                            break;
                                        // QZone repeats the QQ case argument for argument, with
                                        // only the target method changed. A change to one layout
                                        // usually needs the same change in the other.
                                        case QZONE:
                                            if (isDuanzi(data)) {
                                                if (TextUtils.isEmpty(data.first_image_url)) {
                                                    NewsSDK.getShareInterface()
                                                            .doShareToQZone(context, shortUrl, REDIAN_ICON, REDIAN_TEXT, data.content);
                                                } else {
                                                    NewsSDK.getShareInterface()
                                                            .doShareToQZone(context, shortUrl, data.first_image_url, REDIAN_TEXT, data.content);
                                                }
                                            } else if (isQutu(data)) {
                                                if (TextUtils.isEmpty(data.title)) {
                                                    NewsSDK.getShareInterface().doShareToQZone(context, shortUrl, data.first_image_url, "有新槽点，小伙伴们速来围观！", data.share_url);
                                                } else {
                                                    NewsSDK.getShareInterface().doShareToQZone(context, shortUrl, data.first_image_url, data.title, data.share_url);
                                                }
                                            } else if (isMeinv(data)) {
                                                if (TextUtils.isEmpty(data.title)) {
                                                    NewsSDK.getShareInterface().doShareToQZone(context, shortUrl, data.first_image_url, "美女福利速来围观" + shortUrl, "");
                                                } else {
                                                    NewsSDK.getShareInterface().doShareToQZone(context, shortUrl, data.first_image_url, data.title, "");
                                                }
                                            } else if (isZhongmeihao(data)) {
                                                NewsSDK.getShareInterface().doShareToQZone(context, shortUrl, data.first_image_url, data.title, data.content);
                                            } else if (isZhuanti(data)) {
                                                NewsSDK.getShareInterface().doShareToQZone(context, shortUrl, data.first_image_url, data.title, data.content);
                                            } else if (isZhuanma(data)) {
                                                if (TextUtils.isEmpty(data.from)) {
                                                    NewsSDK.getShareInterface().doShareToQZone(context, shortUrl, data.first_image_url, data.title, data.content);
                                                } else {
                                                    NewsSDK.getShareInterface().doShareToQZone(context, shortUrl, data.first_image_url, "【" + data.from + "】" + data.title, data.content);
                                                }
                                            } else {
                                                NewsSDK.getShareInterface().doShareToQZone(context, shortUrl, REDIAN_ICON, data.title, "");
                                            }
                                            break;
                                        // Timeline accepts only an image and one text. That text
                                        // is the title, or the content for jokes, and there is no
                                        // separate summary.
                                        case TIMELINE:
                                            if (isDuanzi(data)) {
                                                if (TextUtils.isEmpty(data.first_image_url)) {
                                                    NewsSDK.getShareInterface()
                                                            .doShareToTimeline(context, shortUrl, REDIAN_ICON, data.content);
                                                } else {
                                                    NewsSDK.getShareInterface()
                                                            .doShareToTimeline(context, shortUrl, data.first_image_url, data.content);
                                                }
                                            } else if (isQutu(data)) {
                                                if (TextUtils.isEmpty(data.title)) {
                                                    NewsSDK.getShareInterface()
                                                            .doShareToTimeline(context, shortUrl, data.first_image_url, "有新槽点，小伙伴们速来围观！");
                                                } else {
                                                    NewsSDK.getShareInterface()
                                                            .doShareToTimeline(context, shortUrl, data.first_image_url, data.title);
                                                }
                                            } else if (isMeinv(data)) {
                                                if (TextUtils.isEmpty(data.title)) {
                                                    NewsSDK.getShareInterface()
                                                            .doShareToTimeline(context, shortUrl, data.first_image_url, "美女福利速来围观");
                                                } else {
                                                    NewsSDK.getShareInterface()
                                                            .doShareToTimeline(context, shortUrl, data.first_image_url, data.title);
                                                }
                                            } else if (isZhuanti(data)) {
                                                NewsSDK.getShareInterface()
                                                        .doShareToTimeline(context, shortUrl, data.first_image_url, data.title);
                                            } else if (isZhongmeihao(data)) {
                                                NewsSDK.getShareInterface()
                                                        .doShareToTimeline(context, shortUrl, data.first_image_url, data.title);
                                            } else if (isZhuanma(data)) {
                                                NewsSDK.getShareInterface()
                                                        .doShareToTimeline(context, shortUrl, data.first_image_url, data.title);
                                            } else {
                                                NewsSDK.getShareInterface()
                                                        .doShareToTimeline(context, shortUrl, REDIAN_ICON, data.title);
                                            }
                                            break;
                                        // WeChat friend: jokes, funny pictures and beauty items
                                        // put REDIAN_TEXT in the title. Their own text moves into
                                        // the summary, with a bracketed category prefix for
                                        // pictures and beauty items.
                                        case WECHAT:
                                            if (isDuanzi(data)) {
                                                if (TextUtils.isEmpty(data.first_image_url)) {
                                                    NewsSDK.getShareInterface()
                                                            .doShareToWechat(context, shortUrl, REDIAN_ICON, REDIAN_TEXT, data.content);
                                                } else {
                                                    NewsSDK.getShareInterface()
                                                            .doShareToWechat(context, shortUrl, data.first_image_url, REDIAN_TEXT, data.content);
                                                }
                                            } else if (isQutu(data)) {
                                                if (TextUtils.isEmpty(data.title)) {
                                                    NewsSDK.getShareInterface()
                                                            .doShareToWechat(context, shortUrl, data.first_image_url, REDIAN_TEXT, "【趣图】有新槽点，小伙伴们速来围观！");
                                                } else {
                                                    NewsSDK.getShareInterface()
                                                            .doShareToWechat(context, shortUrl, data.first_image_url, REDIAN_TEXT, "【趣图】" + data.title);
                                                }
                                            } else if (isMeinv(data)) {
                                                if (TextUtils.isEmpty(data.title)) {
                                                    NewsSDK.getShareInterface()
                                                            .doShareToWechat(context, shortUrl, data.first_image_url, REDIAN_TEXT, "美女福利速来围观！");
                                                } else {
                                                    NewsSDK.getShareInterface()
                                                            .doShareToWechat(context, shortUrl, data.first_image_url, REDIAN_TEXT, "【美女】" + data.title);
                                                }
                                            } else if (isZhongmeihao(data)) {
                                                NewsSDK.getShareInterface().doShareToWechat(context, shortUrl, data.first_image_url, data.title, data.content);
                                            } else if (isZhuanti(data)) {
                                                NewsSDK.getShareInterface().doShareToWechat(context, shortUrl, data.first_image_url, data.title, data.content);
                                            } else if (isZhuanma(data)) {
                                                if (TextUtils.isEmpty(data.from)) {
                                                    NewsSDK.getShareInterface().doShareToWechat(context, shortUrl, data.first_image_url, data.title, data.content);
                                                } else {
                                                    NewsSDK.getShareInterface().doShareToWechat(context, shortUrl, data.first_image_url, "【" + data.from + "】" + data.title, data.content);
                                                }
                                            } else {
                                                NewsSDK.getShareInterface().doShareToWechat(context, shortUrl, REDIAN_ICON, data.title, "");
                                            }
                                            break;
                                        // Weibo takes an image and one text with the link glued
                                        // on. Jokes, media-account, topic and generic items pass
                                        // "" as the image. For example, title "B" and short URL
                                        // "s" give "Bs".
                                        case WEIBO:
                                            if (isDuanzi(data)) {
                                                NewsSDK.getShareInterface().doShareToWeibo(context, "", data.content + shortUrl);
                                            } else if (isQutu(data)) {
                                                if (TextUtils.isEmpty(data.title)) {
                                                    NewsSDK.getShareInterface().doShareToWeibo(context, data.first_image_url, "有新槽点，小伙伴们速来围观！" + shortUrl);
                                                } else {
                                                    NewsSDK.getShareInterface().doShareToWeibo(context, data.first_image_url, data.title + shortUrl);
                                                }
                                            } else if (isMeinv(data)) {
                                                // Beauty items on Weibo ignore the title and always
                                                // use the fixed phrase.
                                                NewsSDK.getShareInterface().doShareToWeibo(context, data.first_image_url, "美女福利，小伙伴们速来围观！" + shortUrl);
                                            } else if (isZhongmeihao(data)) {
                                                // Media-account text is title, a full-width colon,
                                                // content, then the link.
                                                NewsSDK.getShareInterface().doShareToWeibo(context, "", data.title + "：" + data.content + shortUrl);
                                            } else if (isZhuanti(data)) {
                                                NewsSDK.getShareInterface().doShareToWeibo(context, "", data.title + shortUrl);
                                            } else if (isZhuanma(data)) {
                                                if (TextUtils.isEmpty(data.from)) {
                                                    NewsSDK.getShareInterface().doShareToWeibo(context, "", data.title + shortUrl);
                                                } else {
                                                    NewsSDK.getShareInterface().doShareToWeibo(context, "", "【" + data.from + "】" + data.title + shortUrl);
                                                }
                                            } else {
                                                NewsSDK.getShareInterface().doShareToWeibo(context, "", data.title + shortUrl);
                                            }
                                            break;
                                        // SMS uses sendToMessage rather than the share interface,
                                        // and the whole message is one string ending in the short
                                        // URL.
                                        case SMS:
                                            if (isDuanzi(data)) {
                                                sendToMessage(context, data.content + shortUrl);
                                            } else if (isQutu(data)) {
                                                sendToMessage(context, "分享一个#新槽点#：点击查看图片" + shortUrl);
                                            } else if (isMeinv(data)) {
                                                sendToMessage(context, "分享一个#美女福利#：点击查看图片" + shortUrl);
                                            } else if (isZhongmeihao(data)) {
                                                sendToMessage(context, data.title + "：" + data.content + shortUrl);
                                            } else if (isZhuanti(data)) {
                                                sendToMessage(context, data.title + shortUrl);
                                            } else if (isZhuanma(data)) {
                                                // The test here is inverted compared with the other
                                                // cases, but it gives the same result: a bracketed
                                                // source only when from is non-empty.
                                                if (!TextUtils.isEmpty(data.from)) {
                                                    sendToMessage(context, "【" + data.from + "】" + data.title + shortUrl);
                                                } else {
                                                    sendToMessage(context, data.title + shortUrl);
                                                }
                                            } else {
                                                sendToMessage(context, data.title + shortUrl);
                                            }
                                            break;
                                        // WhatsApp takes the link and the text as separate
                                        // arguments, so unlike Weibo and SMS nothing is
                                        // concatenated.
                                        case WHATSAPP:
                                            if (isDuanzi(data)) {
                                                NewsSDK.getShareInterface().doShareToWhatsapp(context, shortUrl, data.content);
                                            } else if (isQutu(data)) {
                                                NewsSDK.getShareInterface().doShareToWhatsapp(context, shortUrl, "分享一个#新槽点#：点击查看图片");
                                            } else if (isMeinv(data)) {
                                                NewsSDK.getShareInterface().doShareToWhatsapp(context, shortUrl, "美女福利，小伙伴们速来围观！");
                                            } else if (isZhongmeihao(data)) {
                                                NewsSDK.getShareInterface().doShareToWhatsapp(context, shortUrl, data.title + "：" + data.content);
                                            } else if (isZhuanti(data)) {
                                                NewsSDK.getShareInterface().doShareToWhatsapp(context, shortUrl, data.title);
                                            } else if (isZhuanma(data)) {
                                                if (TextUtils.isEmpty(data.from)) {
                                                    NewsSDK.getShareInterface().doShareToWhatsapp(context, shortUrl, data.title);
                                                } else {
                                                    NewsSDK.getShareInterface().doShareToWhatsapp(context, shortUrl, "【" + data.from + "】" + data.title);
                                                }
                                            } else {
                                                NewsSDK.getShareInterface().doShareToWhatsapp(context, shortUrl, data.title);
                                            }
                                            break;
                                        // Codes outside the seven constants share nothing, though
                                        // the short-URL request has already been made.
                                        default:
                                            break;
                                    }
                                } catch (Throwable e) {
                                    // Errors from the share interface or from building the text
                                    // are only logged, so the user sees no failure message.
                                    LogX.printStackTrace(TAG);
                                }
                            }
                        }
                    });
                } catch (Throwable e) {
                    // Catches errors thrown while starting the short-URL request itself, separate
                    // from errors inside the callback.
                    LogX.printStackTrace(TAG);
                }
            }
        };
        // Each accepted share starts its own plain thread, and only that thread calls
        // requestShortUrl.
        new Thread(runnable).start();
    }

    /**
     * Returns true as soon as WeChat is installed and shareTo is called. shareTo may still drop
     * the share because of the throttle, the network or a null response, and this result does not
     * show that.
     */
    public static boolean shareToTimeline(Context context, ShareNewsData data) {
        if (checkWechat(context)) {
            shareTo(context, data, TIMELINE);
            return true;
        } else {
            // The missing-app message is a literal string here, unlike the network message in
            // shareTo, which comes from resources.
            Toast.makeText(context, "尚未安装微信，请先安装微信", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public static boolean shareToWechat(Context context, ShareNewsData data) {
        if (checkWechat(context)) {
            shareTo(context, data, WECHAT);
            return true;
        } else {
            Toast.makeText(context, "尚未安装微信，请先安装微信", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public static boolean shareToQQ(Context context, ShareNewsData data) {
        if (checkQQ(context)) {
            shareTo(context, data, QQ);
            return true;
        } else {
            Toast.makeText(context, "尚未安装QQ，请先安装QQ", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public static boolean shareToQZone(Context context, ShareNewsData data) {
        // Goes ahead if either the standalone QZone app or QQ is installed. The warning shown
        // names QZone only.
        if (checkQZone(context) || checkQQ(context)) {
            shareTo(context, data, QZONE);
            return true;
        } else {
            Toast.makeText(context, "尚未安装QQ空间，请先安装QQ空间", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * No install check is made; this always calls shareTo and returns true.
     */
    public static boolean shareToWeibo(Context context, ShareNewsData data) {
        shareTo(context, data, WEIBO);
        return true;
    }

    public static boolean shareToWhatsapp(Context context, ShareNewsData data) {
        if (checkWhatsapp(context)) {
            shareTo(context, data, WHATSAPP);
            return true;
        } else {
            Toast.makeText(context, "尚未安装WhatsApp，请先安装WhatsApp", Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    /**
     * No install check and no result. The SMS composer opens from the background thread once the
     * short URL arrives.
     */
    public static void shareToMessage(Context context, ShareNewsData data) {
        shareTo(context, data, SMS);
    }

    /**
     * 发短信
     */
    public static void sendToMessage(Context context, String msg) {
        // Writes the full message to the log in debug builds.
        if (DEBUG) {
            LogX.logDebug(TAG, "sendToMessage" + msg);
        }
        try {
            // An "smsto:" URI with no recipient opens an SMS composer with the body filled in from
            // the "sms_body" extra. The user chooses the recipient.
            Uri uri = Uri.parse("smsto:");
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra("sms_body", msg);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
            // It is needed here because shareTo calls this from its own thread with whatever
            // context the caller passed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            // If no SMS app is present or the start fails, nothing happens; the stack trace is
            // logged only in debug builds.
            if (DEBUG) {
                LogX.printStackTrace(TAG);
            }
        }
    }

    /**
     * Every type helper first returns false for null data or an empty type, then compares with one
     * tag constant.
     */
    private static boolean isVideo(ShareNewsData data) {
        if (data == null || TextUtils.isEmpty(data.type)) {
            return false;
        }
        return data.type.equals(TAG_VIDEO);
    }

    private static boolean isDuanzi(ShareNewsData data) {
        if (data == null || TextUtils.isEmpty(data.type)) {
            return false;
        }
        return data.type.equals(TAG_DUANZI);
    }

    private static boolean isMeinv(ShareNewsData data) {
        if (data == null || TextUtils.isEmpty(data.type)) {
            return false;
        }
        return data.type.equals(TAG_MEINV);
    }

    private static boolean isQutu(ShareNewsData data) {
        if (data == null || TextUtils.isEmpty(data.type)) {
            return false;
        }
        return data.type.equals(TAG_QUTU);
    }

    /**
     * Returns true for any non-empty type, including video and every other tag. Callers therefore
     * use it as the catch-all after the specific checks.
     */
    private static boolean isZhuanma(ShareNewsData data) {
        if (data == null || TextUtils.isEmpty(data.type)) {
            return false;
        }
        return true;
    }

    private static boolean isZhuanti(ShareNewsData data) {
        if (data == null || TextUtils.isEmpty(data.type)) {
            return false;
        }
        return data.type.equals(TAG_ZHUANTI);
    }

    private static boolean isZhongmeihao(ShareNewsData data) {
        if (data == null || TextUtils.isEmpty(data.type)) {
            return false;
        }
        return data.type.equals(TAG_ZHONGMEIHAO);
    }

    /**
     * 微信是否安装
     *
     * @param context
     * @return 是否安装
     */
    public static boolean checkWechat(Context context) {
        // Installation is judged by package name through PackageUtil. The share wrappers call
        // these checks before shareTo.
        return PackageUtil.isPkgInstalled(context, "com.tencent.mm");
    }

    public static boolean checkQQ(Context context) {
        return PackageUtil.isPkgInstalled(context, "com.tencent.mobileqq");
    }

    /**
     * The QZone package is checked on its own. shareToQZone also accepts QQ in its place.
     */
    public static boolean checkQZone(Context context) {
        return PackageUtil.isPkgInstalled(context, "com.qzone");
    }

    public static boolean checkWeibo(Context context) {
        return PackageUtil.isPkgInstalled(context, "com.sina.weibo");
    }

    public static boolean checkWhatsapp(Context context) {
        return PackageUtil.isPkgInstalled(context, "com.whatsapp");
    }

    /**
     * 复制链接
     *
     * @param data
     */
    public static void copyLink(Context context, ShareNewsData data) {
        // Logs the item in debug builds; data is used without a null check.
        if (DEBUG) {
            LogX.logDebug(TAG, "copyLink" + data.toJsonString());
        }
        try {
            // Copies data.url as plain text with a null label. It is not share_url and it is not
            // shortened.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(null, data.url));
            // The "复制成功" toast is skipped when the SDK app id equals "llq"; all other ids show it.
            if(!NewsSDK.getAppId().equals("llq")){
                Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 在浏览器中打开
     *
     * @param data
     */
    public static void openInBrowser(Context context, ShareNewsData data) {
        if (DEBUG) {
            LogX.logDebug(TAG, "openInBrowser" + data.toJsonString());
        }
        try {
            // Opens data.url with ACTION_VIEW, so the system chooses the handling app. NEW_TASK
            // allows a non-Activity context. If no app can handle the URL, the exception is caught
            // and the user sees nothing.
            Intent it = new Intent();
            it.setAction(Intent.ACTION_VIEW);
            it.setData(Uri.parse(data.url));
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } catch (Throwable e) {
        }
    }

}
