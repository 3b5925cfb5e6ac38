/*
 * Models one decoded response as an immutable message holding a required integer error code, an
 * optional request id and eight optional byte-string results, each tied to a protobuf field
 * number. Reading goes through parseFrom or parseDelimitedFrom into parseFields, which feeds each
 * recognised field through populateBuilderWithField into a Builder; the Builder's build call
 * checks that the required code is present. Writing goes through computeSize and writeFields,
 * which test the same presence flags in the same field order, so the size reported matches the
 * bytes written. ErrorCode gives named constants and a reverse lookup for error_code values.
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
 * Every instance field is final and set once by the constructor from a Builder, so a parsed or
 * built message does not change afterwards.
 */
public final class RespondMessage extends AbstractOutputWriter {
    /**
     * required int32 error_code = 1;
     */
    private static final int fieldNumberError_code = 1;

    /**
     * optional int32 req_id = 4;
     */
    private static final int fieldNumberReq_id = 4;

    /**
     * optional bytes commercial_promotion_result = 117;
     */
    private static final int fieldNumberCommercial_promotion_result = 117;

    /**
     * optional bytes commercial_dot_result = 118;
     */
    private static final int fieldNumberCommercial_dot_result = 118;

    /**
     * optional bytes commercial_app_result = 119;
     */
    private static final int fieldNumberCommercial_app_result = 119;

    /**
     * optional bytes activity_info_result = 120;
     */
    private static final int fieldNumberActivity_info_result = 120;

    /**
     * optional bytes info_flow_channel_result = 121;
     */
    private static final int fieldNumberInfo_flow_channel_result = 121;

    /**
     * optional bytes commercial_doting_sdk_result = 124;
     */
    private static final int fieldNumberCommercial_doting_sdk_result = 124;

    /**
     * optional bytes nfadsrule_result = 125;
     */
    private static final int fieldNumberNfadsrule_result = 125;

    /**
     * optional bytes client_strategy_result = 126;
     */
    private static final int fieldNumberClient_strategy_result = 126;

    /**
     * required int32 error_code = 1;
     */
    public final int error_code;
    /**
     * optional int32 req_id = 4;
     */
    public final int req_id;
    /**
     * This is a presence flag. req_id alone reads 0 both when it was never set and when it was set
     * to 0, so computeSize and writeFields consult the flag instead. Each optional field below has
     * the same pairing.
     */
    public final boolean hasReq_id;
    /**
     * optional bytes commercial_promotion_result = 117;
     */
    public final ByteString commercial_promotion_result;
    /**
     * When the field is absent the ByteString is left null, but only the flag decides whether it
     * is sized and written.
     */
    public final boolean hasCommercial_promotion_result;
    /**
     * optional bytes commercial_dot_result = 118;
     */
    public final ByteString commercial_dot_result;
    public final boolean hasCommercial_dot_result;
    /**
     * optional bytes commercial_app_result = 119;
     */
    public final ByteString commercial_app_result;
    public final boolean hasCommercial_app_result;
    /**
     * optional bytes activity_info_result = 120;
     */
    public final ByteString activity_info_result;
    public final boolean hasActivity_info_result;
    /**
     * optional bytes info_flow_channel_result = 121;
     */
    public final ByteString info_flow_channel_result;
    public final boolean hasInfo_flow_channel_result;
    /**
     * optional bytes commercial_doting_sdk_result = 124;
     */
    public final ByteString commercial_doting_sdk_result;
    public final boolean hasCommercial_doting_sdk_result;
    /**
     * optional bytes nfadsrule_result = 125;
     */
    public final ByteString nfadsrule_result;
    public final boolean hasNfadsrule_result;
    /**
     * optional bytes client_strategy_result = 126;
     */
    public final ByteString client_strategy_result;
    public final boolean hasClient_strategy_result;

