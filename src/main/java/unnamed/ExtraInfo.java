package unnamed;

import net.jarlehansen.protobuf.javame.AbstractOutputWriter;
import net.jarlehansen.protobuf.javame.input.taghandler.DefaultUnknownTagHandlerImpl;
import net.jarlehansen.protobuf.javame.input.taghandler.UnknownTagHandler;

public final class ExtraInfo extends AbstractOutputWriter {


	private static UnknownTagHandler tagHandler = DefaultUnknownTagHandlerImpl.newInstance();
}
