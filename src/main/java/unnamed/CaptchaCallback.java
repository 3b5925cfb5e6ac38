/*
 * Delivers a fetched captcha, or the error code when fetching fails.
 */
package unnamed;

public interface CaptchaCallback {

    public abstract void onCaptchaSuccess(CaptchaInfo info);

    public abstract void onCaptchaError(int errno);
}
