/*
 * Tracks whether the device has moved relative to coordinates stored per SSID key. A caller
 * registers a callback with its SSIDs and threshold through checkLocationChanged, which starts a
 * background last-known-location request. If that result differs from the stored device location,
 * it is saved and reported. Otherwise a coarse current-location request with a timeout of 40000 is
 * started, and its result is saved and reported. Two flags skip starting a request of a kind while
 * one is marked pending, registrations stay in a shared map until stop() clears it, and
 * saveLocation writes the per-SSID reference point that reports measure against.
 */
package com.mivolin.core_1msmartphone.model.location;

import android.location.Location;

import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * 
 * Manager with simple interface to find out last location and if location was change (with specific distance) or not.
 *
 */
public class LastLocationManager implements ILastKnownLocationCallback, ILocationListener {

    private static final String TAG = "1m_c" + LastLocationManager.class.getSimpleName();
    private static final String TAG_LOG = "c" + LastLocationManager.class.getSimpleName() + " ";

    /**
     * The undefined sentinel is both written and used as the read default. Double.MIN_VALUE is the
     * smallest positive double, so as a coordinate it lies essentially at 0,0, and distance checks
     * for an unset SSID measure from there.
     */
    private static final double LONGITUDE_UNDEFINED = Double.MIN_VALUE;
    private static final double LATITUDE_UNDEFINED = Double.MIN_VALUE;

    /**
     * Passed as the timeout of the coarse current-location request started by getCurrentLocation.
     */
    private static final long TIMEOUT_GET_CURRENT_LOCATION = 40000L;

    /**
     * Created lazily by getInstance; the worker threads pass it as the listener, so results come
     * back to this same object.
     */
    private static LastLocationManager mInstance;

    /**
     * Set while a current-location request is pending; cleared by onLocationDetermined,
     * onLocationDetermineFailed or stop().
     */
    private boolean mGettingLocation;
    /**
     * Set while a last-known-location request is pending; cleared by onSuccessGetLastKnownLocation
     * or stop().
     */
    private boolean mGettingLastLocation;

    /**
     * Keyed by callback, so registering the same callback again replaces its SSIDs and distance
     * but keeps its place in the insertion order that notifications follow; every access locks the
     * map itself.
     */
    private final LinkedHashMap<ILastLocationChangedCallback, CallbackData> CALLBACKS_DATA = new LinkedHashMap<>();

    /**
     * This class is a singleton.
     */
    private LastLocationManager() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized LastLocationManager getInstance() {
        if (mInstance == null) {
            mInstance = new LastLocationManager();
        }
        return mInstance;
    }

    /**
     * A null location stores the undefined sentinel, so that SSID's reference point reads back the
     * same as an SSID never saved.
     */
    public static void saveLocation(String ssid, Location location) {
        if(location == null) {
            PreferencesHelper.setLastKnownDeviceLocationOfSsid(ssid, LATITUDE_UNDEFINED, LONGITUDE_UNDEFINED);
        }
        else {
            PreferencesHelper.setLastKnownDeviceLocationOfSsid(ssid, location.getLatitude(), location.getLongitude());
        }
    }


    //*********************************************************************************************************************
    // Public interface:
    //*********************************************************************************************************************

    public void checkLocationChanged(ILastLocationChangedCallback callback, Collection<String> ssids, float distance) {
        // A null callback is ignored without registering or starting any request. Every other call
        // triggers getLastLocation, and if a request is already pending the new registration is
        // served by that pending result.
        if (callback == null) {
            return;
        }
        synchronized (CALLBACKS_DATA) {
            CALLBACKS_DATA.put(callback, new CallbackData(ssids, distance));
        }
        getLastLocation();
    }

    //requests last known location in background, unless a request is already running.
    private void getLastLocation() {
        if (!mGettingLastLocation) {
            mGettingLastLocation = true;
            new DaemonThread(new Runnable() {
                @Override
                public void run() {
                    ImLocationManager.getLastKnownLocation(mInstance);
                }
            }).start();
        }
    }

    /**
     * Resets both pending flags and drops all registrations; a request already running still calls
     * back and its result is still stored, but it notifies nobody.
     */
    public void stop() {
        mGettingLocation = false;
        mGettingLastLocation = false;
        synchronized (CALLBACKS_DATA) {
            CALLBACKS_DATA.clear();
        }
    }

    //*********************************************************************************************************************
    // Callbacks:
    //*********************************************************************************************************************

