/*
 * Scales dips by the display density and rounds by adding 0.5 before truncating: 3 dips at density
 * 1.5 give 5.
 */
package com.obrofen.taskManagerFree.taskManager2.util;

import android.content.Context;

/**
 * Converts density-independent pixels to screen pixels.
 */
public class PixelConverter {

	public static int convertDipsToPixels(Context context, int dips) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dips * scale + 0.5f);
	}
}
