/*
 * Orders IconText items by ascending memory, delegating to the first item's compareMem.
 */
package com.obrofen.taskManagerFree.taskManager2.util;

import com.obrofen.taskManagerFree.IconText;

import java.util.Comparator;

public class IconTextMemSortComparator implements Comparator<IconText>{

	@Override
	public int compare( IconText info1, IconText info2 ) {
		return	info1.compareMem( info2 );
	}

}
