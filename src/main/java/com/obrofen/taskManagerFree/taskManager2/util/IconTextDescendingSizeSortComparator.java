/*
 * Orders IconText items by descending size by calling the second item's compareSize with the
 * first.
 */
package com.obrofen.taskManagerFree.taskManager2.util;

import com.obrofen.taskManagerFree.IconText;

import java.util.Comparator;

public class IconTextDescendingSizeSortComparator implements Comparator<IconText>{

	@Override
	public int compare( IconText info1, IconText info2 ) {
		return	info2.compareSize( info1 );
	}

}
