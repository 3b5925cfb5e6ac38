package unnamed;

import java.io.IOException;

import org.apache.http.HttpEntity;

/**
 * Reads the body of a successful reply.
 */
public interface HttpResponseReceiver {

    void onReceive(HttpEntity entity) throws IOException;
}
