/*
 * Outgoing request message sent to the weather endpoint. The builder's setter names and the fields
 * they fill differ: setChannel fills locale (field 6), setProductName fills deviceModel (field 7),
 * setSequence fills type (field 9) and sets hasUv, and setLocale fills appVersion (field 14).
 * build() requires request id, mid and hasUv, then copies the builder's state. computeSize and
 * writeFields emit fields 1, 2 and 9 unconditionally and the others only when their has-flag is
 * true.
 */
package unnamed;

import java.util.Vector;

import net.jarlehansen.protobuf.javame.AbstractOutputWriter;
import net.jarlehansen.protobuf.javame.ByteString;
import net.jarlehansen.protobuf.javame.ComputeSizeUtil;
import net.jarlehansen.protobuf.javame.output.OutputWriter;
import net.jarlehansen.protobuf.javame.UninitializedMessageException;
import net.jarlehansen.protobuf.javame.input.taghandler.DefaultUnknownTagHandlerImpl;
import net.jarlehansen.protobuf.javame.input.taghandler.UnknownTagHandler;

/**
 * 与服务器通信协议
 * 
 */
public final class WeatherRequest extends AbstractOutputWriter {


	private static UnknownTagHandler tagHandler = DefaultUnknownTagHandlerImpl.newInstance();
	private final int requestId;	/* required 请求序列号 */
	private final String mid;	/* required */
	private final String channel;
	private final boolean hasChannel;
	private final String productName;
	private final boolean hasProductName;
	private final int sequence;
	private final boolean hasSequence;
	private final String locale;
	private final boolean hasLocale;
	private final String deviceModel;
	private final boolean hasDeviceModel;
	private final String region;
	private final boolean hasRegion;
	private final int type;
	private final boolean enabled;
	private final boolean hasUv;
	private final Vector segments;	private final int count;
	private final boolean hasCount;
	private final ExtraInfo extra;
	private final boolean hasExtra;
	private final String appVersion;
	private final boolean hasAppVersion;
	private final long timestamp;
	private final boolean hasTimestamp;
	private final String signature;
	private final boolean hasSignature;
	private final ByteString payload;
	private final boolean hasPayload;

	public static WeatherRequestBuilder newBuilder() { return new WeatherRequestBuilder(); }

	public static class WeatherRequestBuilder {
		private int requestId;	
		private boolean hasRequestId = false;

		private String mid;	
		private boolean hasMid = false;

		/**
		 * No builder method sets hasChannel, hasProductName, hasSequence, hasRegion, hasCount,
		 * hasTimestamp or hasSignature, so fields 3, 4, 5, 8, 12, 15 and 16 are never written.
		 */
		private String channel;	
		private boolean hasChannel = false;

		private String productName;	
		private boolean hasProductName = false;

		private int sequence;	
		private boolean hasSequence = false;

		private String locale;	
		private boolean hasLocale = false;

		private String deviceModel;	
		private boolean hasDeviceModel = false;

		private String region;	
		private boolean hasRegion = false;

		private int type;	
		/**
		 * hasUv is the presence flag for type. setSequence is the only method that sets it, so
		 * build() fails unless setSequence was called.
		 */
		private boolean hasUv = false;
		private boolean enabled;	
		private boolean hasEnabled = false;

		private Vector segments = new Vector();
		private boolean hasSegments = false;
		private int count;
		private boolean hasCount = false;

		private ExtraInfo extra;
		private boolean hasExtra = false;

		private String appVersion;
		private boolean hasAppVersion = false;

		private long timestamp;
		private boolean hasTimestamp = false;

		private String signature;
		private boolean hasSignature = false;

		private ByteString payload;
		private boolean hasPayload = false;

		private WeatherRequestBuilder() {}

		public WeatherRequestBuilder setRequestId(int id) {
			requestId = id;
			hasRequestId = true;
			return this;
		}

		public WeatherRequestBuilder setMid(String myid) {
			mid = myid;
			hasMid = true;
			return this;
		}

		/**
		 * Stores into locale and hasLocale, which become field 6 on the wire; the builder's
		 * channel slot is left untouched.
		 */
		public WeatherRequestBuilder setChannel(String chel) {
			locale = chel;
			hasLocale = true;
			return this;
		}

		/**
		 * Stores into deviceModel and hasDeviceModel, written as field 7.
		 */
		public WeatherRequestBuilder setProductName(String productName) {
			deviceModel = productName;
			hasDeviceModel = true;
			return this;
		}

		/**
		 * Sets type, always written as field 9, and hasUv, one of the three flags build()
		 * requires.
		 */
		public WeatherRequestBuilder setSequence(int param) {
			type = param;
			hasUv = true;
			return this;
		}


