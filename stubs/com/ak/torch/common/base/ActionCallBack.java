// Stand-in for the Torch ad SDK (com.ak.torch.common.base.ActionCallBack): told of the
// action an ad click led to.
package com.ak.torch.common.base;

import org.json.JSONObject;

public interface ActionCallBack {
    void onAction(int action, JSONObject data);
}
