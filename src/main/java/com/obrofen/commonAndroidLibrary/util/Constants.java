package com.obrofen.commonAndroidLibrary.util;

import android.os.Build;

/**
 * Constants shared by the screens.
 */
public class Constants {

	/** The SDK level of the running device. */
	public static final int SDK_VERSION = Build.VERSION.SDK_INT;
}
