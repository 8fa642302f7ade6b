/*
 * Builds string keys that name a controller, or one channel of it, from its system key and uid,
 * and parses a controller key back into a ControllerIdentifier. A channel key is the controller
 * key with a channel mark and number appended. The parser relies on the underscore written after
 * the uid to find where the uid ends.
 */
package com.mivolin.imcontrollers.model.universal_key;

import com.mivolin.imcontrollers.model.channels.Channel;
import com.mivolin.imcontrollers.model.controllers.Controller;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.controller_uid.ControllerUidUtils;
import com.mivolin.imcontrollers.utils.Converter;

import java.util.ArrayList;
import java.util.Map;

public class UniversalKeyHelper_ControllerIdentifier {

    private static final String KEY_SYSTEM_KEY_MARK = "_s_";

    private static final String KEY_CONTROLLER_UID_MARK = "_cUID_";

    private static final String KEY_CHANNEL_MARK = "_c_";

    /**
     * If the uid renders as 0A1B, system key k1 and channel 3 give _s_k1__cUID_0A1B__c_3.
     */
    public static String createKeyForChannelWithoutModesOfControllerAndChannel (ControllerIdentifier controllerIdentifier, int channelNumber) {

        return createKeyForControllerChannelWithoutMode(createKeyForControllerWithoutModeAndMac(controllerIdentifier), channelNumber);

    }

    public static String createKeyForControllerWithoutModeAndMac(ControllerIdentifier controllerIdentifier) {

        String resultKey;

        resultKey = KEY_SYSTEM_KEY_MARK + controllerIdentifier.systemKey + "_";

        resultKey += KEY_CONTROLLER_UID_MARK + controllerIdentifier.uid + "_";

        return resultKey;

    }

    private static String createKeyForControllerChannelWithoutMode (String controllerKey, int channelNumber) {

        return controllerKey + KEY_CHANNEL_MARK + channelNumber;

    }

    public static ArrayList<String> getChannelsKeys(Map<Controller, ArrayList<Channel>> controllerChannels) {

        ArrayList<String> resultChannelKeyList = new ArrayList<>();

        return resultChannelKeyList;

    }

    /**
     * Each failed check returns an undefined identifier rather than null. The key shape check and
     * the system key extraction come from the core library helper of the same name.
     */
    public static ControllerIdentifier getControllerIdentifierFromKey(String controllerKey) {

        if (!com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerWithUid(controllerKey)) {

            return ControllerIdentifierUtils.createUndefined();

        }

        String systemKey = com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier.getSystemKeyFromKey(controllerKey);

        if (systemKey.equals("")) {

            return ControllerIdentifierUtils.createUndefined();

        }

        // Takes the text after the first uid mark up to the next underscore and reads it as hex.
        // For _s_k1__cUID_0A1B__c_3 the uid string is 0A1B, and the channel suffix is ignored.
        String uidPart = controllerKey.substring(controllerKey.indexOf(KEY_CONTROLLER_UID_MARK) + KEY_CONTROLLER_UID_MARK.length());

        int indexOfMark = uidPart.indexOf("_");

        String uidString = uidPart.substring(0, indexOfMark);

        byte[] uidBytes = Converter.getByteArrayFromHexString(uidString);

        // A decoded length that the uid utilities reject also yields the undefined identifier.
        if (!ControllerUidUtils.isCorrectUidBytesLength(uidBytes)) {

            return ControllerIdentifierUtils.createUndefined();

        }

        // The last three constructor arguments are the same fixed values for every identifier
        // built from a key.
        return new ControllerIdentifier(systemKey, new ControllerUid(uidBytes), false, false, -2);

    }

}
