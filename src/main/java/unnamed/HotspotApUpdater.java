/*
 * Folds one location fix, and the hotspots seen with it, into the stored hotspot records. Each
 * BSSID in either list is looked up. An unknown one is inserted at the fix position. For a known
 * one, the bounding box is widened; then the record is either reset to the fix, when the box grows
 * too large and counts as a move, or its position is averaged with the fix. store must be assigned
 * before use.
 */
package unnamed;

import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.List;

final class HotspotApUpdater {
	HotspotApDao store;

	public final void updateFromScan(List<String> wifi,
			List<String> offlineWifi, QHLocation loc) {
		String coordType = loc.getCoordType();
		double lat = loc.getLatitude();
		double lng = loc.getLongitude();

		String addressStr = "";
		if (loc.hasAddress())
			addressStr = loc.getAddress().toJson().toString();

		// First-list entries get type 1 and the 800 m move threshold; second-list entries get type
		// 0 and the 1600 m threshold.
		for (String s : wifi)
			upsert(s, lat, lng, true, addressStr, coordType);
		for (String s : offlineWifi)
			upsert(s, lat, lng, false, addressStr, coordType);
	}

	private void upsert(String bssid, double lat, double lng, boolean wifi,
			String address, String coordType) {
		HotspotAp ap = store.findByBssid(bssid);
		if (ap == null) {
			ap = new HotspotAp();
			ap.setBssid(bssid);
			ap.setLat(lat);
			ap.setLng(lng);
			ap.setType(wifi ? 1 : 0);
			ap.setAccuracy(100);
			ap.setMoveCount(0);
			ap.setCheckCount(0);
			long curTime = System.currentTimeMillis();
			ap.setLastTime(curTime);
			ap.setLastMoveTime(0);
			ap.setMinLat(lat);
			ap.setMinLng(lng);
			ap.setMaxLat(lat);
			ap.setMaxLng(lng);
			ap.setAddress("");
			ap.setAddress(address);
			ap.setCoordType(coordType);
			store.insert(ap);
		} else {
			if (lat < ap.getMinLat())
				ap.setMinLat(lat);
			if (lng < ap.getMinLng())
				ap.setMinLng(lng);
			if (lat > ap.getMaxLat())
				ap.setMaxLat(lat);
			if (lng > ap.getMaxLng())
				ap.setMaxLng(lng);
			long curTime = System.currentTimeMillis();

			// Box diagonal over 800 m for the first list or 1600 m for the second counts as a
			// move; a first-list hotspot now seen 1 km from its box qualifies.
			if (QHLocation.distanceMeters(ap.getMinLat(), ap.getMinLng(),
					ap.getMaxLat(), ap.getMaxLng()) > (wifi ? 800.0 : 1600.0)) {
				ap.setLat(lat);
				ap.setLng(lng);
				// Guard keeps the counter from wrapping to a negative value.
				if (ap.getMoveCount() < Integer.MAX_VALUE)
					ap.setMoveCount(ap.getMoveCount() + 1);
				ap.setCheckCount(0);
				ap.setLastMoveTime(curTime);
				ap.setMinLat(lat);
				ap.setMinLng(lng);
				ap.setMaxLat(lat);
				ap.setMaxLng(lng);
			} else {
				int oldCheck = ap.getCheckCount();
				// Running mean. With oldCheck 3, stored lat 10.0 and new lat 10.4, the result is
				// (30.0 + 10.4) / 4 = 10.1. Right after an insert or a move, oldCheck is 0, so the
				// fix replaces the stored position.
				double nlat = (ap.getLat() * oldCheck + lat) / (oldCheck + 1);
				double nlng = (ap.getLng() * oldCheck + lng) / (oldCheck + 1);
				ap.setLat(nlat);
				ap.setLng(nlng);
				ap.setLastTime(curTime);
				if (oldCheck < Integer.MAX_VALUE)
					ap.setCheckCount(oldCheck + 1);

				// A hotspot moved once or twice regains moveCount 0, which the estimator requires,
				// only after more than 100000 checks and more than seven days since its last move.
				int moveCount = ap.getMoveCount();
				if (moveCount != 0) {
					if (moveCount < 3 && ap.getCheckCount() > 100000) {
						if (curTime - ap.getLastMoveTime() > 7L * 24 * 3600
								* 1000)
							ap.setMoveCount(0);
					}
				}
			}

			// Only addresses longer than 3 characters overwrite, so a fix without an address keeps
			// the stored one.
			if (address != null && address.length() > 3)
				ap.setAddress(address);
			if (coordType != null && coordType.length() > 0)
				ap.setCoordType(coordType);

			store.update(ap);
		}
	}
}
