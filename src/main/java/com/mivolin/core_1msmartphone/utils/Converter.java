/*
 * Static helpers that convert between raw byte arrays, hex and text encodings, numbers and
 * IP-address strings, and between stored counts and display units for Analog channels. The
 * byte-to-number readers always assemble bytes least-significant first, while the number-to-byte
 * writers take an isLittleEndian flag, so only their little-endian output reads back directly.
 * dbValuesToUnits relies on getScaleForAnalogChannel for its decimal count, and unitsToDbValues
 * applies the inverse formula. Many methods catch their own exceptions, log them through
 * MivoLinLogWriter and return an empty or fallback value instead of throwing.
 */
package com.mivolin.core_1msmartphone.utils;

import com.mivolin.core_1msmartphone.model.channels.Analog;
import com.mivolin.core_1msmartphone.model.network.IpUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

public final class Converter {

    private static final String TAG = "1m_Converter";
    /**
     * Prefix put in front of every log message written by this class.
     */
    private static final String TAG_LOG = "Converter ";

    /**
     * Lookup table indexed by a nibble value from 0 to 15, used by bytesToHex and
     * bytesToHexWithChar to build hex text without String.format.
     */
    private static final char[] hexSymbolsArray = "0123456789ABCDEF".toCharArray();


    ///////////////////////////
    // Numbers //
    public static final String[] numbers = {"0", "1","2","3","4","5","6","7","8","9"};
    /**
     * Built from numbers and holds only single digits as one-character strings, so
     * removeManySpacesAndSpacesBetweenWordAndNumber can test one neighbouring character at a time.
     */
    public static final Set<String> numbersSet = new HashSet<>(Arrays.asList(numbers));


    /**
     * Reads b as little-endian, shifting byte i left by 8*i, so {0x34, 0x12} gives 0x1234 = 4660.
     * With hasSign and the top bit of the last byte set, the missing high bytes are filled with
     * 0xFF. For {0xFE}: the fill gives 0xFFFFFFFE = -2, the decrement gives -3, the complement
     * gives 2 and the negation gives -2. With hasSign, an empty array throws on b[b.length - 1];
     * without it, an empty array gives 0.
     */
    public static int byteArrayToInt(byte[] b, boolean hasSign) {
        int value = 0;
        int i = 0;
        for (; i < b.length; i++) {
            value += (b[i] & 0xFF) << (8 * i);
        }

        if (hasSign) {
            if ((b[b.length - 1] & 0x80) == 0x80) {
                // sign-extend the remaining high bytes
                for (; i < 4; i++) {
                    value += 0xFF << (8 * i);
                }
                value--;
                value = ~value;
                value = -value;
            }
        }
        return value;
    }

    /**
     * Returns a new array in reverse order and leaves the input untouched, so {1, 2, 3} gives {3,
     * 2, 1}.
     */
    public static byte[] reverseByteArray(byte[] bytesCurrent) {

        byte[] bytesReverse = new byte[bytesCurrent.length];

        for (int i = 0, j = bytesCurrent.length - 1; i < bytesCurrent.length; i++, j--) {
            bytesReverse[i] = bytesCurrent[j];
        }

        return bytesReverse;
    }

    /**
     * Same little-endian assembly as byteArrayToInt, but each byte is widened to long before the
     * shift, so shifts of 32 to 56 bits land in the high half. For example, {0xFF, 0xFF} with
     * hasSign fills bytes 2 to 7 with 0xFF and returns -1.
     */
    public static long byteArrayToLong(byte[] b, boolean hasSign) {
        long value = 0;
        int i = 0;
        for (; i < b.length; i++) {
            value += ((long)b[i] & 0xFF) << (8 * i);
        }

        if (hasSign) {
            if ((b[b.length - 1] & 0x80) == 0x80) {
                // sign-extend the remaining high bytes
                for (; i < 8; i++) {
                    value += (0xFFL << (8 * i));
                }
                value--;
                value = ~value;
                value = -value;
            }
        }
        return value;
    }

