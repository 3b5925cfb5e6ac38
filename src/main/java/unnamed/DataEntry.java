/*
 * A key/value item with a creation or last-access timestamp, serialized to JSON, whose equality
 * and hash depend on the key alone while its ordering sorts different keys by timestamp, oldest
 * first, so a priority queue of entries polls the least recently touched item.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class DataEntry implements Comparable<Object>{
	public String key;
	public String value;
	public long timestamp;

	public int compareTo(Object obj) { 
		// Casting means comparing with anything other than a DataEntry throws ClassCastException.
		DataEntry dataItem = (DataEntry)obj; 
		return DataEntry.this.compareByKeyAndTime(dataItem); 
	} 


	public DataEntry(String key, String value) {
		this.key = key;
		this.value = value;
		this.timestamp = System.currentTimeMillis();
	}

	/**
	 * Missing fields read as an empty string or 0, and a null object is rejected.
	 */
	public DataEntry(JSONObject json) {
		if(json == null) {
			throw new RuntimeException("Invalid Parameter - JSONObject is null!");
		}

		this.key = json.optString("key");
		this.value = json.optString("value");
		this.timestamp = json.optLong("timestamp");
	}


	public JSONObject toJson() throws JSONException{
		JSONObject result = new JSONObject();

		result.put("key", key);
		result.put("value", value);
		result.put("timestamp", timestamp);

		return result;
	}

	public void refreshTimestamp() {
		timestamp = System.currentTimeMillis();
	}


	/**
	 * 比较规则
	 * 优先比较依据Key 
	 * 然后依据储存的时间 time 最小优先靠前
	 * 	当this 更大时 返回1 
	 * 	当this 相同时 返回0 
	 * 	当this 更小时 返回 -1
	 */
	public int compareByKeyAndTime(DataEntry other) {
		int result = 0;

		if (other == null) {
			result = 1;
		} else {
			// Example: key a at 100 and key b at 200 give a.compareTo(b) = -1, so a sits at a
			// queue's head.
			if (this.key.equals(other.key)) {
				result = 0;
			} else {
				if (this.timestamp > other.timestamp) {
					result = 1;
				} else if (this.timestamp == other.timestamp) {
					result = 0;
				} else {
					result = -1;
				}
			}
		}

		return result;
	}

	/**
	 * 只靠 Key 来判断是否相等
	 */
	public boolean equals(Object obj) {
		boolean result = false;

		if (obj != null) {
			if (obj instanceof DataEntry) {
				DataEntry other = (DataEntry)obj;
				result = this.key.equals(other.key);
			} else if (obj instanceof String) {
				String otherStr = (String)obj;
				result = this.key.equals(otherStr);
			}
		}
		
		return result;
	}

	@Override
	public int hashCode() {
		return this.key.hashCode();
	}

	@Override
	public String toString() {
		return this.key + "/" + this.value;
	}

}
