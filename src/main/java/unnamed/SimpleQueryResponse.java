/*
 * Immutable response message parsed from JSON. fromJson fills the builder's fields directly from
 * "error_code" and "commercial_simple_result", and the private constructor rejects input that
 * lacks error_code. Any failure, checked or not, is rethrown unchanged through the generic rethrow
 * helper, so callers see the original exception.
 */
package unnamed;

import net.jarlehansen.protobuf.javame.ByteString;
import net.jarlehansen.protobuf.javame.UninitializedMessageException;

import org.json.JSONObject;

@SuppressWarnings("all")
public final class SimpleQueryResponse {
    public final int errorCode;
    public final int code;
    public final boolean hasCode;
    public final ByteString commercialSimpleResult;
    public final boolean hasCommercialSimpleResult;
    public final ByteString commercialSimpleDotResult;
    public final boolean hasCommercialSimpleDotResult;

    public static SimpleQueryResponseBuilder newBuilder() {
        return new SimpleQueryResponseBuilder();
    }

    private SimpleQueryResponse(SimpleQueryResponseBuilder builder) {
        if (!builder.hasErrorCode) {
            throw new UninitializedMessageException("Not all required fields were included (false = not included in message), " +
                    " error_code:" + builder.hasErrorCode);
        }

        this.errorCode = builder.errorCode;
        this.code = builder.code;
        this.hasCode = builder.hasCode;
        this.commercialSimpleResult = builder.commercialSimpleResult;
        this.hasCommercialSimpleResult = builder.hasCommercialSimpleResult;
        this.commercialSimpleDotResult = builder.commercialSimpleDotResult;
        this.hasCommercialSimpleDotResult = builder.hasCommercialSimpleDotResult;
    }

    public static class SimpleQueryResponseBuilder {
        private int errorCode;
        private int code;
        private ByteString commercialSimpleResult;
        private ByteString commercialSimpleDotResult;
        private boolean hasErrorCode = false;
        private boolean hasCode = false;
        private boolean hasCommercialSimpleResult = false;
        private boolean hasCommercialSimpleDotResult = false;

        private SimpleQueryResponseBuilder() {
        }
    }

    public static SimpleQueryResponse fromJson(String jsonStr) {
        try {
            SimpleQueryResponseBuilder builder = SimpleQueryResponse.newBuilder();
            JSONObject json = new JSONObject(jsonStr);
            // The flag follows key presence, while optInt gives 0 for a missing or non-numeric
            // value; {"error_code":5} yields errorCode 5, and {} fails in the constructor.
            builder.hasErrorCode = json.has("error_code");
            builder.errorCode = json.optInt("error_code");
            // optString gives "" for a missing key, so the result is then built from an empty
            // string.
            builder.commercialSimpleResult = ByteString.copyFromUtf8(json.optString("commercial_simple_result"));
            if (builder.commercialSimpleResult != null) {
                builder.hasCommercialSimpleResult = true;
            }
            return new SimpleQueryResponse(builder);

        } catch (Throwable e) {
            throw rethrow(e);
        }
    }
    /**
     * The cast to T is erased at runtime, so t is thrown as is; a JSONException from a malformed
     * string reaches the caller without being declared. The RuntimeException return type lets
     * "throw rethrow(e)" satisfy the compiler.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
