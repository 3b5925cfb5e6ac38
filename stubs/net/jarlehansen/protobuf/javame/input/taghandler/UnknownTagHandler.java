/* Stand-in for the protobuf-javame runtime (net.jarlehansen.protobuf.javame), which no registry serves:
 * the members the apull protocol and the host call, writing and reading the real protobuf wire format. */
package net.jarlehansen.protobuf.javame.input.taghandler;

/** Told of each field a message does not know, with its raw content. */
public interface UnknownTagHandler {
    void unknownTag(int fieldNumber, int wireType, Object content);
}
