/*
 * Reads and writes HotspotAp rows through the inherited database handle, which must already be
 * open. Records that are found or inserted are kept in an in-memory cache keyed by BSSID, so
 * repeat lookups skip the query.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.norbelix.mobile.lbs.location.offline.LruCache;

final class HotspotApDao extends LocationDbHelper {
	private LruCache cache = new LruCache(500);

	public HotspotApDao() {
	}

	public final void insert(HotspotAp ap) {
		ContentValues cv = new ContentValues();
		ap.fillValues(cv);
		db.insert("HotspotAp", null, cv);
		cache.put(ap.getBssid(), ap);
	}

	/**
	 * Rewrites every column of the row matching the BSSID and returns false when no row matched;
	 * the cache is not touched here.
	 */
	public final boolean update(HotspotAp ap) {
		ContentValues cv = new ContentValues();
		ap.fillValues(cv);
		return db.update("HotspotAp", cv, "bssid=?", new String[] { ap.getBssid(), }) > 0;
	}

	public final HotspotAp findByBssid(String bssid) {
		// A cache hit returns without querying the database.
		HotspotAp res = (HotspotAp) cache.get(bssid);
		if (res != null) return res;

		Cursor cursor = db.rawQuery(
				"select bssid, lat, lng, type, accuracy, moveCount, checkCount, lastTime, lastMoveTime, minLat, minLng, maxLat, maxLng, address, coordType from HotspotAp where bssid=?",
				new String[] { bssid });

		try {
			// Only the first row is read; bssid is the table's primary key, so there is at most
			// one.
			if (cursor.moveToNext()) {
				res = new HotspotAp();
				res.readCursor(cursor);
				cache.put(bssid, res);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			cursor.close();
		}
		// Null when the BSSID is neither cached nor stored, or when reading the row threw.
		return res;
	}
}