    /**
     * Treats b as the little-endian IEEE 754 bit pattern of a double, which makes it the reverse
     * of doubleToByteArray_8 with isLittleEndian true. For 1.0 the bytes are 00 00 00 00 00 00 F0
     * 3F. A shorter array leaves the high bytes zero.
     */
    public static double byteArrayToDouble(byte[] b){
        long value = 0;
        int i = 0;
        for (; i < b.length; i++) {
            value += ((long)b[i] & 0xFF) << (8 * i);
        }
        return Double.longBitsToDouble(value);
    }

    public static byte[] doubleToByteArray_8(double d, boolean isLittleEndian){
        byte[] array = new byte[8];
        // Raw bits are used so that a NaN keeps its exact bit pattern instead of being turned into
        // the canonical NaN.
        long bits = Double.doubleToRawLongBits(d);
        if (isLittleEndian == true) {
            array[0] = (byte)(bits & 0xFF);
            array[1] = (byte)((bits >>> 8)  & 0xFF);
            array[2] = (byte)((bits >>> 16) & 0xFF);
            array[3] = (byte)((bits >>> 24) & 0xFF);
            array[4] = (byte)((bits >>> 32) & 0xFF);
            array[5] = (byte)((bits >>> 40) & 0xFF);
            array[6] = (byte)((bits >>> 48) & 0xFF);
            array[7] = (byte)((bits >>> 56) & 0xFF);
        } else {
            array[0] = (byte)((bits >>> 56) & 0xFF);
            array[1] = (byte)((bits >>> 48) & 0xFF);
            array[2] = (byte)((bits >>> 40) & 0xFF);
            array[3] = (byte)((bits >>> 32) & 0xFF);
            array[4] = (byte)((bits >>> 24) & 0xFF);
            array[5] = (byte)((bits >>> 16) & 0xFF);
            array[6] = (byte)((bits >>> 8)  & 0xFF);
            array[7] = (byte)(bits & 0xFF);
        }
        return array;
    }



    /**
     * Produces two uppercase hex digits per byte with no separator, so {0x0A, -1} gives "0AFF".
     */
    public static String byteArrayToString(byte[] b){
        String s = "";
        for (byte by:b){
            s+=String.format("%02X",by);
        }
        return s;
    }
    /**
     * Turns the bytes into the text of Arrays.toString, parses the numbers back into the same
     * bytes, and decodes them with the platform default charset. An empty array leaves one empty
     * token, and Byte.parseByte throws on it.
     */
    public static String convertByteArrayToString(byte[] p) {
        String s = Arrays.toString(p);
        s=s.substring(1, s.length() - 1);
        String[] ss = s.split(",");
        byte[] b = new byte[ss.length];
        for (int i = 0; i < ss.length; i++) {
            b[i] = Byte.parseByte(ss[i].trim());
        }
        return new String(b);
    }


    /**
     * Computes units = (raw value + initialValue) / ratio, rounded half-up to the channel's scale
     * and then clamped to [minValue, maxValue]. With value 23, initialValue 0, ratio 10, min 0,
     * max 100 and steps 1000, the scale is 1 and the result is 2.3. A null raw value returns 0.0
     * without being clamped.
     */
    public static Double dbValuesToUnits(Analog analog) {

        Double result;

        BigDecimal initialValue = new BigDecimal(analog.getInitialValue());

        if (analog.getValue() == null) return 0.0;

        BigDecimal value = new BigDecimal(analog.getValue());

        int scale = getScaleForAnalogChannel(analog);

        BigDecimal ratio = new BigDecimal(analog.getRatio());

        // The division has to name a scale and rounding mode, because BigDecimal.divide without
        // them throws on non-terminating quotients such as 1/3.
        result = value.add(initialValue).divide(ratio, scale, RoundingMode.HALF_UP).setScale(scale, RoundingMode.HALF_UP).doubleValue();

        if (result > analog.getMaxValue()) {
            result = analog.getMaxValue().doubleValue();
        } else if (result < analog.getMinValue()) {
            result = analog.getMinValue().doubleValue();
        }

        return result;
    }

