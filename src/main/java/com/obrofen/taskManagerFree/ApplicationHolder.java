/*
 * Pairs a package name with an app name and sorts instances by app name using String.compareTo.
 */
package com.obrofen.taskManagerFree;

public class ApplicationHolder implements Comparable<ApplicationHolder> {
	public String packageName;
	public String appName;

	public int compareTo(ApplicationHolder autre) {
		return this.appName.compareTo(autre.appName);
	}

}
