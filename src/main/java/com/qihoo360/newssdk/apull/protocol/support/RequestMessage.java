/*
 * Holds one request as an immutable record with three required fields (req_id, mid, uv) and
 * fourteen optional ones, and converts it to and from protocol buffer wire format through the
 * javame protobuf library. Values go in through the nested Builder, whose setters store each value
 * together with a presence flag. build() hands the builder to the private constructor, which
 * rejects a message missing a required field and copies every value and flag into public final
 * fields. computeSize and writeFields then walk the same fields in the same order under the same
 * flags, while parseFrom and parseDelimitedFrom feed decoded tags back into a Builder and finish
 * with build().
 */
package com.qihoo360.newssdk.apull.protocol.support;

import java.io.InputStream;

import net.jarlehansen.protobuf.javame.AbstractOutputWriter;
import net.jarlehansen.protobuf.javame.ByteString;
import net.jarlehansen.protobuf.javame.ComputeSizeUtil;
import net.jarlehansen.protobuf.javame.UninitializedMessageException;
import net.jarlehansen.protobuf.javame.input.DelimitedInputStream;
import net.jarlehansen.protobuf.javame.input.DelimitedSizeUtil;
import net.jarlehansen.protobuf.javame.input.InputReader;
import net.jarlehansen.protobuf.javame.output.OutputWriter;

/**
 * The constructor is private, so an instance only comes from newBuilder().build() or from a parse
 * method, and every instance has passed the required-field check.
 */
public final class RequestMessage extends AbstractOutputWriter
{
	// message field tags
	private final static int fieldNumberReq_id = 1;
	private final static int fieldNumberMid = 2;
	private final static int fieldNumberImei = 3;
	private final static int fieldNumberImsi = 4;
	private final static int fieldNumberSim_id = 5;
	private final static int fieldNumberProduct = 6;
	private final static int fieldNumberCombo = 7;
	/**
	 * No field uses tag 8, so a tag 8 in the input reaches the default branch of
	 * populateBuilderWithField and its payload is skipped.
	 */
	private final static int fieldNumberUv = 9;
	/**
	 * From tag 16 upward the field key (tag << 3 | wire type) no longer fits one varint byte: for
	 * this string field 16 << 3 | 2 = 130, which is above 127, so the key takes two bytes. Tags
	 * 117 to 126 also stay within two bytes, since 126 << 3 | 2 = 1010.
	 */
	private final static int fieldNumberClient_version = 16;
	private final static int fieldNumberCommercial_promotion_query = 117;
	private final static int fieldNumberCommercial_dot_query = 118;
	private final static int fieldNumberCommercial_app_query = 119;
	private final static int fieldNumberActivity_info_query = 120;
	private final static int fieldNumberInfo_flow_channel_query = 121;
	private final static int fieldNumberCommercial_doting_sdk_query = 124;
	private final static int fieldNumberNfadsrule_query = 125;
	private final static int fieldNumberClient_strategy_query = 126;

	// message constructor
	private RequestMessage(final Builder builder)
	{
		// Only req_id, mid and uv are checked, so a builder with nothing set throws here, while
		// any optional field may be left out. The message prints each of the three flags, so the
		// false ones name the missing fields.
		if(!builder.hasReq_id || !builder.hasMid || !builder.hasUv) {
			throw new UninitializedMessageException("Not all required fields were included (false = not included in message), "
					+ "" + " req_id:" + builder.hasReq_id + " mid:" + builder.hasMid + " uv:" + builder.hasUv);
		}
		// Required values are copied without flags because the check above guarantees they were
		// set.
		req_id = builder.req_id;
		mid = builder.mid;
		imei = builder.imei;
		hasImei = builder.hasImei;
		imsi = builder.imsi;
		hasImsi = builder.hasImsi;
		sim_id = builder.sim_id;
		hasSim_id = builder.hasSim_id;
		product = builder.product;
		hasProduct = builder.hasProduct;
		combo = builder.combo;
		hasCombo = builder.hasCombo;
		uv = builder.uv;
		client_version = builder.client_version;
		hasClient_version = builder.hasClient_version;
		commercial_promotion_query = builder.commercial_promotion_query;
		hasCommercial_promotion_query = builder.hasCommercial_promotion_query;
		commercial_dot_query = builder.commercial_dot_query;
		hasCommercial_dot_query = builder.hasCommercial_dot_query;
		commercial_app_query = builder.commercial_app_query;
		hasCommercial_app_query = builder.hasCommercial_app_query;
		activity_info_query = builder.activity_info_query;
		hasActivity_info_query = builder.hasActivity_info_query;
		info_flow_channel_query = builder.info_flow_channel_query;
		hasInfo_flow_channel_query = builder.hasInfo_flow_channel_query;
		commercial_doting_sdk_query = builder.commercial_doting_sdk_query;
		hasCommercial_doting_sdk_query = builder.hasCommercial_doting_sdk_query;
		nfadsrule_query = builder.nfadsrule_query;
		hasNfadsrule_query = builder.hasNfadsrule_query;
		client_strategy_query = builder.client_strategy_query;
		hasClient_strategy_query = builder.hasClient_strategy_query;
	}

