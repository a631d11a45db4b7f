/*
 * Offers two static lookups through the given PackageManager: the application's icon drawable, and
 * its user-visible label turned into a String. Both are used to fill a ListRowItem.
 */
package com.obrofen.commonAndroidLibrary;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Looks up what a ListRowItem shows of an application.
 */
public class ListRowItemUtil {

	public static Drawable getApplicationIcon(PackageManager pManager, ApplicationInfo appInfo) {
		return pManager.getApplicationIcon(appInfo);
	}

	public static String getApplicationName(PackageManager pManager, ApplicationInfo appInfo) {
		return pManager.getApplicationLabel(appInfo).toString();
	}
}
