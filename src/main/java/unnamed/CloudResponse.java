/*
 * Protobuf-style reply message read by CloudRequestTask, with these fields: 1 error code
 * (required), repeated 2 items, 3 message, 4 sequence, and 113 a byte payload. parseFrom reads
 * tags while the reader yields positive values and hands each to parseField. It skips any tag that
 * parseField does not recognise and finishes through the builder, whose build() throws if field 1
 * never arrived. computeSize and writeFields walk the same fields under the same has-flags, so the
 * size and the written bytes stay in step.
 */
package unnamed;

import java.util.Vector;

import net.jarlehansen.protobuf.javame.AbstractOutputWriter;
import net.jarlehansen.protobuf.javame.ByteString;
import net.jarlehansen.protobuf.javame.ComputeSizeUtil;
import net.jarlehansen.protobuf.javame.output.OutputWriter;
import net.jarlehansen.protobuf.javame.UninitializedMessageException;
import net.jarlehansen.protobuf.javame.input.InputReader;
import net.jarlehansen.protobuf.javame.input.taghandler.DefaultUnknownTagHandlerImpl;
import net.jarlehansen.protobuf.javame.input.taghandler.UnknownTagHandler;

/**
 * 返回体结构协议
 * 
 */
public final class CloudResponse extends AbstractOutputWriter {


	/**
	 * Shared by the top-level reader and by the sub-reader created for each nested item.
	 */
	private static UnknownTagHandler tagHandler = DefaultUnknownTagHandlerImpl.newInstance();
	private final int errorCode;	/* required 错误码 */
	/**
	 * Holds built ResponseItem objects. It is the builder's vector itself, not a copy, so items
	 * added to the builder after build() also appear in this message.
	 */
	private final Vector items;	/* 返回数据列表 */
	private final String message;
	private final boolean hasMessage;
	private final int sequence;
	private final boolean hasSequence;
	private final ByteString payload;	/* optional 返回参数Bytes */
	private final boolean hasPayload;

	public static CloudResponseBuilder newBuilder() { return new CloudResponseBuilder(); }

	public static class CloudResponseBuilder {
		private int errorCode;	
		/**
		 * The only presence flag that build() checks; every other field may be absent.
		 */
		private boolean hasErrorCode = false;

		private Vector items = new Vector();
		private boolean hasItems = false;

		private String message;	
		private boolean hasMessage = false;

		private int sequence;	
		private boolean hasSequence = false;

		private ByteString payload;	
		private boolean hasPayload = false;

		private CloudResponseBuilder() {}

		public CloudResponseBuilder setErrorCode(int id) {
			errorCode = id;
			hasErrorCode = true;
			return this;
		}

		public CloudResponseBuilder addItem(ResponseItem info) {
			if (!hasItems) {
				hasItems = true;
			}
			items.addElement(info);
			return this;
		}

		public CloudResponseBuilder setMessage(String myid) {
			message = myid;
			hasMessage = true;
			return this;
		}

		public CloudResponseBuilder setSequence(int se) {
			sequence = se;
			hasSequence = true;
			return this;
		}

		public CloudResponseBuilder setPayload(ByteString value) {
			payload = value;
			hasPayload = true;
			return this;
		}

		public CloudResponse build() {
			return new CloudResponse(this);
		}
	}

	private CloudResponse(CloudResponseBuilder builder) {
		// A reply without field 1 fails here, and parseFrom passes the exception straight on to
		// its caller.
		if (!builder.hasErrorCode) {
			throw new UninitializedMessageException("Not all required fields were included (false = not included in message), "
					+ " error_code:" + builder.hasErrorCode );
		}

		this.errorCode = builder.errorCode;
		this.items = builder.items;
		this.message = builder.message;
		this.hasMessage = builder.hasMessage;
		this.sequence = builder.sequence;
		this.hasSequence = builder.hasSequence;
		this.payload = builder.payload;
		this.hasPayload = builder.hasPayload;
	}


	public int getErrorCode() {
		return errorCode;
	}

	public ByteString getPayload(){
		return payload;
	}

