package com.mivolin.core_1msmartphone.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

/**
 * Receives InstanceID token refreshes from Firebase and forwards each new token to Control.
 */
public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService
{

    private static final String TAG = "1m_cMyFirebaseInstanceIdService";
    private static final String TAG_LOG = "cMyFirebaseInstanceIdService ";

    /**
     * Called when the InstanceID token is refreshed; passes the new token on to {@link Control}.
     */
    @Override
    public void onTokenRefresh()
    {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Whatever getToken() returns, including null, is logged and passed to Control unchanged.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onTokenRefresh() Refreshed token: " + refreshedToken);
        Control.getInstance().onRefreshedDeviceIdForFCM(refreshedToken);

    }
}
