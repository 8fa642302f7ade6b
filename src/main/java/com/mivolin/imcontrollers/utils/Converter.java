/*
 * Static helpers that turn byte arrays into numbers, doubles, hex text and decoded strings and
 * back, parse IPv4 text into four bytes, tidy free text, and map an analog channel's stored raw
 * value to display units and back. The byte readers take index 0 as the least significant byte,
 * while the writers take an isLittleEndian flag, so little-endian output round-trips through the
 * readers. dbValuesToUnits picks its decimal places through getScaleForAnalogChannel. No mutable
 * state is shared; the only fields are constants. Several conversions log a failure through the
 * app log writer and return an empty or fallback result instead of throwing.
 */
package com.mivolin.imcontrollers.utils;

import com.mivolin.core_1msmartphone.model.network.IpUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.model.channels.Analog;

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

/**
 * No instances are needed; every member is static.
 */
public final class Converter {
    private static final String TAG = "1m_Converter";
    /**
     * Prefix for messages this class sends to the log writer.
     */
    private static final String TAG_LOG = "Converter ";

    /**
     * Lookup table for bytesToHex: a nibble 0–15 indexes its uppercase hex digit.
     */
    private static final char[] hexSymbolsArray = "0123456789ABCDEF".toCharArray();

    /**
     * Возвращает число, сформированное из массива байт
     */
    static public int byteArrayToInt(byte[] byteArray, boolean isSigned){
        // Bytes are read little-endian: byte i lands at bits i*8 to i*8+7, so {0x34, 0x12} gives
        // 0x1234. Masking with 0xFF stops a negative byte from sign-extending into the higher
        // bits.
        int intValue = 0;
        for (int i = 0; i < byteArray.length; ++i)
            intValue += (byteArray[i] & 0x000000FF) << i * 8;

        // For a signed read the top bit of the last byte is the sign; when it is set, the missing
        // upper bytes are filled with 0xFF so the int is sign-extended. {0xFE, 0xFF} becomes
        // 0xFFFFFFFE, which is returned as -2. An empty array reaches byteArray[-1] here and
        // throws.
        if (isSigned) {
            if ((byteArray[byteArray.length - 1] & 0x00000080) == 0x00000080) {
                for (int i = byteArray.length; i < 4; ++i)
                    intValue += 0x000000FF << i * 8;
                intValue--;
                intValue = -~intValue;
            }
        }
        return intValue;
    }

    /**
     * Переворачивает массив байт задом наперед
     */
    static public byte[] reverseByteArray(byte[] byteArray) {
        // Builds a new array and leaves the input untouched: {1, 2, 3} gives {3, 2, 1}. Turning
        // big-endian bytes around this way lets the little-endian readers below take them.
        byte[] reversedArray = new byte[byteArray.length];
        for (int i = 0, j = byteArray.length - 1; i < byteArray.length; i++,j--)
            reversedArray[i] = byteArray[j];
        return reversedArray;
    }

    /**
     * Возвращает число, сформированное из массива байт
     */
    static public long byteArrayToLong(byte[] byteArray, boolean isSigned){
        long longValue = 0;
        // Same little-endian assembly as byteArrayToInt, in 64 bits; i is kept after the loop so
        // sign filling starts right after the last byte read.
        int i = 0;
        for (; i < byteArray.length; ++i)
            longValue += (byteArray[i] & 0x00000000000000FFL) << i * 8;

        // A signed 3-byte {0x00, 0x00, 0x80} fills bytes 3 to 7 with 0xFF, giving
        // 0xFFFFFFFFFF800000, that is -8388608.
        if (isSigned) {
            if ((byteArray[byteArray.length - 1] & 0x00000080) == 0x00000080) {
                for (; i < 8; ++i)
                    longValue += 0x00000000000000FFL << i * 8;
                longValue--;
                longValue = -~longValue;
            }
        }

        return longValue;
    }

