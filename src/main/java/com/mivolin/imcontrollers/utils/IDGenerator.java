/*
 * Static helpers that pick an integer id not present in a collection of used ids. Each helper
 * picks the lowest free positive value, one above the current maximum, or a value counting down
 * from an upper bound.
 */
package com.mivolin.imcontrollers.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class IDGenerator implements Serializable {

	private static final long serialVersionUID = 1L;
	

	private IDGenerator() {
	}
	
	
	private static final int MAX_ID_VALUE = Integer.MAX_VALUE; 
	
	/**
	 * Linear probe from 1, so {1,2,4} gives 3; 0 is never returned, and -1 means no free value.
	 */
	public static int getFirstFreeId(Collection<Integer> idArr) {
		for (int i = 1; i < MAX_ID_VALUE; i++) {
			if (!idArr.contains(i)) {
				return i;
			}
		}
		return -1;
	}

	public static int createNewId(Collection<Integer> idArr) {
		if (idArr == null) {
			idArr = new HashSet<Integer>();
		}

		// Starting at -1 makes an empty or null collection yield 0, and {0,3,7} yields 8. The scan
		// from 0 below runs only once max+1 reaches Integer.MAX_VALUE.
		int maxValue = -1;
		for (Integer x : idArr) {
			if (x != null && x > maxValue) {
				maxValue = x;
			}
		}

		if (maxValue + 1 < MAX_ID_VALUE) {
			return maxValue + 1;
		}

		for (int i = 0; i < MAX_ID_VALUE; i++) {

			boolean containsID = false;
			for (Integer x : idArr) {
				if (x != null && x == i) {
					containsID = true;
				}
			}

			if (!containsID) {
				return i;
			}
		}
		return -1;
	}
	
	public static int createNewId_FromMaxToMin(Collection<Integer> idArr, int minValue, int maxValue) {
		if (idArr == null) {
			idArr = new HashSet<Integer>();
		}
		
		// Max itself is free yet
		if (!idArr.contains(maxValue)) {
			return maxValue;
		}
		
		// Finds the smallest used id in [minValue, maxValue). For example, min 10, max 20 and used
		// ids {20,18,15} give 14. minValue itself is never returned.
		int min_id = maxValue;
		for (Integer x : idArr) {
			if (x == null || x < minValue || x >= min_id) {
				continue;
			}
			
			min_id = x;
		}
		
		if (min_id - 1 > minValue) {
			return min_id-1;
		} 
		
		for (int i = maxValue; i > minValue; i--) {
			
			boolean containsID = false;
			for (Integer x : idArr) {
				if (x != null && x == i) {
					containsID = true;
				}
			}
			
			if (!containsID) {
				return i;
			}
		}
		return -1;
	}
	
	public static ArrayList<Integer> getSeveralFreeIDs(int count, Collection<Integer> idArr) {
		if (count < 1) {
			return new ArrayList<Integer>();
		}
		
		ArrayList<Integer> freeIdArr = new ArrayList<Integer>();
		int newId;
		for (int i = 0; i < count; i++) {
			newId = createNewId(idArr);
			freeIdArr.add(newId);
			// Each new id is added to the caller's collection so the next createNewId sees it:
			// {2,5} with count 3 yields 6, 7, 8.
			idArr.add(newId);
		}
		
		return freeIdArr;
	}
	
}
