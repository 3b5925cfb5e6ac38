/*
 * Estimates a position from stored hotspot records alone, using only hotspots whose moveCount is
 * 0. The second list is averaged first to get an anchor point; if none qualify, the first unmoved
 * hotspot of the first list stands in. The first list is then averaged, keeping only hotspots
 * within 1000 m of the anchor. The result and an accuracy figure are written into loc, and
 * optionally the address of the nearest unmoved hotspot is attached.
 */
package unnamed;

import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

final class LocationEstimator {
	HotspotApDao store;

	public final boolean estimate(List<String> wifi, List<String> offlineWifi,
			QHLocation loc, boolean localAddress) {
		if (wifi.size() < 0 && offlineWifi.size() < 0)
			return false;
		Coordinate offlineCenter = new Coordinate();
		// no usable offline hotspot: take the first unmoved wifi hotspot as anchor
		if (averageLocation(offlineWifi, offlineCenter, null) <= 0) {
			boolean foundAnchor = false;
			for (String bssid : wifi) {
				HotspotAp ap = store.findByBssid(bssid);
				if (ap == null)
					continue;

				if (ap.getMoveCount() == 0) {
					offlineCenter.latitude = ap.getLat();
					offlineCenter.longitude = ap.getLng();
					foundAnchor = true;
					break;
				}
			}
			if (!foundAnchor)
				return false;
		}

		Coordinate center = new Coordinate();
		// The anchor filters out far hotspots; one 1500 m away from it is skipped.
		int found = averageLocation(wifi, center, offlineCenter);
		if (found > 0) {
			loc.setLatitude(center.latitude);
			loc.setLongitude(center.longitude);

			if (found > 30)
				found = 30;
			// Accuracy falls as more hotspots are used, with integer division: 1 hotspot gives
			// 700, 6 give 200, and 30 or more give 120.
			loc.setAccuracy(100 + 600 / found);
		} else {
			loc.setLatitude(offlineCenter.latitude);
			loc.setLongitude(offlineCenter.longitude);
			// Only the anchor is known, so a fixed coarse accuracy of 810 is reported.
			loc.setAccuracy(810f);
		}

		if (localAddress) {
			LocAddress address = resolveAddress(wifi, loc);
			// The second list is tried only when the first yields no parseable address.
			if (address == null)
				address = resolveAddress(offlineWifi, loc);
			loc.setAddress(address);
		}

		return true;
	}

	private LocAddress resolveAddress(List<String> wifi, QHLocation loc) {
		String addressStr = null;
		String coordType = null;
		// Hotspots 10000 m or more from the estimate never supply an address.
		double minDist = 10000;
		for (String bssid : wifi) {
			HotspotAp ap = store.findByBssid(bssid);
			if (ap == null)
				continue;
			if (ap.getMoveCount() != 0)
				continue;
			if (ap.getAddress() == null || ap.getAddress().length() < 3)
				continue;

			double d = QHLocation.distanceMeters(loc.getLatitude(),
					loc.getLongitude(), ap.getLat(), ap.getLng());

			if (d < minDist) {
				addressStr = ap.getAddress();
				minDist = d;
				coordType = ap.getCoordType();
			}
		}
		
		// Coordinate type comes from the nearest qualifying hotspot, even if its address later
		// fails to parse.
		if (coordType != null && coordType.length() > 0)
			loc.setCoordType(coordType);
		
		if (addressStr != null && addressStr.length() > 3) {
			try {
				// The updater stores addresses as JSON text; a value that is not an object makes
				// the cast throw, which is logged and yields null.
				Object json = new JSONTokener(addressStr).nextValue();
				return LocAddress.parseJosn((JSONObject) json);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Returns how many hotspots were used; out is written only when that count is above zero, so
	 * callers must check it first.
	 */
	private int averageLocation(List<String> bssids, Coordinate out,
			Coordinate offlineCenter) {
		double lat = 0.0;
		double lng = 0.0;
		int found = 0;

		for (String bssid : bssids) {
			HotspotAp ap = store.findByBssid(bssid);
			if (ap == null)
				continue;

			if (ap.getMoveCount() != 0)
				continue;

			if (offlineCenter != null) {
				double d = QHLocation.distanceMeters(offlineCenter.latitude,
						offlineCenter.longitude, ap.getLat(), ap.getLng());
				if (d > 1000.0)
					continue;
			}

			lat += ap.getLat();
			lng += ap.getLng();
			found++;
		}

		if (found > 0) {
			out.latitude = lat / found;
			out.longitude = lng / found;
		}
		return found;
	}

	static final class Coordinate {
		public double latitude;
		public double longitude;

		public Coordinate() {
		}
	}
}