    /**
     * Возвращает число в Double, сформированное из массива байт
     */
    static public double byteArrayToDouble(byte[] byteArray){
        // The bytes form the IEEE 754 bit pattern least significant byte first, so the eight bytes
        // from doubleToByteArray_8 with isLittleEndian true decode back to the same double. A
        // shorter array leaves the upper bits, including sign and exponent, at zero.
        long doubleLongValue = 0;
        for (int i = 0; i < byteArray.length; ++i)
            doubleLongValue += (byteArray[i] & 0x00000000000000FFL) << i * 8;

        return Double.longBitsToDouble(doubleLongValue);
    }

    /**
     * Конвертит число типа Double в массив 8 байт
     * @param isLittleEndian false - BigEndian
     */
    static public byte[] doubleToByteArray_8(double dbl, boolean isLittleEndian){
        // Raw bits keep each NaN's exact pattern rather than the canonical NaN, so the bytes
        // mirror the value bit for bit.
        long doubleLongValue = Double.doubleToRawLongBits(dbl);
        byte[] doubleBytesArray8 = new byte[8];
        // 1.0 has bits 0x3FF0000000000000, so big-endian output starts 0x3F, 0xF0 and
        // little-endian output ends with 0xF0, 0x3F.
        if (isLittleEndian) {
            doubleBytesArray8[0] = (byte) ((doubleLongValue >> 0) & 0x00000000000000FFL);
            doubleBytesArray8[1] = (byte) ((doubleLongValue >> 8) & 0x00000000000000FFL);
            doubleBytesArray8[2] = (byte) ((doubleLongValue >> 16) & 0x00000000000000FFL);
            doubleBytesArray8[3] = (byte) ((doubleLongValue >> 24) & 0x00000000000000FFL);
            doubleBytesArray8[4] = (byte) ((doubleLongValue >> 32) & 0x00000000000000FFL);
            doubleBytesArray8[5] = (byte) ((doubleLongValue >> 40) & 0x00000000000000FFL);
            doubleBytesArray8[6] = (byte) ((doubleLongValue >> 48) & 0x00000000000000FFL);
            doubleBytesArray8[7] = (byte) ((doubleLongValue >> 56) & 0x00000000000000FFL);
        } else {
            doubleBytesArray8[0] = (byte) ((doubleLongValue >> 56) & 0x00000000000000FFL);
            doubleBytesArray8[1] = (byte) ((doubleLongValue >> 48) & 0x00000000000000FFL);
            doubleBytesArray8[2] = (byte) ((doubleLongValue >> 40) & 0x00000000000000FFL);
            doubleBytesArray8[3] = (byte) ((doubleLongValue >> 32) & 0x00000000000000FFL);
            doubleBytesArray8[4] = (byte) ((doubleLongValue >> 24) & 0x00000000000000FFL);
            doubleBytesArray8[5] = (byte) ((doubleLongValue >> 16) & 0x00000000000000FFL);
            doubleBytesArray8[6] = (byte) ((doubleLongValue >> 8) & 0x00000000000000FFL);
            doubleBytesArray8[7] = (byte) ((doubleLongValue >> 0) & 0x00000000000000FFL);
        }
        return doubleBytesArray8;
    }

    /**
     * Возвращает строку из шестнадцатеричных значений байт массива без пробелов
     */
    static public String byteArrayToString(byte[] byteArray) {
        // Each byte becomes two uppercase hex digits with no separator; the formatter treats a
        // byte as unsigned, so {0x0A, (byte) 0xFF} gives "0AFF", the same text
        // bytesToHexWithoutSpaces returns.
        int len = byteArray.length;
        String str = "";
        for (int i = 0; i < len ; i++) {
            str += String.format("%02X", byteArray[i]);
        }
        return str;
    }

