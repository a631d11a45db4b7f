/*
 * Sorts ApplicationInfo entries by the label the PackageManager resolves for each one, looking
 * both labels up on every comparison.
 */
package com.obrofen.taskManagerFree.taskManager2.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Comparator;

public class ApplicationInfoSortComparator implements Comparator<ApplicationInfo>{

	private PackageManager pManager;
	
	public ApplicationInfoSortComparator( PackageManager pManager ) {
		this.pManager = pManager;
	}
	
	@Override
	public int compare(ApplicationInfo info1, ApplicationInfo info2) {
		String appName1 = pManager.getApplicationLabel( info1 ).toString();
		String appName2 = pManager.getApplicationLabel( info2 ).toString();
		
		// String.compareTo is case-sensitive, so "Zebra" sorts before "apple".
		return appName1.compareTo( appName2 );		
	}
}
