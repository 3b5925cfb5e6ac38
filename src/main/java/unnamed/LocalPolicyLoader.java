/*
 * Starts the config loader and then rebuilds local source policies saved in a shared preference
 * file. initPolicy initialises NewsConfigLoader, which registers its update receiver, starts its
 * background file load, and restores the preferences on the calling thread, so the restore does
 * not wait for the file load.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.ipcpref.Pref;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.policy.Policy;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/** 策略加载
 */
public class LocalPolicyLoader {
    
    public static void initPolicy (Context context, Context fileContext, boolean isWifi) {
        
        /**
         * 初始化配置加载器，注册配置更新广播
         */
        NewsConfigLoader.getInstance().init(context, fileContext);
        
        /**
         * 异步加载本地配置
         */
        NewsConfigLoader.getInstance().loadConfigAsync();
        
        /**
         * sharepreference 进行恢复策略
         */
        restoreLocalPolicies(context);
    }
    
    private static void restoreLocalPolicies(Context context) {
        
        // Keys are copied to an array first; restoreLocalPolicy then re-reads each value by key
        // from the same preference file.
        SharedPreferences sharedPreferences = Pref.getSharedPreferences("newssdk_localpolicy.sp");
        
        String[] keys = null;
        if (sharedPreferences != null) {
            Map<String, ?> map = sharedPreferences.getAll();
            if (map != null) {
                Set<String> keyset = map.keySet();
                if (keyset != null) {
                    keys = new String[keyset.size()];
                    int i = 0;
                    for (String key : keyset) {
                        keys[i++] = key;
                    }
                }
            }
        }
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                restoreLocalPolicy(context, keys[i]);
            }
        }
        
    }
    
    /**
     * Each entry maps a key of the form scene_subscene_type_channel to a JSON array of source ids.
     * Example: key "1_2_3_abc" with value "[1,2]" calls setLocalPolicySimple(1, 2, 3, "abc", [news
     * source, ssp source]).
     */
    private static void restoreLocalPolicy(Context context, String key) {
        
        int[] ids = null;
        SharedPreferences sharedPreferences = Pref.getSharedPreferences("newssdk_localpolicy.sp");
        if (sharedPreferences != null) {

            String value = sharedPreferences.getString(key, "");
            if (!TextUtils.isEmpty(value)) {
                try {
                    JSONArray arrays = new JSONArray(value);
                    // An empty array or unparseable JSON leaves ids null, and no policy is set for
                    // this key.
                    if (arrays.length() > 0) {
                        ids = new int[arrays.length()];
                        for (int i = 0; i < arrays.length(); i++) {
                            ids[i] = arrays.getInt(i);
                        }
                    }
                } catch (Exception e) {
                   
                }
            }
        }
        
        String[] keys = key.split("_");
        // A channel containing '_' splits into more than four parts, so such keys are skipped.
        if (keys.length != 4) {
            return;
        }
        
        try {
            // A non-numeric scene, subscene or type throws NumberFormatException, caught below, so
            // the key is skipped.
            int scene = Integer.parseInt(keys[0]);
            int subscene = Integer.parseInt(keys[1]);
            int type = Integer.parseInt(keys[2]);
            String channel = keys[3];
            
            if (ids != null && ids.length > 0) {
                Policy.Source[] sources = new Policy.Source[ids.length];
                for (int index = 0; index < ids.length; index++) {
                    // Only ids 1 and 2 map to a source; any other id leaves a null entry in the
                    // array passed on.
                    if (ids[index] == 1) {
                        sources[index] = Policy.Source.buildNewsSource();
                    } else if (ids[index] == 2) {
                        sources[index] = Policy.Source.buildSspSource();
                    }
                }
                NewsSDK.setLocalPolicySimple(scene, subscene, type, channel, sources);
            }
        } catch (Exception e) {
        }
        
    }
    
}
