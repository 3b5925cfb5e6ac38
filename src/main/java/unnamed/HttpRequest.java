package unnamed;

import com.qihoo360.accounts.api.http.HttpRequestException;

/**
 * One HTTP exchange; the receiver gets the reply body.
 */
public interface HttpRequest {

    void execute() throws HttpRequestException;

    String getEncoding();

    void setReceiver(HttpResponseReceiver receiver);
}
