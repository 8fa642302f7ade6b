package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for FirebaseCrashlytics of the Firebase SDK, written for this project: recorded
 * exceptions go to android.util.Log instead of the cloud.
 */
public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";

    private static FirebaseCrashlytics sInstance;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseCrashlytics();
        }
        return sInstance;
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "non-fatal exception", throwable);
    }
}
