/*
 * Describes the policy request that AdPolicyManager sends. The URL comes from the SDK constants,
 * and the body is a JSON object carrying the QconfConfig node name as "product", the client
 * version, the mid and a Base64-encoded strategy query.
 */
package unnamed;

import android.util.Base64;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.control.policy.RequestApullPolicy;
import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

class AdPolicyRequest extends RequestApullPolicy {

    @Override
    public String getURI() {
        return ApullSdkConst.getAdPolicyUrl();
    }

    @Override
    public String getData() {
        JSONObject jo = new JSONObject();
        JsonHelper.putStringJo(jo, "product", QconfConfig.getInstance().getNodeName());
        JsonHelper.putStringJo(jo, "combo", "cli_stgy");
        JsonHelper.putStringJo(jo, "client_version", NewsSDK.getMagicVersion());
        JsonHelper.putStringJo(jo, "mid", NewsSDK.getMid());
        // uv and req_id are always sent as 1.
        JsonHelper.putIntJo(jo, "uv", 1);
        JsonHelper.putIntJo(jo, "req_id", 1);

        JsonHelper.putStringJo(jo, "client_strategy_query", getClientStrategyQuery());

        return jo.toString();
    }


    /**
     * Encodes {"apull_sdk_version": ...} as Base64 without line breaks, using the platform default
     * charset for the bytes.
     */
    private String getClientStrategyQuery() {
        JSONObject strategyQueryJO = new JSONObject();
        JsonHelper.putStringJo(strategyQueryJO, "apull_sdk_version", NewsSDK.getApullSdkVersion());
        byte[] data = strategyQueryJO.toString().getBytes();
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

}