	public int computeSize() {
		int size = ComputeSizeUtil.computeIntSize(1, errorCode);
		// Each item is encoded to bytes and measured as a length-delimited field 2. No flag guards
		// this loop, and an empty vector adds nothing.
		for (int i = 0; i < items.size(); i++) {
			size += ComputeSizeUtil.computeByteStringSize(2, ByteString.copyFrom(((ResponseItem) items.elementAt(i)).toByteArray()));
		}
		if (hasMessage) {
			size += ComputeSizeUtil.computeStringSize(3, message);
		}
		if (hasSequence) {
			size += ComputeSizeUtil.computeIntSize(4, sequence);
		}
		if (hasPayload) {
			// Field 113 is above 15, so in the protobuf wire format its key, (113 << 3) | 2 = 906,
			// needs a two-byte varint, while fields 1 to 4 need one byte.
			size += ComputeSizeUtil.computeByteStringSize(113, payload);
		}
		return size;
	}

	public void writeFields(OutputWriter writer) {
		writer.writeInt(1, errorCode);
		for (int i = 0; i < items.size(); i++) {
			writer.writeByteString(2, ByteString.copyFrom(((ResponseItem) items.elementAt(i)).toByteArray()));
		}
		if (hasMessage) {
			writer.writeString(3, message);
		}
		if (hasSequence) {
			writer.writeInt(4, sequence);
		}
		if (hasPayload) {
			writer.writeByteString(113, payload);
		}
	}

	/**
	 * Returns true when the tag was 1, 2, 3, 4 or 113 and its value was read into the builder. A
	 * false result leaves the value unread for the caller to skip.
	 */
	static boolean parseField(InputReader input, CloudResponseBuilder builder, int tag) {
		boolean done = false;

		switch (tag) {
		case 1:
			builder.setErrorCode(input.readInt(tag));
			done = true;
			break;
		case 2:
			// Each element of the returned vector is treated as the raw bytes of one ResponseItem
			// and decoded with its own reader.
			Vector objs = input.readMessages(tag);
			for(int i = 0; i < objs.size(); i++) {
				byte[] value = (byte[])objs.elementAt(i);
				ResponseItem.ResponseItemBuilder valBuilder = ResponseItem.newBuilder();
				InputReader subInput = new InputReader(value, tagHandler);
				boolean moreField = true;
				// The loop stops at the first tag that ResponseItem.parseField rejects, which is
				// any tag other than 1 or 2. Fields after such a tag in the item are not read.
				while(moreField) {
					int itemTag = readTag(subInput);
					if (!ResponseItem.parseField(subInput, valBuilder, itemTag)) {
						moreField = false;
					}
				}
				builder.addItem(valBuilder.build());
			}
			done = true;
			break;
		case 3:
			builder.setMessage(input.readString(tag));
			done = true;
			break;
		case 4:
			builder.setSequence(input.readInt(tag));
			done = true;
			break;
		// There is no break here: control falls into default, which only breaks, so done stays
		// true.
		case 113:
			builder.setPayload(input.readByteString(tag));
			done = true;
		default:
			break;
		}
		return done;
	}

	public static CloudResponse parseFrom(byte[] bytes){
		return parseFrom(new InputReader(bytes, tagHandler));
	}

	/**
	 * Example: bytes holding fields 1 and 99 set errorCode from field 1. For field 99, parseField
	 * returns false and its content is skipped. The loop then stops once readTag yields a value
	 * not above 0.
	 */
	static CloudResponse parseFrom(InputReader input) {
		int tag;
		CloudResponseBuilder builder = CloudResponse.newBuilder();
		tag = readTag(input);
		while (tag > 0) {
			if (!parseField(input, builder, tag)) {
				// Reads and discards the value of the tag just rejected, so the next readTag
				// starts at the following field.
				input.getPreviousTagDataTypeAndReadContent();
			}
			tag = readTag(input);
		}
		return builder.build();
	}

	static int readTag(InputReader input) {
		return input.getNextFieldNumber();
	}

}
