/*
 * Holds one application row's package, label, icon, size in bytes and check state; rows compare by
 * label text, case-sensitively, and the name sort comparators build on that order.
 */
package com.obrofen.commonAndroidLibrary;

import android.graphics.drawable.Drawable;

/**
 * One row of a ProgressListActivityWidget list: an application with its icon, name and size.
 * The natural order is by name.
 */
public class ListRowItem implements Comparable<ListRowItem> {
	/** Name of package. */
	public String packageName;
	/** Text shown as the row's name. */
	public String mainText = "";
	public Drawable mainIcon;
	/** Size in bytes. */
	public long size;
	public boolean isChecked = false;

	public int compareTo(ListRowItem item) {
		return mainText.compareTo(item.mainText);
	}
}
