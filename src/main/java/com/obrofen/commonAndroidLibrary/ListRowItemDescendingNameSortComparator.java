/*
 * Sorts rows by label from Z to A by letting the second row compare itself against the first.
 */
package com.obrofen.commonAndroidLibrary;

import java.util.Comparator;

/**
 * Descending order: this reverses ListRowItem's natural order by name.
 */
public class ListRowItemDescendingNameSortComparator implements Comparator<ListRowItem> {

	@Override
	public int compare(ListRowItem item1, ListRowItem item2) {
		return item2.compareTo(item1);
	}
}