    /**
     * Конвертирует массив байт в строку
     */
    static public String convertByteArrayToString(byte[] byteArray) {
        // Arrays.toString yields text like "[72, 105]"; the brackets are cut off, the list is
        // split on commas and each number parsed back, so the net effect is decoding the same
        // bytes with the platform default charset. An empty array leaves one empty entry, which
        // parseByte rejects with NumberFormatException.
        String str = Arrays.toString(byteArray);
        str = str.substring(1, str.length() - 1);
        String[] byteValues = str.split(",");
        byte[] bytes = new byte[byteValues.length];
        for (int i=0, len=bytes.length; i<len; i++) {
            bytes[i] = Byte.parseByte(byteValues[i].trim());
        }
        return new String(bytes);
    }

    /**
     * Конвертирует значение в БД в u.e. согласно настройкам канала (аналоговый канал)
     * u.e. c точностью до количества знаков после запятой, необходимого для аналогового канала
     * @param analogChannel аналоговый канал
     */
    public static Double dbValuesToUnits(Analog analogChannel) {
        // Raw value plus offset, divided by ratio and rounded half-up to the channel's scale, then
        // clamped to min and max; each of these numbers is cut to its int part. Value 1230, offset
        // 0, ratio 100, min 0, max 100, steps 10000 gives scale 2 and 12.30, returned as 12.3. A
        // ratio of zero makes divide throw ArithmeticException.
        BigDecimal initialValue = new BigDecimal(analogChannel.getInitialValue().intValue());
        // A missing raw value yields 0.0 without the min/max clamp.
        if (analogChannel.getValue() == null) return 0.0d;
        BigDecimal value = new BigDecimal(analogChannel.getValue().intValue());
        int scale = getScaleForAnalogChannel(analogChannel);
        BigDecimal _val = value.add(initialValue).divide(new BigDecimal(analogChannel.getRatio().intValue()), scale, RoundingMode.HALF_UP).setScale(scale, RoundingMode.HALF_UP);
        double dblVal = _val.doubleValue();
        // A result above max or below min is returned as that bound.
        if (dblVal > analogChannel.getMaxValue().intValue()) {
            return Double.valueOf(analogChannel.getMaxValue().intValue());
        } else if (dblVal < analogChannel.getMinValue().intValue()) {
            return Double.valueOf(analogChannel.getMinValue().intValue());
        }
        return dblVal;
    }

    /**
     * Возвращает количество знаков после запятой для точности измерения аналогового канала
     * @param analogChannel аналоговый канал
     */
    public static int getScaleForAnalogChannel(Analog analogChannel) {
        // Steps must be non-null and non-zero; zero steps makes the division below throw
        // ArithmeticException.
        if (analogChannel == null) return 0;
        if (analogChannel.getMinValue() == null) return 0;
        if (analogChannel.getMaxValue() == null) return 0;
        BigDecimal min = new BigDecimal(analogChannel.getMinValue().intValue());
        BigDecimal max = new BigDecimal(analogChannel.getMaxValue().intValue());
        BigDecimal steps = new BigDecimal(analogChannel.getSteps().intValue());
        int scale = 0;
        // The step size (max - min) / steps is kept to five decimals, and its point is moved right
        // until it is a whole number of at least 1; the moves counted are the scale. Range 0..100
        // with 10000 steps gives 0.01, then 0.1, then 1, so scale 2; 0..10 with 4 steps gives 2.5
        // then 25, scale 1. A step that rounds to 0.00000 or is negative gives 0, and the five
        // decimals bound the scale at 5.
        BigDecimal stepU = max.subtract(min).divide(steps, 5, RoundingMode.HALF_UP);
        while (stepU.doubleValue() > 0 && (stepU.intValue() == 0 || stepU.remainder(BigDecimal.ONE).doubleValue() > 0)) {
            stepU = stepU.movePointRight(1);
            scale++;
        }
        return scale;
    }

