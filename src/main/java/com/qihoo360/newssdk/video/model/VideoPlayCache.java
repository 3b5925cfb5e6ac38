package com.qihoo360.newssdk.video.model;

import java.util.HashMap;

/** Video details already resolved in this process, by template uniqueid. */
public class VideoPlayCache {

    private static final VideoPlayCache INSTANCE = new VideoPlayCache();

    private final HashMap<String, VideoInfoData> infoCache = new HashMap<String, VideoInfoData>();

    public static VideoPlayCache getInstance() {
        return INSTANCE;
    }

    public synchronized void putInfoCache(String uniqueid, VideoInfoData data) {
        infoCache.put(uniqueid, data);
    }

    public synchronized VideoInfoData getInfoData(String uniqueid) {
        return infoCache.get(uniqueid);
    }
}
