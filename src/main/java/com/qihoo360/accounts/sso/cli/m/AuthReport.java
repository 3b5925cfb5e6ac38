/*
 * Builds the JSON object for one authentication report. When a service entry is present, the
 * object carries the type plus the entry's uid and the record's package, svc_v, rv, fit, fct and
 * fmt; without one, it carries the type and a fixed message. Exceptions while filling it are
 * swallowed, so the caller always gets an object, possibly with only some keys set.
 */
package com.qihoo360.accounts.sso.cli.m;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonSerializable;
import unnamed.ServiceCacheBase;
import unnamed.ServiceRecord;

/**
 * 认证的上报
 *
 */
public class AuthReport implements JsonSerializable {
    private ServiceCacheBase.Entry<ServiceRecord> description;
    private String type;

    public AuthReport(ServiceCacheBase.Entry<ServiceRecord> description, String type) {
        this.description = description;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public JSONObject toJsonObject() {

        // The null check on description picks the layout; for example, new AuthReport(null, "x")
        // yields {"type":"x","msg":"ServerInfo is Empty"}.
        if (description != null) {

            return allInfoJson();
        } else {
            return emptyInfoJson();
        }

    }

    private JSONObject allInfoJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);

            json.put("uid", description.uid);
            // If the entry's record is null, the next line throws inside the try, and the generic
            // catch returns the object with only type and uid.
            ServiceRecord record = description.record;
            json.put("package", record.packageName);
            json.put("svc_v", record.svcVersion);
            json.put("rv", record.rv);
            json.put("fit", record.fit);
            json.put("fct", record.fct);
            json.put("fmt", record.fmt);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        return json;
    }

    private JSONObject emptyInfoJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("msg", "ServerInfo is Empty");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        return json;
    }
}
