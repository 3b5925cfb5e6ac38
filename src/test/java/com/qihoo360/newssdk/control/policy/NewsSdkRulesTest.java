package com.qihoo360.newssdk.control.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.PrefInterface;
import com.qihoo360.newssdk.pref.impl.PrefWrapper;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.support.cache.impl.TemplateObjectCache;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rules the feed jobs rest on: which mixing policy a list gets, the template cache, and where the
 * SDK keeps its preferences.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsSdkRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void init(boolean disableCloudPolicy, boolean customPref) {
        SdkConst.setNewsServer("http://127.0.0.1:1");
        Bundle b = new Bundle();
        b.putString("KEY_APP_ID", "magicmutiple");
        b.putBoolean("KEY_DISABLE_CLOUD_POLICY", disableCloudPolicy);
        b.putBoolean("KEY_IS_SUPPORT_MIX_AD_POLICY", true);
        b.putBoolean("KEY_IS_SUPPORT_CUSTOM_PREF", customPref);
        NewsSDK.init(context, b);
    }

    @After
    public void tearDown() {
        NewsSDK.uninit(context);
    }

    private static Policy policy(int scene, int action, String channel, Policy.Source... sources) {
        Policy p = new Policy();
        p.scene = scene;
        p.action = action;
        p.channel = channel;
        p.mix_ad_policy = new ArrayList<Policy.AdPolicy>();
        for (Policy.Source s : sources) {
            Policy.AdPolicy ap = new Policy.AdPolicy();
            ap.policy_type = PolicyConst.POLICY_TYPE_FIXED;
            ap.sources = new ArrayList<Policy.Source>(Arrays.asList(s));
            p.mix_ad_policy.add(ap);
        }
        return p;
    }

    @Test
    public void serverPolicyWinsOverTheHostsUnlessCloudPoliciesAreOff() {
        // The last policies the server sent are kept between runs and read at init.
        Policy cloud = policy(17002, 0, "youlike", Policy.Source.buildSspSource(), Policy.Source.buildTtSource());
        PolicyStatus.setLastQueryedPolicys(context, Policy.ListToJsonString(Arrays.asList(cloud)));
        init(false, false);
        NewsSDK.setLocalPolicySimple(17002, 0, 0, "youlike", new Policy.Source[]{Policy.Source.buildNewsSource()});
        String key = SceneKeyUtil.getFullId(17002, 0, 0, "youlike");

        Policy got = PolicyConfig.getSupportedPolicy(key, true);
        assertEquals(2, got.mix_ad_policy.size());
        assertEquals(PolicyConst.SOURCE_TYPE_SSP, got.mix_ad_policy.get(0).sources.get(0).source_type);
        assertTrue(PolicyConfig.hasTt);

        NewsSDK.uninit(context);
        init(true, false);
        got = PolicyConfig.getSupportedPolicy(key, true);
        assertEquals(1, got.mix_ad_policy.size());
        assertEquals(PolicyConst.SOURCE_TYPE_NEWS, got.mix_ad_policy.get(0).sources.get(0).source_type);
    }

    @Test
    public void aNewsListWithoutPolicyGetsNewsOnlyAndOtherRequestsNone() {
        init(false, false);
        String key = SceneKeyUtil.getFullId(17003, 0, 0, "keji");
        Policy news = PolicyConfig.getSupportedPolicy(key, true);
        assertFalse(news.mix_ad_policy.isEmpty());
        assertEquals(news.mix_ad_policy.size(), news.getSourceListByType(PolicyConst.SOURCE_TYPE_NEWS).size());
        assertNull(PolicyConfig.getSupportedPolicy(key, false));
    }

    @Test
    public void serverAnswerIsReadInTheFormTheHostAsksFor() {
        init(false, false);
        // Mixed-policy hosts get full policies; an error answer is no answer.
        String full = "{\"errno\":0,\"data\":[{\"scene\":5,\"action\":1,\"channel\":\"c\",\"mix_ad_policy\":"
                + "[{\"policy_type\":1,\"sources\":[{\"source_type\":2,\"req_info\":{},\"template_map\":{}}]}]}]}";
        List<Policy> list = PolicyConfig.parse(full);
        assertEquals(1, list.size());
        assertEquals(5, list.get(0).scene);
        assertEquals(PolicyConst.SOURCE_TYPE_SSP, list.get(0).mix_ad_policy.get(0).sources.get(0).source_type);
        assertNull(PolicyConfig.parse("{\"errno\":3,\"data\":[]}"));
        assertNull(PolicyConfig.parse("not json"));
    }

    @Test
    public void templateCacheKeepsOneObjectPerItemAndRestoresItFromDisk() {
        init(false, false);
        TemplateNews t = new TemplateNews();
        t.tt = 3;
        t.type = 1201;
        t.uniqueid = "0123456789abcdef0123456789abcdef";
        t.title = "标题";
        t.url = "http://127.0.0.1/a.html";
        TemplateCacheUtil.save(t);
        assertSame(t, TemplateCacheUtil.get(t.uniqueid));

        t.isIgnored = true;
        TemplateCacheUtil.refresh(t);
        TemplateBase fromDisk = TemplateBase.createFromJsonString(TemplateObjectCache.get(t.uniqueid));
        assertNotNull(fromDisk);
        assertEquals("标题", ((TemplateNews) fromDisk).title);
        assertNull(TemplateCacheUtil.get("ffffffffffffffffffffffffffffffff"));
    }

    @Test
    public void preferencesGoToTheHostOnlyWhenItAskedForThat() {
        final Map<String, String> hostStore = new HashMap<String, String>();
        NewsSDK.setPrefInterface(new MapPref(hostStore));

        init(false, false);
        PrefWrapper.setString(context, "k", "local", "newssdk_test");
        assertEquals("local", context.getSharedPreferences("newssdk_test", Context.MODE_PRIVATE).getString("k", null));
        assertTrue(hostStore.isEmpty());

        NewsSDK.uninit(context);
        init(false, true);
        PrefWrapper.setString(context, "k", "host", "newssdk_test");
        assertEquals("host", hostStore.get("newssdk_test/k"));
        assertEquals("host", PrefWrapper.getString(context, "k", "", "newssdk_test"));
        assertEquals("local", context.getSharedPreferences("newssdk_test", Context.MODE_PRIVATE).getString("k", null));
    }

    /** A host keeping preferences in a map. */
    private static class MapPref implements PrefInterface {
        private final Map<String, String> store;

        MapPref(Map<String, String> store) {
            this.store = store;
        }

        public void setString(Context c, String k, String v, String p) { store.put(p + "/" + k, v); }
        public String getString(Context c, String k, String d, String p) { String v = store.get(p + "/" + k); return v == null ? d : v; }
        public void setInt(Context c, String k, int v, String p) { setString(c, k, String.valueOf(v), p); }
        public int getInt(Context c, String k, int d, String p) { String v = store.get(p + "/" + k); return v == null ? d : Integer.parseInt(v); }
        public void setLong(Context c, String k, long v, String p) { setString(c, k, String.valueOf(v), p); }
        public long getLong(Context c, String k, long d, String p) { String v = store.get(p + "/" + k); return v == null ? d : Long.parseLong(v); }
        public void setFloat(Context c, String k, float v, String p) { setString(c, k, String.valueOf(v), p); }
        public float getFloat(Context c, String k, float d, String p) { String v = store.get(p + "/" + k); return v == null ? d : Float.parseFloat(v); }
        public void setBoolean(Context c, String k, boolean v, String p) { setString(c, k, String.valueOf(v), p); }
        public boolean getBoolean(Context c, String k, boolean d, String p) { String v = store.get(p + "/" + k); return v == null ? d : Boolean.parseBoolean(v); }
        public String[] getKeys(Context c, String p) { return store.keySet().toArray(new String[0]); }
        public void removeKey(Context c, String k, String p) { store.remove(p + "/" + k); }
    }
}
