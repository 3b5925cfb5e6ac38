/*
 * Email-activation view: displays an address and forwards the activate tap through a
 * ClickCallback.
 */
package unnamed;

/**
 * 邮箱激活的View接口
 */

public interface ActiveEmailView {
    public void setEmail(String email);
    public void setActiveAction(final ClickCallback callback);
}
