/*
 * Static numeric helpers with no shared state: an inclusive random pick, rounding to decimal
 * places, a tolerant comparison of numeric strings, a null-skipping maximum, a percentage-change
 * test, and whole-number neighbours of a double built from truncating casts and a `% 1` check.
 */
package com.mivolin.core_1msmartphone.utils;

import java.util.Collection;
import java.util.Random;

/**
 * Useful methods for Integer and some other numbers.
 */

public class NumberHelper {

    /**
     * Both ends are inclusive, so (3, 5) yields 3, 4 or 5; if max is less than min, nextInt gets a
     * non-positive bound and throws.
     */
    public static int getRandomIntFromRange(int min, int max) {
        Random random = new Random();
        return random.nextInt((max - min) +1) + min;
    }


    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        // Scales so that Math.round works on whole units, for example round(1.256, 2) gives 125.6,
        // then 126, then 1.26.
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    public static boolean isDecimalNumberValueDifferent(String num1, String num2) {
        // A string that fails to parse stays Double.MIN_VALUE, so two unparsable strings compare
        // as equal and the method returns true.
        double n1 = Double.MIN_VALUE;
        double n2 = Double.MIN_VALUE;
        try {
            n1 = Double.parseDouble(num1);
        } catch (Exception e) {
        }
        try {
            n2 = Double.parseDouble(num2);
        } catch (Exception e) {
        }
        return (n1 == n2);
    }

    public static int getMaxValue(Collection<Integer> values) {
        // Null elements are skipped; a null or empty collection yields Integer.MIN_VALUE.
        int max = Integer.MIN_VALUE;
        if (values == null) {
            return Integer.MIN_VALUE;
        }
        for (Integer value : values) {
            if (value != null) {
                if (value > max) {
                    max = value;
                }
            }
        }
        return max;
    }

    // tests if difference between two integers more then proposed value
    public static boolean isDifferenceMore(int curValue, int newValue, int percentsMore) {
        // For example, cur 100, new 115 and 10 percent gives |1 - 1.15| * 100 = 15 > 10, so true.
        return (Math.abs(1 - ((double) newValue) / ((double) curValue)) * 100 > percentsMore);
    }

    public static int getInteger_Less(double value) {
        // The cast truncates toward zero: 2.7 gives 2, and -2.7 gives -2.
        return (int) value;
    }

    public static int getInteger_More(double value) {
        // A whole value is returned unchanged (2.0 gives 2), otherwise it adds one to the
        // truncated value (2.3 gives 3).
        if (value % 1 == 0) {
            return (int) value;
        } else {
            return ((int) value) + 1;
        }
    }

    public static int getNextInteger_Less(double value) {
        // Always strictly below a whole input: 2.0 gives 1, while 2.3 gives 2.
        if (value % 1 == 0) {
            return ((int) value) - 1;
        } else {
            return (int) value;
        }
    }

    public static int getNextInteger_More(double value) {
        // It adds one after truncating, so both 2.0 and 2.3 give 3.
        return ((int) value) + 1;
    }
}
