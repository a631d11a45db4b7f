/*
 * Provides two static helpers: one reads the screen-size bits of the current configuration, and
 * the other opens the system settings page of one package.
 */
package com.obrofen.commonAndroidLibrary.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

/**
 * ActivityUtil - screen and activity helpers shared by the screens.
 */
public class ActivityUtil {

	/**
	 * A tablet is a device with an extra-large screen.
	 */
	public static boolean isTablet(Context context) {
		final int screenLayout = context.getResources().getConfiguration().screenLayout;
		// The mask keeps only the size bits, and the size constants rise from small to
		// extra-large, so >= XLARGE accepts extra-large and anything above it.
		return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/**
	 * Opens the system's details screen of an application.
	 */
	public static void startApplicationDetailsActivity(Activity activity, String packageName) {
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", packageName, null));
		activity.startActivity(intent);
	}
}
