package com.mivolin.core_1msmartphone.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * used for generate IDs
 * 
 */
public class IDGenerator implements Serializable {

	// constants

	private static final long serialVersionUID = 1L;
	private static final int MAX_ID_VALUE = Integer.MAX_VALUE;

	// methods

	private IDGenerator() {
	}

	/**
     * Find the first free ID in the [1 -> end] range
     */
    public static int getFirstFreeId(Collection<Integer> busyIds) {
		int res = -1;
		for (int i = 1; i < MAX_ID_VALUE; i++) {
			if (!busyIds.contains(i)) {
				res = i;
				return res;
			}
		}

		return res;
	}

	/**
	 * provides the ID next to the biggest used one
	 */
	public static int createNewId(Collection<Integer> curIds) {
		if (curIds == null)
			curIds = new HashSet<Integer>();

		int res;
		int maxCurId = -1;
		for (final Integer cur : curIds) {
			if (cur == null)
				continue;
			if (cur > maxCurId)
				maxCurId = cur;
		}

		// try on fast way
		res = maxCurId + 1;
		// When the largest id is MAX_VALUE - 1, this falls back to the lowest unused value from 0
		// upward.
		if (res < MAX_ID_VALUE)
			return res;

		// if out of range, take free from start value
		for (int i = 0; i < MAX_ID_VALUE; i++) {
			boolean notFound = true;
			for (final Integer curId : curIds) {
				if (curId == null)
					continue;
				if (i == curId) {
					notFound = false;
				}
			}

			if (notFound) {
				res = i;
				return res;
			}
		}

		// all values are busy
		return -1;
	}

	/**
	 * Tries to find a free ID from start value to down to finish value
	 * 
	 */
	public static int createNewId_FromMaxToMin(Collection<Integer> curIds,
			int destIdMin, int startValue) {
		if (curIds == null)
			curIds = new HashSet<Integer>();

		int freeId = startValue;

		// check start value
		if (!curIds.contains(freeId))
			return freeId;

		// find min in the set
		int curMinVal = startValue;
		for (final Integer curElId : curIds) {
			if (curElId != null && curElId >= destIdMin && curElId <
					curMinVal) {
				curMinVal = curElId;
			}
		}

		// easy way, select id - 1
		if (curMinVal - 1 > destIdMin) {
			freeId = curMinVal - 1;
			return freeId;
		}

		// otherwise find between start value
		for (int i = startValue; i > destIdMin; i--) {
			int curId = i;

			// check, if ID has been already taken
			boolean freeIdExist = true;
			for (final Integer curElId : curIds) {
				if (curElId == null)
					continue;
				if (curId == curElId) {
					freeIdExist = false;
				}
			}
			if (freeIdExist) {
				freeId = curId;
				return freeId;
			}
		}

		// all values are busy
		return -1;
	}

	/**
	 * 
	 * @param requestedCount number of IDs to create
	 * @param busyIDs already used IDs, the new ones are added to it
	 * @return several free IDs
	 */
	public static ArrayList<Integer> getSeveralFreeIDs(int requestedCount,
			Collection<Integer> busyIDs) {
		if (requestedCount < 1)
			return new ArrayList<Integer>();

		ArrayList<Integer> resultList = new ArrayList<Integer>();
		int resNewID;

		for (int i = 0; i < requestedCount; i++) {
			resNewID = createNewId(busyIDs);
			resultList.add(resNewID);
			busyIDs.add(resNewID);
		}

		return resultList;
	}

}
