/*
 * Holds captcha bytes and the captcha id that goes with them.
 */
package unnamed;

public class CaptchaInfo {
    public byte[] data;
    public String captchaId;
}
