// Stand-in for the Torch ad SDK (com.ak.torch.shell.base.TorchAdSpace): an ad slot and what
// it asks for, as the JSON the core is handed.
package com.ak.torch.shell.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TorchAdSpace {
    private final String adSpaceId;
    private int adNum = 1;
    private final JSONArray adSizes = new JSONArray();

    public TorchAdSpace(String adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    public TorchAdSpace setAdNum(int adNum) {
        this.adNum = adNum;
        return this;
    }

    public TorchAdSpace addAdSize(int maxWidthDp, int maxHeightDp) {
        adSizes.put(new JSONArray().put(maxWidthDp).put(maxHeightDp));
        return this;
    }

    public JSONObject getAdSpaceJSON() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("adSpaceId", adSpaceId);
            obj.put("adNum", adNum);
            obj.put("adSizes", adSizes);
        } catch (JSONException ignore) {
        }
        return obj;
    }
}
