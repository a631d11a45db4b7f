/*
 * Reuses the exclude-list adapter's table, schema and queries unchanged and only passes a
 * different database name to its protected constructor, so the two lists are stored in separate
 * databases.
 */
package com.obrofen.taskManagerFree.ui.application.preferences.alwaysapps;

import android.content.Context;

import com.obrofen.taskManagerFree.ui.application.preferences.runningapps.ExcludeRunningAppsAdapterForAutoEndService;

/**
 * Database adapter for the packages the auto-end service ends when it does not end running apps.
 * The same table as the exclude list, in a database of its own.
 */
public class AutomaticEndAllListAdapter extends ExcludeRunningAppsAdapterForAutoEndService {
	private static final String DATABASE_NAME = "autoEndAppsData";

	public AutomaticEndAllListAdapter(Context ctx) {
		super(ctx, DATABASE_NAME);
	}
}
