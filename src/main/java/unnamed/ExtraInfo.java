/*
 * Message type with no fields: it has nothing to write, so serialising it produces zero bytes.
 */
package unnamed;

import net.jarlehansen.protobuf.javame.AbstractOutputWriter;
import net.jarlehansen.protobuf.javame.input.taghandler.DefaultUnknownTagHandlerImpl;
import net.jarlehansen.protobuf.javame.input.taghandler.UnknownTagHandler;
import net.jarlehansen.protobuf.javame.output.OutputWriter;

public final class ExtraInfo extends AbstractOutputWriter {


	private static UnknownTagHandler tagHandler = DefaultUnknownTagHandlerImpl.newInstance();

	/** The message has no fields: it is empty on the wire. */
	public int computeSize() {
		return 0;
	}

	public void writeFields(OutputWriter writer) {
	}
}
