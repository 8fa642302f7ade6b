package com.mivolin.core_1msmartphone.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Phone number useful methods
 */
public class PhoneNumberUtils {

	// optional leading plus followed by up to 14 digits
	private static final String REGEX_PATTERN_PHONE_NUMBER_PART = "^((\\+)?([0-9]){0,14})$";
	
	/**
	 * Checks the phone number part against the regex pattern
	 * @param phone number in string view
	 */
	public static boolean isPartOfPhoneNumberCorrect(String phone) {
		// An empty string and a lone "+" also match, since zero digits are allowed. A null phone
		// throws.
		Pattern regexPhone = Pattern.compile(REGEX_PATTERN_PHONE_NUMBER_PART);
		Matcher matcher = regexPhone.matcher(phone);
		return matcher.matches();
	}

	/**
	 * Converts string to integer
	 * @param phone string that contains number of phone
     *
	 * @throws NumberFormatException
	 */
	public static int convertPhoneNumberFromString(String phone) throws NumberFormatException {
		// A leading "+" is accepted. Values beyond Integer.MAX_VALUE (2147483647) throw
		// NumberFormatException.
		return Integer.parseInt(phone);
	}

}