	/**
	 * Each call returns a new Builder with all presence flags false, so builders never share
	 * state.
	 */
	public static Builder newBuilder()
	{
		return new Builder();
	}

	// message fields
	public final int req_id;
	public final String mid;
	public final String imei;
	/**
	 * When a flag such as hasImei is false, its value is null for String and ByteString fields and
	 * 0 for int fields, because the builder field keeps its Java default until its setter runs.
	 */
	public final boolean hasImei;
	public final String imsi;
	public final boolean hasImsi;
	public final int sim_id;
	public final boolean hasSim_id;
	public final String product;
	public final boolean hasProduct;
	public final String combo;
	public final boolean hasCombo;
	public final int uv;
	public final String client_version;
	public final boolean hasClient_version;
	public final  ByteString commercial_promotion_query;
	public final boolean hasCommercial_promotion_query;
	public final  ByteString commercial_dot_query;
	public final boolean hasCommercial_dot_query;
	public final  ByteString commercial_app_query;
	public final boolean hasCommercial_app_query;
	public final  ByteString activity_info_query;
	public final boolean hasActivity_info_query;
	public final  ByteString info_flow_channel_query;
	public final boolean hasInfo_flow_channel_query;
	public final  ByteString commercial_doting_sdk_query;
	public final boolean hasCommercial_doting_sdk_query;
	public final  ByteString nfadsrule_query;
	public final boolean hasNfadsrule_query;
	public final  ByteString client_strategy_query;
	public final boolean hasClient_strategy_query;

	// message methods
	public int computeSize()
	{
		// This sum must match writeFields field for field and flag for flag. If a field is added
		// to one walk and not the other, the computed size no longer matches the bytes actually
		// written.
		int size = 0;
		// req_id, mid and uv are added without a flag test, because the constructor guarantees
		// they are present.
		size += ComputeSizeUtil.computeIntSize(fieldNumberReq_id, req_id);
		size += ComputeSizeUtil.computeStringSize(fieldNumberMid, mid);
		if (hasImei) {
			size += ComputeSizeUtil.computeStringSize(fieldNumberImei, imei);
		}
		if (hasImsi) {
			size += ComputeSizeUtil.computeStringSize(fieldNumberImsi, imsi);
		}
		if (hasSim_id) {
			size += ComputeSizeUtil.computeIntSize(fieldNumberSim_id, sim_id);
		}
		if (hasProduct) {
			size += ComputeSizeUtil.computeStringSize(fieldNumberProduct, product);
		}
		if (hasCombo) {
			size += ComputeSizeUtil.computeStringSize(fieldNumberCombo, combo);
		}
		size += ComputeSizeUtil.computeIntSize(fieldNumberUv, uv);
		if (hasClient_version) {
			size += ComputeSizeUtil.computeStringSize(fieldNumberClient_version, client_version);
		}
		if (hasCommercial_promotion_query) {
			size += ComputeSizeUtil.computeByteStringSize(fieldNumberCommercial_promotion_query, commercial_promotion_query);
		}
		if (hasCommercial_dot_query) {
			size += ComputeSizeUtil.computeByteStringSize(fieldNumberCommercial_dot_query, commercial_dot_query);
		}
		if (hasCommercial_app_query) {
			size += ComputeSizeUtil.computeByteStringSize(fieldNumberCommercial_app_query, commercial_app_query);
		}
		if (hasActivity_info_query) {
			size += ComputeSizeUtil.computeByteStringSize(fieldNumberActivity_info_query, activity_info_query);
		}
		if (hasInfo_flow_channel_query) {
			size += ComputeSizeUtil.computeByteStringSize(fieldNumberInfo_flow_channel_query, info_flow_channel_query);
		}
		if (hasCommercial_doting_sdk_query) {
			size += ComputeSizeUtil.computeByteStringSize(fieldNumberCommercial_doting_sdk_query, commercial_doting_sdk_query);
		}
		if (hasNfadsrule_query) {
			size += ComputeSizeUtil.computeByteStringSize(fieldNumberNfadsrule_query, nfadsrule_query);
		}
		if (hasClient_strategy_query) {
			size += ComputeSizeUtil.computeByteStringSize(fieldNumberClient_strategy_query, client_strategy_query);
		}
		// Adds nothing, because computeNestedMessageSize returns 0.
		size += computeNestedMessageSize();
		return size;
	}

