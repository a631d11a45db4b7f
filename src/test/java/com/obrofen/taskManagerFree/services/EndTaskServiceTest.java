/*
 * Drives EndTaskService the way a boot broadcast or a direct start would, after storing an exclude
 * list, an always-end list and the end frequency in the app's default preferences. Each test then
 * reads two results. One is the packages ShadowDeviceActivityManager recorded as ended. The other
 * is the delay of the next alarm the service scheduled, read through the alarm helper. Uptime
 * matters here, so the simulated clock is moved 3 minutes ahead before any run that is meant to
 * end apps.
 */
package com.obrofen.taskManagerFree.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obrofen.taskManagerFree.Device;
import com.obrofen.taskManagerFree.shadows.ShadowDeviceActivityManager;
import com.obrofen.taskManagerFree.ui.application.preferences.alwaysapps.AutomaticEndAllListAdapter;
import com.obrofen.taskManagerFree.ui.application.preferences.runningapps.ExcludeRunningAppsAdapterForAutoEndService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class EndTaskServiceTest {
	private Context context;
	private SharedPreferences preferences;

	@Before
	public void setUp() {
		Device.load();
		context = RuntimeEnvironment.getApplication();
		// This is the same file the app's preference screens write, opened with mode 0 (private),
		// so values put here are the ones the service reads.
		preferences = context.getSharedPreferences("com.obrofen.taskManagerFree_preferences", 0);
	}

	/** Boot: the receiver starts the service, which ends background apps not excluded. */
	@Test
	public void onBootEndsBackgroundAppsNotOnTheExcludeList() {
		final ExcludeRunningAppsAdapterForAutoEndService excluded = new ExcludeRunningAppsAdapterForAutoEndService(context);
		excluded.open().createNewItem("com.example.news");
		excluded.close();
		// This puts uptime past the 3-minute rule, so the run ends apps instead of only
		// rescheduling.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
		preferences.edit().putString("key_serviceEndFrequency", "10").commit();

		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Device.idle();
		// The receiver's start request is taken from the shadow application and handed to
		// buildService, so the service runs with the receiver's own intent.
		final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(EndTaskService.class, started).create().startCommand(0, 1);
		// Frequency 10 gives a 60-minute alarm. With 5 giving 30 and 240 giving 1440 in
		// frequencyRule, each unit of the setting comes to six minutes in these tests.
		assertEquals(60, alarm());
		// music (service) and calendar (empty) end; mail and the task manager (foreground), the
		// browser (visible), news (excluded) and the phone (built-in list) stay.
		assertEquals(new HashSet<String>(Arrays.asList("com.example.music", "com.android.calendar")),
				new HashSet<String>(ShadowDeviceActivityManager.ended));
		assertEquals("Task Manager ended 2 applications", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withRunningAppsOffEndsTheListedAppsWhateverTheirImportance() {
		final AutomaticEndAllListAdapter listed = new AutomaticEndAllListAdapter(context);
		listed.open().createNewItem("com.example.mail");
		listed.createNewItem("com.example.game");
		listed.close();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
		preferences.edit().putBoolean("key_endRuningApps", false).commit();

		run("10");
		// The check compares lists, so the listed order must also be the order in which the apps
		// are ended.
		assertEquals(Arrays.asList("com.example.mail", "com.example.game"), ShadowDeviceActivityManager.ended);
	}

	/** 0 is off; under 3 minutes of uptime nothing ends and it retries in 5 minutes; 5 is 30 minutes. */
	@Test
	public void frequencyRule() {
		// Frequency 0 schedules nothing, which alarm reports as -1. The clock has not been
		// advanced yet, so the following run is still under the 3-minute uptime.
		assertEquals(-1, run("0"));
		assertEquals(5, run("5"));
		assertTrue(ShadowDeviceActivityManager.ended.isEmpty());
		ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
		assertEquals(30, run("5"));
		assertEquals(24 * 60, run("240"));
	}

	/** Runs the service once with this frequency; returns the next alarm's delay in minutes. */
	private long run(String frequency) {
		preferences.edit().putString("key_serviceEndFrequency", frequency).commit();
		Robolectric.buildService(EndTaskService.class).create().startCommand(0, 1);
		return alarm();
	}

	/** The next alarm's delay from now in whole minutes, or -1. */
	private long alarm() {
		final ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// The remaining milliseconds are rounded to minutes, so time spent running the service
		// does not shift the figure: a trigger 1,800,000 ms ahead gives 30.
		return alarm == null ? -1 : Math.round((alarm.getTriggerAtMs() - System.currentTimeMillis()) / 60000.0);
	}
}
