/*
 * Holds shared system id and key constants and turns a password into a SecretKey through Security.
 */
package com.mivolin.imcontrollers.model.controllers.systems;

import com.mivolin.imcontrollers.model.security.Security;

import java.io.IOException;

import javax.crypto.SecretKey;

public class ControllersSystemsHelper {
    public static final int SYSTEM_ID_UNDEFINED = -1;
    public static final int SYSTEM_ID_ABSENT = -2;
    /**
     * Both sentinel keys are 20 characters long, equal to SYSTEM_KEY_LENGTH.
     */
    public static final String SYSTEM_KEY_UNDEFINED = "UNDEFINED0SYSTEM0KEY";
    public static final String SYSTEM_KEY_BROADCAST = "BROADCAST0SYSTEM0KEY";
    public static final int SYSTEM_KEY_LENGTH = 20;
    private static final String TAG = "1m_"+ControllersSystemsHelper.class.getSimpleName();
    private static final String TAG_LOG = ControllersSystemsHelper.class.getSimpleName() + " ";

    static SecretKey createSecretKeyByPassword(String password){
        SecretKey secretKey = null;
        try {
            secretKey = Security.generateSecretKeyForDirectControl(password);
        }catch (IOException e){e.printStackTrace();}
        return secretKey;
    }
}
