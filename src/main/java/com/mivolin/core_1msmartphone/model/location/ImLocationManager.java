/*
 * Gets a device location through Google Play services' fused provider, or through the platform
 * LocationManager's GPS provider when those services are unavailable. getCurrentCoarseLocation
 * blocks: it runs startGetLocation on a daemon thread, then polls every 50 ms until a fix is
 * stored in mCurrentLocation, the timeout passes or stop sets the cancel flag. It then stops
 * updates, falls back to a last known location and reports the result to the listener. The fused
 * path is asynchronous: connect leads to onConnected, which builds the request and subscribes.
 * Fixes from both sources arrive in onLocationChanged. All callers share one lazily created
 * instance, so the listener, priority and result belong to the latest request.
 */
package com.mivolin.core_1msmartphone.model.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.utils.DateHelper;
import com.mivolin.core_1msmartphone.utils.PermissionsHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.concurrent.atomic.AtomicBoolean;

public class ImLocationManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        android.location.LocationListener, com.google.android.gms.location.LocationListener {

    private static final String TAG = "1m_c" + "ImLocationManager";
    private static final String TAG_LOG = "c" + "ImLocationManager ";

    /**
     * Used as milliseconds, both as the GPS minimum update time and as the fused interval and
     * fastest interval.
     */
    private final static int MIN_LOCATION_UPDATE_TIMEOUT = 2000;
    /**
     * Minimum movement in meters between updates, for both providers.
     */
    private final static int MIN_LOCATION_UPDATE_DISTANCE = 50;

    private static ImLocationManager mImLocationManager;
    private LocationManager mLocationManager;
    private GoogleApiClient mLocationClient;
    private LocationRequest mLocationRequest;

    /**
     * Last provider reported as enabled; empty means none. The provider callbacks compare against
     * it so that they restart only on a change.
     */
    private String mCurProvider = "";
    /**
     * Filled by onLocationChanged or the last-known lookups. The polling loop ends as soon as it
     * is non-null.
     */
    private Location mCurrentLocation;
    /**
     * Keeps updates from being requested twice. It is set when GPS or fused updates are requested
     * and cleared by stop.
     */
    private boolean mListening = false;
    /**
     * Set by stop on any thread and read by the polling loop, which exits once it becomes true.
     */
    private AtomicBoolean mCurrentTaskCanceled = new AtomicBoolean(false);
    /**
     * Priority given to the fused request in onConnected. Only getCurrentCoarseLocation changes
     * it, to low power, and nothing sets it back.
     */
    private int mPriority = LocationRequest.PRIORITY_HIGH_ACCURACY;
    /**
     * Listener of the latest getCurrentCoarseLocation call; the connection callbacks report their
     * failures to it.
     */
    private ILocationListener mListener;

