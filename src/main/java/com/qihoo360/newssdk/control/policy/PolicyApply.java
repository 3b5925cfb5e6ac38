/*
 * Fans one content request out to several news and ad sources according to a configured mix
 * policy, then merges their answers into one ordered list for the caller. requestByPolicy picks a
 * wrapper list per slot of the policy, counts how many items each source must supply, stores a
 * PolicyContext under the scene key and sends one request per source. Both shared listeners fill
 * that context's wrappers and answer bits, and ResponseCheck, run from each answer and from a
 * three-thread timer, delivers the merged list once all sources answered or a time limit passed.
 * All access to CONTEXT_MAP goes through its own lock.
 */
package com.qihoo360.newssdk.control.policy;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.protocol.ApullRequestManager;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.RequestManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.impl.RequestNews;
import com.qihoo360.newssdk.protocol.request.impl.RequestRelateNews;
import com.qihoo360.newssdk.protocol.request.impl.RequestRelateVideo;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;
import com.qihoo360.newssdk.tt.TtRequestManager;
import com.qihoo360.newssdk.tt.model.RequestTtNews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PolicyApply {
    private static final String TAG = "PolicyApply";
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * One bit per source type, bit = 1 << (type - 1); for example type 9 gives 1 << 8 = 256.
     * requestMask and responseMask are built from these, so completion is a plain equality test.
     */
    private static final int NEWS_MASK = 1;
    private static final int SSP_MASK = 1<<1;
    private static final int MV_MASK = 1<<2;
    private static final int TT_MASK = 1<<3;
    private static final int GDT_MASK = 1<<4;
    private static final int ADX_MASK = 1<<5;
    private static final int SSP_SPLASH_MASK = 1<<6;
    private static final int GDT_SPLASH_MASK = 1<<7;
    private static final int ADX_SPLASH_MASK = 1<<8;

    /**
     * Selects which news call requestByPolicy makes for news sources; REQUEST_TYPE_NONE, used for
     * splash, matches no branch, so no news call is made.
     */
    private static final int REQUEST_TYPE_NONE = 0;
    private static final int REQUEST_TYPE_NEWS = 1;
    private static final int REQUEST_TYPE_RELATE_NEWS = 2;
    private static final int REQUEST_TYPE_RELATE_VIDEO = 3;
    private static final int REQUEST_TYPE_RELATE_VIDEO_RAW = 4;

    /**
     * Single shared listener instances: they find the right PolicyContext from the scene key
     * rebuilt out of each request, not from any per-call state.
     */
    private static final NewsPolicyLinstener  newsPolicyListener = new NewsPolicyLinstener();
    private static final ApullPolicyLinstener  apullPolicyListener = new ApullPolicyLinstener();
    /**
     * At most one pending context per scene key; guarded by synchronizing on the map itself, since
     * callbacks and timer threads both touch it.
     */
    private static final Map<String, PolicyContext> CONTEXT_MAP = new HashMap<>();
    private static ScheduledThreadPoolExecutor timerScheduler = new ScheduledThreadPoolExecutor(3);

    /**
     * The four news-flavoured entry points differ only in the request type and url; all pass
     * isNews = true to pick the policy.
     */
    public static void requestNewsByPolicy(Context context, SceneCommData sceneCommData, int action, String channel, long loadstart, long loadend, PolicyListener listener) {
        requestByPolicy(REQUEST_TYPE_NEWS, context, sceneCommData, action, channel, loadstart, loadend, null, listener, true);
    }

    public static void requestRelateNewsByPolicy(Context context, SceneCommData sceneCommData, int action, String channel, long loadstart, long loadend, String url, PolicyListener listener) {
        requestByPolicy(REQUEST_TYPE_RELATE_NEWS, context, sceneCommData, action, channel, loadstart, loadend, url, listener, true);
    }

    public static void requestRelateVideoByPolicy(Context context, SceneCommData sceneCommData, int action, String channel, long loadstart, long loadend, String url, PolicyListener listener) {
        requestByPolicy(REQUEST_TYPE_RELATE_VIDEO, context, sceneCommData, action, channel, loadstart, loadend, url, listener, true);
    }

    public static void requestRelateVideoRawByPolicy(Context context, SceneCommData sceneCommData, int action, String channel, long loadstart, long loadend, String url, PolicyListener listener) {
        requestByPolicy(REQUEST_TYPE_RELATE_VIDEO_RAW, context, sceneCommData, action, channel, loadstart, loadend, url, listener, true);
    }

    /**
     * Splash requests have no load window and no url, and pass isNews = false to
     * PolicyConfig.getSupportedPolicy.
     */
    public static void requestSplashByPolicy(Context context, SceneCommData sceneCommData, int action, String channel, PolicyListener listener) {
        requestByPolicy(REQUEST_TYPE_NONE, context, sceneCommData, action, channel, 0, 0, null, listener, false);
    }

    /**
     * Without a usable policy the listener gets null at once on the calling thread; otherwise it
     * is answered later, on another thread, with a list that may be empty.
     */
    private static void requestByPolicy(int requestType, Context context, SceneCommData sceneCommData, int action, String channel, long loadstart, long loadend, String url, PolicyListener listener, boolean isNews) {
        String skey = SceneKeyUtil.getFullId(sceneCommData.scene, sceneCommData.subscene, action, channel);
        synchronized (CONTEXT_MAP) {
            // Drops an earlier unfinished context for the same key, so ResponseCheck will not call
            // that earlier listener.
            CONTEXT_MAP.remove(skey);
        }

        Policy policy = PolicyConfig.getSupportedPolicy(skey, isNews);
        if(policy != null && policy.mix_ad_policy != null && policy.mix_ad_policy.size()>0) {
            // rNum lies in 0..99 and is drawn per call; buketKey comes from PolicyConfig and is
            // the same for every slot of this call, so policy_type 3 splits by bucket while type 2
            // splits by chance.
            int rNum = new Random().nextInt(100);
            int buketKey = PolicyConfig.getBuketKey();

            int newsCount = 0;
            int sspCount = 0;
            int mvCount = 0;
            int ttCount = 0;
            int gdtCount = 0;
            int adxCount = 0;
            int sspSplashCount = 0;
            int gdtSplashCount = 0;
            int adxSplashCount = 0;
            int requestMask = 0;
            SparseArray<List<TypedTemplateWapper>> manuSources = new SparseArray<>();
            // Builds one wrapper list per slot of mix_ad_policy. Type 1 keeps every known source,
            // type 2 keeps those whose [policy_begin, policy_end) holds rNum, type 3 those whose
            // range holds buketKey, type 4 keeps all with source.policy as priority. Unknown
            // policy or source types add nothing. Example: type 2 with ssp in [0,30) and news in
            // [30,100) and rNum 42 keeps only the news wrapper.
            for(int k=0; k<policy.mix_ad_policy.size(); k++) {
                List<TypedTemplateWapper> list = new ArrayList<>();
                Policy.AdPolicy adPolicy = policy.mix_ad_policy.get(k);
                if (adPolicy != null) {
                    if (adPolicy.sources != null && adPolicy.sources.size() > 0) {
                        for (Policy.Source source : adPolicy.sources) {
                            if (adPolicy.policy_type == 1) {
                                if (source.source_type == 1) {
                                    list.add(new TypedTemplateWapper(1, 0));
                                } else if (source.source_type == 2) {
                                    list.add(new TypedTemplateWapper(2, 0));
                                } else if (source.source_type == 3) {
                                    list.add(new TypedTemplateWapper(3, 0));
                                } else if (source.source_type == 4) {
                                    list.add(new TypedTemplateWapper(4, 0));
                                } else if (source.source_type == 5) {
                                    list.add(new TypedTemplateWapper(5, 0));
                                } else if (source.source_type == 6) {
                                    list.add(new TypedTemplateWapper(6, 0));
                                } else if (source.source_type == 7) {
                                    list.add(new TypedTemplateWapper(7, 0));
                                } else if (source.source_type == 8) {
                                    list.add(new TypedTemplateWapper(8, 0));
                                } else if (source.source_type == 9) {
                                    list.add(new TypedTemplateWapper(9, 0));
                                }
                            } else if (adPolicy.policy_type == 2) {
                                if (source.source_type == 1 && rNum >= source.policy_begin && rNum < source.policy_end) {
                                    list.add(new TypedTemplateWapper(1, 0));
                                } else if (source.source_type == 2 && rNum >= source.policy_begin && rNum < source.policy_end) {
                                    list.add(new TypedTemplateWapper(2, 0));
                                } else if (source.source_type == 3 && rNum >= source.policy_begin && rNum < source.policy_end) {
                                    list.add(new TypedTemplateWapper(3, 0));
                                } else if (source.source_type == 4 && rNum >= source.policy_begin && rNum < source.policy_end) {
                                    list.add(new TypedTemplateWapper(4, 0));
                                } else if (source.source_type == 5 && rNum >= source.policy_begin && rNum < source.policy_end) {
                                    list.add(new TypedTemplateWapper(5, 0));
                                } else if (source.source_type == 6 && rNum >= source.policy_begin && rNum < source.policy_end) {
                                    list.add(new TypedTemplateWapper(6, 0));
                                } else if (source.source_type == 7 && rNum >= source.policy_begin && rNum < source.policy_end) {
                                    list.add(new TypedTemplateWapper(7, 0));
                                } else if (source.source_type == 8 && rNum >= source.policy_begin && rNum < source.policy_end) {
                                    list.add(new TypedTemplateWapper(8, 0));
                                } else if (source.source_type == 9 && rNum >= source.policy_begin && rNum < source.policy_end) {
                                    list.add(new TypedTemplateWapper(9, 0));
                                }
                            } else if (adPolicy.policy_type == 3) {
                                if (source.source_type == 1 && buketKey >= source.policy_begin && buketKey < source.policy_end) {
                                    list.add(new TypedTemplateWapper(1, 0));
                                } else if (source.source_type == 2 && buketKey >= source.policy_begin && buketKey < source.policy_end) {
                                    list.add(new TypedTemplateWapper(2, 0));
                                } else if (source.source_type == 3 && buketKey >= source.policy_begin && buketKey < source.policy_end) {
                                    list.add(new TypedTemplateWapper(3, 0));
                                } else if (source.source_type == 4 && buketKey >= source.policy_begin && buketKey < source.policy_end) {
                                    list.add(new TypedTemplateWapper(4, 0));
                                } else if (source.source_type == 5 && buketKey >= source.policy_begin && buketKey < source.policy_end) {
                                    list.add(new TypedTemplateWapper(5, 0));
                                } else if (source.source_type == 6 && buketKey >= source.policy_begin && buketKey < source.policy_end) {
                                    list.add(new TypedTemplateWapper(6, 0));
                                } else if (source.source_type == 7 && buketKey >= source.policy_begin && buketKey < source.policy_end) {
                                    list.add(new TypedTemplateWapper(7, 0));
                                } else if (source.source_type == 8 && buketKey >= source.policy_begin && buketKey < source.policy_end) {
                                    list.add(new TypedTemplateWapper(8, 0));
                                } else if (source.source_type == 9 && buketKey >= source.policy_begin && buketKey < source.policy_end) {
                                    list.add(new TypedTemplateWapper(9, 0));
                                }
                            } else if (adPolicy.policy_type == 4) {
                                if (source.source_type == 1) {
                                    list.add(new TypedTemplateWapper(1, source.policy));
                                } else if (source.source_type == 2) {
                                    list.add(new TypedTemplateWapper(2, source.policy));
                                } else if (source.source_type == 3) {
                                    list.add(new TypedTemplateWapper(3, source.policy));
                                } else if (source.source_type == 4) {
                                    list.add(new TypedTemplateWapper(4, source.policy));
                                } else if (source.source_type == 5) {
                                    list.add(new TypedTemplateWapper(5, source.policy));
                                } else if (source.source_type == 6) {
                                    list.add(new TypedTemplateWapper(6, source.policy));
                                } else if (source.source_type == 7) {
                                    list.add(new TypedTemplateWapper(7, source.policy));
                                } else if (source.source_type == 8) {
                                    list.add(new TypedTemplateWapper(8, source.policy));
                                } else if (source.source_type == 9) {
                                    list.add(new TypedTemplateWapper(9, source.policy));
                                }
                            }
                        }
                    }
                }
                // An empty list is still stored under k, so slot positions stay the same as in
                // mix_ad_policy and getResponse keeps their order.
                manuSources.put(k, list);
            }

            // Counts every wrapper of every slot, alternatives included. Example: slots [news],
            // [ssp, news], [news] give newsCount 3, sspCount 1 and requestMask 1 | 2 = 3, so three
            // news items are asked for although at most one item per slot is returned.
            for(int k=0; k<manuSources.size(); k++) {
                List<TypedTemplateWapper> list = manuSources.get(k);
                if(list != null && list.size()>0) {
                    for(TypedTemplateWapper wapper : list) {
                        if(wapper.type == 1) {
                            newsCount = newsCount + 1;
                            requestMask = requestMask | NEWS_MASK;
                        } else if(wapper.type == 2) {
                            sspCount = sspCount + 1;
                            requestMask = requestMask | SSP_MASK;
                        } else if(wapper.type == 3) {
                            mvCount= mvCount + 1;
                            requestMask = requestMask | MV_MASK;
                        } else if(wapper.type == 4) {
                            ttCount = ttCount + 1;
                            requestMask = requestMask | TT_MASK;
                        } else if(wapper.type == 5) {
                            gdtCount = gdtCount + 1;
                            requestMask = requestMask | GDT_MASK;
                        } else if(wapper.type == 6) {
                            adxCount = adxCount + 1;
                            requestMask = requestMask | ADX_MASK;
                        } else if(wapper.type == 7) {
                            sspSplashCount = sspSplashCount + 1;
                            requestMask = requestMask | SSP_SPLASH_MASK;
                        } else if(wapper.type == 8) {
                            gdtSplashCount = gdtSplashCount + 1;
                            requestMask = requestMask | GDT_SPLASH_MASK;
                        } else if(wapper.type == 9) {
                            adxSplashCount = adxSplashCount + 1;
                            requestMask = requestMask | ADX_SPLASH_MASK;
                        }
                    }
                }
            }

            // The context is stored before any request is sent, so an answer that comes back
            // quickly, even on this thread, finds it. The first check runs 300 ms later;
            // timeToWait is 2500 ms.
            synchronized (CONTEXT_MAP) {
                // If no wrapper was kept, requestMask is 0, no request is sent, and the first
                // check finds 0 == responseMask and delivers an empty list.
                PolicyContext ctx = new PolicyContext(2500, 300, System.currentTimeMillis(), requestMask, manuSources, listener);
                CONTEXT_MAP.put(skey, ctx);
                timerScheduler.schedule(new TimeCheck(), ctx.timeToCheck, TimeUnit.MILLISECONDS);
            }

            if(DEBUG) {
                Log.d(TAG, "request randomKey:" + rNum);
                Log.d(TAG, "request buketKey:" + buketKey);
                Log.d(TAG, "request requestMask:" + requestMask);
                Log.d(TAG, "request newsCount:" + newsCount);
                Log.d(TAG, "request sspCount:" + sspCount);
                Log.d(TAG, "request mvCount:" + mvCount);
                Log.d(TAG, "request ttCount:" + ttCount);
                Log.d(TAG, "request gdtCount:" + gdtCount);
                Log.d(TAG, "request adxCount:" + adxCount);
                Log.d(TAG, "request sspSplashCount:" + sspSplashCount);
                Log.d(TAG, "request gdtSplashCount:" + gdtSplashCount);
                Log.d(TAG, "request adxSplashCount:" + adxSplashCount);
            }

            // News items come from one of the four RequestManager calls chosen by requestType,
            // with newsCount as the item count.
            if(newsCount > 0) {
                if(requestType == REQUEST_TYPE_NEWS) {
                    RequestManager.requestNews(context, sceneCommData, action, channel, newsCount, loadstart, loadend, newsPolicyListener);
                } else if(requestType == REQUEST_TYPE_RELATE_NEWS) {
                    RequestManager.requestRelateNews(context, sceneCommData, action, channel, url, newsCount, newsPolicyListener);
                } else if(requestType == REQUEST_TYPE_RELATE_VIDEO) {
                    RequestManager.requestRelateVideo(context, sceneCommData, action, channel, url, newsCount, newsPolicyListener);
                } else if(requestType == REQUEST_TYPE_RELATE_VIDEO_RAW) {
                    RequestManager.requestRelateVideoRaw(context, sceneCommData, action, channel, url, newsCount, newsPolicyListener);
                }
            }
            // The number passed after each count matches that source's source_type, the same
            // numbering used by the masks and by ApullPolicyLinstener.
            if(sspCount > 0) {
                ApullRequestManager.requestApull(context, sceneCommData, action, channel, sspCount, 2, null, apullPolicyListener);
            }
            if(mvCount > 0) {
                ApullRequestManager.requestMvSdk(context, sceneCommData, action, channel, mvCount, 3, policy, apullPolicyListener);
            }
            // The tt call takes no count: one request is made whenever ttCount is above zero,
            // whatever its value.
            if(ttCount > 0) {
                TtRequestManager.getInstance().requestNews(sceneCommData, channel, action, newsPolicyListener);
            }
            if(gdtCount > 0) {
                ApullRequestManager.requestGdt(context, sceneCommData, action, channel, gdtCount, 5, policy, apullPolicyListener);
            }
            if(adxCount > 0) {
                ApullRequestManager.requestAdx(context, sceneCommData, action, channel, adxCount, 6, policy, apullPolicyListener);
            }
            if(sspSplashCount > 0) {
                ApullRequestManager.requestSspSplash(context, sceneCommData, action, channel, sspSplashCount, 7, null, apullPolicyListener);
            }
            if(gdtSplashCount > 0) {
                ApullRequestManager.requestGdtSplash(context, sceneCommData, action, channel, gdtSplashCount, 8, policy, apullPolicyListener);
            }
            if(adxSplashCount > 0) {
                ApullRequestManager.requestAdxSplash(context, sceneCommData, action, channel, adxSplashCount, 9, policy, apullPolicyListener);
            }
        } else {
            listener.onResponse(null);
        }
    }

    /**
     * Runs from each listener answer and each timer tick. For every pending context it delivers
     * the result once 5000 ms passed since the request, once every requested source answered, or
     * once more than timeToWait passed since the first answer; otherwise it schedules another
     * check. Example: request at 0, news answers at 400 and ssp does not; checks repeat every 300
     * ms until more than 2500 ms after 400, then the news items alone are delivered.
     */
    private static void ResponseCheck() {
        if(DEBUG) {
            Log.d(TAG, "ResponseCheck");
        }
        synchronized (CONTEXT_MAP) {
            // The iterator's own remove is used so entries can be dropped while walking the map;
            // the caller's listener then runs with the CONTEXT_MAP lock still held.
            Iterator<Map.Entry<String, PolicyContext>> iterator = CONTEXT_MAP.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, PolicyContext> entry = iterator.next();
                PolicyContext pc = entry.getValue();
                long curr =  System.currentTimeMillis();
                // Timeout wins over everything else: whatever has arrived, possibly nothing, is
                // delivered.
                if(Math.abs(curr - pc.requestTs) > 5000) {
                    iterator.remove();
                    ResponseByPolicy(pc);
                    if(DEBUG) {
                        Log.d(TAG, "ResponseCheck timeout");
                    }
                } else {
                    if(pc.requestMask == pc.responseMask) {
                        iterator.remove();
                        ResponseByPolicy(pc);
                        if(DEBUG) {
                            Log.d(TAG, "ResponseCheck check 1");
                        }
                    } else if(pc.firstResponseTime != 0 && Math.abs(curr - pc.firstResponseTime) > pc.timeToWait) {
                        if(DEBUG) {
                            Log.d(TAG, "ResponseCheck check 2");
                        }
                        iterator.remove();
                        ResponseByPolicy(pc);
                    } else {
                        if(DEBUG) {
                            Log.d(TAG, "ResponseCheck check 2");
                        }
                        // Each call schedules one more check per context still waiting, so answers
                        // arriving between ticks can add extra queued checks; a context already
                        // delivered is gone from the map, so those checks find nothing for it.
                        timerScheduler.schedule(new TimeCheck(), pc.timeToCheck, TimeUnit.MILLISECONDS);
                    }
                }
            }
        }
    }

    /**
     * Delivers a non-null list, possibly empty, built by getResponse.
     */
    private static void ResponseByPolicy(PolicyContext pc) {
        if(DEBUG) {
            Log.d(TAG, "ResponseByPolicy");
        }
        List<TemplateBase> response = pc.getResponse();
        if(DEBUG) {
            Log.d(TAG, "ResponseByPolicy requestMask:" + pc.requestMask);
            Log.d(TAG, "ResponseByPolicy responseMask:" + pc.responseMask);
            Log.d(TAG, "ResponseByPolicy responseSize:" + response.size());
        }
        pc.listener.onResponse(response);
    }

    /**
     * Handles answers from RequestManager and the tt manager; the answering source is worked out
     * from the request class.
     */
    static class NewsPolicyLinstener implements RequestManager.Listener {
        private NewsPolicyLinstener() {}

        @Override
        public void onResponse(RequestBase requestBase, List<TemplateBase> list, int type) {
            if(DEBUG) {
                Log.d(TAG, "NewsPolicyLinstener onResponse");
            }
            String channel = null;
            int scene = 0;
            int subscene = 0;
            int action = 0;
            int sourceType = 0;
            // Key fields are read back from the finished request, so they must equal those used
            // when the context was stored for the lookup to succeed.
            if(requestBase instanceof RequestNews) {
                RequestNews newsRequest = (RequestNews)requestBase;
                scene = newsRequest.sceneCommData.scene;
                subscene = newsRequest.sceneCommData.subscene;
                action = newsRequest.action;
                channel = newsRequest.channel;
                sourceType = 1;
            } else if(requestBase instanceof RequestRelateNews) {
                RequestRelateNews newsRequest = (RequestRelateNews)requestBase;
                scene = newsRequest.sceneCommData.scene;
                subscene = newsRequest.sceneCommData.subscene;
                action = newsRequest.action;
                channel = newsRequest.channel;
                sourceType = 1;
            } else if(requestBase instanceof RequestRelateVideo) {
                RequestRelateVideo newsRequest = (RequestRelateVideo)requestBase;
                scene = newsRequest.sceneCommData.scene;
                subscene = newsRequest.sceneCommData.subscene;
                action = newsRequest.action;
                channel = newsRequest.channel;
                sourceType = 1;
            } else if(requestBase instanceof RequestTtNews) {
                RequestTtNews newsRequest = (RequestTtNews)requestBase;
                scene = newsRequest.sceneCommData.scene;
                subscene = newsRequest.sceneCommData.subscene;
                action = newsRequest.action;
                channel = newsRequest.channel;
                // Any other request class leaves sourceType 0, which sets no bit and matches no
                // wrapper, since wrappers only have types 1 to 9.
                sourceType = 4;
            }

            if(DEBUG && list != null) {
                Log.d(TAG, "NewsPolicyLinstener onResponse " + conventTypeToString(sourceType) + " size:" + list.size());
            }

            String skey = SceneKeyUtil.getFullId(scene, subscene, action, channel);
            // Read under the CONTEXT_MAP lock, since the timer threads change the map under it.
            synchronized (CONTEXT_MAP) {
            PolicyContext pc = CONTEXT_MAP.get(skey);
            if(pc != null) {
                // Stamps the first answer from any source, even one with a null or empty list;
                // this starts the timeToWait window.
                if(pc.firstResponseTime == 0) {
                    pc.firstResponseTime = System.currentTimeMillis();
                }

                // The bit is set whether or not items came back, so an empty or failed answer
                // still counts the source as done.
                if(sourceType == 1) {
                    pc.responseMask = pc.responseMask | NEWS_MASK;
                } else if(sourceType == 4) {
                    pc.responseMask = pc.responseMask | TT_MASK;
                }
                pc.addResponse(sourceType, list);
            }
            }
            // Called outside the synchronized block; it takes the lock itself and may deliver at
            // once if this answer completes the mask.
            ResponseCheck();
        }
    }

    /**
     * Handles answers from ApullRequestManager; unlike the news listener it takes the source type
     * straight from requestBase.sourceType.
     */
    static class ApullPolicyLinstener implements ApullRequestManager.Listener {
        private ApullPolicyLinstener() {}

        @Override
        public void onResponse(ApullRequestBase requestBase, List<TemplateBase> list, int type) {
            if(DEBUG) {
                Log.d(TAG, "ApullPolicyLinstener onResponse");
            }
            int scene = requestBase.sceneCommData.scene;
            int subscene = requestBase.sceneCommData.subscene;
            int action = requestBase.action;
            String channel = requestBase.channel;
            int sourceType = requestBase.sourceType;

            if(DEBUG && list != null) {
                Log.d(TAG, "ApullPolicyLinstener onResponse " + conventTypeToString(sourceType) + " size:" + list.size());
            }

            String skey = SceneKeyUtil.getFullId(scene, subscene, action, channel);
            synchronized (CONTEXT_MAP) {
            PolicyContext pc = CONTEXT_MAP.get(skey);
            if(pc != null) {
                if(pc.firstResponseTime == 0) {
                    pc.firstResponseTime = System.currentTimeMillis();
                }

                // Only types 2, 3 and 5 to 9 set a bit here; types 1 and 4 come through
                // NewsPolicyLinstener.
                if(sourceType == 2) {
                    pc.responseMask = pc.responseMask | SSP_MASK;
                } else if(sourceType == 3) {
                    pc.responseMask = pc.responseMask | MV_MASK;
                } else if(sourceType == 5) {
                    pc.responseMask = pc.responseMask | GDT_MASK;
                } else if(sourceType == 6) {
                    pc.responseMask = pc.responseMask | ADX_MASK;
                } else if(sourceType == 7) {
                    pc.responseMask = pc.responseMask | SSP_SPLASH_MASK;
                } else if(sourceType == 8) {
                    pc.responseMask = pc.responseMask | GDT_SPLASH_MASK;
                } else if(sourceType == 9) {
                    pc.responseMask = pc.responseMask | ADX_SPLASH_MASK;
                }
                pc.addResponse(sourceType, list);
            }
            }
            ResponseCheck();
        }
    }

    /**
     * Per-request state shared between the listeners and ResponseCheck; the final fields are fixed
     * at request time, while responseMask, firstResponseTime and the wrappers' templates change as
     * answers arrive, under the CONTEXT_MAP lock.
     */
    static class PolicyContext {
        final SparseArray<List<TypedTemplateWapper>> allocedTemplateWapper;
        final int requestMask;
        final long requestTs;
        final int timeToWait;
        final int timeToCheck;
        final PolicyListener listener;
        int responseMask = 0;
        /**
         * Stays 0 until the first answer; ResponseCheck reads 0 as "no answer yet" and skips the
         * timeToWait test.
         */
        long firstResponseTime;

        PolicyContext(int timeToWait, int timeToCheck, long requestTs, int requestMask, SparseArray<List<TypedTemplateWapper>> templateWapper, PolicyListener listener) {
            this.timeToWait = timeToWait;
            this.timeToCheck = timeToCheck;
            this.requestTs = requestTs;
            this.requestMask = requestMask;
            this.allocedTemplateWapper = templateWapper;
            this.listener = listener;
        }

        /**
         * Items beyond the free wrappers of their type are dropped without notice. A null list (an
         * answer that could not be read) adds nothing.
         */
        void addResponse(int sourceType, List<TemplateBase> list) {
            if(list == null) {
                return;
            }
            for(TemplateBase temp : list) {
                addTemplate(sourceType, temp);
            }
        }

        /**
         * Picks one wrapper per slot in slot order, keeps those with a template, and numbers the
         * result by position. Slots with empty lists add nothing. Example: slots [news], [ssp],
         * [news], [ssp] where news gave only item a and ssp gave s1 and s2 yield [a, s1]: the
         * empty news wrapper in the third slot stops the walk, so s2 is dropped.
         */
        List<TemplateBase> getResponse() {
            List<TypedTemplateWapper> wappers = new ArrayList<>();
            for(int k = 0; k<allocedTemplateWapper.size(); k++) {
                List<TypedTemplateWapper> list = allocedTemplateWapper.get(k);
                TypedTemplateWapper wapper = getTypedTemplate(list);
                if(wapper != null) {
                    wappers.add(wapper);
                }
            }

            List<TemplateBase> templates = new ArrayList<>();
            for(TypedTemplateWapper group : wappers) {
                // An empty wrapper of any type other than news or tt is skipped and later slots
                // still count.
                if(group.template != null) {
                    templates.add(group.template);
                    continue;
                }
                // a missing news or tt item ends the result
                if(group.type == 1 ||
                        group.type == 4) {
                    break;
                }
            }

            // index is rewritten to the item's final position, 0-based, after the gaps left by
            // skipped slots.
            if(templates != null && templates.size()>0) {
                for (int e = 0; e < templates.size(); e++) {
                    templates.get(e).index = e;
                }
            }
            return templates;
        }

        /**
         * Puts the item into the first empty wrapper of its type, scanning slots in order, so
         * earlier slots fill first. Example: with slots [news], [ssp, news], [news], items a, b
         * and c land in slots 0, 1 and 2; if ssp item s also arrives, getTypedTemplate picks s for
         * slot 1 and b is left out.
         */
        private void addTemplate(int sourceType, TemplateBase template) {
            for(int k = 0; k<allocedTemplateWapper.size(); k++) {
                List<TypedTemplateWapper> list = allocedTemplateWapper.get(k);
                if (list != null && list.size() > 0) {
                    for (TypedTemplateWapper wapper : list) {
                        if (wapper.type == sourceType) {
                            if (wapper.template == null) {
                                wapper.template = template;
                                return;
                            }
                        }
                    }
                }
            }
        }

        /**
         * Returns the first wrapper in list order that holds a template, or the first wrapper if
         * none does, or null for a null or empty list. The choice goes by list order alone;
         * priority plays no part.
         */
        private TypedTemplateWapper getTypedTemplate(List<TypedTemplateWapper> list) {
            TypedTemplateWapper res = null;
            if(list != null && list.size()>0) {
                for (TypedTemplateWapper wapper : list) {
                    if (res == null) {
                        res = wapper;
                    }
                    if (wapper.template != null) {
                        res = wapper;
                        break;
                    } else {
                        continue;
                    }
                }
            }
            return res;
        }
    }

    /**
     * One candidate item for a slot: type is the source type 1 to 9, priority is source.policy
     * under policy_type 4 and 0 otherwise, and template is filled by addTemplate.
     */
    static class TypedTemplateWapper {
        public final int type;
        public final int priority;
        public TemplateBase template;

        TypedTemplateWapper(int type, int priority) {
            this.type = type;
            this.priority = priority;
        }
    }

    /**
     * Receives null when no policy applies to the key, and otherwise the merged list, which may be
     * empty.
     */
    public static interface PolicyListener {
        void onResponse(List<TemplateBase> list);
    }

    /**
     * Gives a log label for a source type; used only in debug logging.
     */
    static String conventTypeToString(int type) {
        if(type == 1) {
            return "news";
        } else if(type == 2) {
            return "ssp";
        } else if(type == 3) {
            return "mv";
        } else if(type == 4) {
            return "tt";
        } else if(type == 5) {
            return "gdt";
        } else if(type == 6) {
            return "adx";
        } else if(type == 7) {
            return "ssp_splash";
        } else if(type == 8) {
            return "gdt_splash";
        } else if(type == 9) {
            return "adx_splash";
        } else {
            return "none";
        }
    }

    /**
     * Runs ResponseCheck on one of the three timerScheduler threads.
     */
    static class TimeCheck implements Runnable {
        @Override
        public void run() {
            ResponseCheck();
        }
    }
}
