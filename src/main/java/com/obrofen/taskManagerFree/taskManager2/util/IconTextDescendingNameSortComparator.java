/*
 * Orders IconText items in reverse natural order by calling the second item's compareTo with the
 * first.
 */
package com.obrofen.taskManagerFree.taskManager2.util;

import com.obrofen.taskManagerFree.IconText;

import java.util.Comparator;

public class IconTextDescendingNameSortComparator implements Comparator<IconText>{

	@Override
	public int compare( IconText info1, IconText info2 ) {
		return	info2.compareTo( info1 );
	}

}
