/*
 * Gives the Apache HTTP client TLS sockets whose SSLContext has an IssuerTrustManager as its only
 * trust manager, then checks the host name against the negotiated session. connectSocket connects
 * a new or given socket using the bind and timeouts from HttpParams, while the layered
 * createSocket wraps an already connected socket. Both paths end in verifyHostname, which closes
 * the socket and throws when the platform's default HostnameVerifier rejects the host.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

 public class TlsSocketFactory implements LayeredSocketFactory {

    public static SSLContext createSslContext(byte[][] issuer) throws IOException {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // Any setup failure, including the checked security exceptions, is rethrown as an
            // IOException carrying only the exception's message.
            IssuerTrustManager ctm = new IssuerTrustManager(null, issuer);
            // Null key managers and a null random source select the provider's defaults.
            sslContext.init(null, new TrustManager[] { ctm }, null);
        } catch (Exception e) {
            /*
             * Rethrow as I/O exception.
			 */
            throw new IOException(e.getMessage());
        }
        return sslContext;
    }

    private SSLContext sslContext;
    private byte[][] certData;
    /**
     * The context is built on the first socket request and reused for every later socket from this
     * instance.
     */
    private SSLContext getSslContext() throws IOException {
        if (sslContext == null) {
            // Lazy initialization
            sslContext = createSslContext(certData);
        }
        return sslContext;
    }

    @Override
    public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
        int connectTimeOut = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeOut = HttpConnectionParams.getSoTimeout(params);
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        SSLSocket sslSocket = (SSLSocket) ((socket != null) ? socket : createSocket());
        // A bind happens only when a local address or port is asked for. A negative port becomes 0
        // so the system picks one; for example, an address with port -1 binds to that address on
        // any free port.
        if (localAddress != null || localPort > 0) {
            if (localPort < 0) {
                localPort = 0;
            }
            sslSocket.bind(new InetSocketAddress(localAddress, localPort));
        }
        try {
            sslSocket.connect(remoteAddress, connectTimeOut);
            // The connect timeout from params bounds only the connect call; the read timeout is
            // applied after it.
            sslSocket.setSoTimeout(soTimeOut);
            verifyHostname(sslSocket, host);
        } catch (IOException e) {
            // Only a socket created here is closed on failure; a caller-supplied socket is left
            // for the caller to close.
            if (socket == null) {
                IoUtils4.closeQuietly(sslSocket);
            }
            throw e;
        }
        return sslSocket;
    }

    private static void verifyHostname(SSLSocket sslSocket, String host) throws IOException {
        // The explicit handshake runs the trust manager's server check, so an untrusted chain
        // fails here before the session is read.
        sslSocket.startHandshake();
        SSLSession session = sslSocket.getSession();
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        if (session == null || !verifier.verify(host, session)) {
            sslSocket.close();
            throw new SSLPeerUnverifiedException("Hostname " + host + " not verified");
        }
    }

    @Override
    public Socket createSocket() throws IOException {
        return getSslContext().getSocketFactory().createSocket();
    }

    @Override
    public boolean isSecure(Socket sock) throws IllegalArgumentException {
        return true;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // autoClose decides whether closing the TLS socket also closes the wrapped one.
        SSLSocket sslSocket = (SSLSocket) getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
        try {
            verifyHostname(sslSocket, host);
        } catch (IOException e) {
            IoUtils4.closeQuietly(sslSocket);
            throw e;
        }
        return sslSocket;
    }

    @Override
    public boolean equals(Object object) {
        // Every instance equals every other and shares one hash code, whatever its context or
        // certificate data.
        return (object != null) && (object.getClass().equals(TlsSocketFactory.class));
    }

    @Override
    public int hashCode() {
        return TlsSocketFactory.class.hashCode();
    }

}
