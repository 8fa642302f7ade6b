package com.mivolin.imcontrollers.utils;

import java.math.BigInteger;

public class HexHelper {
	
	private final static String TAG = "1m_c"+"HexHelper";
	private final static String TAG_LOG = "cHexHelper ";

	/**
	 * Set/clear (true/false) bit in the data coresponding the byte order in the mask. 
	 * Return changed data.
	 * 
	 * @param orderNum (bit order in the mask)
	 * @param param
	 * @param data
	 */
	public static int setBitValue(int data, int orderNum, int param) {
		// Any nonzero param sets the bit; only 0 clears it.
		if (param == 0) {
			return clearBit(data, orderNum);
		} else {
			return setBit(data, orderNum);
		}
	}

	/**
	 * Clears bits bit+1 to 31, then shifts right by count. E.g. 214 (0b11010110), bit 5, count 2:
	 * clearing leaves 22, and 22 >> 2 = 5.
	 */
	public static int getBitsAsInteger(int param, byte bit, byte count) {
	    for(byte i = 31; i > bit; --i) {
			param = setBitValue(param, i, 0);
		}
	    return param>>count;
	}

	public static int getBitsCount(int value) {
		// Bits needed without a sign bit, e.g. 5 gives 3 and 0 gives 0.
		return BigInteger.valueOf(value).bitLength();
	}
	
	/**
	 * Copies the low bitsCount bits of dataSource into dataDestination, starting at startPosition.
	 */
	public static int setBits(int dataDestination, int startPosition, int bitsCount, int dataSource) {
		int chenged = dataDestination; 
		for (int i = 0; i < bitsCount; i++) {
			chenged = setBitValue(chenged, startPosition+i, getBit(i, dataSource));
		}
		return chenged;
	}
	
	private static int clearBit(int param, int bit) {
		return param & ~(0x01<<bit);
	}
	
	/**
	 * The byte is sign-extended before shifting, so any bit of 7 or more returns the sign bit.
	 */
	public static int getBit(int bit, byte param) {
		return (param>> bit) &  0x01;
	}
	
	public static int getBit(int bit, int param) {
		return (param>> bit) &  0x01;
	}
	
	
	private static int setBit(int param, int bit) {
		return param | 0x01<<bit;
	}
	
}
