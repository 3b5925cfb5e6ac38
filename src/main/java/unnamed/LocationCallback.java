/*
 * Listener for location results: a received QHLocation, an error code, or a provider status change
 * with its extras.
 */
package unnamed;

import android.os.Bundle;

import com.norbelix.mobile.lbs.location.QHLocation;

public abstract interface LocationCallback {
    public abstract void onLocationReceived(QHLocation location);

    public abstract void onErrorCode(int errorCode);

    public abstract void onStatusChanged(String provider, int status, Bundle extras);
}