		/**
		 * Stores into appVersion and hasAppVersion, written as field 14.
		 */
		public WeatherRequestBuilder setLocale(String mLocale) {
			appVersion = mLocale;
			hasAppVersion = true;
			return this;
		}

		public WeatherRequestBuilder setPayload(ByteString value) {
			payload = value;
			hasPayload = true;
			return this;
		}

		public WeatherRequest build() {
			return new WeatherRequest(this);
		}
	}

	private WeatherRequest(WeatherRequestBuilder builder) {
		// Example: a builder given only setRequestId and setMid fails with a message ending
		// req_id:true mid:true uv:false.
		if (!builder.hasRequestId || !builder.hasMid || !builder.hasUv) {
			throw new UninitializedMessageException("Not all required fields were included (false = not included in message), "
					+ " req_id:" + builder.hasRequestId + " mid:" + builder.hasMid + " uv:" + builder.hasUv);
		}

		this.requestId = builder.requestId;
		this.mid = builder.mid;
		this.channel = builder.channel;
		this.hasChannel = builder.hasChannel;
		this.productName = builder.productName;
		this.hasProductName = builder.hasProductName;
		this.sequence = builder.sequence;
		this.hasSequence = builder.hasSequence;
		this.locale = builder.locale;
		this.hasLocale = builder.hasLocale;
		this.deviceModel = builder.deviceModel;
		this.hasDeviceModel = builder.hasDeviceModel;
		this.region = builder.region;
		this.hasRegion = builder.hasRegion;
		this.type = builder.type;
		this.enabled = builder.enabled;
		this.hasUv = builder.hasEnabled;
		this.segments = builder.segments;
		this.count = builder.count;
		this.hasCount = builder.hasCount;
		this.extra = builder.extra;
		this.hasExtra = builder.hasExtra;
		this.appVersion = builder.appVersion;
		this.hasAppVersion = builder.hasAppVersion;
		this.timestamp = builder.timestamp;
		this.hasTimestamp = builder.hasTimestamp;
		this.signature = builder.signature;
		this.hasSignature = builder.hasSignature;
		this.payload = builder.payload;
		this.hasPayload = builder.hasPayload;
	}


	public int computeSize() {
		// Fields 1 and 2 are counted with no flag check, because build() only succeeds once both
		// setters have run.
		int size = ComputeSizeUtil.computeIntSize(1, requestId) + ComputeSizeUtil.computeStringSize(2, mid);
		if (hasChannel) size += ComputeSizeUtil.computeStringSize(3, channel);
		if (hasProductName) size += ComputeSizeUtil.computeStringSize(4, productName);
		if (hasSequence) size += ComputeSizeUtil.computeIntSize(5, sequence);
		if (hasLocale) size += ComputeSizeUtil.computeStringSize(6, locale);
		if (hasDeviceModel) size += ComputeSizeUtil.computeStringSize(7, deviceModel);
		if (hasRegion) size += ComputeSizeUtil.computeStringSize(8, region);
		// Field 9 is counted without consulting any flag; build() already required hasUv.
		size += ComputeSizeUtil.computeIntSize(9, type);
		if (hasCount) size += ComputeSizeUtil.computeIntSize(12, count);
		if (hasAppVersion) size += ComputeSizeUtil.computeStringSize(14, appVersion);
		if (hasTimestamp) size += ComputeSizeUtil.computeLongSize(15, timestamp);
		if (hasSignature) size += ComputeSizeUtil.computeStringSize(16, signature);
		// WeatherRequestFactory fills field 17 with the Base64-encoded query JSON.
		if (hasPayload) size += ComputeSizeUtil.computeByteStringSize(17, payload);
		return size;
	}

	public void writeFields(OutputWriter writer) {
		// Each branch mirrors the matching line of computeSize, so a change to one needs the same
		// change in the other.
		writer.writeInt(1, requestId);
		writer.writeString(2, mid);
		if (hasChannel) writer.writeString(3, channel);
		if (hasProductName) writer.writeString(4, productName);
		if (hasSequence) writer.writeInt(5, sequence);
		if (hasLocale) writer.writeString(6, locale);
		if (hasDeviceModel) writer.writeString(7, deviceModel);
		if (hasRegion) writer.writeString(8, region);
		writer.writeInt(9, type);
		if (hasCount) writer.writeInt(12, count);
		if (hasAppVersion) writer.writeString(14, appVersion);
		if (hasTimestamp) writer.writeLong(15, timestamp);
		if (hasSignature) writer.writeString(16, signature);
		if (hasPayload) writer.writeByteString(17, payload);
	}

}
