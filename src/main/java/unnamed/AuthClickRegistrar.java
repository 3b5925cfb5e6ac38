package unnamed;

/**
 * 三方登录注册接口
 */
public interface AuthClickRegistrar {

    /**
     * Called with the click id and the handler that should process it.
     */
    public interface AuthClickListener {
        // 点击事件执行的监听
        public void call(String clickId, AuthHandler authHandler);
    }

    /**
     * @param listener 事件监听回调
     */
    public void setAuthClickListener(AuthClickListener listener);
}
