package com.pellarel.perfect.stickyheadergridview;

import java.util.Comparator;

/** Orders grid items by date (yyyy-MM-dd), newest first. */
public class YMComparator implements Comparator<GridItem> {
	@Override
	public int compare(GridItem lhs, GridItem rhs) {
		// Zero-padded yyyy-MM-dd strings sort lexically in date order; putting rhs first makes the
		// order newest first. A null time throws.
		return rhs.getTime().compareTo(lhs.getTime());
	}
}