	/**
	 * Returns 0 because no field holds a nested message. The ByteString query fields are sized
	 * above as opaque byte payloads.
	 */
	private int computeNestedMessageSize()
	{
		return 0;
	}

	/**
	 * Writes fields in ascending tag order, with the same flag tests that computeSize uses, so the
	 * output length equals computeSize().
	 */
	public void writeFields(final OutputWriter output)
	{
		// The required fields are written without a flag test; the constructor has already ensured
		// they were set.
		output.writeInt(fieldNumberReq_id, req_id);
		output.writeString(fieldNumberMid, mid);
		if (hasImei) {
			output.writeString(fieldNumberImei, imei);
		}
		if (hasImsi) {
			output.writeString(fieldNumberImsi, imsi);
		}
		if (hasSim_id) {
			output.writeInt(fieldNumberSim_id, sim_id);
		}
		if (hasProduct) {
			output.writeString(fieldNumberProduct, product);
		}
		if (hasCombo) {
			output.writeString(fieldNumberCombo, combo);
		}
		output.writeInt(fieldNumberUv, uv);
		if (hasClient_version) {
			output.writeString(fieldNumberClient_version, client_version);
		}
		if (hasCommercial_promotion_query) {
			output.writeByteString(fieldNumberCommercial_promotion_query, commercial_promotion_query);
		}
		if (hasCommercial_dot_query) {
			output.writeByteString(fieldNumberCommercial_dot_query, commercial_dot_query);
		}
		if (hasCommercial_app_query) {
			output.writeByteString(fieldNumberCommercial_app_query, commercial_app_query);
		}
		if (hasActivity_info_query) {
			output.writeByteString(fieldNumberActivity_info_query, activity_info_query);
		}
		if (hasInfo_flow_channel_query) {
			output.writeByteString(fieldNumberInfo_flow_channel_query, info_flow_channel_query);
		}
		if (hasCommercial_doting_sdk_query) {
			output.writeByteString(fieldNumberCommercial_doting_sdk_query, commercial_doting_sdk_query);
		}
		if (hasNfadsrule_query) {
			output.writeByteString(fieldNumberNfadsrule_query, nfadsrule_query);
		}
		if (hasClient_strategy_query) {
			output.writeByteString(fieldNumberClient_strategy_query, client_strategy_query);
		}
	}

	/*package*/static RequestMessage parseFields(final InputReader input)
	{
		// The first tag is read before the builder exists. The loop stops at the first field
		// number that is not positive.
		int fieldNumber = getNextFieldNumber(input);
		final Builder builder = RequestMessage.newBuilder();
		while (fieldNumber > 0) {
			// A tag this message does not know has its payload read and discarded here, so the
			// reader stays aligned on the next tag.
			if (!populateBuilderWithField(input, builder, fieldNumber)) {
				input.getPreviousTagDataTypeAndReadContent();
			}
			fieldNumber = getNextFieldNumber(input);
		}
		// Throws UninitializedMessageException when the input lacked req_id, mid or uv. A repeated
		// tag keeps its last value, because setters simply overwrite: tag 1 read as 5 and then as
		// 7 leaves req_id at 7.
		return builder.build();
	}

