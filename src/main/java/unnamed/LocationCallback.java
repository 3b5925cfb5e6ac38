package unnamed;

import android.os.Bundle;

import com.norbelix.mobile.lbs.location.QHLocation;

public abstract interface LocationCallback {
    public abstract void onLocationReceived(QHLocation paramQHLocation);

    public abstract void onErrorCode(int paramInt);

    public abstract void onStatusChanged(String paramString, int paramInt, Bundle paramBundle);
}
