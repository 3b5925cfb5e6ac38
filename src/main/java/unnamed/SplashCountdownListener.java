/*
 * A single callback that fires when a splash countdown ends.
 */
package unnamed;

public interface SplashCountdownListener {

    /**
     * 倒计时结束
     */
    void onTimeout(long delayRemainTime);
}
