/*
 * Receives either a determined location or a numeric error code and text.
 */
package com.mivolin.core_1msmartphone.model.location;

import android.location.Location;

public interface ILocationListener {

    void onLocationDetermined(Location location);

    void onLocationDetermineFailed(int errorCode, String errorText);
}