    /**
     * Only error_code is validated; the optional fields are copied along with their flags as they
     * are. Primitives are copied and ByteString references are shared, so a later setter call on
     * the Builder, which only reassigns its own field, leaves this message unchanged.
     */
    private RespondMessage(Builder builder) {
        if (!builder.hasError_code) {
            // The text reports the flag for each required field, and that flag is false whenever
            // this line runs.
            throw new UninitializedMessageException("Not all required fields were included (false = not included in message), " + " error_code:" + builder.hasError_code);
        }
        error_code = builder.error_code;
        req_id = builder.req_id;
        hasReq_id = builder.hasReq_id;
        commercial_promotion_result = builder.commercial_promotion_result;
        hasCommercial_promotion_result = builder.hasCommercial_promotion_result;
        commercial_dot_result = builder.commercial_dot_result;
        hasCommercial_dot_result = builder.hasCommercial_dot_result;
        commercial_app_result = builder.commercial_app_result;
        hasCommercial_app_result = builder.hasCommercial_app_result;
        activity_info_result = builder.activity_info_result;
        hasActivity_info_result = builder.hasActivity_info_result;
        info_flow_channel_result = builder.info_flow_channel_result;
        hasInfo_flow_channel_result = builder.hasInfo_flow_channel_result;
        commercial_doting_sdk_result = builder.commercial_doting_sdk_result;
        hasCommercial_doting_sdk_result = builder.hasCommercial_doting_sdk_result;
        nfadsrule_result = builder.nfadsrule_result;
        hasNfadsrule_result = builder.hasNfadsrule_result;
        client_strategy_result = builder.client_strategy_result;
        hasClient_strategy_result = builder.hasClient_strategy_result;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The whole array is parsed as one message. It throws UninitializedMessageException if field 1
     * never appears, for example when the input holds only a req_id.
     */
    public static RespondMessage parseFrom(byte[] data) {
        InputReader reader = new InputReader(data, null);
        return parseFields(reader);
    }

    /**
     * Reads fields from the stream until the reader reports no further field number, treating all
     * of them as one message.
     */
    public static RespondMessage parseFrom(InputStream inputStream) {
        InputReader reader = new InputReader(inputStream, null);
        return parseFields(reader);
    }

    public static RespondMessage parseDelimitedFrom(InputStream inputStream) {
        // The length prefix is read first, and the stream is wrapped so the reader sees exactly
        // that many bytes. This lets one stream carry several messages back to back, with each
        // call taking one.
        int delimitedSize = DelimitedSizeUtil.readDelimitedSize(inputStream);
        DelimitedInputStream delimitedInputStream = new DelimitedInputStream(inputStream, delimitedSize);
        InputReader reader = new InputReader(delimitedInputStream, null);
        return parseFields(reader);
    }

    public int computeSize() {
        int size = 0;
        // error_code is always counted because it is required. Each optional field adds its
        // tag-plus-value size only when its flag is set. For example, error_code 5 alone costs one
        // tag byte plus one value byte, for a total of 2.
        size += ComputeSizeUtil.computeIntSize(fieldNumberError_code, error_code);
        if (hasReq_id) {
            size += ComputeSizeUtil.computeIntSize(fieldNumberReq_id, req_id);
        }
        if (hasCommercial_promotion_result) {
            size += ComputeSizeUtil.computeByteStringSize(fieldNumberCommercial_promotion_result, commercial_promotion_result);
        }
        if (hasCommercial_dot_result) {
            size += ComputeSizeUtil.computeByteStringSize(fieldNumberCommercial_dot_result, commercial_dot_result);
        }
        if (hasCommercial_app_result) {
            size += ComputeSizeUtil.computeByteStringSize(fieldNumberCommercial_app_result, commercial_app_result);
        }
        if (hasActivity_info_result) {
            size += ComputeSizeUtil.computeByteStringSize(fieldNumberActivity_info_result, activity_info_result);
        }
        if (hasInfo_flow_channel_result) {
            size += ComputeSizeUtil.computeByteStringSize(fieldNumberInfo_flow_channel_result, info_flow_channel_result);
        }
        if (hasCommercial_doting_sdk_result) {
            size += ComputeSizeUtil.computeByteStringSize(fieldNumberCommercial_doting_sdk_result, commercial_doting_sdk_result);
        }
        if (hasNfadsrule_result) {
            size += ComputeSizeUtil.computeByteStringSize(fieldNumberNfadsrule_result, nfadsrule_result);
        }
        if (hasClient_strategy_result) {
            size += ComputeSizeUtil.computeByteStringSize(fieldNumberClient_strategy_result, client_strategy_result);
        }
        // This adds zero, because no field here is a nested message.
        size += computeNestedMessageSize();
        return size;
    }

    private int computeNestedMessageSize() {
        return 0;
    }

    /**
     * Fields are written in the same order and under the same flags as computeSize counts them,
     * ascending by field number. error_code is written unconditionally.
     */
    public void writeFields(OutputWriter writer) {
        writer.writeInt(fieldNumberError_code, error_code);
        if (hasReq_id) {
            writer.writeInt(fieldNumberReq_id, req_id);
        }
        if (hasCommercial_promotion_result) {
            writer.writeByteString(fieldNumberCommercial_promotion_result, commercial_promotion_result);
        }
        if (hasCommercial_dot_result) {
            writer.writeByteString(fieldNumberCommercial_dot_result, commercial_dot_result);
        }
        if (hasCommercial_app_result) {
            writer.writeByteString(fieldNumberCommercial_app_result, commercial_app_result);
        }
        if (hasActivity_info_result) {
            writer.writeByteString(fieldNumberActivity_info_result, activity_info_result);
        }
        if (hasInfo_flow_channel_result) {
            writer.writeByteString(fieldNumberInfo_flow_channel_result, info_flow_channel_result);
        }
        if (hasCommercial_doting_sdk_result) {
            writer.writeByteString(fieldNumberCommercial_doting_sdk_result, commercial_doting_sdk_result);
        }
        if (hasNfadsrule_result) {
            writer.writeByteString(fieldNumberNfadsrule_result, nfadsrule_result);
        }
        if (hasClient_strategy_result) {
            writer.writeByteString(fieldNumberClient_strategy_result, client_strategy_result);
        }
    }

    /**
     * Reads tags until the reader gives a non-positive field number, filling a fresh Builder as it
     * goes. A repeated field number calls the same setter again, so the last occurrence wins.
     * Because build runs at the end, input lacking field 1 throws rather than yielding a message
     * with code 0.
     */
    static RespondMessage parseFields(InputReader reader) {
        int fieldNumber = getNextFieldNumber(reader);
        Builder builder = newBuilder();
        while (fieldNumber > 0) {
            if (!populateBuilderWithField(reader, builder, fieldNumber)) {
                // For an unrecognised number such as 2 or 122, the field's content is consumed so
                // that the next tag read starts at the following field. This lets inputs with
                // extra fields still parse.
                reader.getPreviousTagDataTypeAndReadContent();
            }
            fieldNumber = getNextFieldNumber(reader);
        }
        return builder.build();
    }

    static int getNextFieldNumber(InputReader reader) {
        return reader.getNextFieldNumber();
    }

    /**
     * Returns false for field numbers this message does not know; parseFields then skips the
     * content of that field.
     */
    static boolean populateBuilderWithField(InputReader input, RespondMessage.Builder builder, int fieldNumber) {
        // Each case uses the reader method for its declared type: readInt for fields 1 and 4, and
        // readByteString for 117 to 126.
        switch(fieldNumber) {
            case fieldNumberError_code:
                builder.setError_code(input.readInt(fieldNumber));
                return true;
            case fieldNumberReq_id:
                builder.setReq_id(input.readInt(fieldNumber));
                return true;
            case fieldNumberCommercial_promotion_result:
                builder.setCommercial_promotion_result(input.readByteString(fieldNumber));
                return true;
            case fieldNumberCommercial_dot_result:
                builder.setCommercial_dot_result(input.readByteString(fieldNumber));
                return true;
            case fieldNumberCommercial_app_result:
                builder.setCommercial_app_result(input.readByteString(fieldNumber));
                return true;
            case fieldNumberActivity_info_result:
                builder.setActivity_info_result(input.readByteString(fieldNumber));
                return true;
            case fieldNumberInfo_flow_channel_result:
                builder.setInfo_flow_channel_result(input.readByteString(fieldNumber));
                return true;
            case fieldNumberCommercial_doting_sdk_result:
                builder.setCommercial_doting_sdk_result(input.readByteString(fieldNumber));
                return true;
            case fieldNumberNfadsrule_result:
                builder.setNfadsrule_result(input.readByteString(fieldNumber));
                return true;
            case fieldNumberClient_strategy_result:
                builder.setClient_strategy_result(input.readByteString(fieldNumber));
                return true;
            default:
                return false;
        }
    }

    /**
     * This is the mutable accumulator used by parseFields and by callers through newBuilder. Each
     * setter stores its value, marks its flag and returns this for chaining.
     */
    public static class Builder {
        /**
         * required int32 error_code = 1;
         */
        private int error_code;
        /**
         * This starts false, so build throws until setError_code is called, even if the intended
         * value is 0.
         */
        private boolean hasError_code = false;
        /**
         * optional int32 req_id = 4;
         */
        private int req_id;
        private boolean hasReq_id = false;
        /**
         * optional bytes commercial_promotion_result = 117;
         */
        private ByteString commercial_promotion_result;
        private boolean hasCommercial_promotion_result = false;
        /**
         * optional bytes commercial_dot_result = 118;
         */
        private ByteString commercial_dot_result;
        private boolean hasCommercial_dot_result = false;
        /**
         * optional bytes commercial_app_result = 119;
         */
        private ByteString commercial_app_result;
        private boolean hasCommercial_app_result = false;
        /**
         * optional bytes activity_info_result = 120;
         */
        private ByteString activity_info_result;
        private boolean hasActivity_info_result = false;
        /**
         * optional bytes info_flow_channel_result = 121;
         */
        private ByteString info_flow_channel_result;
        private boolean hasInfo_flow_channel_result = false;
        /**
         * optional bytes commercial_doting_sdk_result = 124;
         */
        private ByteString commercial_doting_sdk_result;
        private boolean hasCommercial_doting_sdk_result = false;
        /**
         * optional bytes nfadsrule_result = 125;
         */
        private ByteString nfadsrule_result;
        private boolean hasNfadsrule_result = false;
        /**
         * optional bytes client_strategy_result = 126;
         */
        private ByteString client_strategy_result;
        private boolean hasClient_strategy_result = false;

        /**
         * Being private, this leaves newBuilder as the only way to obtain a Builder.
         */
        private Builder() {
        }

        /**
         * required int32 error_code = 1;
         */
        public Builder setError_code(int value) {
            error_code = value;
            hasError_code = true;
            return this;
        }

        /**
         * optional int32 req_id = 4;
         */
        public Builder setReq_id(int value) {
            req_id = value;
            hasReq_id = true;
            return this;
        }

        /**
         * optional bytes commercial_promotion_result = 117;
         */
        public Builder setCommercial_promotion_result(ByteString value) {
            // Like the other ByteString setters, this marks the field present whatever value is
            // passed, null included.
            commercial_promotion_result = value;
            hasCommercial_promotion_result = true;
            return this;
        }

        /**
         * optional bytes commercial_dot_result = 118;
         */
        public Builder setCommercial_dot_result(ByteString value) {
            commercial_dot_result = value;
            hasCommercial_dot_result = true;
            return this;
        }

        /**
         * optional bytes commercial_app_result = 119;
         */
        public Builder setCommercial_app_result(ByteString value) {
            commercial_app_result = value;
            hasCommercial_app_result = true;
            return this;
        }

        /**
         * optional bytes activity_info_result = 120;
         */
        public Builder setActivity_info_result(ByteString value) {
            activity_info_result = value;
            hasActivity_info_result = true;
            return this;
        }

        /**
         * optional bytes info_flow_channel_result = 121;
         */
        public Builder setInfo_flow_channel_result(ByteString value) {
            info_flow_channel_result = value;
            hasInfo_flow_channel_result = true;
            return this;
        }

        /**
         * optional bytes commercial_doting_sdk_result = 124;
         */
        public Builder setCommercial_doting_sdk_result(ByteString value) {
            commercial_doting_sdk_result = value;
            hasCommercial_doting_sdk_result = true;
            return this;
        }

        /**
         * optional bytes nfadsrule_result = 125;
         */
        public Builder setNfadsrule_result(ByteString value) {
            nfadsrule_result = value;
            hasNfadsrule_result = true;
            return this;
        }

        /**
         * optional bytes client_strategy_result = 126;
         */
        public Builder setClient_strategy_result(ByteString value) {
            client_strategy_result = value;
            hasClient_strategy_result = true;
            return this;
        }

        /**
         * It may be called repeatedly. Each call makes a new message from the Builder's current
         * state, and each one throws if error_code was never set.
         */
        public RespondMessage build() {
            return new RespondMessage(this);
        }
    }

    /**
     * These constants are public static but not final, so they are not compile-time constants and
     * cannot be switch labels. That is why getStringValue switches on the literals 0 to 8, which
     * must be kept in step with them.
     */
    public static class ErrorCode {
        public static int kOK = 0;

        public static int kNotFound = 1;

        public static int kRequestDataError = 2;

        public static int kVKFailed = 3;

        public static int kRequestPackageTooLarge = 4;

        public static int kServerInternalError = 5;

        public static int kPCSlimitError = 6;

        public static int kLastMonthInfo = 7;

        public static int kRejected = 8;

        /**
         * Maps 0 to 8 to the matching constant name; for example, 5 gives "kServerInternalError".
         * Any other value hits the default case instead of throwing.
         */
        public static String getStringValue(int value) {
            switch(value) {
                case 0:
                    return "kOK";
                case 1:
                    return "kNotFound";
                case 2:
                    return "kRequestDataError";
                case 3:
                    return "kVKFailed";
                case 4:
                    return "kRequestPackageTooLarge";
                case 5:
                    return "kServerInternalError";
                case 6:
                    return "kPCSlimitError";
                case 7:
                    return "kLastMonthInfo";
                case 8:
                    return "kRejected";
                default:
                    return "";
            }
        }
    }
}
