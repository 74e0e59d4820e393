/*
 * Swaps the arguments before comparing timestamps, so the order is descending.
 */
package com.dalrovan.gnps;

import java.util.Comparator;

/**
 * Orders spectrum annotations newest first.
 */
public class TimeStampComparater implements Comparator<SpectrumAnnotation> {

	public int compare(SpectrumAnnotation first, SpectrumAnnotation second) {
		// A null timestamp on the second annotation throws NullPointerException.
		return second.getTimestamp().compareTo(first.getTimestamp());
	}
}
