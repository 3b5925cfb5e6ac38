/* Stand-in for the protobuf-javame runtime (net.jarlehansen.protobuf.javame), which no registry serves:
 * the members the apull protocol and the host call, writing and reading the real protobuf wire format. */
package net.jarlehansen.protobuf.javame.input.taghandler;

/** Passes over unknown fields. */
public class DefaultUnknownTagHandlerImpl implements UnknownTagHandler {
    private static final DefaultUnknownTagHandlerImpl INSTANCE = new DefaultUnknownTagHandlerImpl();

    public static UnknownTagHandler newInstance() {
        return INSTANCE;
    }

    @Override
    public void unknownTag(int fieldNumber, int wireType, Object content) {
    }
}
