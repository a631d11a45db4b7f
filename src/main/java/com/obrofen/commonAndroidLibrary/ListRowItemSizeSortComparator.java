/*
 * Sorts rows smallest first by their size in bytes, with Long.compare so no subtraction can
 * overflow.
 */
package com.obrofen.commonAndroidLibrary;

import java.util.Comparator;

/**
 * Ascending order of size.
 */
public class ListRowItemSizeSortComparator implements Comparator<ListRowItem> {

	@Override
	public int compare(ListRowItem item1, ListRowItem item2) {
		return Long.compare(item1.size, item2.size);
	}
}
