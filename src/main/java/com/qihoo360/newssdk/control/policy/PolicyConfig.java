package com.qihoo360.newssdk.control.policy;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The mixing policies of the feeds, by SceneKeyUtil.getFullId: the ones the host set
 * (NewsSDK.setLocalPolicy) and the ones the policy server sent (RequestApullPolicy, kept in
 * PolicyStatus between runs). A server policy wins over the host's for the same key unless the
 * host disabled cloud policies. A news list with no policy at all gets a page of news only
 * (DEFAULT_NEWS_COUNT items, no ads).
 */
public class PolicyConfig {
    static final long QUERY_INTERVAL = 60 * 60 * 1000L;
    static final int DEFAULT_NEWS_COUNT = 10;

    /** Whether any known policy mixes in the Toutiao feed. */
    public static boolean hasTt;

    private static final Map<String, Policy> sLocalPolicies = new HashMap<String, Policy>();
    private static final Map<String, Policy> sCloudPolicies = new HashMap<String, Policy>();
    private static Context sContext;
    private static int sBuketKey = -1;
    private static RequestApullPolicyNetwork sNetwork;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        setCloudPolicies(Policy.JsonStringToList(PolicyStatus.getLastQueryedPolicys(sContext)));
        queryNetwork(false);
    }

    public static void uninit(Context context) {
        if (sNetwork != null) {
            sNetwork.cancel();
            sNetwork = null;
        }
        sContext = null;
    }

    public static synchronized void addLocalPolicy(String key, Policy policy) {
        if (key == null || policy == null) {
            return;
        }
        sLocalPolicies.put(key, policy);
        updateHasTt();
    }

    /**
     * The policy for key (SceneKeyUtil.getFullId): the server's, else the host's; for a news list
     * (isNews) without either, DEFAULT_NEWS_COUNT slots of news.
     */
    public static synchronized Policy getSupportedPolicy(String key, boolean isNews) {
        Policy policy = null;
        if (!NewsSDK.disableCloudPolicy()) {
            policy = sCloudPolicies.get(key);
        }
        if (policy == null) {
            policy = sLocalPolicies.get(key);
        }
        if (policy == null && isNews) {
            policy = new Policy();
            policy.mix_ad_policy = new ArrayList<Policy.AdPolicy>();
            for (int i = 0; i < DEFAULT_NEWS_COUNT; i++) {
                Policy.AdPolicy ap = new Policy.AdPolicy();
                ap.policy_type = PolicyConst.POLICY_TYPE_FIXED;
                ap.sources = new ArrayList<Policy.Source>();
                ap.sources.add(Policy.Source.buildNewsSource());
                policy.mix_ad_policy.add(ap);
            }
        }
        return policy;
    }

    /** This device's bucket (0..99) for bucket policies; drawn once and kept. */
    public static synchronized int getBuketKey() {
        if (sBuketKey < 0) {
            int stored = sContext != null ? PolicyStatus.getBuketKey(sContext) : -1;
            if (stored >= 0 && stored < 100) {
                sBuketKey = stored;
            } else {
                sBuketKey = new Random().nextInt(100);
                if (sContext != null) {
                    PolicyStatus.setBuketKey(sContext, sBuketKey);
                }
            }
        }
        return sBuketKey;
    }

    public static void handleScreenOn() {
        queryNetwork(false);
    }

    /** Asks the policy server again, unless asked within QUERY_INTERVAL (force skips that). */
    public static void queryNetwork(boolean force) {
        final Context context = sContext;
        if (context == null || NewsSDK.disableCloudPolicy() || NewsSDK.getHulkProductInterface() == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (!force && now - PolicyStatus.getLastQueryTime(context) < QUERY_INTERVAL) {
            return;
        }
        PolicyStatus.setLastQueryTime(context, now);
        sNetwork = new RequestApullPolicyNetwork(context, new RequestApullPolicy(), new RequestApullPolicyNetwork.Listener() {
            @Override
            public void onResponse(Context ctx, long startTime, long endTime, RequestApullPolicy request, String data, int networkStatus) {
                List<Policy> list = parse(data);
                if (list != null) {
                    setCloudPolicies(list);
                    PolicyStatus.setLastQueryedPolicys(ctx, Policy.ListToJsonString(list));
                }
            }
        });
        sNetwork.fetch();
    }

    /**
     * The server's answer {errno, data:[...]}: full policies (mix_ad_policy) when the host
     * supports mixed policies, else the compact form (templates). null if it is no answer.
     */
    static List<Policy> parse(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(data);
            if (root.optInt("errno", -1) != 0) {
                return null;
            }
            if (NewsSDK.isSupportMixAdPolicy()) {
                return Policy.createList(root.optJSONArray("data"));
            }
            return PolicySimple.createList(data);
        } catch (Exception e) {
            return null;
        }
    }

    private static synchronized void setCloudPolicies(List<Policy> list) {
        sCloudPolicies.clear();
        if (list != null) {
            for (Policy p : list) {
                sCloudPolicies.put(SceneKeyUtil.getFullId(p.scene, p.subscene, p.action, p.channel), p);
            }
        }
        updateHasTt();
    }

    private static void updateHasTt() {
        boolean tt = false;
        for (Policy p : sLocalPolicies.values()) {
            tt |= !p.getSourceListByType(PolicyConst.SOURCE_TYPE_TT).isEmpty();
        }
        for (Policy p : sCloudPolicies.values()) {
            tt |= !p.getSourceListByType(PolicyConst.SOURCE_TYPE_TT).isEmpty();
        }
        hasTt = tt;
    }
}
