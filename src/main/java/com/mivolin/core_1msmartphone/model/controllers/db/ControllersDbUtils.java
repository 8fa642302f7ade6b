/*
 * Converts values between their in-memory types and the strings and integers stored in the
 * controllers database. Secret keys go to and from hex text, channel-key lists to and from
 * comma-separated text, device states are read back from their names, and booleans become 1 and 0.
 * Bad input becomes a fallback value: null, an empty string, an empty list, Disable or false.
 */
package com.mivolin.core_1msmartphone.model.controllers.db;

import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.security.Security;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;

import javax.crypto.SecretKey;

public class ControllersDbUtils {

    private final static String TAG = "1m_c" + "ControllersDbUtils";
    private final static String TAG_LOG = "cControllersDbUtils ";

    private final static int VALUE_BOOLEAN_AS_INT_FALSE = 0;
    private final static int VALUE_BOOLEAN_AS_INT_TRUE = 1;

    private final static String DIVIDER_CHANNELS_KEYS = ",";

    /**
     * Any exception, including one from a null key, yields an empty string, which strToSecretKey
     * later reads back as null.
     */
    public static String secretKeyToStr(SecretKey key){
        String result;
        try{
            byte[] bytes = key.getEncoded();
            result = Converter.bytesToHexWithoutSpaces(bytes);
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    /**
     * Inverse of secretKeyToStr. Null or empty text means no key and returns null at once; hex
     * that fails to parse or to build a key is logged and also gives null.
     */
    static SecretKey strToSecretKey(String secretKeyStr){
        if(secretKeyStr == null || secretKeyStr.equals("")){
            return null;
        }

        SecretKey secretKey = null;
        try{
            byte[] bytes = Converter.getByteArrayFromHexString(secretKeyStr);
            secretKey = Security.createSecretKeyByBytes(bytes);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog( TAG_LOG + "strToSecretKey() Exception = " + e);
        }

        return secretKey;
    }

    /**
     * Joins with the same comma divider that strToChannelsKeys splits on, so both depend on
     * DIVIDER_CHANNELS_KEYS.
     */
    public static String channelsKeysToStr(Collection<String> channelKeys){
        return StringHelper.createStringByWordsWithDivider(channelKeys, DIVIDER_CHANNELS_KEYS);
    }

    static ArrayList<String> strToChannelsKeys(String channelsKeysStr){
        // Starts as an empty list, so a parse failure returns no keys rather than null.
        ArrayList<String> result = new ArrayList<>();
        try{
            result = StringHelper.getSubstrings_ArrayList(channelsKeysStr, DIVIDER_CHANNELS_KEYS);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog( TAG_LOG + "strToChannelsKeys() Exception = " + e);
        }

        return result;
    }

    /**
     * Matches on toString, so it depends on the exact name that was written. Null, an empty string
     * or an unknown name all map to Disable.
     */
    static NetworkDevice.State strToNetworkDeviceState(String str){
        for(NetworkDevice.State state : NetworkDevice.State.values()){
            if(state.toString().equals(str)){
                return state;
            }
        }
        return NetworkDevice.State.Disable;
    }



    public static int booleanToInt(boolean b){
        return b ? VALUE_BOOLEAN_AS_INT_TRUE : VALUE_BOOLEAN_AS_INT_FALSE;
    }

    /**
     * Any non-zero value counts as true, so 1, 2 and -1 all read as true; only 0 reads as false.
     */
    static boolean intToBoolean(int i){
        return i != VALUE_BOOLEAN_AS_INT_FALSE;
    }

}
