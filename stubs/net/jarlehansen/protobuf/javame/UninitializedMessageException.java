/* Stand-in for the protobuf-javame runtime (net.jarlehansen.protobuf.javame), which no registry serves:
 * the members the apull protocol and the host call, writing and reading the real protobuf wire format. */
package net.jarlehansen.protobuf.javame;

/** Thrown when a message is built without one of its required fields. */
public class UninitializedMessageException extends RuntimeException {
    public UninitializedMessageException(String message) {
        super(message);
    }
}
