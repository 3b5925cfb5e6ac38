package unnamed;

/** Told when an animation of BlinkAnimator, ShakeAnimator or ParticleBurstView ends. */
public interface FinishListener {
    void onFinish();
}
