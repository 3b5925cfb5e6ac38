/*
 * Supplies a request's URI, encrypted parameters, cookie and method name, and decrypts its
 * response text.
 */
package unnamed;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 网络请求中一些通用的方法、URI
 *
 */
public interface RequestHelper {
    URI getUri();
    List<NameValuePair> getCryptedParams();
    String deCryptResult(String result);
    String getMethod();
    String getCookie();
}
