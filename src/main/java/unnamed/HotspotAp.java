/*
 * Record of one wireless hotspot keyed by its BSSID: an estimated position, counts of observations
 * in place and of moves, timestamps, a latitude/longitude bounding box of recent observations, an
 * address string and a coordinate type. fillValues and readCursor are its link to storage.
 * fillValues writes each field under its column name, while readCursor reads them back by column
 * position. So any query that feeds readCursor must select the fifteen columns in exactly the
 * order readCursor reads them.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

final class HotspotAp {
	private String bssid;
	private double lat;
	private double lng;
	/**
	 * Set to 1 for hotspots from the updater's first list and 0 for those from its second list.
	 */
	private int type;
	private float accuracy;
	/**
	 * Number of times the bounding box grew past the move threshold; the estimator only trusts
	 * hotspots where this is 0.
	 */
	private int moveCount;
	/**
	 * Observations averaged into lat/lng since the last move; it is reset to 0 when a move is
	 * detected.
	 */
	private int checkCount;
	private long lastTime;
	private long lastMoveTime;
	/**
	 * These four bound the observations since the last move; their diagonal distance decides
	 * whether the hotspot moved.
	 */
	private double minLat;
	private double minLng;
	private double maxLat;
	private double maxLng;
	private String address;
	private String coordType;

	/**
	 * Keys must match the HotspotAp column names created by the database helper.
	 */
	public final void fillValues(ContentValues cv) {
		cv.put("bssid", bssid);
		cv.put("lat", lat);
		cv.put("lng", lng);
		cv.put("type", type);
		cv.put("accuracy", accuracy);
		cv.put("moveCount", moveCount);
		cv.put("checkCount", checkCount);
		cv.put("lastTime", lastTime);
		cv.put("lastMoveTime", lastMoveTime);
		cv.put("minLat", minLat);
		cv.put("minLng", minLng);
		cv.put("maxLat", maxLat);
		cv.put("maxLng", maxLng);
		cv.put("address", address);
		cv.put("coordType", coordType);
	}

	/**
	 * Reads by index 0 to 14, so the cursor's column order is a precondition; a cursor with fewer
	 * columns throws.
	 */
	public final void readCursor(Cursor cursor) {
		bssid = cursor.getString(0);
		lat = cursor.getDouble(1);
		lng = cursor.getDouble(2);
		type = cursor.getInt(3);
		accuracy = cursor.getFloat(4);
		moveCount = cursor.getInt(5);
		checkCount = cursor.getInt(6);
		lastTime = cursor.getLong(7);
		lastMoveTime = cursor.getLong(8);
		minLat = cursor.getDouble(9);
		minLng = cursor.getDouble(10);
		maxLat = cursor.getDouble(11);
		maxLng = cursor.getDouble(12);
		address = cursor.getString(13);
		coordType = cursor.getString(14);
	}

	public final double getLat() {
		return lat;
	}

	public final void setLat(double lat) {
		this.lat = lat;
	}

	public final double getLng() {
		return lng;
	}

	public final void setLng(double lng) {
		this.lng = lng;
	}

	public final String getBssid() {
		return bssid;
	}

	public final void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final int getMoveCount() {
		return moveCount;
	}

	public final void setMoveCount(int moveCount) {
		this.moveCount = moveCount;
	}

	public final void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public final int getCheckCount() {
		return checkCount;
	}

	public final void setCheckCount(int checkCount) {
		this.checkCount = checkCount;
	}

	public final void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public final long getLastMoveTime() {
		return lastMoveTime;
	}

	public final void setLastMoveTime(long lastMoveTime) {
		this.lastMoveTime = lastMoveTime;
	}

	public final double getMinLat() {
		return minLat;
	}

	public final void setMinLat(double minLat) {
		this.minLat = minLat;
	}

	public final double getMinLng() {
		return minLng;
	}

	public final void setMinLng(double minLng) {
		this.minLng = minLng;
	}

	public final double getMaxLat() {
		return maxLat;
	}

	public final void setMaxLat(double maxLat) {
		this.maxLat = maxLat;
	}

	public final double getMaxLng() {
		return maxLng;
	}

	public final void setMaxLng(double maxLng) {
		this.maxLng = maxLng;
	}

	public final String getAddress() {
		return address;
	}

	public final void setAddress(String address) {
		this.address = address;
	}

	public final String getCoordType() {
		return coordType;
	}

	public final void setCoordType(String coordType) {
		this.coordType = coordType;
	}

}
