/*
 * Keeps one shared wrapper around FirebaseAnalytics, obtained from the app context, and sends a
 * single named event. logSystemHardware packs a key string and a list of hardware strings into a
 * Bundle and passes it to the Firebase logger. getInstance is synchronized, so concurrent first
 * calls still build only one instance.
 */
package com.mivolin.core_1msmartphone.utils.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivolin.core_1msmartphone.AppCore;

import java.util.ArrayList;

//This class for work with analytics
public class AnalyticsLogger {
    private static final String TAG = "1m_c" + AnalyticsLogger.class.getSimpleName();
    private static final String TAG_LOG = "c" + AnalyticsLogger.class.getSimpleName() + " ";

    private static final String SYSTEM_HARDWARE = "hardware_of_system";
    private static final String HASH_OF_SYSTEM_KEY = "hash_of_system_key";
    private static final String HARDWARE = "hardware";
    private static AnalyticsLogger mInstance;
    private FirebaseAnalytics mFirebaseAnalytics;

    private AnalyticsLogger() {
        if(mFirebaseAnalytics == null){
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppCore.getContext());
        }
    }

    /**
     * Lazy creation under the class lock. The first call needs AppCore's context to be ready,
     * because the constructor requests FirebaseAnalytics from it.
     */
    public static synchronized AnalyticsLogger getInstance() {
        if (mInstance == null) {
            mInstance = new AnalyticsLogger();
        }
        return mInstance;
    }

    //Recording the hardware number and key for the system hash
    public void logSystemHardware(String hashOfSystemKey, ArrayList<CharSequence> systemHardware) {
        // The event name and both bundle keys are fixed constants, so every call reports under the
        // same event and parameter names.
        Bundle params = new Bundle();
        params.putCharSequence(HASH_OF_SYSTEM_KEY, hashOfSystemKey);
        params.putCharSequenceArrayList(HARDWARE, systemHardware);
        logEvent(SYSTEM_HARDWARE, params);
    }

    //Send the event to Firebase Analytics
    private void logEvent(String event, Bundle params) {
        mFirebaseAnalytics.logEvent(event, params);
    }
}
