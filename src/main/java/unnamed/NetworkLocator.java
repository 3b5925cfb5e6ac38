/*
 * Turns a scan into a network location by posting its parameters to a server and parsing the JSON
 * reply into a QHLocation. locate builds the body through the query, sends it via post, which uses
 * HttpUtil2, and hands the text to parseResponse. resultCode records the outcome of the latest
 * call so a caller can learn why null came back; LocationTask creates a new instance per lookup
 * and reads resultCode right after locate.
 */
package unnamed;

import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.location.QHLocation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

final class NetworkLocator {
    static String serverUrl = "http://api.map.haosou.com/local";
    int resultCode = CODE_INTERNAL_ERR;


    public final QHLocation locate(LocationQuery scanResult, boolean needAddress) {
        QHLocation location = null;
        StringBuilder request = new StringBuilder();
        boolean isOnline = scanResult.appendParams(request, needAddress, "+");
        // When the query cannot build its parameters, nothing is sent and the code is 40000.
        if (!isOnline) {
            resultCode = CODE_VERSION_ERR;
            return location;
        }
        String requestBody = request.toString();
        resultCode = CODE_INTERNAL_ERR;
        String response = null;
        response = post(requestBody);
        // An empty body gives 30000; a null body keeps the 20400 set by post.
        if (response != null && response.length() != 0) {
            location = new QHLocation("network");
            resultCode = parseResponse(response, location);
            if (resultCode == CODE_OK) {
                location.updateTime();
            } else {
                location = null;
            }
        } else if (response != null) {
            resultCode = CODE_SERVER_ERR;
        }
        return location;
    }

    /**
     * Encodes with the platform default charset and builds the URL through ServerConfig; sets
     * resultCode to 20400 on no reply and to 0 on any reply, even an empty one.
     */
    private String post(String param) {
        byte[] bytes = param.getBytes();
        String url = ServerConfig.instance.buildUrl(serverUrl);
        if (Logger.debugEnabled) {
            Logger.debug(url + " => " + param);
        }
        String responseStr = HttpUtil2.post(url, bytes, null);
        if (responseStr == null) {
            resultCode = CODE_CONNECT_ERR;
            return null;
        }
        if (Logger.debugEnabled) {
            Logger.debug("=>>>response:" + responseStr);
        }
        resultCode = CODE_OK;
        return responseStr;
    }

    /**
     * Returns 0 and fills location on success; otherwise returns an error code and leaves location
     * partly or wholly unset.
     */
    private static int parseResponse(String response, QHLocation location) {
        int errorCode = 0;
        try {
            JSONTokener tokener = new JSONTokener(response);
            Object val = tokener.nextValue();
            JSONObject respJsonObj = (JSONObject) val;
            // A code other than 10000 ends parsing before status is read.
            if (respJsonObj.has("code")) {
                int code = respJsonObj.optInt("code");
                if (code != 10000) {
                    return 10000 + code - 10000;
                }
            }
            String status = respJsonObj.optString("status");
            // Any status other than the string "1" yields 30001, which LocationTask treats as its
            // need-online case.
            if (!"1".equals(status)) {
                return CODE_RESP_ERR;
            } else {
                JSONObject res = respJsonObj.optJSONObject("result");
                if (res == null) {
                    return CODE_SERVER_ERR;
                } else {
                    int type = res.optInt("type");
                    int locType = 3;
                    // Example: server type 3 becomes locType 1, type 0 becomes 3, and any unlisted
                    // type becomes 5.
                    switch (type) {
                        case 0:
                            locType = 3;
                            break;
                        case 1:
                            locType = 4;
                            break;
                        case 2:
                            locType = 2;
                            break;
                        case 3:
                            locType = 1;
                            break;
                        default:
                            locType = 5;
                            break;
                    }
                    location.setLocType(locType);

                    if (res.has("location")) {
                        // The array holds latitude first, longitude second.
                        JSONArray latLng = res.getJSONArray("location");
                        location.setLongitude(latLng.getDouble(1));
                        location.setLatitude(latLng.getDouble(0));
                    }

                    if (res.has("radius")) {
                        double radius = res.getDouble("radius");
                        location.setAccuracy((float) radius);
                    }

                    if (res.has("country") || res.has("city")) {
                        location.setAddress(LocAddress.parseJosn(res));
                    }

                    // Defaults to GCJ02 when the reply omits coor_type.
                    String coordType = res.optString("coor_type", "GCJ02");
                    location.setCoordType(coordType);
                }
            }
        } catch (Exception e) {
            // Malformed JSON, a non-object reply or a missing array element all land here; only
            // the first 100 characters are logged.
            errorCode = CODE_SERVER_ERR;
            if (response.length() > 100) {
                response = response.substring(0, 100);
            }
            Logger.error("parse error:" + response);
        }
        return errorCode;
    }

    final static int CODE_OK = 0;
    final static int CODE_SERVER_ERR = 30000;
    final static int CODE_RESP_ERR = 30001;
    final static int CODE_CONNECT_ERR = 20400;
    final static int CODE_INTERNAL_ERR = 20000;
    final static int CODE_VERSION_ERR = 40000;
}