	/*package*/static int getNextFieldNumber(final InputReader input)
	{
		// Kept as a separate step so that parseFields reads tags only through this one call.
		return input.getNextFieldNumber();
	}

	/*package*/static boolean populateBuilderWithField(final InputReader input, final Builder builder, final int fieldNumber)
	{
		// true when the field number is known to this message
		boolean done = true;
		// Each case reads the payload with the reader method that matches the field's declared
		// type (int, String or ByteString), passing the tag along. Changing a field's type means
		// changing its case here as well as in computeSize and writeFields.
		switch(fieldNumber) {
			case fieldNumberReq_id:
				builder.setReq_id(input.readInt(fieldNumber));
				break;
			case fieldNumberMid:
				builder.setMid(input.readString(fieldNumber));
				break;
			case fieldNumberImei:
				builder.setImei(input.readString(fieldNumber));
				break;
			case fieldNumberImsi:
				builder.setImsi(input.readString(fieldNumber));
				break;
			case fieldNumberSim_id:
				builder.setSim_id(input.readInt(fieldNumber));
				break;
			case fieldNumberProduct:
				builder.setProduct(input.readString(fieldNumber));
				break;
			case fieldNumberCombo:
				builder.setCombo(input.readString(fieldNumber));
				break;
			case fieldNumberUv:
				builder.setUv(input.readInt(fieldNumber));
				break;
			case fieldNumberClient_version:
				builder.setClient_version(input.readString(fieldNumber));
				break;
			case fieldNumberCommercial_promotion_query:
				builder.setCommercial_promotion_query(input.readByteString(fieldNumber));
				break;
			case fieldNumberCommercial_dot_query:
				builder.setCommercial_dot_query(input.readByteString(fieldNumber));
				break;
			case fieldNumberCommercial_app_query:
				builder.setCommercial_app_query(input.readByteString(fieldNumber));
				break;
			case fieldNumberActivity_info_query:
				builder.setActivity_info_query(input.readByteString(fieldNumber));
				break;
			case fieldNumberInfo_flow_channel_query:
				builder.setInfo_flow_channel_query(input.readByteString(fieldNumber));
				break;
			case fieldNumberCommercial_doting_sdk_query:
				builder.setCommercial_doting_sdk_query(input.readByteString(fieldNumber));
				break;
			case fieldNumberNfadsrule_query:
				builder.setNfadsrule_query(input.readByteString(fieldNumber));
				break;
			case fieldNumberClient_strategy_query:
				builder.setClient_strategy_query(input.readByteString(fieldNumber));
				break;
			// Returning false tells parseFields that the payload is still unread, so it must be
			// consumed there.
			default:
				done = false;
		}
		return done;
	}

	// message parse methods
	public static RequestMessage parseFrom(final byte[] byteArray)
	{
		// The whole array is treated as one message; tags are read until the loop in parseFields
		// ends.
		InputReader reader = new InputReader(byteArray, null);
		return parseFields(reader);
	}

	public static RequestMessage parseFrom(final InputStream is)
	{
		// Reads from the stream as one message with no length prefix, unlike parseDelimitedFrom
		// below.
		InputReader reader = new InputReader(is, null);
		return parseFields(reader);
	}

	/**
	 * Use this method if the message was written with writeDelimitedTo(OutputStream output).
	 */
	public static RequestMessage parseDelimitedFrom(final InputStream is)
	{
		// The length prefix is read first, and the stream is then wrapped and limited to that many
		// bytes, so parsing is bounded by this message's own length.
		int size = DelimitedSizeUtil.readDelimitedSize(is);
		DelimitedInputStream delimitedInputStream = new DelimitedInputStream(is, size);
		InputReader reader = new InputReader(delimitedInputStream, null);
		return parseFields(reader);
	}

	/**
	 * A mutable, unsynchronized accumulator. build() can be called again and again, and each call
	 * makes a new message from the values held at that moment; setters called later do not change
	 * messages already built.
	 */
	public static class Builder
	{
		// builder fields
		private int req_id;
		private String mid;
		private String imei;
		private String imsi;
		private int sim_id;
		private String product;
		private String combo;
		private int uv;
		private String client_version;
		private ByteString commercial_promotion_query;
		private ByteString commercial_dot_query;
		private ByteString commercial_app_query;
		private ByteString activity_info_query;
		private ByteString info_flow_channel_query;
		private ByteString commercial_doting_sdk_query;
		private ByteString nfadsrule_query;
		private ByteString client_strategy_query;

