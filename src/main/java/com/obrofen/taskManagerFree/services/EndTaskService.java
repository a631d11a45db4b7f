/*
 * Ends other apps' processes on a repeating schedule and reschedules itself through AlarmManager.
 * Each start reads the shared preferences and builds a target list in one of two ways: running
 * processes minus an exclusion list, or a stored list of apps to always end. It then ends each
 * target except this app's own package, optionally shows a toast with the count, and arms the next
 * run. setAlarmManager and cancelAlarm build matching PendingIntents, so cancelAlarm removes the
 * alarm that setAlarmManager armed.
 */
package com.obrofen.taskManagerFree.services;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.obrofen.taskManagerFree.IconText;
import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.ui.application.ApplicationListView;
import com.obrofen.taskManagerFree.ui.application.ExcludedListAdapter;
import com.obrofen.taskManagerFree.ui.application.preferences.alwaysapps.AutomaticEndAllListAdapter;
import com.obrofen.taskManagerFree.ui.application.preferences.runningapps.ExcludeRunningAppsAdapterForAutoEndService;
import com.obrofen.taskManagerFree.util.ProcessCollectorUtil;

import java.text.MessageFormat;
import java.util.ArrayList;

public class EndTaskService extends Service {
	private static final String ENDTASKSERVICE = "ATM_EndTaskService";
	/**
	 * Three minutes of uptime since boot; a start earlier than this ends nothing and only re-arms
	 * the alarm for five minutes later.
	 */
	private static final long LOWEST_UPTIME = 180000;
	private static final String ATM_ENDED = "ATM_ENDED ";
	// SET LOWEST UPDATE TIME TO 30 MINUTES
	private static final long UPDATE_THROTTLE = 1800000;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		SharedPreferences sharedPreferences = this.getSharedPreferences(
				"com.obrofen.taskManagerFree_preferences",
				android.content.Context.MODE_PRIVATE);

		Long serviceEndFrequency;
		try {

			// The frequency is stored as a string. A missing key gives 0 and an unparsable value
			// falls back to 0, and any value of 0 or less makes the service only log and stop
			// itself, with no new alarm set.
			serviceEndFrequency = Long.parseLong(sharedPreferences
					.getString("key_serviceEndFrequency", "0"));
		} catch (NumberFormatException e) {
			serviceEndFrequency = new Long(0);
		}
		if (serviceEndFrequency > 0) {
			Log.i(ENDTASKSERVICE, "Service Started");
			long upTimeSinceBoot = SystemClock.uptimeMillis();

			if (upTimeSinceBoot >= LOWEST_UPTIME) {
				Log.i(ENDTASKSERVICE, "Service Ending Apps "
						+ upTimeSinceBoot);

				ArrayList<IconText> processInfo = new ArrayList<IconText>(10);

				ArrayList<IconText> excludeItems = null;

				boolean endRunningApps = sharedPreferences.getBoolean(
						"key_endRuningApps", true);

				// This mode fills processInfo from the running processes and loads excludeItems.
				// The other mode leaves excludeItems null, which works because isExcluded is only
				// called when endRunningApps is true.
				if (endRunningApps) {

					ExcludedListAdapter excludedAdapter = new ExcludedListAdapter(
							this);
					excludedAdapter.open();
					ProcessCollectorUtil.getRunningApplications2(this, getPackageManager(),
							excludedAdapter, null, false, processInfo, false);
					excludedAdapter.close();

					excludeItems = new ArrayList<IconText>(10);

					ExcludeRunningAppsAdapterForAutoEndService excludedServiceAdapter = new ExcludeRunningAppsAdapterForAutoEndService(
							this);
					excludedServiceAdapter.open();

					excludeItems = ProcessCollectorUtil.getCursorItems(this,
							excludeItems, excludedServiceAdapter.fetchList());

					excludedServiceAdapter.close();

				} else {

					AutomaticEndAllListAdapter allAdapter = new AutomaticEndAllListAdapter(
							this);
					allAdapter.open();

					processInfo = ProcessCollectorUtil.getCursorItems(this, processInfo, allAdapter.fetchList());

					allAdapter.close();

				}
				ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				int count = 0;
				IconText taskManagerIconText = null;
				for (int i = 0; i < processInfo.size(); i++) {
					IconText iconTextHolder = processInfo.get(i);

					String thisPackageName = iconTextHolder.packageName;
					if (endRunningApps) {

						// Foreground and visible processes are never ended in this mode, and
						// neither are packages found in the exclusion list.
						if (iconTextHolder.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
								&& iconTextHolder.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
								&& !isExcluded(excludeItems, thisPackageName)) {

							// This app's own entry is not ended here. It is kept so that it can be
							// handled last, after the toast and the next alarm.
							if (!thisPackageName
									.equals("com.obrofen.taskManagerFree")) {
								activityManager.restartPackage(thisPackageName);
								count++;
							}
							else {
								taskManagerIconText = iconTextHolder;
							}
						}
					} else {
						if (!thisPackageName
								.equals("com.obrofen.taskManagerFree")) {
							activityManager.restartPackage(thisPackageName);
							Log.i(ENDTASKSERVICE, ATM_ENDED
									+ thisPackageName);

							count++;
						}
						else {
							taskManagerIconText = iconTextHolder;
						}
					}

				}
				// GIVE USER SOME FEEDBACK

				if (sharedPreferences.getBoolean("key_serviceConfirmation",
						true)) {
					String applicationName = this.getResources().getString(
							R.string.app_name);

					final String fText = MessageFormat.format(this
							.getResources().getString(
									R.string.ended_applications),
							applicationName, count);
					Toast.makeText(this, fText, Toast.LENGTH_LONG).show();
				}

				long interval;
				// The value 5 means 30 minutes. Other values are tenths of an hour, truncated by
				// long division: 20 gives 2 * 3600000 = 7200000 ms and 15 gives 3600000 ms. Values
				// below 10 give 0 and are raised to the 30-minute floor below.
				if (serviceEndFrequency == 5) {
					interval = UPDATE_THROTTLE;
				} else {
					interval = (serviceEndFrequency / 10) * 3600000;
				}
				if (interval < UPDATE_THROTTLE) {
					interval = UPDATE_THROTTLE;
				}
				setAlarmManager(this, interval);
				
				// Placed after the toast and setAlarmManager, so the next run is already scheduled
				// when this app's own entry is passed on with its pid.
				if (taskManagerIconText != null) {

					ApplicationListView.killTaskManagerProcess(this, taskManagerIconText.pid);
				}
			}
			else
			{
				//RESET ALARM FOR 5 MINUTES
				setAlarmManager(this, UPDATE_THROTTLE / 6);
			}
		}

