/*
 * Abstract request description: the URL to send to and the body bytes to send.
 */
package unnamed;

public abstract class ProtocolRequest2 {

    public abstract String getUrl();

    public abstract byte[] getBody();
}