    /**
     * Конвертирует системные единицы (u.e.) в значение БД
     * @param analogChannel аналоговый канал
     * @param units системные единицы (u.e.), подходящие для аналогового канала
     */
    public static int unitsToDbValues(Analog analogChannel, double units) {
        // Units are clamped to the int parts of min and max before conversion, so an out-of-range
        // input stores the bound's raw value.
        double val = units;
        if (val > analogChannel.getMaxValue().intValue()) {
            val = Double.valueOf(analogChannel.getMaxValue().intValue());
        } else if (val < analogChannel.getMinValue().intValue()) {
            val = Double.valueOf(analogChannel.getMinValue().intValue());
        }
        // BigDecimal.valueOf goes through the double's shortest decimal text, so 12.3 is taken as
        // exactly 12.3 rather than its binary approximation, and the half-up rounding below works
        // on that decimal.
        BigDecimal _val = BigDecimal.valueOf(val);
        BigDecimal initialValue = new BigDecimal(analogChannel.getInitialValue().intValue());
        // The inverse of dbValuesToUnits: units × ratio − initialValue, rounded half-up to a whole
        // count. 12.3 with ratio 100 and offset 0 gives 1230; 2.3 with ratio 10 gives 23.
        return _val.multiply(new BigDecimal(analogChannel.getRatio().intValue())).subtract(initialValue).setScale(0, RoundingMode.HALF_UP).intValue();
    }

    static public String byteToHex(byte b) {
        // One byte as two uppercase hex digits; (byte) 0xFF gives "FF", not a sign-extended
        // "FFFFFFFF".
        return String.format("%02X", b);
    }

    static public String bytesToHexWithoutSpaces(byte[] bytes) {
        // Capacity is two characters per byte, the exact output length.
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b: bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    static public String bytesToHex(byte[] bytes) {
        // Each byte takes three characters, two hex digits and a space, so {0x0A, 0xFF} gives "0A
        // FF " with a trailing space and an empty array gives "". A null array throws inside the
        // try and is logged, leaving "".
        String hexLine = "";
        try {
            char[] chars = new char[3 * bytes.length];
            for (int i = 0; i < bytes.length; ++i) {
                // Masking to 0–255 keeps the high nibble index b >>> 4 inside the 16-entry table
                // for negative bytes.
                int b = bytes[i] & 0xFF;
                chars[i * 3] = hexSymbolsArray[b >>> 4];
                chars[i * 3 + 1] = hexSymbolsArray[b & 0x0F];
                chars[i * 3 + 2] = ' ';
            }
            hexLine = new String(chars);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "bytesToHex() e = " + e);
        }
        return hexLine;
    }

    static public byte[] getByteArrayFromHexString(String hexString) {
        // Spaces and colons are dropped first, so "0A FF ", "0a:ff" and "0AFF" all parse to {0x0A,
        // (byte) 0xFF}; Character.digit accepts either letter case. An odd digit count returns an
        // empty array.
        String hexString_NEW = hexString.replace(" ", "").replace(":", "");
        int len = hexString_NEW.length();
        if (len % 2 != 0) return new byte[0];
        byte[] bytes = new byte[len/2];
        for (int i = 0; i < len; i+=2){
            // High digit shifted four bits plus low digit: "A5" gives 10 << 4 + 5 = 165, stored as
            // byte -91.
            bytes[i/2] = (byte) ((Character.digit(hexString_NEW.charAt(i), 16) << 4)
                    + Character.digit(hexString_NEW.charAt(i+1), 16));
        }
        return bytes;
    }