		// field presence flags
		private boolean hasReq_id = false;
		private boolean hasMid = false;
		private boolean hasImei = false;
		private boolean hasImsi = false;
		private boolean hasSim_id = false;
		private boolean hasProduct = false;
		private boolean hasCombo = false;
		private boolean hasUv = false;
		private boolean hasClient_version = false;
		private boolean hasCommercial_promotion_query = false;
		private boolean hasCommercial_dot_query = false;
		private boolean hasCommercial_app_query = false;
		private boolean hasActivity_info_query = false;
		private boolean hasInfo_flow_channel_query = false;
		private boolean hasCommercial_doting_sdk_query = false;
		private boolean hasNfadsrule_query = false;
		private boolean hasClient_strategy_query = false;
		
		// builder constructor
		private Builder()
		{
		}

		// builder methods
		public Builder setReq_id(final int req_id)
		{
			this.req_id = req_id;
			this.hasReq_id = true;
			return this;
		}

		public Builder setMid(final String mid)
		{
			this.mid = mid;
			this.hasMid = true;
			return this;
		}

		public Builder setImei(final String imei)
		{
			this.imei = imei;
			this.hasImei = true;
			return this;
		}

		public Builder setImsi(final String imsi)
		{
			this.imsi = imsi;
			this.hasImsi = true;
			return this;
		}

		public Builder setSim_id(final int sim_id)
		{
			this.sim_id = sim_id;
			this.hasSim_id = true;
			return this;
		}

		public Builder setProduct(final String product)
		{
			this.product = product;
			this.hasProduct = true;
			return this;
		}

		public Builder setCombo(final String combo)
		{
			this.combo = combo;
			this.hasCombo = true;
			return this;
		}

		/**
		 * uv is the third required field checked by the constructor. Leaving it unset makes
		 * build() throw even when req_id and mid are set.
		 */
		public Builder setUv(final int uv)
		{
			this.uv = uv;
			this.hasUv = true;
			return this;
		}

		public Builder setClient_version(final String client_version)
		{
			this.client_version = client_version;
			this.hasClient_version = true;
			return this;
		}

		public Builder setCommercial_promotion_query(final ByteString commercial_promotion_query)
		{
			this.commercial_promotion_query = commercial_promotion_query;
			this.hasCommercial_promotion_query = true;
			return this;
		}

		public Builder setCommercial_dot_query(final ByteString commercial_dot_query)
		{
			this.commercial_dot_query = commercial_dot_query;
			this.hasCommercial_dot_query = true;
			return this;
		}

		public Builder setCommercial_app_query(final ByteString commercial_app_query)
		{
			this.commercial_app_query = commercial_app_query;
			this.hasCommercial_app_query = true;
			return this;
		}

		public Builder setActivity_info_query(final ByteString activity_info_query)
		{
			this.activity_info_query = activity_info_query;
			this.hasActivity_info_query = true;
			return this;
		}

		public Builder setInfo_flow_channel_query(final ByteString info_flow_channel_query)
		{
			this.info_flow_channel_query = info_flow_channel_query;
			this.hasInfo_flow_channel_query = true;
			return this;
		}

		public Builder setCommercial_doting_sdk_query(final ByteString commercial_doting_sdk_query)
		{
			this.commercial_doting_sdk_query = commercial_doting_sdk_query;
			this.hasCommercial_doting_sdk_query = true;
			return this;
		}

		public Builder setNfadsrule_query(final ByteString nfadsrule_query)
		{
			this.nfadsrule_query = nfadsrule_query;
			this.hasNfadsrule_query = true;
			return this;
		}

		public Builder setClient_strategy_query(final ByteString client_strategy_query)
		{
			this.client_strategy_query = client_strategy_query;
			this.hasClient_strategy_query = true;
			return this;
		}


		/**
		 * Validation happens in the constructor, so this is where a builder missing a required
		 * field fails.
		 */
		public RequestMessage build()
		{
			return new RequestMessage(this);
		}
	}
}
