/*
 * Persists one boolean flag, whether a stop was made by the user, in the app's default shared
 * preferences. It reads false until it is first written.
 */
package com.mivolin.core_1msmartphone.model.voice;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mivolin.core_1msmartphone.AppCore;

public class VoicePreferencesHelper {
    private static final String WAS_STOP_BY_USER = "was_stop_by_user";

    /**
     * Fetched once when the class loads, so AppCore must already have a context by then.
     */
    private static SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppCore.getContext());

    public static void setWasStopByUser(boolean wasStopByUser) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(WAS_STOP_BY_USER, wasStopByUser);
        // commit writes synchronously on the calling thread and returns only once the write is
        // done.
        editor.commit();
    }

    public static boolean wasStopByUser() {
        return sp.getBoolean(WAS_STOP_BY_USER, false);
    }
}