    /**
     * Needs both fine and coarse permission. If either is missing it logs and returns without
     * calling back. The callback runs only on success with a non-null location, so the caller
     * never hears of failure or an empty result.
     */
    static void getLastKnownLocation(final ILastKnownLocationCallback callback) {
        try{
            FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(AppCore.getContext());

            if (ActivityCompat.checkSelfPermission(AppCore.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(AppCore.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getLastKnownLocation() RETURN, permissions not granted");
                return;
            }
            mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getLastKnownLocation onSuccess() location = " + location + ", time = " +
                            (location == null ? "NULL" : DateHelper.getDateAndTime_Short(AppCore.getContext(), location.getTime())));
                    if(location != null){
                        callback.onSuccessGetLastKnownLocation(location);
                    }
                }
            });
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getLastKnownLocation() Exception = " + e);

        }
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public synchronized static ImLocationManager getInstance() {
        if (mImLocationManager == null) {
            mImLocationManager = new ImLocationManager();
        }

        return mImLocationManager;
    }

    /**
     * getSystemService may return null; getCurrentCoarseLocation checks for that before using the
     * manager.
     */
    private ImLocationManager() {
        mLocationManager = (LocationManager) AppCore.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Blocks the calling thread for up to timeOutMls ms. GPS updates are delivered on the main
     * looper, so a call from the main thread would keep them from arriving. Error codes: 0 means
     * no LocationManager, 1 means no fine permission, 2 means no location after the wait and the
     * fallback. The connection callbacks add 3 for a suspended connection and 4 for a failed one.
     */
    public void getCurrentCoarseLocation(ILocationListener listener, final long timeOutMls) {
        mListener = listener;
        mPriority = LocationRequest.PRIORITY_LOW_POWER;

        if (mLocationManager == null) {
            if (listener != null) {
                listener.onLocationDetermineFailed(0, LocationHelper.getErrorText(0));
            }

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCurrentCoarseLocation() RETURN mLocationManager == NULL");
            return;
        }

        if (!PermissionsHelper.isPermissionGranted(AppCore.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (listener != null) {
                listener.onLocationDetermineFailed(1, LocationHelper.getErrorText(1));
            }

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCurrentCoarseLocation() RETURN permission not granted");
            return;
        }

        // Clears the shared result and the cancel flag, so a fix or a stop left from an earlier
        // call does not end this wait at once.
        mCurrentLocation = null;
        mCurrentTaskCanceled.set(false);
        // startGetLocation runs on its own thread so that this thread can poll against a deadline.
        DaemonThread thread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCurrentCoarseLocation() call startGetLocation()");
                startGetLocation();
            }
        });

        thread.start();

        // For example, timeOutMls 5000 allows about 100 polls of 50 ms. The loop exits early on a
        // fix or on cancellation.
        long currentTime = System.currentTimeMillis();
        long timeStop = currentTime + timeOutMls;
        while (currentTime < timeStop && mCurrentLocation == null && !mCurrentTaskCanceled.get()) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            currentTime = System.currentTimeMillis();
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCurrentCoarseLocation() call close(), mCurrentLocation = " + mCurrentLocation);
        // Called on success as well, so subscriptions and the client do not outlive the request.
        stop();
        if (mCurrentLocation == null) {
            // The second stop disconnects the client that the fallback lookup may have created.
            mCurrentLocation = getLastKnownLocation();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCurrentCoarseLocation() after getLastKnownLocation() mCurrentLocation = " + mCurrentLocation + ", call close()");
            stop();
        }

        if (listener != null) {
            // Reports error 2 when neither the wait nor the fallback produced a location.
            sendCurrentLocationToListener(listener);
        }

    }

    /**
     * With Play services it creates a new client and uses blockingConnect, which waits on this
     * thread until the connection succeeds or fails. A failed connection returns null without
     * trying the platform providers. Without Play services it tries the GPS fix, then the network
     * fix, and only the network result is also written to mCurrentLocation.
     */
    private Location getLastKnownLocation() {
        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        if (googleApi.isGooglePlayServicesAvailable(AppCore.getContext()) == ConnectionResult.SUCCESS) {

            mLocationClient = new GoogleApiClient.Builder(AppCore.getContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            if (!mLocationClient.blockingConnect().isSuccess()) {
                return null;
            }
            return LocationServices.FusedLocationApi.getLastLocation(mLocationClient);

        } else {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getLastKnownLocation() isGooglePlayServicesAvailable == FALSE");
            Location loc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (loc == null) {
                loc = mLocationManager.getLastKnownLocation(
                        LocationManager.NETWORK_PROVIDER);
                mCurrentLocation = loc;
            }

            return loc;
        }
    }

    /**
     * The outcome depends only on mCurrentLocation: a success, or error code 2.
     */
    private void sendCurrentLocationToListener(ILocationListener listener) {
        if (mCurrentLocation == null) {
            listener.onLocationDetermineFailed(2, LocationHelper.getErrorText(2));

        } else {
            listener.onLocationDetermined(mCurrentLocation);

        }
    }

    /**
     * With Play services, connect returns before the connection completes, so the location read
     * here is only logged and the subscription is made in onConnected. Without them only GPS is
     * used. If GPS is disabled nothing is requested, and the caller waits out its timeout.
     */
    private void startGetLocation() throws SecurityException {
        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        if (googleApi.isGooglePlayServicesAvailable(AppCore.getContext()) == ConnectionResult.SUCCESS) {

            mLocationClient = new GoogleApiClient.Builder(AppCore.getContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            mLocationClient.connect();
            Location lastLocation = mLocationClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(mLocationClient) : null;
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startGetLocation() lastLocation = " + lastLocation);
        } else {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startGetLocation() isGooglePlayServicesAvailable == FALSE");
            if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                // Keeps the GPS listener from being added twice when the provider callbacks run
                // this again.
                if (!mListening) {
                    mListening = true;
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_LOCATION_UPDATE_TIMEOUT, MIN_LOCATION_UPDATE_DISTANCE, this, Looper.getMainLooper());
                }

                // Seeds the result from the stored GPS fix, then the network fix; a non-null value
                // ends a waiting caller's loop at once.
                if (mCurrentLocation == null) {
                    mCurrentLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (mCurrentLocation == null) {
                        mCurrentLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
            }
        }

    }

    /**
     * Sets the cancel flag first so that a waiting getCurrentCoarseLocation loop exits. Fused
     * updates are removed only when a connected fused client exists; GPS updates are always
     * removed and any client is disconnected. Each removal has its own try,
     * so one failure does not skip the rest.
     */
    public void stop() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "close() ");
        mCurrentTaskCanceled.set(true);
        if (mLocationClient != null && mLocationClient.isConnected()) {
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);

            } catch(Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "close() 1 Exception = " + e);

            }
        }

        try {
            mLocationManager.removeUpdates(this);

        } catch(Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "close() 2 Exception = " + e);

        }

        if (mLocationClient != null) {
            try {
                mLocationClient.disconnect();

            } catch(Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "close() 3 Exception = " + e);
            }
        }

        mLocationClient = null;
        mLocationRequest = null;
        mListening = false;
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    /**
     * Both listener interfaces route here. Storing the fix is what ends the polling loop.
     */
    @Override
    public void onLocationChanged(Location location) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onLocationChanged() location = " + location);
        mCurrentLocation = location;
    }

    @Override
    public void onProviderEnabled(String provider) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onProviderEnabled() provider = " + provider + ", mCurProvider = " + mCurProvider);
        if (!mCurProvider.equals(provider)) {
            mCurProvider = provider;
            startGetLocation();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (!mCurProvider.equals("")) {
            mCurProvider = "";
            startGetLocation();
        }
    }

    /**
     * Builds the request with a 2000 ms interval, a 2000 ms fastest interval, 50 m displacement
     * and mPriority. If the client is null, startGetLocation builds a new one. If it is connected,
     * updates are requested once. Otherwise it disconnects and starts over.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(MIN_LOCATION_UPDATE_TIMEOUT);
        mLocationRequest.setFastestInterval(MIN_LOCATION_UPDATE_TIMEOUT);
        mLocationRequest.setSmallestDisplacement(MIN_LOCATION_UPDATE_DISTANCE);
        mLocationRequest.setPriority(mPriority);

        if (mLocationClient == null) {
            startGetLocation();

        } else if (mLocationClient.isConnected()) {
            if (!mListening) {
                // Set before the permission checks, so a later connection does not try again even
                // if this attempt fails.
                mListening = true;
                if (PermissionsHelper.isPermissionGranted(AppCore.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    try {
                        if (ActivityCompat.checkSelfPermission(AppCore.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && ActivityCompat.checkSelfPermission(AppCore.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onConnected() FAILED, 1 location permission not granted");
                            return;
                        }

                        LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
                    } catch (Exception e) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onConnected() Exception = " + e);

                    }
                } else {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onConnected() FAILED, 2 location permission not granted");
                    if (mListener != null) {
                        mListener.onLocationDetermineFailed(1, LocationHelper.getErrorText(1));
                    }
                }
            }

        } else {
            mLocationClient.disconnect();
            startGetLocation();

        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onConnectionSuspended() i = " + i);
        if (mListener != null) {
            mListener.onLocationDetermineFailed(3, LocationHelper.getErrorText(3));
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onConnectionFailed() connectionResult = " + connectionResult);
        if (mListener != null) {
            mListener.onLocationDetermineFailed(4, LocationHelper.getErrorText(4));
        }
    }
}