		Log.i(ENDTASKSERVICE, "Service Stopped");

		// Reached on every path. The next run comes only from an alarm or another start request.
		this.stopSelf();
	}

	/**
	 * Linear scan by exact package name; excludeItems must be non-null.
	 */
	private boolean isExcluded(ArrayList<IconText> excludeItems,
			String thisPackageName) {

		for (int j = 0; j < excludeItems.size(); j++) {
			if (excludeItems.get(j).packageName.equals(thisPackageName)) {
				return true;
			}

		}
		return false;
	}

	public static void setAlarmManager(Context context, long interval) {

		Time time = new Time();

		// The target is the current wall-clock time plus the interval. The Time round trip
		// converts it back to milliseconds with ignoreDst true, and RTC_WAKEUP fires at that
		// wall-clock moment even if the device is asleep.
		long nextUpdate = interval + System.currentTimeMillis();

		time.set(nextUpdate);

		nextUpdate = time.toMillis(true);

		Intent updateIntent = new Intent("com.obrofen.taskManagerFree.END_ALL");

		updateIntent.setClass(context, EndTaskService.class);
		// Same action, class, request code 0 and flags as in cancelAlarm, so both resolve to the
		// same PendingIntent. Setting the alarm again therefore replaces the pending one instead
		// of adding a second.
		PendingIntent pendingIntent = PendingIntent.getService(
				context, 0 /* no requestCode */, updateIntent, 0 /*
															 * no flags
															 */);

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(ALARM_SERVICE);

		alarmManager.set(AlarmManager.RTC_WAKEUP, nextUpdate, pendingIntent);
	}

	public static void cancelAlarm(Context context) {

		Intent updateIntent = new Intent("com.obrofen.taskManagerFree.END_ALL");

		updateIntent.setClass(context, EndTaskService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0 /*
																		 * no
																		 * requestCode
																		 */,
				updateIntent, 0 /* no flags */);

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(ALARM_SERVICE);

		// Removes any alarm set with the matching PendingIntent; nothing happens if none is
		// pending.
		alarmManager.cancel(pendingIntent);
	}

}
