/*
 * Immutable request message built through a builder, laid out like a protobuf message where each
 * optional field has a matching has-flag. Setters on the builder record a value and raise its
 * flag; build() hands the builder to the private constructor, which demands that req_id, mid and
 * uv were set and then copies every field. toJson writes the required fields unconditionally and
 * the optional ones only when their flag is set, rendering byte-string fields as UTF-8 text.
 */
package unnamed;

import net.jarlehansen.protobuf.javame.ByteString;
import net.jarlehansen.protobuf.javame.UninitializedMessageException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public final class SimpleQueryRequest {
    public final int reqId;
    public final String mid;
    public final String imei;
    /**
     * Each has-flag separates an unset field from a set one holding a default such as null or 0.
     */
    public final boolean hasImei;
    public final String imsi;
    public final boolean hasImsi;
    public final int simId;
    public final boolean hasSimId;
    public final String product;
    public final boolean hasProduct;
    public final String combo;
    public final boolean hasCombo;
    public final int uv;
    public final String clientVersion;
    public final boolean hasClientVersion;
    public final String ip;
    public final boolean hasIp;
    public final ByteString commercialSimpleQuery;
    public final boolean hasCommercialSimpleQuery;
    public final ByteString commercialSimpleDotQuery;
    public final boolean hasCommercialSimpleDotQuery;

    public static SimpleQueryRequestBuilder newBuilder() {
        return new SimpleQueryRequestBuilder();
    }

    private SimpleQueryRequest(SimpleQueryRequestBuilder builder) {
        // The message lists each required flag, for example "req_id:true mid:false uv:true" when
        // setMid was never called; setting mid to null still counts as set.
        if (!builder.hasReqId || !builder.hasMid || !builder.hasUv) {
            throw new UninitializedMessageException("Not all required fields were included (false = not included in message), " +
                    " req_id:" + builder.hasReqId + " mid:" + builder.hasMid + " uv:" + builder.hasUv);
        }

        // Values are copied at construction into final fields, so later builder calls do not
        // change an already built request.
        this.reqId = builder.reqId;
        this.mid = builder.mid;
        this.imei = builder.imei;
        this.hasImei = builder.hasImei;
        this.imsi = builder.imsi;
        this.hasImsi = builder.hasImsi;
        this.simId = builder.simId;
        this.hasSimId = builder.hasSimId;
        this.product = builder.product;
        this.hasProduct = builder.hasProduct;
        this.combo = builder.combo;
        this.hasCombo = builder.hasCombo;
        this.uv = builder.uv;
        this.clientVersion = builder.clientVersion;
        this.hasClientVersion = builder.hasClientVersion;
        this.ip = builder.ip;
        this.hasIp = builder.hasIp;
        this.commercialSimpleQuery = builder.commercialSimpleQuery;
        this.hasCommercialSimpleQuery = builder.hasCommercialSimpleQuery;
        this.commercialSimpleDotQuery = builder.commercialSimpleDotQuery;
        this.hasCommercialSimpleDotQuery = builder.hasCommercialSimpleDotQuery;
    }

    /**
     * The private constructor makes newBuilder the only way in; each setter returns this for
     * chaining, and calling one twice keeps the last value.
     */
    public static class SimpleQueryRequestBuilder {
        private int reqId;
        private String mid;
        private String imei;
        private String imsi;
        private int simId;
        private String product;
        private String combo;
        private int uv;
        private String clientVersion;
        private String ip;
        private ByteString commercialSimpleQuery;
        private ByteString commercialSimpleDotQuery;
        private boolean hasReqId = false;
        private boolean hasMid = false;
        private boolean hasImei = false;
        private boolean hasImsi = false;
        private boolean hasSimId = false;
        private boolean hasProduct = false;
        private boolean hasCombo = false;
        private boolean hasUv = false;
        private boolean hasClientVersion = false;
        private boolean hasIp = false;
        private boolean hasCommercialSimpleQuery = false;
        private boolean hasCommercialSimpleDotQuery = false;

        private SimpleQueryRequestBuilder() {
        }


        public SimpleQueryRequestBuilder setReqId(int reqId) {
            this.reqId = reqId;
            hasReqId = true;
            return this;
        }


        /**
         * Passing null still marks mid as present; toJson then calls put with null, which removes
         * the key, so the JSON lacks "mid".
         */
        public SimpleQueryRequestBuilder setMid(String mid) {
            this.mid = mid;
            hasMid = true;
            return this;
        }


        public SimpleQueryRequestBuilder setImei(String imei) {
            this.imei = imei;
            hasImei = true;
            return this;
        }


        public SimpleQueryRequestBuilder setImsi(String imsi) {
            this.imsi = imsi;
            hasImsi = true;
            return this;
        }


        public SimpleQueryRequestBuilder setSimId(int simId) {
            this.simId = simId;
            hasSimId = true;
            return this;
        }


        public SimpleQueryRequestBuilder setProduct(String product) {
            this.product = product;
            hasProduct = true;
            return this;
        }


        public SimpleQueryRequestBuilder setCombo(String combo) {
            this.combo = combo;
            hasCombo = true;
            return this;
        }


        public SimpleQueryRequestBuilder setUv(int uv) {
            this.uv = uv;
            hasUv = true;
            return this;
        }


        public SimpleQueryRequestBuilder setClientVersion(String clientVersion) {
            this.clientVersion = clientVersion;
            hasClientVersion = true;
            return this;
        }


        public SimpleQueryRequestBuilder setCommercialSimpleQuery(ByteString commercialSimpleQuery) {
            this.commercialSimpleQuery = commercialSimpleQuery;
            hasCommercialSimpleQuery = true;
            return this;
        }


        public SimpleQueryRequestBuilder setCommercialSimpleDotQuery(ByteString commercialSimpleDotQuery) {
            this.commercialSimpleDotQuery = commercialSimpleDotQuery;
            hasCommercialSimpleDotQuery = true;
            return this;
        }

        /**
         * Throws UninitializedMessageException when req_id, mid or uv was never set.
         */
        public SimpleQueryRequest build() {
            return new SimpleQueryRequest(this);
        }
    }


    /**
     * Keys are written in snake_case. A byte-string field whose flag is set but whose value is
     * null throws NullPointerException from toStringUtf8, which the JSONException catch does not
     * handle.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("req_id", reqId);
            json.put("mid", mid);
            if (hasImei) {
                json.put("imei", imei);
            }
            if (hasImsi) {
                json.put("imsi", imsi);
            }
            if (hasSimId) {
                json.put("sim_id", simId);
            }
            if (hasProduct) {
                json.put("product", product);
            }
            if (hasCombo) {
                json.put("combo", combo);
            }
            // uv is required, so it is written without a flag check.
            json.put("uv", uv);
            if (hasClientVersion) {
                json.put("client_version", clientVersion);
            }
            if (hasIp) {
                json.put("ip", ip);
            }
            if (hasCommercialSimpleQuery) {
                json.put("commercial_simple_query", commercialSimpleQuery.toStringUtf8());
            }
            if (hasCommercialSimpleDotQuery) {
                json.put("commercial_simple_dot_query", commercialSimpleDotQuery.toStringUtf8());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
