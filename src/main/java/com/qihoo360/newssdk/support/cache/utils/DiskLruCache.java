package com.qihoo360.newssdk.support.cache.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A disk key/value cache bounded by total bytes and by entry count: each value is a file
 * "key.index" in the directory; past either bound the least recently used entries are removed.
 * The order of use is kept in memory and rebuilt from the files' modification times on open.
 * Keys must match [a-z0-9_-]{1,64}.
 */
public final class DiskLruCache {
    private static final Pattern LEGAL_KEY_PATTERN = Pattern.compile("[a-z0-9_-]{1,64}");

    private final File directory;
    private final int valueCount;
    private final long maxSize;
    private final int maxFileCount;
    private long size;
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<String, Long>(0, 0.75f, true);
    private final List<String> editing = new ArrayList<String>();

    private DiskLruCache(File directory, int valueCount, long maxSize, int maxFileCount) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
        this.maxFileCount = maxFileCount;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize, int maxFileCount)
            throws IOException {
        if (maxSize <= 0 || maxFileCount <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize, maxFileCount and valueCount must be > 0");
        }
        directory.mkdirs();
        if (!directory.isDirectory()) {
            throw new IOException("no cache directory " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize, maxFileCount);
        cache.load();
        return cache;
    }

    private void load() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        final Map<String, Long> lastUse = new java.util.HashMap<String, Long>();
        Map<String, Long> sizes = new java.util.HashMap<String, Long>();
        for (File f : files) {
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            if (dot <= 0 || name.endsWith(".tmp")) {
                f.delete();
                continue;
            }
            String key = name.substring(0, dot);
            Long prev = lastUse.get(key);
            lastUse.put(key, prev == null ? f.lastModified() : Math.max(prev, f.lastModified()));
            Long s = sizes.get(key);
            sizes.put(key, (s == null ? 0 : s) + f.length());
        }
        List<String> keys = new ArrayList<String>(lastUse.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return lastUse.get(a).compareTo(lastUse.get(b));
            }
        });
        for (String key : keys) {
            if (!complete(key)) {
                removeFiles(key);
                continue;
            }
            entries.put(key, sizes.get(key));
            size += sizes.get(key);
        }
        trim();
    }

    private boolean complete(String key) {
        for (int i = 0; i < valueCount; i++) {
            if (!file(key, i).exists()) {
                return false;
            }
        }
        return true;
    }

    private File file(String key, int index) {
        return new File(directory, key + "." + index);
    }

    private void removeFiles(String key) {
        for (int i = 0; i < valueCount; i++) {
            file(key, i).delete();
        }
    }

    private static void checkKey(String key) {
        if (key == null || !LEGAL_KEY_PATTERN.matcher(key).matches()) {
            throw new IllegalArgumentException("keys must match [a-z0-9_-]{1,64}: \"" + key + "\"");
        }
    }

    /** The entry for key, null if there is none. Marks it used. */
    public synchronized Snapshot get(String key) throws IOException {
        checkKey(key);
        if (entries.get(key) == null) { // get, not containsKey: only get moves it to most recent
            return null;
        }
        String[] values = new String[valueCount];
        for (int i = 0; i < valueCount; i++) {
            File f = file(key, i);
            if (!f.exists()) {
                remove(key);
                return null;
            }
            values[i] = readFile(f);
        }
        file(key, 0).setLastModified(System.currentTimeMillis());
        return new Snapshot(values);
    }

    /** An editor for key, null while another edit of it is open. */
    public synchronized Editor edit(String key) {
        checkKey(key);
        if (editing.contains(key)) {
            return null;
        }
        editing.add(key);
        return new Editor(key);
    }

    public synchronized boolean remove(String key) {
        checkKey(key);
        Long s = entries.remove(key);
        removeFiles(key);
        if (s != null) {
            size -= s;
            return true;
        }
        return false;
    }

    public synchronized long size() {
        return size;
    }

    public synchronized int fileCount() {
        return entries.size();
    }

    private synchronized void completeEdit(Editor editor, boolean success) {
        editing.remove(editor.key);
        if (!success) {
            for (int i = 0; i < valueCount; i++) {
                new File(directory, editor.key + "." + i + ".tmp").delete();
            }
            return;
        }
        Long old = entries.remove(editor.key);
        if (old != null) {
            size -= old;
        }
        long newSize = 0;
        for (int i = 0; i < valueCount; i++) {
            File tmp = new File(directory, editor.key + "." + i + ".tmp");
            File dst = file(editor.key, i);
            if (tmp.exists()) {
                dst.delete();
                tmp.renameTo(dst);
            }
            newSize += dst.length();
        }
        if (complete(editor.key)) {
            entries.put(editor.key, newSize);
            size += newSize;
        } else {
            removeFiles(editor.key);
        }
        trim();
    }

    private void trim() {
        Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
        while ((size > maxSize || entries.size() > maxFileCount) && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            it.remove();
            size -= eldest.getValue();
            removeFiles(eldest.getKey());
        }
    }

    private static String readFile(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** The values of an entry as they were when it was read. */
    public final class Snapshot {
        private final String[] values;

        private Snapshot(String[] values) {
            this.values = values;
        }

        public String getString(int index) {
            return values[index];
        }
    }

    /** Writes an entry's values; they show only after commit. */
    public final class Editor {
        private final String key;

        private Editor(String key) {
            this.key = key;
        }

        public void set(int index, String value) throws IOException {
            OutputStream out = new FileOutputStream(new File(directory, key + "." + index + ".tmp"));
            try {
                out.write(value.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }

        public void commit() {
            completeEdit(this, true);
        }

        public void abort() {
            completeEdit(this, false);
        }
    }
}
