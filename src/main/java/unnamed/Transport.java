/*
 * Base transport whose send, connect and close each return false unless a subclass, such as
 * UtpConnection, overrides them.
 */
package unnamed;

import java.net.InetSocketAddress;

class Transport {
    Transport() {}

    boolean send(final byte[] data, int length) {
        return false;
    }

    boolean connect(InetSocketAddress dest, boolean hostOnly) {
        return false;
    }

    boolean close(boolean linger) {
        return false;
    }

}
