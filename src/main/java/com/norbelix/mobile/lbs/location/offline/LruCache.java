/*
 * A string-keyed LinkedHashMap in access order that evicts its least recently used entry once it
 * holds more than maxEntries items; the default capacity is 1000.
 */
package com.norbelix.mobile.lbs.location.offline;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache extends LinkedHashMap<String, Object>{
	private static final long serialVersionUID = 1222263379768558815L;
	private final int maxEntries;
	
	public LruCache() {
		this(1000);
	}
	
	public LruCache(int size){
		// The third argument enables access order, so each get moves the entry to the tail and the
		// head stays the least recently used.
		super(size,0.75f,true);
		this.maxEntries = size;
	}
	
	@Override
	protected synchronized boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
		// Runs after each insert: with the default size, the 1001st entry pushes the count over
		// 1000 and the head is removed.
		return size() > maxEntries;
	}
	
	@Override
	public synchronized Object get(Object key) {
		return super.get(key);
	}
	
	@Override
	public synchronized Object put(String key, Object value) {
		return super.put(key, value);
	}
}
