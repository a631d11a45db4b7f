/*
 * Checks the Preferences screen against the stored preferences and the system services it drives.
 * setUp loads the device description and then empties the default preferences file, so only what
 * the screen writes when it opens is present. The tests check the full set of defaults. They also
 * check that a nonzero end frequency starts EndTaskService, which schedules an alarm, and that 0
 * removes that alarm. The last test checks that the notification icon check box posts and removes
 * a notification at once.
 */
package com.obrofen.taskManagerFree.ui.application.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.obrofen.taskManagerFree.Device;
import com.obrofen.taskManagerFree.services.EndTaskService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
	private static final String BACKGROUND = "Kill Background Process (Automated and Faster)";
	private PreferencesActivity activity;
	private SharedPreferences preferences;

	@Before
	public void setUp() {
		Device.load();
		preferences = RuntimeEnvironment.getApplication().getSharedPreferences("com.obrofen.taskManagerFree_preferences", 0);
		// Clearing after Device.load drops any pref. entries the description wrote, so the first
		// test sees only the screen's defaults; commit is synchronous, so the file is empty before
		// the activity starts.
		preferences.edit().clear().commit();
		activity = Device.start(PreferencesActivity.class, new Intent());
	}

	/** The screen stores every key the code reads, with the default the code reads it with. */
	@Test
	public void opensWithEveryKeyTheCodeReads() {
		final Map<String, Object> expected = new HashMap<String, Object>();
		for (String key : new String[] { "key_launchToApps", "key_showExcludedItemOnList", "key_autoRefresh",
				"key_endRuningApps", "key_serviceConfirmation", "key_showAllAppsTab", "key_showSystemsTab",
				"key_uninstallTab", "key_showWidgetText" }) {
			expected.put(key, true);
		}
		for (String key : new String[] { "key_notificatificationIcon", "key_startupOnReboot", "key_show_mem_only",
				"key_switchToPreFroyo", "key_shakeListener" }) {
			expected.put(key, false);
		}
		expected.put("key_killAppChoice", BACKGROUND);
		expected.put("key_serviceEndFrequency", "0");
		expected.put("key_shakeThreshold", "900");
		// getAll must equal this map exactly, so an extra key written by the screen fails the test
		// as surely as a missing one.
		assertEquals(expected, preferences.getAll());
		// The stored default BACKGROUND must also be the first of the list's two entry values.
		assertArrayEquals(new CharSequence[] { BACKGROUND, "Kill via App Details (More reliable and Slower)" },
				((ListPreference) activity.findPreference("key_killAppChoice")).getEntryValues());
	}

	@Test
	public void frequencyArmsTheAlarmAndOffCancelsIt() {
		final ListPreference frequency = (ListPreference) activity.findPreference("key_serviceEndFrequency");
		final AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// Changing the value should start EndTaskService; Robolectric only records that start, so
		// the service is built and run with start id 1 to schedule the alarm.
		frequency.setValue("10");
		final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(EndTaskService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(EndTaskService.class, started).create().startCommand(0, 1);
		assertNotNull(shadowOf(alarmManager).getNextScheduledAlarm());

		// 0 is the off value; idling lets any queued work that cancels the alarm run before the
		// check.
		frequency.setValue("0");
		Device.idle();
		assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
	}

	@Test
	public void notificationIconFollowsItsCheckBoxAtOnce() {
		final CheckBoxPreference icon = (CheckBoxPreference) activity.findPreference("key_notificatificationIcon");
		final NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		icon.setChecked(true);
		// No idle between the steps: the notification must appear and disappear within the check
		// box change itself.
		assertEquals(1, shadowOf(notifications).size());
		icon.setChecked(false);
		assertEquals(0, shadowOf(notifications).size());
	}
}
