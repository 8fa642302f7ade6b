/*
 * Validates, formats and filters IPv4 text, and builds lists of candidate addresses for a home
 * network. A netmask prefix stored in preferences for a network id is parsed into three bytes,
 * padded with a final 255, then expanded into 255 addresses that differ only in the last byte. The
 * current-network variant picks the WiFi or GPRS address source from a live network check. An
 * all-zero four-byte array marks a failed address; callers get copies of it and compare by
 * content.
 */
package com.mivolin.core_1msmartphone.model.network;

import android.text.InputFilter;
import android.text.Spanned;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IpUtils {

    public static final String STATIC_IP_DEFAULT_PREFIX = "192.168.";
    public static final String NET_MASK_DEFAULT_STR = "255.255.255.0";

    private static final String TAG = "1m_cIpUtils";
    private static final String TAG_LOG = "cIpUtils ";

    private static final byte[] IP_FAILED_BYTES = new byte[]{0, 0, 0, 0};
    private static final int[] IP_FAILED_INT = new int[]{0, 0, 0, 0};

    //--- Utilites for Ip to byte[] and back to String and other Transforms
    public static boolean isIPValid(String iPAddress) {
        String PATTERN =
                "^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])";

        Pattern pattern = Pattern.compile(PATTERN);

        Matcher matcher = pattern.matcher(iPAddress);
        return matcher.matches();
    }

    public static boolean isIPValidWithoutLastOktant(String iPAddress) {
        // Accepts two octet-plus-dot groups, where a bare dot may stand for an empty octet,
        // followed by an optional third octet, so "192.168.1", "192.168." and ".." pass while a
        // full four-octet address fails.
        String PATTERN =
                "^(((([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.)|(\\.)){2}(([01]?\\d\\d?|2[0-4]\\d|25[0-5])|$))";

        Pattern pattern = Pattern.compile(PATTERN);
        Matcher matcher = pattern.matcher(iPAddress);
        return matcher.matches();
    }

    public static boolean isValidNetMaskLast255(String netMask) {
        String PATTERN = "^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([2][5][5])"; // 255.255.255.255

        Pattern pattern = Pattern.compile(PATTERN);

        Matcher matcher = pattern.matcher(netMask);
        return matcher.matches();

    }

    public static String getIpAsStringFromByteArray(byte[] ip) {
        try {
            Byte tByte = 0;
            StringBuilder sb = new StringBuilder();
            for (byte bt : ip) {
                tByte = Byte.valueOf(bt);
                // Masking with 0xff turns signed bytes into unsigned values, so -64 prints as 192.
                sb.append(bt & 0xff).append(".");
            }
            // Drops the trailing dot. An empty or null array makes this line or the loop throw,
            // and the catch logs the error and returns the fallback mask text.
            return sb.substring(0, sb.length() - 1);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getIpAsStringFromByteArray() Exception = " + ex);
            return "255.255.255.0";
        }
    }

    private static byte[] getIpAsByteArrayFromString(String ip) {
        return Converter.getIpByteArrayFromString(ip);
    }

    public static InputFilter[] createInputFiltersForIp() {
        return new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only insertions are checked; deletions have an empty source and always return
                // null, which keeps the edit as typed.
                if (end > start) {
                    String destTxt = dest.toString();
                    // Builds the text the field would hold if the edit were accepted.
                    String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend);
                    // Lets a partial address be typed step by step: one to four groups of 1–3
                    // digits, with a trailing dot allowed. Returning "" rejects the inserted
                    // characters.
                    if (!resultingTxt.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
                        return "";
                    } else {
                        // split drops trailing empty strings, so "192." yields just "192". Typing
                        // 6 after "192.25" gives "192.256", which this range check rejects.
                        String[] splits = resultingTxt.split("\\.");
                        for (int i = 0; i < splits.length; i++) {
                            if (Integer.valueOf(splits[i]) > 255) {
                                return "";
                            }
                        }
                    }
                }
                return null;
            }
        }
        };
    }
    //--- Utilites for Ip to byte[] and back to String and other Transforms (END)


    public static byte[] getIpFailedBytes() {
        // A copy, so callers cannot change the shared failure marker.
        return Arrays.copyOf(IP_FAILED_BYTES, IP_FAILED_BYTES.length);
    }

    public static int[] getIpFailedInt() {
        return Arrays.copyOf(IP_FAILED_INT, IP_FAILED_INT.length);
    }

    public static boolean isIpFailed(byte[] ip) {
        // Compares by content; a null argument returns false.
        return Arrays.equals(ip, IP_FAILED_BYTES);
    }

    public static byte[] getStoredUserNetMask(String homeNetworkId) { // builds the 4 byte ( byte[4] ) mask with the last octet set to 255
        byte[] netMask3BytePart = getStoredUserNetMaskWithoutLastOktant(homeNetworkId);

        byte[] netMask4Part = new byte[4];
        System.arraycopy(netMask3BytePart, 0, netMask4Part, 0, netMask3BytePart.length);
        netMask4Part[3] = (byte) 255;

        return netMask4Part;
    }

    private static byte[] getStoredUserNetMaskWithoutLastOktant(String homeNetworkId) {
        // With no stored mask the result stays three zero bytes, so getStoredUserNetMask returns
        // 0.0.0.255.
        String netMaskConnectionHomeNetwork = PreferencesHelper.getNetMaskConnectionHomeNetwork(homeNetworkId, "");

        byte[] netMask3Part = new byte[3];

        if (!netMaskConnectionHomeNetwork.equals("")) {
            // Appends a fourth octet so the converter gets a full address string, e.g. "192..1"
            // becomes "192..1.255".
            netMaskConnectionHomeNetwork = (netMaskConnectionHomeNetwork + ".255");
            int tabPos = netMaskConnectionHomeNetwork.indexOf(".");
            if (tabPos == 0) netMaskConnectionHomeNetwork = "0".concat(netMaskConnectionHomeNetwork);
            // fill empty octets with 0
            netMaskConnectionHomeNetwork = netMaskConnectionHomeNetwork.replace("..", ".0.");
            netMaskConnectionHomeNetwork = netMaskConnectionHomeNetwork.replace("..", ".0.");

            byte[] netMaskByte4Part = IpUtils.getIpAsByteArrayFromString(netMaskConnectionHomeNetwork);
            // Only the first three bytes are kept; the appended 255 exists only to make the string
            // parse.
            System.arraycopy(netMaskByte4Part, 0, netMask3Part, 0, 3);
        }

        return netMask3Part;
    }

    public static Set<byte[]> getAllIpsInHomeNetwork_StoredUserNetMask(String homeNetworkId) {
        byte[] netMaskIp4Part = getStoredUserNetMask(homeNetworkId);

        // byte[] uses identity equality, so the set removes no duplicates but keeps the insertion
        // order .0 to .254.
        Set<byte[]> result = new LinkedHashSet<>();
        // i < 255 covers last bytes 0 to 254; 255 itself is excluded.
        for (int i = 0; i < 255; i++) {
            byte[] ipAtomT = new byte[4];
            System.arraycopy(netMaskIp4Part, 0, ipAtomT, 0, netMaskIp4Part.length);
            // For i above 127 the cast gives a negative byte with the same bits as 128 to 254.
            ipAtomT[3] = (byte) i;
            result.add(ipAtomT);
        }

        return result;
    }

    public static Set<byte[]> getAllIpsInHomeNetwork_CurrentNetwork() {
        NetState netState = NetworkManager.checkNetwork(AppCore.getContext());
        // Every state other than WiFi, including Disabled and Undefined, falls through to the GPRS
        // source.
        return (netState == NetState.WiFi)
                ? ImWiFiManager.getInstance().getAllIpsInHomeNetwork() // WiFi
                : NetworkManager.getAllIpsConnectedNetwork_GPRS(); // GPRS
    }


}
