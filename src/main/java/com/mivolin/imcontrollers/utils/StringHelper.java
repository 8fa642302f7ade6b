/*
 * Static, stateless string utilities, grouped around a few shared private helpers. Dotted-part
 * work counts separators with getCountOfSubstringInString and reads each part by position through
 * getPartOfString, which getByteArrayFromStringWithDivider and the part-wise comparison both rely
 * on. Fixed-point integers are rendered as decimal text by inserting a point, and decimal text is
 * validated by regex or parse attempts before range checks or rounding. The rest covers prefix
 * scanning, word counting and ordering, joining, and UTF-8 Base64, with several failures written
 * to the shared log writer and turned into an empty string or false.
 */
package com.mivolin.imcontrollers.utils;

import android.util.Base64;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringHelper {
    /**
     * Prefix put before every log line this class writes, so its messages can be told apart in the
     * shared log.
     */
    private static final String TAG_LOG = "cStringHelper ";

    /**
     * Default alphabet for generateRandomString; HEX_SYMBOLS holds uppercase digits only, matching
     * the uppercase-only checks in getStartHex and isHexOnly.
     */
    public static final String NUMBERS_AND_ENGLISH_SYMBOLS = "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";
    public static final String HEX_SYMBOLS = "0123456789ABCDEF";
    //~юникодный символ
    public static final String CELSIUM = "\u00B0" + "C";

    public static final String NUMBERS_SYMBOLS = "0123456789";

    /**
     * Builds the result by picking lengthOfTitle characters uniformly, with repeats, from symbols
     * using a fresh Random per call. A length of 0 gives "", a negative length makes the array
     * allocation throw, and an empty symbols string makes nextInt(0) throw.
     */
    public static String generateRandomString(int lengthOfTitle, String symbols) {
        Random random = new Random();
        char [] array = new char[lengthOfTitle];
        for (int i = 0; i < lengthOfTitle; i++)
            array[i] = symbols.charAt(random.nextInt(symbols.length()));
        return new String(array);
    }

    /**
     * The part count is the number of divider occurrences plus one, so "10.20.300" with "." gives
     * three slots filled by position. Parts that do not parse, or fall outside the range handled
     * in getPartOfStringInByte, become 0.
     */
    public static byte[] getByteArrayFromStringWithDivider(String str, String divider) {
        int countOfPart = getCountOfSubstringInString(str, divider) + 1;
        byte [] array = new byte[countOfPart];
        for (int i = 0; i < countOfPart; i++)
            array[i] = getPartOfStringInByte(str, i);
        return array;
    }

    //возвращает true, если первая строка больше второй по октантам.
    //divider - разделитель, например ".". Для ip адреса "192.168.1.222" будут взяты октанты "192", "168", "1", "222"
    public static boolean compareByPart_isFirstStringMoreThanSecondByOktant(String strFirst, String strSecond, String divider) {
        int countOffsetsInFirstString = getCountOfSubstringInString(strFirst, divider) + 1;
        int countOffsetsInSecondString = getCountOfSubstringInString(strSecond, divider) + 1;
        int maxCountOfOktant = Math.max(countOffsetsInFirstString, countOffsetsInSecondString);
        int itemOfFirst;
        int itemOfSecond;
        for (int i = 0; i < maxCountOfOktant; i++) {
            itemOfFirst = getPartOfStringInInt(strFirst, i);
            itemOfSecond = getPartOfStringInInt(strSecond, i);
            if (itemOfFirst > itemOfSecond)
                return true;
            else if (itemOfFirst < itemOfSecond)
                return false;
        }
        return false;
    }

    /**
     * Counts non-overlapping occurrences by resuming the search just past each match, so "aaaa"
     * with "aa" gives 2, not 3.
     */
    private static int getCountOfSubstringInString(String str, String substring) {
        int index = 0;
        int indexPrev = 0;
        int count = 0;
        while (index != -1) {
            index = str.indexOf(substring, indexPrev);
            if (index != -1) {
                indexPrev = index + substring.length();
                count++;
            }
        }
        return count;
    }

    /**
     * Any part that is not a plain int, including an empty or missing part, is read as 0, which is
     * what lets parts of unequal count be compared.
     */
    private static int getPartOfStringInInt(String str, int offset) {
        String item = getPartOfString(str, offset);
        try {
            return Integer.parseInt(item);
        } catch (Exception e) {
            return 0;
        }
    }

    private static byte getPartOfStringInByte(String str, int offset) {
        String item = getPartOfString(str, offset);
        try {
            // Parts in -128..255 are kept, so "200" becomes (byte) 200; a part outside that range becomes 0.
            int value = Integer.parseInt(item);
            return value >= -128 && value <= 255 ? (byte) value : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    private static String getPartOfString(String str, int offset) {
        try {
            String newStr = str + ".";
            for (int i = 0; i < offset; i++)
                newStr = newStr.substring(newStr.indexOf(".") + 1, newStr.length());
            return newStr.substring(0, newStr.indexOf("."));
        } catch (Exception e) {
            return "";
        }
    }

    //для "uu32_01_01" вернет "uu"
    public static String substringByNumberOrUnderline(String str) {
        // Collects characters until the first digit or underscore; if the first character is one
        // of these, the result is "".
        String res = "";
        for (int i = 0; i < str.length(); ++i) {
            String item = str.substring(i, i + 1);
            if ("0123456789_".contains(item))
                break;
            else
                res = res + item;
        }
        return res;
    }

    //для "uu_01" вернет "uu"
    public static String substringByUnderline(String str) {
        // With no underscore the whole string is returned; with a leading underscore the result is
        // "".
        String res = "";
        for (int i = 0; i < str.length(); ++i) {
            String item = str.substring(i, i + 1);
            if (item.equals("_"))
                break;
            else
                res = res + item;
        }
        return res;
    }

    //для str = "0.Cl1" и substring = "1" вернет "0.Cl"
    public static String getPartOfStringBeforeSubstring(String str, String substring) {
        try {
            // When substring is absent, indexOf gives -1 and substring(0, -1) throws, so the
            // result is "" after logging; a null str ends the same way.
            return str.substring(0, str.indexOf(substring));
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getPartOfStringBeforeSubstring() str = , substring = " + substring + ", Exception = " + e);
            return "";
        }
    }
    public static String getPartOfStringAfterSubstring(String str, String substring) {
        try {
            // The result starts one character past the start of the match. When substring is
            // absent, indexOf gives -1 and the whole str is returned unchanged without an
            // exception.
            return str.substring(str.indexOf(substring) + 1);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getPartOfStringAfterSubstring() str = , substring = " + substring + ", Exception = " + e);
            return "";
        }
    }

    //для str = "0.Cl_1" вернет "0.Cl"
    public static String getPartOfStringBeforeUnderline(String str) {
        return getPartOfStringBeforeSubstring(str, "_");
    }
    //для str = "0.Cl_1" вернет "1"
    public static String getPartOfStringAfterUnderline(String str) {
        return getPartOfStringAfterSubstring(str, "_");
    }

    //для "12s5sdfg" вернет "12"
    public static String getStartNumbers(String str) {
        // Only ASCII digits count, so a leading sign or space stops the scan at once and gives "".
        String res = "";
        for (int i = 0; i < str.length(); ++i) {
            String item = str.substring(i, i + 1);
            if (!"0123456789".contains(item))
                break;
            else
                res = res + item;
        }
        return res;
    }
    //для "12s5sdfg" вернет "12"
    public static String getStartHex(String str) {
        // Accepts uppercase A-F only; "ff12" gives "" because lowercase letters stop the scan.
        String res = "";
        for (int i = 0; i < str.length(); ++i) {
            String item = str.substring(i, i + 1);
            if (!"0123456789ABCDEF".contains(item))
                break;
            else
                res = res + item;
        }
        return res;
    }

    /**
     * An empty string returns true because the loop never runs; a sign or point returns false.
     */
    public static boolean isNumbersOnly(String str) {
        for (int i = 0; i < str.length(); ++i) {
            String item = str.substring(i, i + 1);
            if (!"0123456789".contains(item))
                return false;
        }
        return true;
    }

    /**
     * Same rule as isNumbersOnly with uppercase hex digits added; lowercase letters return false
     * and "" returns true.
     */
    public static boolean isHexOnly(String str) {
        for (int i = 0; i < str.length(); ++i) {
            String item = str.substring(i, i + 1);
            if (!"0123456789ABCDEF".contains(item))
                return false;
        }
        return true;
    }

    /**
     * Each byte is masked with 0xff so signed values print as 0..255, e.g. (byte) -64 prints as
     * 192. A dot goes before every part except the first, an empty array gives "", and a null
     * array ends in the catch and gives "".
     */
    public static String getIpFromByteArray(byte [] ipCodeInByteArray) {
        try {
            String ip = "";
            for (int i = 0; i < ipCodeInByteArray.length; i++) {
                if (!ip.equals(""))
                    ip = ip + ".";
                ip = ip + (int)((int)(ipCodeInByteArray[i]) & 0xff);
            }
            return ip;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isDoubleWithOnlyOneDecimalAfterPoint(String val) {
        // The pattern matches an optional minus, any number of digits, an optional point and at
        // most one digit after it. So "12.3", "-5" and "7." match, "12.34" does not, and "", "-"
        // and "." also match, which is why the range check below still parses.
        Pattern p = Pattern.compile("^\\-?\\d*\\.?\\d?$");
        Matcher m = p.matcher(val);
        return m.matches();
    }

    public static boolean isDoubleWithOnlyTwoDecimalAfterPoint(String val) {
        // Same shape as the one-decimal check, with up to two digits after the point.
        Pattern p = Pattern.compile("^\\-?\\d*\\.?\\d?\\d?$");
        Matcher m = p.matcher(val);
        return m.matches();
    }

    public static boolean isDoubleWithOnlyThreeDecimalAfterPoint(String val) {
        // Same shape, with up to three digits after the point.
        Pattern p = Pattern.compile("^\\-?\\d*\\.?\\d?\\d?\\d?$");
        Matcher m = p.matcher(val);
        return m.matches();
    }


    //для baseName = "My switcher", если не содержит в коллекции элементов allItems, вернет:
    //"My switcher 1", "My switcher 2", "My switcher 3" итд
    public static String getNextDefaultTitle(String baseName, Collection<String> allItems) {
        // Numbering starts at 1 and climbs until the name is unused, using exact equality in the
        // collection. With "My switcher 1" and "My switcher 2" taken, "My switcher 3" is returned.
        int number = 1;
        String name = baseName + " " + number;
        while (allItems.contains(name)) {
            number++;
            name = baseName + " " + number;
        }
        return name;
    }

    //для 0 -> "0.0"
    //для 5 -> "0.5"
    //для 13 -> "1.3"
    public static String getValueAsStringOfLongDivided10(long value) {
        // String.valueOf never yields "", so the first branch is not reached. A point goes before
        // the last digit, so 1234 becomes "123.4".
        String strVal = String.valueOf(value);
        if (strVal.length() == 0)
            strVal = "0.0";
        else if (strVal.length() == 1)
            strVal = "0." + strVal;
        else
            strVal = strVal.substring(0, strVal.length() - 1) + "." + strVal.substring(strVal.length() - 1, strVal.length());
        return strVal;
    }
    //для 0 -> "0.000"
    //для 5 -> "0.005"
    //для 130 -> "0.130"
    //для 1000 -> "1.000"
    public static String getValueAsStringOfLongDivided1000(long value) {
        // The sign is split off and put back at the end so the padding works on digits only. For
        // -5, "5" is padded to "0.005" and "-0.005" is returned; 12345 gives "12.345".
        String sign = value < 0 ? "-" : "";
        String strVal = value < 0 ? String.valueOf(value).substring(1) : String.valueOf(value);
        if (strVal.length() == 0)
            strVal = "0.000";
        else if (strVal.length() == 1)
            strVal = "0.00" + strVal;
        else if (strVal.length() == 2)
            strVal = "0.0" + strVal;
        else if (strVal.length() == 3)
            strVal = "0." + strVal;
        else
            strVal = strVal.substring(0, strVal.length() - 3) + "." + strVal.substring(strVal.length() - 3, strVal.length());
        return sign + strVal;
    }

    //для 0 -> "0.0"
    //для 5 -> "0.5"
    //для 13 -> "1.3"
    public static String getValueAsStringOfIntDivided10(int value) {
        // Same point insertion as the long version: 250 becomes "25.0".
        String strVal = String.valueOf(value);
        if (strVal.length() == 0)
            strVal = "0.0";
        else if (strVal.length() == 1)
            strVal = "0." + strVal;
        else
            strVal = strVal.substring(0, strVal.length() - 1) + "." + strVal.substring(strVal.length() - 1, strVal.length());
        return strVal;
    }
    //для 0 -> "0.00"
    //для 5 -> "0.05"
    //для 50 -> "0.50"
    //для 130 -> "1.30"
    public static String getValueAsStringOfIntDivided100(int value) {
        // Sign handling as in the thousandths version; -130 gives "1.30" for the digits and
        // "-1.30" in the end.
        String sign = value < 0 ? "-" : "";
        String strVal = value < 0 ? String.valueOf(value).substring(1) : String.valueOf(value);
        if (strVal.length() == 0)
            strVal = "0.00";
        else if (strVal.length() == 1)
            strVal = "0.0" + strVal;
        else if (strVal.length() == 2)
            strVal = "0." + strVal;
        else
            strVal = strVal.substring(0, strVal.length() - 2) + "." + strVal.substring(strVal.length() - 2, strVal.length());
        return sign + strVal;
    }

    //для "0.125" вернет "0125"
    //для "0.1" вернет "0100"
    //для "0.12" вернет "0120"
    //для "1" вернет "1000"
    public static String multiplyStringValue1000(String value) {
        // The zero count is 4 minus the length from the point to the end inclusive, i.e. 3 minus
        // the number of decimals. "12.5" has one decimal, so two zeros are added to "125" for
        // "12500". With more than three decimals the count is negative and nothing is appended.
        // Leading zeros are kept as they are.
        String ostat;
        int pointPosition = value.indexOf(".");
        if (pointPosition == -1)// если точки нет
            ostat = 3 + "";
        else
            ostat = (4 - (value.length() - pointPosition)) + "";
        String res = value.replace(".", "");
        int countOstat = Integer.parseInt(ostat);//можно и без вычисления, но так нагляднее..
        for (int i = 0; i < countOstat; i++)
            res = res + "0";
        return res;
    }

    public static ArrayList<String> stringsToLowerCase(final ArrayList<String> list) {
        // Returns a new list and leaves the input untouched; toLowerCase uses the default locale.
        ArrayList<String> newList = new ArrayList<>();
        for (String item : list)
            newList.add(item.toLowerCase());
        return newList;
    }

    //возвращает первое вхождение подстроки из collection, найденное в str
    public static String getSubstringFromCollectionWhichIsFirstInStr(String str, Collection<String> collection) {
        // The candidate whose first occurrence has the smallest index wins; because the test is
        // strict, on a tie the earlier one in iteration order stays. For "abc" with {"c", "b"} the
        // result is "b". If none occurs, "" is returned, and an empty candidate matches at index
        // 0.
        String res = "";
        int currentIndex = Integer.MAX_VALUE;
        for (String item : collection) {
            int index = str.indexOf(item);
            if (index > -1 && index < currentIndex) {
                currentIndex = index;
                res = item;
            }
        }
        return res;
    }

    //добавляет в начале каждой строки из allItems substring и в конце строки также добавит substring
    public static LinkedHashSet<String> addSubstringAtStartAndAtEnd(String substring, Collection<String> allItems) {
        // The LinkedHashSet keeps the input order but drops wrapped results that repeat.
        LinkedHashSet<String> res = new LinkedHashSet<>();
        for (String item : allItems) {
            item = substring + item + substring;
            res.add(item);
        }
        return res;
    }

    //получает из строки первое число и возвращает его
    public static String getFirstNumberDataFromString(String str) {
        // Skips non-digits until the first digit, then stops at the first non-digit after it.
        // "t=25.6C" gives "25", a sign is never included, and text with no digit gives "".
        String res = "";
        boolean endOfNumber = false;
        boolean startOfNumber = false;
        for (int i = 0; i < str.length() && !endOfNumber; i++) {
            Character item = str.charAt(i);
            if (NUMBERS_SYMBOLS.indexOf(item) > -1) {
                res = res + item;
                startOfNumber = true;
            } else
                if (startOfNumber)
                    endOfNumber = true;
        }
        return res;
    }

    //вернет строки из items, отсортировав их по количеству слов в строке
    //строки с большим кол-вом слов будут в начале
    public static ArrayList<String> sortByWordsCount_ManyWordsFirst(Collection<String> items) {
        // Repeatedly takes the entry with the highest word count and removes it, so the map drains
        // to empty. Equal input strings collapse into one map key and appear once. Among equal
        // counts the order follows HashMap iteration, not the input order.
        Map<String, Integer> strings = getWordsCountOfStrings(items);

        ArrayList<String> res = new ArrayList<>();
        while (strings.size() > 0) {
            // Starting at -1 means the scan always picks some entry, since word counts are never
            // negative.
            int maxValue = -1;
            String strMaxValue = "";
            for (String item : strings.keySet()) {
                int value = strings.get(item);
                if (value > maxValue) {
                    maxValue = value;
                    strMaxValue = item;
                }
            }
            res.add(strMaxValue);
            strings.remove(strMaxValue);
        }
        return res;
    }
    /**
     * Keys are the original strings; a repeated string simply overwrites its own entry.
     */
    public static Map<String, Integer> getWordsCountOfStrings(Collection<String> strings) {
        Map<String, Integer> map = new HashMap<>();
        for (String item : strings)
            map.put(item, getCountWordOfString(item));
        return map;
    }
    //определяет кол-во слов в str
    public static int getCountWordOfString(String str) {
        // The count is the number of spaces left after cleaning and trimming, plus one, so "a b c"
        // gives 3 and blank text gives 0.
        String trimedStr = Converter.removeManySpacesAndSpacesBetweenWordAndNumber(str).trim();
        if (trimedStr.equals("") || trimedStr.equals(" "))
            return 0;
        else
            return getCountMatches(trimedStr, " ") + 1;
    }
    //для "hghghg  l l m" и ищем " " вернет 4
    //для "hghghg  l l m " и ищем " " вернет 5
    public static int getCountMatches(String str, String substring) {
        // The substring is compiled as a regular expression, so "." would match every character.
        // Matches are counted without overlap.
        String pat = substring;
        Pattern pattern = Pattern.compile(pat);
        Matcher matcher = pattern.matcher(str);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }
    //получает массив слов в строке, трактует только пробелы как разделитель
    public static String[] getWords(String str) {
        // The single space is applied as a regex split, and String.split drops trailing empty
        // strings.
        str = Converter.removeManySpaces(str);
        return str.split(" ");
    }
    public static String[] getSubstrings(String str, String divider) {
        // The divider is a regular expression, so "." or "|" must be escaped to split literally;
        // trailing empty parts are dropped.
        return str.split(divider);
    }
    public static ArrayList<String> getSubstrings_ArrayList(String str, String divider) {
        // Wraps the split result in a new modifiable ArrayList, because Arrays.asList alone has
        // fixed size.
        return new ArrayList<>(Arrays.asList(getSubstrings(str, divider)));
    }

    //возвращает массив первых count слов в массиве array
    public static String getFirstWordsFromWordsArrayAsString(String [] array, int countWords) {
        // Every word is preceded by a space, so the result starts with a space. Positions past the
        // array end are skipped, e.g. {"a", "b"} with 3 gives " a b", and 0 gives "".
        String res = "";
        for (int i = 0; i < countWords; i++) {
            if (i < array.length)
                res = res + " " + array[i];
        }
        return res;
    }

    //для str = "Temperature from Arduino 82 and 34" и substring="and"
    //вернет " 34"
    //для str = "Temperature from Arduino 82 and 34" и substring="Temperature from Arduino "
    //вернет "82 and 34"
    public static String removeFirstOccurrenceOfSubstringAndAllBeforeIt(String str, String substring) {
        // The search is literal and only the first match counts; if substring is absent, str is
        // returned unchanged.
        int index = str.indexOf(substring);
        if (index >= 0)
            return str.substring(index + substring.length());
        else
            return str;
    }

    //для "  uu fff    nnn  " вернет " uu fff    nnn "
    public static String setOnlyOneSpaceAtStartAndFinish(String str) {
        // trim removes every leading and trailing character up to the space code, control
        // characters included; an empty or blank input gives two spaces.
        return " " + str.trim() + " ";
    }

    //для " Some message" вернет "Some message"
    //удаляет первое слово в строке и пробел, который за ним идет
    public static String removeFirstWord(String str) {
        // The appended space gives the last word a trailing space too, and it is cut again at the
        // end. The first word plus its following space is replaced by a single space.
        // Pattern.quote keeps regex characters in the word literal.
        str = str + " ";
        String [] words = getWords(str);
        String firstWord = words[0];
        str = str.replaceFirst(Pattern.quote(firstWord + " "), " ");
        if (str.length() > 0)
            str = str.substring(0, str.length() - 1);
        return str;
    }

    public static String createStringByWords(Collection<String> words) {
        // Every item is preceded by a space, so a non-empty result starts with a space; an empty
        // collection gives "".
        Iterator iterator = words.iterator();
        String res = "";
        while (iterator.hasNext()) {
            String item = (String) iterator.next();
            res = res + " " + item;
        }
        return res;
    }

    public static String createStringByWordsWithDivider(Collection<String> words, String divider) {
        // The first item is detected by the result still being empty, so leading empty items add
        // no divider: ["", "a"] with "," gives "a".
        String res = "";
        for (String item : words) {
            if (res.length() == 0)
                res = "" + item;
            else
                res = res + divider + item;
        }
        return res;
    }

    public static String insertSubstring(String str, String substring, int index) {
        // An index of 0 or less prepends; an index beyond str's length makes substring throw. For
        // "abcd", "X", 2 the result is "abXcd".
        if (index <= 0)
            return substring + str;
        else
            return str.substring(0, index) + substring + str.substring(index);
    }

    //проверяет, что строка str является числом целым и находится в промежутке [min..max]
    public static boolean isStrIsIntegerInRange(String str, int min, int max) {
        // isNumbersOnly rejects a minus sign, so negative text returns false even when min is
        // negative. The empty string passes that check but then fails parseInt, and values too
        // large for int fail it as well, both giving false.
        if (!isNumbersOnly(str))//если не число
            return false;
        boolean res;
        try {
            int value = Integer.parseInt(str);
            res = value >= min && value <= max;
        } catch (Exception e) {
            res = false;
        }
        return res;
    }
    //проверяет, что строка str является числом с точностью до одного знака после точки и находится в промежутке [min..max]
    public static boolean isDoubleWithOnlyOneDecimalAfterPointAndInRange(String str, double min, double max) {
        // The regex accepts "", "-" and "."; these fail parseDouble and return false, while "5."
        // parses as 5.0.
        if (!isDoubleWithOnlyOneDecimalAfterPoint(str))//если не число
            return false;
        boolean res;
        try {
            double value = Double.parseDouble(str);
            res = value >= min && value <= max;
        } catch (Exception e) {
            res = false;
        }
        return res;
    }

    //Этот метод принимает строку, если она является числом, округляет ее и форматирует до указанного
    //кол-ва знака посе зяпятой.
    //Входная строка может содержать запятую вместо точки.
    //Если не получилось - возвращается пустая строка
    //например, при digitsAfterDot=4
    //"13"-->"13.0000"
    //"13.3"-->"13.3000"
    //".1"-->"0.1000"
    //"0.1313645"-->"0.1314"
    public static String formatDigitalString(String str, int digitsAfterDot) {
        // Commas become dots first, so "13,3" is treated as "13.3". A string the float parser
        // rejects gives "".
        str = str.replace(",", ".");
        if (!isStringOfDecimalNumber(str))
            return "";
        return formatDigitalString_FixedDigitsAfterDot(str, digitsAfterDot);
    }

    private static String formatDigitalString_FixedDigitsAfterDot(String strVal, int digitsAfterDot) {
        double val;
        try {
            // The parse is repeated as a double, so the rounding works at full double precision
            // rather than the float precision used for validation.
            val = Double.parseDouble(strVal);
        } catch (Exception e) {
            return "";
        }
        val = NumberHelper.round(val, digitsAfterDot);
        // Equal minimum and maximum fraction digits fix the count after the point. DecimalFormat
        // uses the default locale's separator, so a comma is turned back into a dot.
        DecimalFormat df = new DecimalFormat("#.#");
        df.setMinimumFractionDigits(digitsAfterDot);
        df.setMaximumFractionDigits(digitsAfterDot);
        return df.format(val).replace(",", ".");
    }

    private static boolean isStringOfDecimalNumber(String str) {
        try {
            // Only the parse outcome matters; the parsed value is discarded.
            Float.parseFloat(str);
            return true;
        } catch( NumberFormatException e ) {
            return false;
        }
    }

    //меняет местами подстроки с индексами a и b, на которые строка разбита по bySubstring
    public static String swapSubstrings(String str, String bySubstring, int a, int b) {
        // bySubstring acts as a regex both in the split and in replaceFirst. Rebuilding puts the
        // separator before every part; if the swapped array is {c, b, a} with "_", the loop gives
        // "_c_b_a" and replaceFirst drops the leading "_" for "c_b_a".
        String [] array = getSubstrings(str, bySubstring);
        CollectionHelper.swapElements_String(array, a, b);
        String res = "";
        for (String item : array)
            res = res.concat(bySubstring).concat(item);
        res = res.replaceFirst(bySubstring, "");
        return res;
    }

    //Добавляет кавычки в начале и конце строки
    public static ArrayList<String> addQuotes(Collection<String> items) {
        // Quotes already inside an item are not escaped.
        ArrayList<String> newItems = new ArrayList<>();
        for (String item: items)
            newItems.add("\"" + item + "\"");
        return newItems;
    }

    //возвращает true, если val есть один из типов Integer.MIN_VALUE, отображенный различными способами
    public static boolean isStrValueEqualsIntegerMinValueDecimalFormat(String val) {
        // The 14-character form is how a double holding Integer.MIN_VALUE prints,
        // "-2.147483648E9"; the 11-character form is its plain integer text, "-2147483648".
        return val.indexOf("-2.147483") == 0 && val.length() == 14 || (val.indexOf("-2147483") == 0 && val.length() == 11);
    }


    /**
     * Accepts whole numbers 0..255 only; text parseInt rejects, including null, is logged and
     * gives false.
     */
    public static boolean isValueOfByte_PositiveNumber(String val) {
        try {
            int num = Integer.parseInt(val);
            return num >= 0 && num <= 255;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isValueOfByte_PositiveNumber() Exception = " + e + ", value = " + val);
            return false;
        }
    }//isValueOfByte_PositiveNumber()


    //кодирует зранные строки в UTF-8 и преобразует в их Base64
    public static String encodeBase64(String str)
    {
        // null gives "" rather than an exception. The UTF-8 conversion is inside the try because
        // getBytes with a charset name declares a checked exception. Base64.DEFAULT wraps long
        // output and ends it with a line break.
        if (str == null)
            return "";
        try {
            return Base64.encodeToString(str.getBytes("UTF-8"),Base64.DEFAULT);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "encodeBase64() Exception = " + e);
            return "";
        }
    }//encodeBase64()


    //декодирует зранные строки в Base64 и преобразует в UTF-8
    public static String decodeBase64(String str)
    {
        // null gives "". Input that Base64.decode rejects, such as bad padding, throws inside the
        // try, is logged, and gives "".
        if (str == null)
            return "";

        try {
            byte [] data = Base64.decode(str, Base64.DEFAULT);
            return new String(data, "UTF-8");
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decodeBase64() Exception = " + e);
            return "";
        }
    }//decodeBase64()
}
