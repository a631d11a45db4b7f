/*
 * Sorts rows largest first; Long.compare avoids the overflow that subtracting two long sizes could
 * give.
 */
package com.obrofen.commonAndroidLibrary;

import java.util.Comparator;

/**
 * Descending order of size: the arguments are swapped.
 */
public class ListRowItemDescendingSizeSortComparator implements Comparator<ListRowItem> {

	@Override
	public int compare(ListRowItem item1, ListRowItem item2) {
		return Long.compare(item2.size, item1.size);
	}
}
