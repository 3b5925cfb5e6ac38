/*
 * Nested item message holding two optional byte strings, fields 1 and 2. Each value is counted and
 * written only when its setter ran, and computeSize and writeFields test the same flags in the
 * same order. Items are decoded from within CloudResponse, which feeds parseField one tag at a
 * time and ends the item at the first tag it rejects.
 */
package unnamed;

import net.jarlehansen.protobuf.javame.AbstractOutputWriter;
import net.jarlehansen.protobuf.javame.ByteString;
import net.jarlehansen.protobuf.javame.ComputeSizeUtil;
import net.jarlehansen.protobuf.javame.output.OutputWriter;
import net.jarlehansen.protobuf.javame.input.InputReader;
import net.jarlehansen.protobuf.javame.input.taghandler.DefaultUnknownTagHandlerImpl;
import net.jarlehansen.protobuf.javame.input.taghandler.UnknownTagHandler;

/**
 * 返回数据列表中的单项
 * 
 */
public final class ResponseItem extends AbstractOutputWriter {


	private static UnknownTagHandler tagHandler = DefaultUnknownTagHandlerImpl.newInstance();
	private final ByteString firstData;
	private final boolean hasFirstData;
	private final ByteString secondData;
	private final boolean hasSecondData;

	public static ResponseItemBuilder newBuilder() { return new ResponseItemBuilder(); }

	public static class ResponseItemBuilder {
		private ByteString firstData;	
		private boolean hasFirstData = false;

		private ByteString secondData;	
		private boolean hasSecondData = false;

		private ResponseItemBuilder() {}

		public ResponseItemBuilder setFirstData(ByteString d1) {
			firstData = d1;
			hasFirstData = true;
			return this;
		}

		public ResponseItemBuilder setSecondData(ByteString d2) {
			secondData = d2;
			hasSecondData = true;
			return this;
		}

		public ResponseItem build() {
			return new ResponseItem(this);
		}
	}


	/**
	 * No field is required, so build() always succeeds; an unset field adds nothing to
	 * computeSize.
	 */
	private ResponseItem(ResponseItemBuilder builder) {

		this.firstData = builder.firstData;
		this.hasFirstData = builder.hasFirstData;

		this.secondData = builder.secondData;
		this.hasSecondData = builder.hasSecondData;
	}

	public int computeSize() {
		int size = 0;
		if (hasFirstData) {
			size += ComputeSizeUtil.computeByteStringSize(1, firstData);
		}
		if (hasSecondData) {
			size += ComputeSizeUtil.computeByteStringSize(2, secondData);
		}
		return size;
	}

	public void writeFields(OutputWriter writer) {
		if (hasFirstData) {
			writer.writeByteString(1, firstData);
		}
		if (hasSecondData) {
			writer.writeByteString(2, secondData);
		}
	}

	/* 解析单个字段，未识别的字段返回 false
	 * field 1  firstData
	 * field 2  secondData
	 * 
	 * */
	static boolean parseField(InputReader input, ResponseItemBuilder builder, int tag) {
		// Starts true so that only the default branch reports false. That branch leaves the tag's
		// value unread, and the caller in CloudResponse then ends the item rather than skipping
		// the value and continuing.
		boolean done = true;

		switch (tag) {
		case 1:  /* field 1  firstData*/
			builder.setFirstData(input.readByteString(tag));
			break;
		case 2:  /* field 2  secondData*/
			builder.setSecondData(input.readByteString(tag));
			break;
		default:
			done = false;
			break;
		}

		return done;
	}

}
