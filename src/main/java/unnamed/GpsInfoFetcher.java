package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the locations the system hands out (passive provider) while the core process runs;
 * StatReporter sends the collected group with the "extra_info" event.
 */
public class GpsInfoFetcher implements LocationListener {

    private static final int MAX_INFO = 10;

    private static final JSONArray infoGroup = new JSONArray();

    private final LocationManager locationManager;

    public GpsInfoFetcher(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 60 * 1000L, 0, this,
                    Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // no location permission or provider: nothing is collected
        }
    }

    public void release() {
        locationManager.removeUpdates(this);
    }

    /** The locations collected so far, or null when there are none. */
    public static JSONArray peekInfoGroup() {
        synchronized (infoGroup) {
            if (infoGroup.length() == 0) {
                return null;
            }
            try {
                return new JSONArray(infoGroup.toString());
            } catch (JSONException e) {
                return null;
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            JSONObject info = new JSONObject();
            info.put("lat", location.getLatitude());
            info.put("lng", location.getLongitude());
            info.put("acc", location.getAccuracy());
            info.put("time", location.getTime());
            synchronized (infoGroup) {
                if (infoGroup.length() >= MAX_INFO) {
                    infoGroup.remove(0);
                }
                infoGroup.put(info);
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
