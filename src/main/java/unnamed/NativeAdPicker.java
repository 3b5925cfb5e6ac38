/*
 * Picks one ad from a loaded list while avoiding ads shown recently for the same source and style.
 * An ad is identified by the MD5 hex of its image URL. The recent identifiers are kept in
 * SharedPreferences as a colon-joined string, together with the time that history started. pickAd
 * decides whether the history is still usable, and pickFromHistory chooses an unseen ad and
 * rewrites the history.
 */
package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 本地广告选择器
 */
public class NativeAdPicker {

    /**
     * 选择一条不重复的广告
     *
     * @param source 广告源
     * @param style  广告样式
     * @param ads    广告列表
     */
    public static NativeADDataRef pickAd(MSSource source, ADStyle style, List<NativeADDataRef> ads) {
        // A null or empty list gives null. Without preferences the first ad is returned and no
        // history is kept.
        if (ads == null || ads.size() == 0) {
            return null;
        }

        SharedPreferences prefs = SharedPrefsProvider.getSharedPreferences();
        if (prefs == null) {
            return ads.get(0);
        }

        // Both keys are lowercased and scoped to source and style, so each pair has its own
        // history and start time.
        String adRecordIDKey = (source.toString() + "_" + style.toString() + "_recent_ad_hash_set").toLowerCase();
        String firstLoginKey = (source.toString() + "_" + style.toString() + "_first_commit_time").toLowerCase();
        String record = prefs.getString(adRecordIDKey, null);
        long firstLoginTime = prefs.getLong(firstLoginKey, 0);
        // History is reused only within 43,200,000 ms (12 hours) of its start and while it is at
        // most 500 characters long. A stored start of 0 fails that window. Hashes of 32 characters
        // joined by colons fit 15 entries (494 characters), so a 16th entry forces a restart.
        long nowTime = System.currentTimeMillis();

        // 距首次记录时间在12小时内且已有记录时，选取不重复的广告
        if (Math.abs(nowTime - firstLoginTime) <= 12 * 60 * 60 * 1000L
                && !TextUtils.isEmpty(record) && record.length() <= 500) {
            return pickFromHistory(prefs, adRecordIDKey, record, ads);
        }

        if (Math.abs(nowTime - firstLoginTime) > 12 * 60 * 60 * 1000L) { // 清除本地标记
            AdLog.debug("begin clean record");
        } else if (TextUtils.isEmpty(record)) {
            AdLog.debug("record id empty");
        }

        // 首次加载广告标记
        String newAdId = computeImageHash(ads.get(0));
        // On a restart the history becomes the first ad's hash alone and the start time moves to
        // now. If that hash is empty, nothing is written and the old values stay.
        if (!TextUtils.isEmpty(newAdId)) {
            String value = "" + newAdId;
            prefs.edit().putString(adRecordIDKey, value).putLong(firstLoginKey, nowTime).apply();
            AdLog.debug("put hashCode = " + newAdId + "\ntime = " + nowTime);
        }
        return ads.get(0); // 选取第一条广告
    }

    private static NativeADDataRef pickFromHistory(SharedPreferences prefs, String key, String record,
                                                   List<NativeADDataRef> ads) {
        // The records are in the order they were stored, oldest first.
        List<String> records = new ArrayList<>(Arrays.asList(record.split(":")));

        if (AdSdkManager.debugMode) {
            for (String r : records) {
                AdLog.debug("record = " + r);
            }
        }

        List<String> newRecords = new ArrayList<>();
        String newAdId = null;
        NativeADDataRef pickedAd = null;
        // newRecords runs parallel to ads up to the break, so an index into it is also an index
        // into ads.
        for (NativeADDataRef ad : ads) {
            newAdId = computeImageHash(ad);
            newRecords.add(newAdId);
            if (!TextUtils.isEmpty(newAdId) && !records.contains(newAdId)) {
                pickedAd = ad;
                break;
            }
        }

        // Here every ad was already recorded, so newRecords covers the whole list. The oldest
        // recorded hash still present is reused, removed, and re-appended below as the newest. For
        // example, records a:b:c and ads hashing to [c, b] pick the ad for b and store a:c:b.
        if (pickedAd == null) {
            for (String id : records) {
                if (newRecords.contains(id)) {
                    pickedAd = ads.get(newRecords.indexOf(id));
                    newAdId = id;
                    break;
                }
            }
            // When no recorded hash matches, the first ad is used and its hash is appended.
            if (pickedAd == null) {
                pickedAd = ads.get(0);
                newAdId = computeImageHash(pickedAd);
            } else {
                records.remove(newAdId); // 移除最旧的广告标记
            }
        }

        String newRecord = "";
        // An empty hash stores "", which makes the next pickAd restart.
        if (!TextUtils.isEmpty(newAdId)) {
            for (int j = 0; j < records.size(); j++) {
                newRecord += (j == 0 ? records.get(j) : ":" + records.get(j));
            }
            AdLog.debug("put hashCode = " + newAdId);
            newRecord += ":" + newAdId;
        }
        prefs.edit().putString(key, newRecord).apply();
        return pickedAd;
    }

    /**
     * Returns "" for a null ad, a missing URL or a digest failure. The URL bytes use the platform
     * default charset.
     */
    private static String computeImageHash(NativeADDataRef ad) {
        String imgHash = "";
        if (ad == null) {
            return imgHash;
        }

        String imgUrl = ad.getImgUrl();
        if (TextUtils.isEmpty(imgUrl)) {
            return imgHash;
        }

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(imgUrl.getBytes());
            imgHash = HexUtils2.toHex(digest.digest()).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgHash;
    }
}