    static public byte[] getIpByteArrayFromString(String strIP) {
        String str = strIP.replace("[", "").replace("]", "").
                replace(" ", "").replace(",", ".");
        try {
            byte[] bytesIP = new byte[4];
            // The first three parts end at the next dot and the fourth takes the rest; a missing
            // dot makes substring throw, and a fifth part leaves text like "4.5" that
            // Integer.valueOf rejects, both ending in the catch. Casting keeps the low eight bits,
            // so 192 becomes -64 and 256 becomes 0 without error.
            int s1 = Integer.valueOf(str.substring(0, str.indexOf('.')));
            str = str.substring(str.indexOf('.') + 1);
            int s2 = Integer.valueOf(str.substring(0, str.indexOf('.')));
            str = str.substring(str.indexOf('.') + 1);
            int s3 = Integer.valueOf(str.substring(0, str.indexOf('.')));
            str = str.substring(str.indexOf('.') + 1);
            int s4 = Integer.valueOf(str.substring(0));
            bytesIP[0] = (byte) s1;
            bytesIP[1] = (byte) s2;
            bytesIP[2] = (byte) s3;
            bytesIP[3] = (byte) s4;
            return bytesIP;
        } catch (Exception e) {
            // Any parse failure returns IpUtils' failure bytes instead of throwing.
            return IpUtils.getIpFailedBytes();
        }
    }

    /**
     * Приводит содержимое ArrayList к маленьким буквам на любом языке
     */
    public static ArrayList<String> stringsToLowerCase(ArrayList<String> stringsList) {
        // Null input gives an empty list and null entries are dropped, so the result can be
        // shorter than the input. toLowerCase uses the default locale.
        if (stringsList == null) return new ArrayList<>();
        ArrayList<String> result = new ArrayList<>();
        for (String str : stringsList) {
            if (str == null) continue;
            result.add(str.toLowerCase());
        }
        return result;
    }

    /**
     * Возвращает строку, у которой первый символ перевден в верхний регистр, а остальные без изменений
     */
    public static String upperFirst(String str) {
        // Needs a non-null, non-empty string; "" makes substring(0, 1) throw
        // StringIndexOutOfBoundsException. Only the first character changes: "ааа Bb" becomes "Ааа
        // Bb".
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    /**
     * Заменяет множественные вхождения пробелов последовательно идущих друг за другом на одиночный пробел
     * @param str строка, с которой производим замену
     * @return возвращает получившуюся строку
     */
    public static String removeManySpaces(String str) {
        // trim removes any leading and trailing character up to U+0020, tabs and newlines
        // included, but the regex collapses only runs of plain spaces, so "  a   b " becomes "a b"
        // while inner tabs stay.
        str = str.trim();
        return str.replaceAll(" +"," ");
    }

    public static final String[] numbers = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

    /**
     * Digits as one-character strings, so a length-1 substring can be tested for being an ASCII
     * digit.
     */
    public static final Set<String> numbersSet = new HashSet<String>(Arrays.asList(numbers));

    //" 000 m ^3/час"
    //ираб. 265,05520904 л/ч"
    //"RT-LORA-3"
    //"Газ 1730,03090341 "
    //"IP 192.168.7.146"
    //" хц "
    public static String removeManySpacesAndSpacesBetweenWordAndNumber(String str) {
        String newStr = removeManySpaces(str);
        String res = "";
        for (int i = 0; i < newStr.length(); i++) {
            Character ch = newStr.charAt(i);
            if (ch == ' ' && i != 0 && i != newStr.length() - 1) {
                String prevCh = newStr.substring(i - 1, i);
                String nextCh = newStr.substring(i + 1, i + 2);
                if (numbersSet.contains(nextCh) && !numbersSet.contains(prevCh)) {
                    continue;
                }
            }
            res += ch;
        }
        return res;
    }

    /**
     * Конвертирует время в long в строку с датой и временем
     * @param dateTime время в long (ms)
     * @param dataTimeFormat формат даты используемый
     * @return строка с датой и временем
     */
    public static String getDateAndTimeFromLong(long dateTime, DateFormat dataTimeFormat) {
        // dateTime is milliseconds since the epoch; pattern, locale and time zone all come from
        // the formatter passed in.
        return dataTimeFormat.format(new Date(dateTime));
    }

    /**
     * Выбирает буквы на кириллице из массива байт согласно кодированию UTF-8
     */
    static public String byteArrayToStringUtf8(byte[] byteArray) {
        String str = "";
        try {
            // Malformed UTF-8 sequences become the replacement character rather than an exception.
            str = new String(byteArray, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "byteArrayToStringUtf8() Exception = " + e);
            return "";
        }
        return str;
    }

    public static byte[] stringUtf8ToByteArray(String str) {
        // A null string throws inside the try and is logged, leaving the empty array.
        byte[] bytes = new byte[0];
        try {
            bytes = str.getBytes("UTF-8");
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createCommandDataForDataSending() str = " + str + ", Exception = " + e);
        }
        return bytes;
    }

    /**
     * Выбирает буквы на кириллице из массива байт согласно кодированию Cp1251
     */
    static public String byteArrayToStringCp1251(byte[] byteArray) {
        // Cp1251 maps each byte to one character, so the string is as long as the input; a runtime
        // without that charset logs and returns "".
        String str = "";
        try {
            str = new String(byteArray, "Cp1251");
        } catch (UnsupportedEncodingException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "byteArrayToStringCp1251() Exception = " + e);
            return "";
        }
        return str;
    }

