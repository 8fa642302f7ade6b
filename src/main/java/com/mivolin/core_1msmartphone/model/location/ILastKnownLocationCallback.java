/*
 * Receives a non-null last known location from a fused lookup.
 */
package com.mivolin.core_1msmartphone.model.location;

import android.location.Location;

public interface ILastKnownLocationCallback {
    void onSuccessGetLastKnownLocation(Location location);
}
