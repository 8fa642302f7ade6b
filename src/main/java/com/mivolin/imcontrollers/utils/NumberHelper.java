/*
 * Numeric helpers for inclusive random ints, decimal rounding, equality of parsed strings,
 * percentage difference, and integer bounds of doubles by truncation.
 */
package com.mivolin.imcontrollers.utils;

import java.util.Collection;
import java.util.Random;

public class NumberHelper {
	public static int getRandomIntFromRange(int min, int max) {

	    Random rn = new Random();
	    // Both ends are inclusive: min 3 and max 5 give range 3 and results from 3 to 5. If max is
	    // below min, nextInt throws.
	    int range = max - min + 1;
	    int randomNum =  rn.nextInt(range) + min;

	    return randomNum;
	}


	public static double round(double value, int places) {
	    if (places < 0) throw new IllegalArgumentException();

	    // 3.14159 with places 2 becomes 314.159, rounds to 314, then gives 3.14.
	    long factor = (long) Math.pow(10, places);
	    value = value * factor;
	    long tmp = Math.round(value);
	    return (double) tmp / factor;
	}

	public static boolean isDecimalNumberValueDifferent(String a, String b){
		// Unparsable input falls back to Double.MIN_VALUE, so two unparsable strings compare
		// equal. The method returns true exactly when the parsed values are equal.
		double value_1 = Double.MIN_VALUE;
		try {
			value_1 = Double.parseDouble(a);
		} catch (Exception e) {
		}
		double value_2 = Double.MIN_VALUE;
		try {
			value_2 = Double.parseDouble(b);
		} catch (Exception e) {
		}
		
		if (value_1 == value_2) {
			return true;
		} else {
			return false;
		}
	}

    public static int getMaxValue(Collection<Integer> arr) {
        int maxValue = Integer.MIN_VALUE;
        if (arr == null)
            return Integer.MIN_VALUE;

        for(Integer val : arr) {
            if (val != null && val > maxValue) {
                maxValue = val;
            }
        }
        return maxValue;
    }
	
	/**
	 * Return whether valueInt differs from baseInt by more than procentsValue percents.
	 */
	public static boolean isDifferenceMore(int baseInt, int valueInt, int procentsValue) {
		double first = valueInt;
		double base = baseInt;
		
		// Change relative to baseInt in percent: base 200 and value 230 give 15, so a limit of 10
		// returns true.
		double diffResult = Math.abs(1-(first/base))*100;
		if (diffResult > procentsValue) {
			return true;
		} else return false;
	}
	
	public static int getInteger_Less(double value) {
		return (int) value;
	}
	
	public static int getInteger_More(double value) {
		// 2.3 gives 3 and 4.0 gives 4.
		if (value % 1 == 0) {
			return (int) value;
		} else {
			int resultInt = (int) value;
			return resultInt + 1;
		}
	}
	
	public static int getNextInteger_Less(double value) {
		// 4.0 gives 3 and 4.7 gives 4.
		if (value % 1 == 0) {
			return (int) value-1;
		} else {
			int resultInt = (int) value;
			return resultInt;
		}
	}
	
	public static  int getNextInteger_More(double value) {
		int resultInt = (int) value;
		return resultInt + 1;
	}
	
}
