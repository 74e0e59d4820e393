/*
 * Swaps the arguments before comparing timestamps, so the order is descending.
 */
package com.dalrovan.gnps;

import java.util.Comparator;

/**
 * Orders continuous-ID jobs newest first.
 */
public class CIJobTimeStampComparater implements Comparator<ContinuousIDJob> {

	/**
	 * A null timestamp on the second job throws NullPointerException.
	 */
	public int compare(ContinuousIDJob first, ContinuousIDJob second) {
		return second.getTimestamp().compareTo(first.getTimestamp());
	}
}
