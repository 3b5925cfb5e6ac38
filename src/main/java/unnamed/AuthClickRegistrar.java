package unnamed;

/**
 * A sign-in page that shows third-party sign-in buttons: its presenter registers what a tap on
 * one does (the platform's name and the handler that signs in with it).
 */
public interface AuthClickRegistrar {

    void setAuthClickListener(AuthClickListener listener);

    interface AuthClickListener {
        void call(String type, AuthHandler authHandler);
    }
}
