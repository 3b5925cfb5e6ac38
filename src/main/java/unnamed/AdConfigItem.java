package unnamed;

import com.qihoo360.mobilesafe.newssdk.Scene;

import org.json.JSONObject;

/**
 * One entry of the ad_news.json config: a news scene that shows ads, and whether it is on.
 */
public class AdConfigItem {
    public boolean enabled;
    public Scene scene;
    public int sceneId;
    public int subSceneId;

    public AdConfigItem(JSONObject json) {
        enabled = json.optBoolean("enabled", false);
        scene = Scene.valueOf(json.optInt("scene", 0));
        sceneId = json.optInt("sceneId", 0);
        subSceneId = json.optInt("subSceneId", 0);
    }
}
