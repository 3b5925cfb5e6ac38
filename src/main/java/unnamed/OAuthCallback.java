package unnamed;

import com.qihoo.socialize.SocializeException;

import java.util.Map;

/**
 * What a third-party sign-in reports: its result data (the platform's tokens), a failure, the
 * user backing out, or the sign-in stopping.
 */
public interface OAuthCallback {

    void onComplete(String platform, int state, Map<String, String> data);

    void onError(String platform, int state, SocializeException e);

    void onCancel(String platform, int state);

    void onStop(String platform);
}
