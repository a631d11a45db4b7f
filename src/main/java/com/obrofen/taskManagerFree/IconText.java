package com.obrofen.taskManagerFree;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

public class IconText implements Comparable<IconText> {
	public Drawable mIcon;
	public String mText = "";
	public boolean mSelectable = true;
	public boolean isChecked = false;
	public boolean isExcluded = false;
	public boolean isOpened = false;
	public int type ;
	public int pid;
	/**
	 * Stays -1 until a size is set, so unsized entries sort before any real size.
	 */
	public long size = -1;
	/** Name of package. */
	public String packageName;
	/** Component name of main activity. */
	public String componentName;
	public String activeSince;
	/** Memory shown to user. */
	public String mem;
	public String cpu;

	public ComponentName origComponentName;

	public int importance;

	public IconText() {

	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Constructor
	 * 
	 * @param text
	 * @param bullet
	 * @param pid
	 * @param mem
	 * @param packageName
	 * @param type
	 */
	public IconText(String text, Drawable bullet, int pid, String mem, String packageName, int type) {
		mIcon = bullet;
		mText = text;
		this.mem = mem;
		this.pid = pid;
		this.packageName = packageName;
		this.activeSince = null;
		this.type = type;

	}

	/**
	 * Constructor
	 * 
	 * @param packageName
	 * @param appName
	 */
	public IconText(String packageName, String appName) {
		this.packageName = packageName;
		this.mText = appName;
	}

	/**
	 * Sorts by mText, which starts as "" and is only null if a caller passes null.
	 */
	public int compareTo(IconText other) {
		if (this == null || other == null)
			return 0;
		return this.mText.compareTo(other.mText);
	}

	public int compareCPU(IconText other) {
		if (this == null || other == null)
			return 0;
		// Text comparison of cpu; throws NullPointerException if either cpu is unset.
		return this.cpu.compareTo(other.cpu);
	}

	public int compareSize(IconText other) {
		if (this == null || other == null)
			return 0;
		// Numeric comparison, unlike the text-based cpu and mem orderings.
		return new Long(this.size).compareTo(new Long(other.size));
	}

	public int compareMem(IconText other) {
		if (this == null || other == null)
			return 0;
		// An entry without mem sorts before any entry with one, and two such entries are equal.
		if (this.mem == null || other.mem == null)
			return (this.mem == null ? 0 : 1) - (other.mem == null ? 0 : 1);
		return this.mem.compareTo(other.mem);
	}

}