    public static byte[] stringCp1251ToByteArray(String str) {
        byte[] bytes = new byte[0];
        try {
            // On a failure, a null string included, the string is logged and the empty array is
            // returned.
            bytes = str.getBytes("Cp1251");
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createCommandDataForDataSending() str = " + str + ", Exception = " + e);
        }
        return bytes;
    }

    /**
     * Разделяет байтовый массив на части размером chunkInBytes и возвращает ArrayList с полученными частями
     * @param chunkInBytes размер частей, на которые нужно разделить массив
     * @param inputBytes массив для разделения
     * @return возвращает ArrayList с полученными частями или ArrayList с 0 элементами если возникла Exception
     */
    public static ArrayList<byte[]> getArrayListOfByteArraysFromByteArray(int chunkInBytes, byte[] inputBytes) {
        // A null input or a negative chunk size throws inside the try and gives an empty list
        // rather than partial chunks.
        ArrayList<byte[]> resArrayList = new ArrayList<>();
        int startIndex = 0;
        try {
            // The last chunk holds what is left: 10 bytes by 5 gives 5, 5; 7 bytes by 3 gives
            // 3, 3, 1; an empty input gives no chunk. chunkInBytes must be positive.
            for (; startIndex < inputBytes.length ; ) {
                int endIndex = startIndex + chunkInBytes;

                // берем либо размер chunkInBytes(если в inputBytes еще есть такой объем) либо к-вобайт которые там остались
                int chunkLength = (endIndex < inputBytes.length) ? chunkInBytes : inputBytes.length - startIndex;
                byte[] bytes = new byte[chunkLength];
                // Копируем с массив bytes chunkLength байт с inputBytes начиная с startIndex
                System.arraycopy(inputBytes, startIndex, bytes, 0, chunkLength);
                resArrayList.add(bytes);
                // предыдущая конечный индекс становится началом следующей части
                startIndex = endIndex;
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Converter getArrayListOfByteArraysFromByteArray() Exception = " + e);
            return new ArrayList<>();
        }
        return resArrayList;
    }

    public static String intToHexString(int number) {
        // Eight zero-padded uppercase hex digits after "0x", negatives in two's complement: 255
        // gives "0x000000FF", -1 gives "0xFFFFFFFF".
        return String.format("0x%08X", number);
    }

    /**
     * Конвертирует LinkedHashMap<String, Integer> в LinkedHashMap<String, String>
     */
    public static LinkedHashMap<String, String> convertMapIntegerToMapString(LinkedHashMap<String, Integer> mapInput) {
        // Null input gives an empty map; keys keep their insertion order, and keys with a null
        // value are left out, so the result can hold fewer entries.
        if (mapInput == null) return new LinkedHashMap<String, String>();
        LinkedHashMap<String, String> resultMap = new LinkedHashMap<String, String>();
        Set<String> keysSet = mapInput.keySet();
        for (String key : keysSet) {
            Integer integer = mapInput.get(key);
            if (integer == null) continue;
            resultMap.put(key, String.valueOf(integer));
        }
        return resultMap;
    }

    public static byte[] intToByteArray_2(int value, boolean isLittleEndian) {
        // Only the low 16 bits are written: 0x1234 gives {0x34, 0x12} little-endian and {0x12,
        // 0x34} big-endian, and 0x12345 gives the same bytes as 0x2345.
        byte[] intBytesArray2 = new byte[2];
        if (isLittleEndian) {
            intBytesArray2[0] = (byte) ((value >> 0) & 0x000000FF);
            intBytesArray2[1] = (byte) ((value >> 8) & 0x000000FF);
        } else {
            intBytesArray2[0] = (byte) ((value >> 8) & 0x000000FF);
            intBytesArray2[1] = (byte) ((value >> 0) & 0x000000FF);
        }
        return intBytesArray2;
    }

    public static byte[] intToByteArray_4(int value, boolean isLittleEndian) {
        // Little-endian output reads back through byteArrayToInt, with either isSigned, to the
        // same int: -2 gives {0xFE, 0xFF, 0xFF, 0xFF}.
        byte[] intBytesArray4 = new byte[4];
        if (isLittleEndian) {
            intBytesArray4[0] = (byte) ((value >> 0) & 0x000000FF);
            intBytesArray4[1] = (byte) ((value >> 8) & 0x000000FF);
            intBytesArray4[2] = (byte) ((value >> 16) & 0x000000FF);
            intBytesArray4[3] = (byte) ((value >> 24) & 0x000000FF);
        } else {
            intBytesArray4[0] = (byte) ((value >> 24) & 0x000000FF);
            intBytesArray4[1] = (byte) ((value >> 16) & 0x000000FF);
            intBytesArray4[2] = (byte) ((value >> 8) & 0x000000FF);
            intBytesArray4[3] = (byte) ((value >> 0) & 0x000000FF);
        }
        return intBytesArray4;
    }

    public static byte[] longToByteArray_8(long value, boolean isLittleEndian) {
        // Same layout in 64 bits; little-endian output reads back through byteArrayToLong to the
        // same long.
        byte[] longBytesArray8 = new byte[8];
        if (isLittleEndian) {
            longBytesArray8[0] = (byte) ((value >> 0) & 0x00000000000000FFL);
            longBytesArray8[1] = (byte) ((value >> 8) & 0x00000000000000FFL);
            longBytesArray8[2] = (byte) ((value >> 16) & 0x00000000000000FFL);
            longBytesArray8[3] = (byte) ((value >> 24) & 0x00000000000000FFL);
            longBytesArray8[4] = (byte) ((value >> 32) & 0x00000000000000FFL);
            longBytesArray8[5] = (byte) ((value >> 40) & 0x00000000000000FFL);
            longBytesArray8[6] = (byte) ((value >> 48) & 0x00000000000000FFL);
            longBytesArray8[7] = (byte) ((value >> 56) & 0x00000000000000FFL);
        } else {
            longBytesArray8[0] = (byte) ((value >> 56) & 0x00000000000000FFL);
            longBytesArray8[1] = (byte) ((value >> 48) & 0x00000000000000FFL);
            longBytesArray8[2] = (byte) ((value >> 40) & 0x00000000000000FFL);
            longBytesArray8[3] = (byte) ((value >> 32) & 0x00000000000000FFL);
            longBytesArray8[4] = (byte) ((value >> 24) & 0x00000000000000FFL);
            longBytesArray8[5] = (byte) ((value >> 16) & 0x00000000000000FFL);
            longBytesArray8[6] = (byte) ((value >> 8) & 0x00000000000000FFL);
            longBytesArray8[7] = (byte) ((value >> 0) & 0x00000000000000FFL);
        }
        return longBytesArray8;
    }
}
