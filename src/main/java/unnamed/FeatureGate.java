/*
 * Feature switch that reports every feature as off, for any scene and sub-scene.
 */
package unnamed;

public class FeatureGate {

  /** @return always false. */
  public static boolean isEnabled(String feature, int sceneId, int subSceneId) {
    return Boolean.FALSE;
  }
}
