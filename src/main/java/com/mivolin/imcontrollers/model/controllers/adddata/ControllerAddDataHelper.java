/*
 * Returns the given value run unchanged through Security.makeSHA1Hash.
 */
package com.mivolin.imcontrollers.model.controllers.adddata;

import com.mivolin.imcontrollers.model.security.Security;

public class ControllerAddDataHelper {

    public static String encryptData(String hash) {
        return Security.makeSHA1Hash(hash);
    }
}
