/*
 * Builds a Bundle of scene settings: the caller's scene, sub-scene and theme ids, plus a fixed
 * channel name, pull-to-refresh, fullscreen and on-top flags, and an auto-refresh value of 7200.
 */
package unnamed;

import android.os.Bundle;

public class SceneArgs {
  private static final String TAG = SceneArgs.class.getSimpleName();

  public static Bundle createSceneArgs(int sceneId, int subSceneId, int theme) {
    Bundle args = new Bundle();
    args.putInt("extra_key_scene", sceneId);
    args.putInt("extra_key_subscene", subSceneId);

    args.putString("extra_key_channel", "youlike");
    args.putBoolean("extra_key_enable_pull_to_refresh", true);
    args.putBoolean("extra_key_force_show_fullscreen", true);
    args.putBoolean("extra_key_force_show_on_top", true);
    args.putInt("extra_key_scene_theme", theme);
    args.putInt("extra_key_auto_refresh_time", 3600 * 2); // 2 hours

    return args;
  }
}
