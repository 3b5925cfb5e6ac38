package com.qihoo360.newssdk.support.cache;

import android.text.TextUtils;

import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.support.cache.impl.TemplateObjectCache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Templates by uniqueid: the recently used ones in memory (so every view and page of an item
 * shares one object and its state), all of them as JSON in TemplateObjectCache.
 */
public class TemplateCacheUtil {
    private static final int MAX_MEMORY = 300;

    private static final Map<String, TemplateBase> sMemory = new LinkedHashMap<String, TemplateBase>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, TemplateBase> eldest) {
            return size() > MAX_MEMORY;
        }
    };

    /** The template saved under uniqueid, from memory or else from disk; null if none. */
    public static TemplateBase get(String uniqueid) {
        if (TextUtils.isEmpty(uniqueid)) {
            return null;
        }
        synchronized (sMemory) {
            TemplateBase t = sMemory.get(uniqueid);
            if (t != null) {
                return t;
            }
        }
        TemplateBase t = TemplateBase.createFromJsonString(TemplateObjectCache.get(uniqueid));
        if (t != null) {
            synchronized (sMemory) {
                sMemory.put(uniqueid, t);
            }
        }
        return t;
    }

    public static void save(TemplateBase t) {
        if (t == null || TextUtils.isEmpty(t.uniqueid)) {
            return;
        }
        synchronized (sMemory) {
            sMemory.put(t.uniqueid, t);
        }
        TemplateObjectCache.put(t.uniqueid, t.toJsonString());
    }

    /** Stores t's current state (read, ignored, reported...) over what was saved for it. */
    public static void refresh(TemplateBase t) {
        save(t);
    }
}
