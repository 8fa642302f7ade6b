/*
 * Keeps the Firebase Cloud Messaging token for this device in preferences and refreshes it.
 * updateDeviceIdForFCM initializes Firebase, requests the token asynchronously and, on success,
 * stores it through saveDeviceIdForFCM and passes it to SmartphonesManager for the device's own
 * smartphone entry; getDeviceIdForFCM only reads the stored value back.
 */
package com.mivolin.core_1msmartphone.firebase;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.smartphone.SmartphonesManager;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

public class FirebaseUtils {
    private static final String TAG = "1m_cFirebaseUtils";
    private static final String TAG_LOG = "cFirebaseUtils ";


    public static void saveDeviceIdForFCM(final String deviceIdInFCM) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveDeviceIdForFCM() deviceIdInFCM = "+deviceIdInFCM);
        String correctDeviceIdForFCM = deviceIdInFCM;
        // A null token or the literal text "null" is stored as an empty string, so readers of the
        // preference get an empty value rather than null or that text.
        if (correctDeviceIdForFCM == null || correctDeviceIdForFCM.equals("null")) correctDeviceIdForFCM = "";
        PreferencesHelper.saveDeviceIdForFCM(correctDeviceIdForFCM);
    }


    public static String getDeviceIdForFCM() {
        return PreferencesHelper.getDeviceIdForFCM();
    }


    public static void updateDeviceIdForFCM() {
        // Each step has its own try block, so an exception in one is logged and the following
        // steps still run.
        try {
            FirebaseMessaging.getInstance().getToken();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateDeviceIdForFCM() fcmToken ");
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateDeviceIdForFCM() fcmToken Exception = " + e);
        }

        try {
            FirebaseApp.initializeApp(AppCore.getContext());
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateDeviceIdForFCM() initializeApp");
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateDeviceIdForFCM() initializeApp Exception = " + e);
        }

        try {
                // The listener runs later, when the token request finishes; a failed task is
                // logged and leaves the stored token unchanged.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // getResult() throws for a failed task
                        if (!task.isSuccessful()) {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateDeviceIdForFCM() addOnSuccessListener Exception = " + task.getException());
                            return;
                        }
                        String deviceIdForFCM = task.getResult();
                        // The stored copy goes through the null normalisation while
                        // SmartphonesManager receives the token as returned.
                        saveDeviceIdForFCM(deviceIdForFCM);
                        SmartphonesManager.getInstance().updateFcmOwnSmartphone(deviceIdForFCM);
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateDeviceIdForFCM() addOnSuccessListener "+deviceIdForFCM);
                    }
                });
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateDeviceIdForFCM() addOnSuccessListener Exception = " + e);
        }
    }
}
