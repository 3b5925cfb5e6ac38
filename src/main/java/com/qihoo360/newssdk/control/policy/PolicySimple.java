/*
 * Turns a compact server reply into full Policy objects. createList accepts a reply whose errno is
 * 0 and hands each data element to create. create reads a templates list of source-type codes and
 * builds one FIXED AdPolicy slot per code, choosing the Source factory by code. For the MV, GDT
 * and ADX codes it looks up the info-list entry at the same index and adds a source only when that
 * entry is non-null. Any exception ends parsing and returns the policies built so far.
 */
package com.qihoo360.newssdk.control.policy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PolicySimple {
    /**
     * Unparsable text or a non-object element stops the work. The policies created before the
     * failure are returned, which is an empty list at worst.
     */
    static List<Policy> createList(String jsonString) {
        List<Policy> lst = new ArrayList<Policy>();

        try {
            JSONObject jsonroot = new JSONObject(jsonString);
            // A reply without an errno key reads as 0 and is parsed. Any other code gives an empty
            // list.
            int errno = jsonroot.optInt("errno");
            if (errno == 0) {
                JSONArray data = jsonroot.optJSONArray("data");
                if (data != null && data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        Policy obj = create(data.getJSONObject(i));
                        if (null != obj) {
                            lst.add(obj);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return lst;
    }

    /**
     * Missing scene, subscene or action become 0 and a missing channel becomes an empty string.
     * black_filter and white_filter stay null, whereas Policy.create sets them to empty strings.
     */
    static Policy create(JSONObject data) {
        int scene = data.optInt("scene");
        int subscene = data.optInt("subscene");
        int action = data.optInt("action");
        String channel = data.optString("channel");
        List<Integer> templates = new ArrayList<>();
        List<MvAdInfo> mvAdInfos = new ArrayList<>();
        List<GdtInfo> gdtInfos = new ArrayList<>();
        List<AdxInfo> adxInfos = new ArrayList<>();

        // A template entry that is not a number reads as 0. No source type matches 0, so that
        // position gets a slot with no sources.
        JSONArray jsonarr = data.optJSONArray("templates");
        if (jsonarr != null && jsonarr.length() > 0) {
            for (int i = 0; i < jsonarr.length(); i++) {
                templates.add(jsonarr.optInt(i));
            }
        }

        // Each info entry goes through its type's create even when it is not an object, in which
        // case optJSONObject passes null.
        jsonarr = data.optJSONArray("mvadinfos");
        if (jsonarr != null && jsonarr.length() > 0) {
            for (int i = 0; i < jsonarr.length(); i++) {
                mvAdInfos.add(MvAdInfo.create(jsonarr.optJSONObject(i)));
            }
        }

        jsonarr = data.optJSONArray("gdtinfos");
        if (jsonarr != null && jsonarr.length() > 0) {
            for (int i = 0; i < jsonarr.length(); i++) {
                gdtInfos.add(GdtInfo.create(jsonarr.optJSONObject(i)));
            }
        }

        jsonarr = data.optJSONArray("adxinfos");
        if (jsonarr != null && jsonarr.length() > 0) {
            for (int i = 0; i < jsonarr.length(); i++) {
                adxInfos.add(AdxInfo.create(jsonarr.optJSONObject(i)));
            }
        }

        Policy policy = new Policy();
        policy.scene = scene;
        policy.subscene = subscene;
        policy.channel = channel;
        policy.action = action;

        // Builds one slot per template code in the codes' order, so each slot's index matches its
        // position in templates. For codes [1, 3], slot 0 is for news and slot 1 is for MV.
        policy.mix_ad_policy = new ArrayList<Policy.AdPolicy>();
        if (templates != null && templates.size() > 0) {
            for (int i=0; i<templates.size(); i++) {
                Policy.AdPolicy arrpolicy = new Policy.AdPolicy();
                // These slots are built directly rather than through AdPolicy.create, so no range
                // assignment or priority sort is applied to them.
                arrpolicy.policy_type = PolicyConst.POLICY_TYPE_FIXED;
                arrpolicy.sources = new ArrayList<>();

                int type = templates.get(i);
                if (type == PolicyConst.SOURCE_TYPE_NEWS) {
                    arrpolicy.sources.add(Policy.Source.buildNewsSource());
                } else if (type == PolicyConst.SOURCE_TYPE_SSP) {
                    arrpolicy.sources.add(Policy.Source.buildSspSource());
                } else if (type == PolicyConst.SOURCE_TYPE_MV) {
                    // The MV, GDT and ADX branches index their info list by the template position
                    // i rather than by a separate counter. Info entries must therefore line up
                    // with templates, and a null entry leaves the slot without a source.
                    if (mvAdInfos != null && mvAdInfos.get(i) != null) {
                        arrpolicy.sources.add(Policy.Source.buildMvSource(mvAdInfos.get(i).adspaceid, mvAdInfos.get(i).supported_templates));
                    }
                } else if (type == PolicyConst.SOURCE_TYPE_TT) {
                    arrpolicy.sources.add(Policy.Source.buildTtSource());
                } else if (type == PolicyConst.SOURCE_TYPE_GDT) {
                    if (gdtInfos != null && gdtInfos.get(i) != null) {
                        arrpolicy.sources.add(Policy.Source.buildGdtSource(gdtInfos.get(i).appid, gdtInfos.get(i).adid, gdtInfos.get(i).supported_templates));
                    }
                } else if (type == PolicyConst.SOURCE_TYPE_ADX) {
                    if (adxInfos != null && adxInfos.get(i) != null) {
                        arrpolicy.sources.add(Policy.Source.buildAdxSource(adxInfos.get(i).app_key, adxInfos.get(i).adspaceid, adxInfos.get(i).channel, adxInfos.get(i).supported_templates));
                    }
                }

                // The slot is added even when it got no source, for example for an unknown code.
                policy.mix_ad_policy.add(arrpolicy);
            }
        }

        return policy;
    }

    static class MvAdInfo {
        int[] supported_templates;
        String adspaceid;

        static MvAdInfo create(JSONObject data) {
            return null;
        }
    }

    static class GdtInfo {
        int[] supported_templates;
        String appid;
        String adid;

        static GdtInfo create(JSONObject data) {
            return null;
        }
    }

    static class AdxInfo {
        int[] supported_templates;
        String app_key;
        String adspaceid;
        public int channel;

        static AdxInfo create(JSONObject data) {
            return null;
        }
    }
}