    @Override
    public void onSuccessGetLastKnownLocation(Location location) {
        // Clearing the flag first lets a later checkLocationChanged start a new request even when
        // this result falls through to getCurrentLocation.
        mGettingLastLocation = false;

        double oldLatitude = PreferencesHelper.getLastKnownDeviceLocationLatitude(LATITUDE_UNDEFINED);
        double oldLongitude = PreferencesHelper.getLastKnownDeviceLocationLongitude(LONGITUDE_UNDEFINED);

        // Double.compare tests exact equality. A null fix, or one identical to the stored device
        // location, carries nothing new, so a coarse current fix is requested instead and
        // callbacks wait for onLocationDetermined.
        if (location != null && (Double.compare(oldLatitude, location.getLatitude()) != 0 || Double.compare(oldLongitude, location.getLongitude()) != 0)) {
            PreferencesHelper.setLastKnownDeviceLocation(location.getLatitude(), location.getLongitude());
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onSuccessGetLastKnownLocation() call notifyCallbacks()");
            notifyCallbacks(location);
        } else {
            getCurrentLocation();
        }
    }

    private void getCurrentLocation() {
        if (!mGettingLocation) {
            mGettingLocation = true;
            new DaemonThread(new Runnable() {
                @Override
                public void run() {
                    //here we try to get quick location.
                    ImLocationManager.getInstance().getCurrentCoarseLocation(mInstance, TIMEOUT_GET_CURRENT_LOCATION);
                }
            }).start();
        }
    }

    @Override
    public void onLocationDetermined(Location location) {
        // A null result only clears the flag; registered callbacks get no report and stay in the
        // map.
        mGettingLocation = false;
        if (location == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onLocationDetermined() RETURN, location == null");
            return;
        }

        PreferencesHelper.setLastKnownDeviceLocation(location.getLatitude(), location.getLongitude());

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onLocationDetermined() call notifyCallbacks()");
        notifyCallbacks(location);
    }

    @Override
    public void onLocationDetermineFailed(int errorCode, String errorText) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onLocationDetermineFailed() errorCode = " + errorCode + ", errorText = " + errorText);
        // Failure likewise leaves registrations untouched, so the next checkLocationChanged starts
        // again from getLastLocation.
        mGettingLocation = false;
    }

    private void notifyCallbacks(Location location) {
        // Callbacks are invoked while holding the map lock, on whichever thread delivered the
        // location.
        synchronized (CALLBACKS_DATA) {
            if (CALLBACKS_DATA.size() > 0) {
                if (location == null) {
                    for (ILastLocationChangedCallback callback : CALLBACKS_DATA.keySet()) {
                        for (String ssid : CALLBACKS_DATA.get(callback).ssids) {
                            callback.onCheckLastLocationChanged(null, ssid, true);
                        }
                    }
                } else {
                    for (ILastLocationChangedCallback callback : CALLBACKS_DATA.keySet()) {
                        float distance = CALLBACKS_DATA.get(callback).distance;
                        for (String ssid : CALLBACKS_DATA.get(callback).ssids) {
                            // Each SSID is measured against its own reference point written by
                            // saveLocation, not against the device-wide location stored in the
                            // callbacks above.
                            double oldLatitude = PreferencesHelper.getLastKnownDeviceLocationLatitudeOfSsid(ssid, LATITUDE_UNDEFINED);
                            double oldLongitude = PreferencesHelper.getLastKnownDeviceLocationLongitudeOfSsid(ssid, LONGITUDE_UNDEFINED);
                            notifyCallback(location, callback, ssid, distance, oldLatitude, oldLongitude);
                        }
                    }
                }
            }
        }
    }

    private void notifyCallback(Location location, ILastLocationChangedCallback callback, String ssid, Float distance, double oldLatitude, double oldLongitude) {
        if (location != null && callback != null && distance != null) {
            float[] result = new float[1];
            // distanceBetween writes the distance in meters to result[0].
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), oldLatitude, oldLongitude, result);
            float distanceBetween = result[0];
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "notifyCallback() ssid = " + ssid + ", distanceBetween = " + distanceBetween);
            // Strictly greater: with distance 100, a computed 150 reports true and exactly 100
            // reports false.
            callback.onCheckLastLocationChanged(location, ssid, distanceBetween > distance);
        }
    }

    //*********************************************************************************************************************
    // Inner classes:
    //*********************************************************************************************************************

    private class CallbackData {
        Collection<String> ssids;
        float distance;

        CallbackData(Collection<String> ssids, float distance) {
            this.ssids = ssids;
            this.distance = distance;
        }
    }

    //*********************************************************************************************************************
    // Interfaces:
    //*********************************************************************************************************************

    public interface ILastLocationChangedCallback {
        /**
         * @param location - current location of device.
         * @param distanceChanged - true if the distance between current location and the location stored for ssid
         *                        is greater than the requested distance.
         **/
        void onCheckLastLocationChanged(Location location, String ssid, boolean distanceChanged);
    }
}
