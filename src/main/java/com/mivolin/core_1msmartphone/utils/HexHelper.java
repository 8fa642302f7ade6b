/*
 * Bit-level int helpers with positions counted from 0 at the least significant bit. setBitValue
 * chooses between the private clear and set helpers, and setBits and getBitsAsInteger call it in
 * loops.
 */
package com.mivolin.core_1msmartphone.utils;

import java.math.BigInteger;

public class HexHelper {
	private final static String TAG = "1m_cHexHelper";
	private final static String TAG_LOG = "cHexHelper ";

	// clear a bit
	private static int clearBit(int val, int bit) {
		int mask = 1 << bit;
		mask = ~mask;
		val = val & mask;
		return val;
	}

	// set a bit
	private static int setBit(int val, int bit) {
		int mask = 1 << bit;
		val = val | mask;
		return val;
	}

	// get a bit
	public static int getBit(int pos, byte bval) {
		// The byte is sign-extended before the shift, so getBit(10,(byte)0x80) returns 1.
		return ((bval >> pos) & 1);
	}

	// get a bit
	public static int getBit(int pos, int bval) {
		return ((bval >> pos) & 1);
	}

	// set a bit
	public static int setBitValue(int val, int bit, int bitVal) {
		int resVal = val;
		if (bitVal == 0)
			resVal = clearBit(resVal, bit);
		else
			resVal = setBit(resVal, bit);
		return resVal;
	}

	// set bits
	public static int setBits(int res, int pos, int count, int val) {
		int tmpRes = res;
		int curPos;
		int i;
		for (i = 0; i < count; i++) {
			curPos = pos + i;
			tmpRes = setBitValue(tmpRes, curPos, getBit(i, val));
		}
		return tmpRes;
	}

	// get bits as integer
	public static int getBitsAsInteger(int val, byte fromBitIndex, byte
			shift) {
		int newVal;
		// clear last bits
		newVal = val;
		int i;
		int lastBitIndex = Integer.SIZE - 1;
		for (i = lastBitIndex; i > fromBitIndex; i--) {
			newVal = setBitValue(newVal, i, 0);
		}
		newVal = newVal >> shift;
		return newVal;
	}

	public static int getBitsCount(int val) {
		BigInteger c = BigInteger.valueOf(val);
		// bitLength excludes the sign bit: 5 gives 3, while 0 and -1 both give 0.
		return c.bitLength();
	}
}