    /**
     * Finds the number of decimals needed to show one step, where a step is (max - min) / steps
     * rounded to 5 decimals. It moves the decimal point right until the step is a whole number of
     * at least 1: 0.1 gives 1 and 0.25 gives 2 (0.25, 2.5, 25), while 5 gives 0. Since the step
     * keeps at most 5 decimals, the scale never exceeds 5. A step that rounds to zero or is
     * negative gives 0, and steps equal to zero makes divide throw.
     */
    public static int getScaleForAnalogChannel(Analog analog) {

        int scale = 0;

        if (analog == null) return 0;
        if (analog.getMinValue() == null) return 0;
        if (analog.getMaxValue() == null) return 0;

        BigDecimal minValue = new BigDecimal(analog.getMinValue());
        BigDecimal maxValue = new BigDecimal(analog.getMaxValue());

        BigDecimal steps = new BigDecimal(analog.getSteps());

        BigDecimal value = maxValue.subtract(minValue).divide(steps, 5, RoundingMode.HALF_UP);

        // The intValue() == 0 test keeps the loop going for steps below 1 whose fraction would
        // otherwise be judged on the first shift alone, as in 0.25.
        while (value.doubleValue() > 0 && (value.intValue() == 0 || value.remainder(BigDecimal.ONE).doubleValue() > 0)) {
            value = value.movePointRight(1);
            scale++;
        }

        return scale;
    }


    /**
     * Inverse of dbValuesToUnits. The unit is clamped to the channel range before conversion, so
     * with max 100 an input of 150 is converted as 100.
     */
    public static int unitsToDbValues(Analog analog, double unit) {

        int result;

        if (unit > analog.getMaxValue()) {
            unit = analog.getMaxValue().doubleValue();
        } else if (unit < analog.getMinValue()) {
            unit = analog.getMinValue().doubleValue();
        }

        BigDecimal unitValue = BigDecimal.valueOf(unit);
        BigDecimal initialValue = new BigDecimal(analog.getInitialValue());

        // raw = unit * ratio - initialValue, rounded half-up to a whole count. BigDecimal.valueOf
        // takes the double's shortest decimal form, so 2.3 with ratio 10 and initial value 0 gives
        // 23, and 1.005 with ratio 100 gives 100.5, which rounds to 101.
        result = unitValue.multiply(new BigDecimal(analog.getRatio())).subtract(initialValue).setScale(0, RoundingMode.HALF_UP).intValue();

        return result;
    }

    /**
     * Formatter prints a negative byte as its unsigned value, so -1 gives "FF" and 10 gives "0A".
     */
    public static String byteToHex(byte b){
        return String.format("%02X",b);
    }

    /**
     * Gives the same text as byteArrayToString but builds it in a presized StringBuilder. Any
     * exception, such as a null array, is logged and an empty string is returned.
     */
    public static String bytesToHexWithoutSpaces(byte[] bytes) {

        String result = "";

        try {

            StringBuilder builder = new StringBuilder(bytes.length * 2);

            for (byte b : bytes) {
                builder.append(String.format("%02X", b));
            }

            result = builder.toString();

        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "bytesToHexWithoutSpaces() Exception = " + e);
        }

