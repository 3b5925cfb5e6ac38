/*
 * Models a server-sent ad-mixing policy. A Policy for a scene, subscene and channel holds ordered
 * AdPolicy slots, and each slot holds Source entries that carry request info and template ids.
 * Every class reads its fields with org.json opt* getters and writes them back through JsonHelper.
 * AdPolicy.create also prepares its sources for selection: for policy types 2 and 3 it gives each
 * source a consecutive range by ratio, and for type 4 it sorts them by descending policy value.
 * getSourceListByType then collects the sources of one type across all slots.
 */
package com.qihoo360.newssdk.control.policy;

import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Policy {
    public int      scene;
    public int      subscene;
    public String   channel;
    public int      action;
    public String   black_filter;       // 黑名单id
    public String   white_filter;       // 白名单id
    /**
     * The constructor leaves this null. create and PolicySimple.create always assign a list, which
     * may be empty.
     */
    public List<AdPolicy> mix_ad_policy;;

    public Policy() {
        super();
    }

    /**
     * Walks the slots in order and keeps each source whose source_type equals type, so the result
     * follows slot order, then source order. A null list, null slot or null source adds nothing.
     * The result is a new list, empty when nothing matches.
     */
    public List<Source> getSourceListByType(int type) {
        List<Source> lst = new ArrayList<Source>();
        if (mix_ad_policy != null && mix_ad_policy.size() > 0) {
            for (AdPolicy adp : mix_ad_policy) {
                if (adp != null && adp.sources != null && adp.sources.size() > 0) {
                    for (Source source : adp.sources) {
                        if (source != null && source.source_type == type) {
                            lst.add(source);
                        }
                    }
                }
            }
        }
        return lst;
    }

    /**
     * Public entry point with the same rules as the other list parsers: an element that is not a
     * JSON object ends the loop, and the policies parsed before it are returned.
     */
    public static List<Policy> createList(JSONArray data) {
        List<Policy> lst = new ArrayList<Policy>();

        try {
            if (data != null && data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    Policy obj = create(data.getJSONObject(i));
                    if(null != obj) {
                        lst.add(obj);
                    }
                }
            }
        } catch (Exception e) {
        }

        return lst;
    }

    /**
     * Accepts the text that ListToJsonString produces, including the stored policy_begin and
     * policy_end values. For slots of type 2 and 3, AdPolicy.create recomputes those values on the
     * way back in. Malformed text yields an empty list.
     */
    public static List<Policy> JsonStringToList(String jsonString) {
        List<Policy> lst = new ArrayList<Policy>();

        try {
            JSONArray jarray = new JSONArray(jsonString);
            if (jarray != null && jarray.length() > 0) {
                for (int i = 0; i < jarray.length(); i++) {
                    Policy obj = create(jarray.getJSONObject(i));
                    if(null != obj) {
                        lst.add(obj);
                    }
                }
            }
        } catch (Exception e) {
        }

        return lst;
    }

    /**
     * Returns null, not "[]", for a null or empty list, so code that stores this text must handle
     * a null value.
     */
    public static String ListToJsonString(List<Policy> lst) {
        String json = null;

        if (lst != null && lst.size() > 0) {
            JSONArray array = new JSONArray();
            for (Policy policy : lst) {
                JSONObject obj = toJson(policy);
                if (obj != null) {
                    array.put(obj);
                }
            }
            json = array.toString();
        }

        return json;
    }

    /**
     * Missing numeric keys become 0 and missing strings become empty strings. A missing or
     * non-array mix_ad_policy gives an empty slot list rather than null.
     */
    static Policy create(JSONObject data) {
        Policy obj = new Policy();

        obj.scene         = data.optInt("scene");
        obj.subscene      = data.optInt("subscene");
        obj.channel       = data.optString("channel");
        obj.action        = data.optInt("action");
        obj.black_filter  = data.optString("black_filter");
        obj.white_filter  = data.optString("white_filter");
        obj.mix_ad_policy = AdPolicy.createList(data.optJSONArray("mix_ad_policy"));

        return obj;
    }

    /**
     * mix_ad_policy is passed through AdPolicy.ListToJson, which returns null for an empty list.
     * What ends up under that key in that case depends on JsonHelper.putJsonArrayJo.
     */
    static JSONObject toJson(Policy obj) {
        if (obj == null) {
            return null;
        }

        JSONObject jsonData = new JSONObject();
        JsonHelper.putIntJo(jsonData,    "scene",         obj.scene);
        JsonHelper.putIntJo(jsonData,    "subscene",      obj.subscene);
        JsonHelper.putStringJo(jsonData, "channel",       obj.channel);
        JsonHelper.putIntJo(jsonData, "action",        obj.action);
        JsonHelper.putStringJo(jsonData, "black_filter",  obj.black_filter);
        JsonHelper.putStringJo(jsonData, "white_filter",  obj.white_filter);
        JsonHelper.putJsonArrayJo(jsonData, "mix_ad_policy", AdPolicy.ListToJson(obj.mix_ad_policy));

        return jsonData;
    }

    /**
     * One slot of a policy: the selection rule in policy_type and the candidate sources it chooses
     * among.
     */
    public static class AdPolicy {
        public int      policy_type;        // 1—固定，2—随机，3—分桶，4—优先级
        public List<Source> sources;

        /**
         * Parses the slots in array order. A non-object element stops parsing, and the slots read
         * before it are kept.
         */
        static List<AdPolicy> createList(JSONArray data) {
            List<AdPolicy> lst = new ArrayList<AdPolicy>();

            try {
                if (data != null && data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        AdPolicy obj = create(data.getJSONObject(i));
                        if(null != obj) {
                            lst.add(obj);
                        }
                    }
                }
            } catch (Exception e) {
            }

            return lst;
        }
        /**
         * Returns null for a null or empty list, and drops null entries.
         */
        static JSONArray ListToJson(List<AdPolicy> lst) {
            JSONArray jsonArr = null;
            if (lst != null && lst.size() > 0) {
                jsonArr = new JSONArray();
                for (AdPolicy policy : lst) {
                    JSONObject obj = toJson(policy);
                    if (obj != null) {
                        jsonArr.put(obj);
                    }
                }
            }
            return jsonArr;
        }

        /**
         * Sources are parsed first, because the type-specific step below rewrites their ranges or
         * their order.
         */
        static AdPolicy create(JSONObject data) {
            AdPolicy obj = new AdPolicy();

            obj.policy_type        = data.optInt("policy_type");
            obj.sources            = Source.createList(data.optJSONArray("sources"));

            // For random and bucket slots, each non-null source gets a range that starts where the
            // previous one ended, in list order. Ratios 30, 50 and 20 give 0–30, 30–80 and 80–100,
            // so the last end equals the sum of the ratios. A null source is skipped without
            // leaving a gap.
            if (obj.policy_type == 2 || obj.policy_type == 3) {
                // random / bucket: assign consecutive ranges by ratio
                if (obj.sources != null && obj.sources.size() > 0) {
                    int begin = 0;
                    for (Source ss : obj.sources) {
                        if (ss != null) {
                            // This overwrites any policy_begin and policy_end read from JSON, so
                            // the ranges always follow the current ratios.
                            ss.policy_begin = begin;
                            ss.policy_end   = ss.policy_begin + ss.policy;
                            begin           = ss.policy_end;
                        }
                    }
                }
            } else if (obj.policy_type == 4) {
                // priority
                Collections.sort(obj.sources, new Comparator<Source>() {
                    // Sorts by descending policy value: priorities 1, 5, 3 become 5, 3, 1.
                    // Collections.sort is stable, so equal values keep their input order.
                    public int compare(Source p1, Source p2) {
                        return p2.policy - p1.policy;
                    }
                });
            }
            // Type 1, and any value not handled above, leaves the sources in input order with
            // their ranges exactly as read from JSON.
            return obj;
        }

        /**
         * Sources go through Source.ListToJson, which returns null for an empty list.
         */
        static JSONObject toJson(AdPolicy obj) {
            if (obj == null) {
                return null;
            }

            JSONObject jsonData = new JSONObject();
            JsonHelper.putIntJo(jsonData,       "policy_type",      obj.policy_type);
            JsonHelper.putJsonArrayJo(jsonData, "sources",          Source.ListToJson(obj.sources));
            return jsonData;
        }
    }

    /**
     * One candidate source: its type, a ratio or priority in policy, the range derived from that
     * value, and the request and template data used to fetch it.
     */
    public static class Source {
        public int     source_type;    // 1—新闻，2—SSP，3—MV，4—TT，5—广点通，6—ADX
        /**
         * For slots of type 2 and 3 this is a ratio, and for type 4 a priority where higher comes
         * first. The build* factories below store POLICY_TYPE_FIXED (1) here.
         */
        public int     policy;         // 比例
        public int     policy_begin;   // 起始
        public int     policy_end;     // 结尾
        public ReqInfo req_info;
        public TemplateMap template_map;

        /**
         * The ReqInfo and TemplateMap holders are created non-null even though their fields stay
         * unset, so callers can reach req_info and template_map without a null check.
         */
        public static Source buildNewsSource() {
            Source ss = new Source();
            ss.policy           = PolicyConst.POLICY_TYPE_FIXED;
            ss.source_type      = PolicyConst.SOURCE_TYPE_NEWS;
            ss.req_info         = new ReqInfo();
            ss.template_map     = new TemplateMap();
            return ss;
        }

        /**
         * Same shape as buildNewsSource; only source_type differs.
         */
        public static Source buildSspSource() {
            Source ss = new Source();
            ss.policy           = PolicyConst.POLICY_TYPE_FIXED;
            ss.source_type      = PolicyConst.SOURCE_TYPE_SSP;
            ss.req_info         = new ReqInfo();
            ss.template_map     = new TemplateMap();
            return ss;
        }

        /**
         * Fills only adspaceid in the request info. The templates array reference is stored as
         * given, so later changes to that array show up in this source.
         */
        public static Source buildMvSource(String adspaceid, int[] templates) {
            Source ss = new Source();
            ss.policy           = PolicyConst.POLICY_TYPE_FIXED;
            ss.source_type      = PolicyConst.SOURCE_TYPE_MV;
            ss.req_info         = new ReqInfo();
            ss.req_info.adspaceid = adspaceid;
            ss.template_map     = new TemplateMap();
            ss.template_map.supported_templates = templates;
            return ss;
        }

        /**
         * Same shape as buildNewsSource; only source_type differs.
         */
        public static Source buildTtSource() {
            Source ss = new Source();
            ss.policy           = PolicyConst.POLICY_TYPE_FIXED;
            ss.source_type      = PolicyConst.SOURCE_TYPE_TT;
            ss.req_info         = new ReqInfo();
            ss.template_map     = new TemplateMap();
            return ss;
        }

        /**
         * Sets appid and adid. app_key and adspaceid stay null and channel stays 0.
         */
        public static Source buildGdtSource(String appid, String adid, int[] templates) {
            Source ss = new Source();
            ss.policy           = PolicyConst.POLICY_TYPE_FIXED;
            ss.source_type      = PolicyConst.SOURCE_TYPE_GDT;

            ss.req_info         = new ReqInfo();
            ss.req_info.appid   = appid;
            ss.req_info.adid    = adid;

            ss.template_map     = new TemplateMap();
            ss.template_map.supported_templates = templates;
            return ss;
        }

        /**
         * Sets app_key, adspaceid and channel. appid and adid stay null.
         */
        public static Source buildAdxSource(String appkey, String adspaceid, int channel, int[] templates) {
            Source ss = new Source();
            ss.policy           = PolicyConst.POLICY_TYPE_FIXED;
            ss.source_type      = PolicyConst.SOURCE_TYPE_ADX;

            ss.req_info         = new ReqInfo();
            ss.req_info.app_key   = appkey;
            ss.req_info.adspaceid    = adspaceid;
            ss.req_info.channel    = channel;

            ss.template_map     = new TemplateMap();
            ss.template_map.supported_templates = templates;
            return ss;
        }

        /**
         * Parses the sources in array order. A non-object element stops parsing, and the sources
         * read before it are kept.
         */
        static List<Source> createList(JSONArray data) {
            List<Source> lst = new ArrayList<Source>();

            try {
                if (data != null && data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        Source obj = create(data.getJSONObject(i));
                        if(null != obj) {
                            lst.add(obj);
                        }
                    }
                }
            } catch (Exception e) {
            }

            return lst;
        }
        /**
         * Returns null for a null or empty list, and drops null entries.
         */
        static JSONArray ListToJson(List<Source> lst) {
            JSONArray jsonArr = null;
            if (lst != null && lst.size() > 0) {
                jsonArr = new JSONArray();
                for (Source source : lst) {
                    JSONObject obj = toJson(source);
                    if (obj != null) {
                        jsonArr.put(obj);
                    }
                }
            }
            return jsonArr;
        }

        /**
         * For slots of type 2 and 3, AdPolicy.create replaces the policy_begin and policy_end read
         * here. Other slot types keep them as read.
         */
        static Source create(JSONObject data) {
            Source obj = new Source();

            obj.policy        = data.optInt("policy");
            obj.policy_begin  = data.optInt("policy_begin");
            obj.policy_end    = data.optInt("policy_end");
            obj.source_type   = data.optInt("source_type");
            // optJSONObject gives null for a missing key, and ReqInfo.create and TemplateMap.create
            // then return an empty object, so an absent req_info or template_map is tolerated.
            obj.req_info      = ReqInfo.create(data.optJSONObject("req_info"));
            obj.template_map  = TemplateMap.create(data.optJSONObject("template_map"));

            return obj;
        }

        /**
         * req_info and template_map are always passed through their own toJson methods, which
         * return null only for a null holder.
         */
        static JSONObject toJson(Source obj) {
            if (obj == null) {
                return null;
            }

            JSONObject jsonData = new JSONObject();
            JsonHelper.putIntJo(jsonData,    "policy",        obj.policy);
            JsonHelper.putIntJo(jsonData,    "policy_begin",  obj.policy_begin);
            JsonHelper.putIntJo(jsonData,    "policy_end",    obj.policy_end);
            JsonHelper.putIntJo(jsonData,    "source_type",   obj.source_type);
            JsonHelper.putJsonObjectJo(jsonData, "req_info",     ReqInfo.toJson(obj.req_info));
            JsonHelper.putJsonObjectJo(jsonData, "template_map",     TemplateMap.toJson(obj.template_map));

            return jsonData;
        }
    }

    /**
     * Request parameters for a source. Which fields are filled depends on the source type, as the
     * build* factories show.
     */
    public static class ReqInfo {
        public String appid;
        public String adid;
        public String app_key;
        public String adspaceid;
        public int channel;

        /**
         * A null data object gives null strings and a channel of 0. A present object gives empty
         * strings for missing keys, so after parsing, null and empty string mean different things.
         */
        static ReqInfo create(JSONObject data) {
            ReqInfo obj = new ReqInfo();
            if (data == null) {
                return obj;
            }

            obj.appid        = data.optString("appid");
            obj.adid      = data.optString("adid");
            obj.app_key    = data.optString("app_key");
            obj.adspaceid    = data.optString("adspaceid");
            obj.channel    = data.optInt("channel");
            return obj;
        }

        /**
         * channel is a plain int, so an unset value is written as 0.
         */
        static JSONObject toJson(ReqInfo obj) {
            if (obj == null) {
                return null;
            }

            JSONObject jsonData = new JSONObject();
            JsonHelper.putStringJo(jsonData, "appid",        obj.appid);
            JsonHelper.putStringJo(jsonData, "adid",      obj.adid);
            JsonHelper.putStringJo(jsonData, "app_key",    obj.app_key);
            JsonHelper.putStringJo(jsonData, "adspaceid",    obj.adspaceid);
            JsonHelper.putIntJo(jsonData, "channel",    obj.channel);

            return jsonData;
        }
    }

    /**
     * Template ids that a source supports.
     */
    public static class TemplateMap {
        public int[] supported_templates;

        /**
         * supported_templates stays null when data is null or the array is missing or empty.
         * Entries that are not numbers become 0 through optInt.
         */
        static TemplateMap create(JSONObject data) {
            TemplateMap obj = new TemplateMap();
            if (data == null) {
                return obj;
            }
            JSONArray arr = data.optJSONArray("supported_templates");
            if (arr != null && arr.length() > 0) {
                obj.supported_templates = new int[arr.length()];
                for (int i = 0; i < arr.length(); i++) {
                    obj.supported_templates[i] = arr.optInt(i);
                }
            }
            return obj;
        }

        /**
         * Always writes a supported_templates array, empty when the ids are null. A null list of
         * ids therefore becomes [] here and null again on the next create.
         */
        static JSONObject toJson(TemplateMap obj) {
            if (obj == null) {
                return null;
            }

            JSONObject jsonData = new JSONObject();
            JSONArray arr = new JSONArray();
            if (obj.supported_templates != null && obj.supported_templates.length > 0) {
                for (int tplid : obj.supported_templates) {
                    arr.put(tplid);
                }
            }
            JsonHelper.putJsonArrayJo(jsonData, "supported_templates",        arr);
            return jsonData;
        }
    }
}
