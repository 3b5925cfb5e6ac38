/* Stand-in for the protobuf-javame runtime (net.jarlehansen.protobuf.javame), which no registry serves:
 * the members the apull protocol and the host call, writing and reading the real protobuf wire format. */
package net.jarlehansen.protobuf.javame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.jarlehansen.protobuf.javame.output.OutputWriter;

/** Base of the generated messages: they give their size and write their fields. */
public abstract class AbstractOutputWriter {

    public abstract int computeSize();

    public abstract void writeFields(OutputWriter writer);

    public byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream(computeSize());
        writeFields(new OutputWriter(out));
        return out.toByteArray();
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(toByteArray());
    }

    /** Writes the message's size as a varint, then the message. */
    public void writeDelimitedTo(OutputStream out) throws IOException {
        byte[] body = toByteArray();
        ByteArrayOutputStream head = new ByteArrayOutputStream(5);
        new OutputWriter(head).writeRawVarint32(body.length);
        out.write(head.toByteArray());
        out.write(body);
    }
}