        return result;
    }

    /**
     * Writes three characters per byte, two hex digits and a space, so the output ends with a
     * space: {0x01, 0xAB} gives "01 AB ". The low and high nibbles come from masking and an
     * unsigned shift of the byte widened to 0 to 255. Exceptions give an empty string without a
     * log entry.
     */
    public static String bytesToHex(byte[] bytes){
        String resultStr = "";
        try {
            char[] hexChars = new char[bytes.length * 3];
            int v;
            for (int j = 0; j < bytes.length; j++) {
                v = bytes[j] & 0xFF;
                hexChars[j * 3] = hexSymbolsArray[v >>> 4];
                hexChars[j * 3 + 1] = hexSymbolsArray[v & 0x0F];
                hexChars[j * 3 + 2] = ' ';
            }
            resultStr = new String(hexChars);
        }catch (Exception e){

        }
        return resultStr;
    }

    /**
     * Puts c after every byte, and isLast decides whether a separator follows the final byte.
     * {0x01, 0xAB} with '-' gives "01-AB" when isLast is false and "01-AB-" when it is true. When
     * isLast is false, the array is one character shorter and the loop breaks before that last
     * write. An empty array with isLast false asks for length -1, which throws and is caught, so
     * the result is an empty string.
     */
    public static String bytesToHexWithChar(byte[] bytes, char c,boolean isLast){
        String resultStr = "";
        try {
            char[] hexChars = new char[bytes.length * 3-(isLast?0:1)];
            for (int j = 0; j < bytes.length; j++) {
                int v = bytes[j] & 0xFF;
                hexChars[j * 3] = hexSymbolsArray[v >>> 4];
                hexChars[j * 3 + 1] = hexSymbolsArray[v & 0x0F];
                if((isLast==false) && (j+1==bytes.length)) break;
                hexChars[j * 3 + 2] = c;
            }
            resultStr = new String(hexChars);
        }catch (Exception e){

        }
        return resultStr;
    }

    /**
     * Spaces and colons are removed first, so "0A:ff" and "0A FF" both give {0x0A, 0xFF}, and
     * digits are accepted in either case. Text of odd length gives an empty array. A character
     * that is not a hex digit yields -1 from Character.digit, and that -1 is added into the byte
     * with no error.
     */
    public static byte[] getByteArrayFromHexString(String bytesString) {
        bytesString = bytesString.replace(" ","");
        bytesString = bytesString.replace(":","");
        byte[] byteArray;
        if(bytesString.length() % 2 != 0){
            byteArray = new byte[0];
        }else{
            byteArray = new byte[bytesString.length() / 2];
            for(int i = 0; i < bytesString.length(); i += 2) {
                byteArray[i / 2] = (byte) ((Character.digit(bytesString.charAt(i), 16) << 4)
                        + Character.digit(bytesString.charAt(i+1), 16));
            }
        }
        return byteArray;
    }

    /**
     * Accepts dotted text or Arrays.toString-style text such as "[192, 168, 0, 1]": brackets and
     * spaces are removed and commas become dots. It then takes the text up to each of the first
     * three dots and parses the rest. Values above 127 are narrowed to the same bit pattern, so
     * 192 is stored as -64. Too few dots, or extra dots in the last part, make a parse or
     * substring call throw, and the IpUtils fallback is returned after logging.
     */
    public static byte[] getIpByteArrayFromString(String ipString) {
        ipString = ipString.replace("[","");
        ipString = ipString.replace("]","");
        ipString = ipString.replace(" ","");
        ipString = ipString.replace(",",".");

        try {
            byte[] ipBytesArray = new byte[4];
            int iByte1 = Integer.valueOf(ipString.substring(0, ipString.indexOf('.')));
            ipString = ipString.substring(ipString.indexOf('.') + 1);
            int iByte2 = Integer.valueOf(ipString.substring(0, ipString.indexOf('.')));
            ipString = ipString.substring(ipString.indexOf('.') + 1);
            int iByte3 = Integer.valueOf(ipString.substring(0, ipString.indexOf('.')));
            ipString = ipString.substring(ipString.indexOf('.') + 1);
            int iByte4 = Integer.valueOf(ipString);
            ipBytesArray[0] = (byte) iByte1;
            ipBytesArray[1] = (byte) iByte2;
            ipBytesArray[2] = (byte) iByte3;
            ipBytesArray[3] = (byte) iByte4;
            return ipBytesArray;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getIpByteArrayFromString() RETURN IpUtils.getIpFailedBytes(), Exception = " + e);
            return IpUtils.getIpFailedBytes();
        }
    }

    public static int[] getIpIntArrayFromString(String ipString) {
        ipString = ipString.replace("[","");
        ipString = ipString.replace("]","");
        ipString = ipString.replace(" ","");
        ipString = ipString.replace(",",".");

        try {
            int[] ipIntArray = new int[4];
            int iByte1 = Integer.valueOf(ipString.substring(0, ipString.indexOf('.')));
            ipString = ipString.substring(ipString.indexOf('.') + 1);
            int iByte2 = Integer.valueOf(ipString.substring(0, ipString.indexOf('.')));
            ipString = ipString.substring(ipString.indexOf('.') + 1);
            int iByte3 = Integer.valueOf(ipString.substring(0, ipString.indexOf('.')));
            ipString = ipString.substring(ipString.indexOf('.') + 1);
            int iByte4 = Integer.valueOf(ipString);
            ipIntArray[0] = iByte1;
            ipIntArray[1] = iByte2;
            ipIntArray[2] = iByte3;
            ipIntArray[3] = iByte4;
            return ipIntArray;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getIpIntArrayFromString() RETURN IpUtils.getIpFailedBytes(), Exception = " + e);
            return IpUtils.getIpFailedInt();
        }
    }

    /**
     * Only plain dotted text is parsed, with no removal of brackets, spaces or commas. On failure
     * it returns four zeros.
     */
    public static int[] getIntArrayFromOktantString(String ipString){

        try {
            int[] intArray = new int[4];

            int iByte0 = Integer.valueOf(ipString.substring(0, ipString.indexOf('.')));
            ipString = ipString.substring(ipString.indexOf('.') + 1);
            int iByte1 = Integer.valueOf(ipString.substring(0, ipString.indexOf('.')));
            ipString = ipString.substring(ipString.indexOf('.') + 1);
            int iByte2 = Integer.valueOf(ipString.substring(0, ipString.indexOf('.')));
            ipString = ipString.substring(ipString.indexOf('.') + 1);
            int iByte3 = Integer.valueOf(ipString);

            intArray[0] = iByte0;
            intArray[1] = iByte1;
            intArray[2] = iByte2;
            intArray[3] = iByte3;

            return intArray;

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getIntArrayFromOktantString() RETURN IpUtils.getIpFailedBytes(), Exception = " + e);
            return new int[4];
        }

    }

    /**
     * Null elements are skipped, so the result can be shorter than the input. A null list gives an
     * empty list, and lower-casing uses the default locale.
     */
    public static ArrayList<String> stringsToLowerCase(ArrayList<String> stringArray) {

        if (stringArray == null) return new ArrayList<>();

        ArrayList<String> result = new ArrayList<>();

        for (String value: stringArray) {
            if (value == null) continue;
            result.add(value.toLowerCase());
        }

        return result;
    }

    /**
     * "ab" gives "Ab". An empty string makes substring(0, 1) throw.
     */
    public static String upperFirst(String inputString) {
        String firstLetter = inputString.substring(0, 1).toUpperCase();
        String result = inputString.substring(1);
        return firstLetter + result;
    }

    /**
     * trim removes all leading and trailing characters up to U+0020, while the regex collapses
     * only runs of spaces, so inner tabs stay.
     */
    public static String removeManySpaces(String inputString) {
        String outputString = inputString;
        outputString = outputString.trim();
        outputString = outputString.replaceAll(" +", " ");
        return outputString;
    }

    /**
     * After spaces are collapsed, a single space is dropped when a digit follows it and a
     * non-digit comes before it. "abc  12" becomes "abc 12" and then "abc12", while "1 2" and "a
     * b" stay as they are.
     */
    public static String removeManySpacesAndSpacesBetweenWordAndNumber(String inputString) {

        String result = "";

        String singleSpaced = removeManySpaces(inputString);

        for (int i = 0; i < singleSpaced.length(); i++) {

            String thisChar = Character.toString(singleSpaced.charAt(i));

            // The index checks keep substring(i - 1, i) and substring(i + 1, i + 2) inside the
            // string.
            if (thisChar.equals(" ") && i != 0 && i != singleSpaced.length() - 1) {

                String previousChar = singleSpaced.substring(i - 1, i);
                String nextChar = singleSpaced.substring(i + 1, i + 2);

                if (numbersSet.contains(nextChar) && !numbersSet.contains(previousChar)) continue;

                result += thisChar;

            } else {
                result += thisChar;
            }

        }

        return result;
    }

    /**
     * The timestamp is milliseconds since the epoch and is shown in the time zone set on
     * dateFormat.
     */
    public static String getDateAndTimeFromLong(long timestamp, DateFormat dateFormat) {
        Date date = new Date(timestamp);
        return dateFormat.format(date);
    }

    public static String byteArrayToStringUtf8(byte[] bytes) {

        String result = "";

        try {
            // UTF-8 is a charset every Java platform must support. Malformed input bytes are
            // replaced rather than reported.
            result = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "byteArrayToStringUtf8() Exception = " + e);
        }

        return result;
    }

    /**
     * A null string throws inside the try, is logged, and gives an empty array.
     */
    public static byte[] stringUtf8ToByteArray(String stringData) {

        byte[] dataArray;

        try {
            dataArray = stringData.getBytes("UTF-8");
        } catch (Exception e) {
            dataArray = new byte[0];
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createCommandDataForDataSending() str = " + stringData + ", Exception = " + e);
        }

        return dataArray;
    }

    /**
     * The charset is looked up by name. If it is not available, the exception is logged and an
     * empty string is returned.
     */
    public static String byteArrayToStringCp1251(byte[] bytes) {

        String result = "";

        try {
            result = new String(bytes, "Cp1251");
        } catch (UnsupportedEncodingException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "byteArrayToStringCp1251() Exception = " + e);
        }

        return result;
    }

    public static byte[] stringCp1251ToByteArray(String stringData) {

        byte[] dataArray;

        try {
            dataArray = stringData.getBytes("Cp1251");
        } catch (Exception e) {
            dataArray = new byte[0];
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createCommandDataForDataSending() str = " + stringData + ", Exception = " + e);
        }

        return dataArray;
    }

    /**
     * Each chunk is a new copy. A null array, or a negative countInPortion reaching new
     * byte[negative], throws inside the try and gives an empty list after logging.
     */
    public static ArrayList<byte[]> getArrayListOfByteArraysFromByteArray(int countInPortion, byte[] byteArray) {

        ArrayList<byte[]> arrayList = new ArrayList<>();

        try {
            int start = 0;
            // Splits the array into chunks of countInPortion bytes, with a shorter last chunk: 10
            // bytes by 4 give 4, 4, 2; 8 by 4 give 4, 4; an empty input gives no chunk.
            // countInPortion must be positive; with 0, start never advances.
            while (start < byteArray.length) {
                int end = start + countInPortion;
                int length;
                if (end < byteArray.length) {
                    length = countInPortion;
                } else {
                    length = byteArray.length - start;
                }
                byte[] tmpArray = new byte[length];
                System.arraycopy(byteArray, start, tmpArray, 0, tmpArray.length);
                arrayList.add(tmpArray);
                start+=countInPortion;
            }
            return arrayList;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getArrayListOfByteArraysFromByteArray() Exception = " + e);
            return new ArrayList<>();
        }
    }

    /**
     * Always prints eight uppercase digits with a 0x prefix, so 255 gives "0x000000FF" and -1
     * gives "0xFFFFFFFF".
     */
    public static String intToHexString(int intValue) {
        return String.format("0x%08X", intValue);
    }

    /**
     * Keeps the source's key order and drops keys whose value is null. A null map gives an empty
     * map.
     */
    public static LinkedHashMap<String, String> convertMapIntegerToMapString(LinkedHashMap<String, Integer> sourceMap) {
        if (sourceMap == null) return new LinkedHashMap<>();
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        for (String key: sourceMap.keySet()) {

            Integer value = sourceMap.get(key);

            if (value == null) continue;

            result.put(key, String.valueOf(value));

        }
        return result;
    }

    /**
     * Each entry is a UTF-16 code unit, so "Ab" gives {65, 98} and a character outside the BMP
     * gives two entries.
     */
    public static int[] strToIntArr(String s) {
        char[] charArr = strToCharArr(s);
        int[] result = new int[charArr.length];
        for (int i = 0; i < charArr.length; i++) {
            result[i] = (int)charArr[i];
        }
        return result;
    }

    public static char[] strToCharArr(String s) {
        char[] result = new char[s.length()];
        for (int i = 0; i < s.length(); i++) {
            result[i] = s.charAt(i);
        }
        return result;
    }

    /**
     * Only the low 16 bits are written, so 0x12345 encodes like 0x2345. With little-endian order,
     * 0x1234 gives {0x34, 0x12}.
     */
    public static byte[] intToByteArray_2(int value, boolean isLittleEndian) {
        byte[] buffer = new byte[2];
        if (isLittleEndian == true) {
            buffer[0] = (byte)(value & 0xff);
            buffer[1] = (byte)((value >>> 8) & 0xff);
        } else {
            buffer[0] = (byte)((value >>> 8) & 0xff);
            buffer[1] = (byte)(value & 0xff);
        }
        return buffer;
    }

    /**
     * With isLittleEndian true the output is read back unchanged by byteArrayToInt.
     */
    public static byte[] intToByteArray_4(int value, boolean isLittleEndian) {
        byte[] buffer = new byte[4];
        if (isLittleEndian == true) {
            buffer[0] = (byte)(value & 0xff);
            buffer[1] = (byte)((value >>> 8) & 0xff);
            buffer[2] = (byte)((value >>> 16) & 0xff);
            buffer[3] = (byte)((value >>> 24) & 0xff);
        } else {
            buffer[0] = (byte)((value >>> 24) & 0xff);
            buffer[1] = (byte)((value >>> 16) & 0xff);
            buffer[2] = (byte)((value >>> 8) & 0xff);
            buffer[3] = (byte)(value & 0xff);
        }
        return buffer;
    }

    /**
     * Same byte split as intToByteArray_2, but each part is kept as an int from 0 to 255 instead
     * of a signed byte.
     */
    public static int[] intToIntArray_2(int value, boolean isLittleEndian) {
        int[] buffer = new int[2];
        if (isLittleEndian == true) {
            buffer[0] = (value & 0xff);
            buffer[1] = ((value >>> 8) & 0xff);
        } else {
            buffer[0] = ((value >>> 8) & 0xff);
            buffer[1] = (value & 0xff);
        }
        return buffer;
    }

    /**
     * With isLittleEndian true the output is read back unchanged by byteArrayToLong.
     */
    public static byte[] longToByteArray_8(long value, boolean isLittleEndian) {
        byte[] buffer = new byte[8];
        if (isLittleEndian == true) {
            buffer[0] = (byte)(value & 0xff);
            buffer[1] = (byte)((value >>> 8) & 0xff);
            buffer[2] = (byte)((value >>> 16) & 0xff);
            buffer[3] = (byte)((value >>> 24) & 0xff);
            buffer[4] = (byte)((value >>> 32) & 0xff);
            buffer[5] = (byte)((value >>> 40) & 0xff);
            buffer[6] = (byte)((value >>> 48) & 0xff);
            buffer[7] = (byte)((value >>> 56) & 0xff);
        } else {
            buffer[0] = (byte)((value >>> 56) & 0xff);
            buffer[1] = (byte)((value >>> 48) & 0xff);
            buffer[2] = (byte)((value >>> 40) & 0xff);
            buffer[3] = (byte)((value >>> 32) & 0xff);
            buffer[4] = (byte)((value >>> 24) & 0xff);
            buffer[5] = (byte)((value >>> 16) & 0xff);
            buffer[6] = (byte)((value >>> 8) & 0xff);
            buffer[7] = (byte)(value & 0xff);
        }
        return buffer;
    }

    /**
     * Produces exactly the same output as intToIntArray_2, with the low 16 bits split into two
     * values from 0 to 255.
     */
    public static int[] wordToByteArray_2(int value, boolean isLittleEndian) {
        int[] buffer = new int[2];
        if (isLittleEndian == true) {
            buffer[0] = (value & 0xff);
            buffer[1] = ((value >>> 8) & 0xff);
        } else {
            buffer[0] = ((value >>> 8) & 0xff);
            buffer[1] = (value & 0xff);
        }
        return buffer;
    }



}
