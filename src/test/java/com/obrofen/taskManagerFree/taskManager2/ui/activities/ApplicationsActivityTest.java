/*
 * Opens the Running tab of ApplicationsTabActivity and drives its list: checking rows and ending
 * them, the tap dialog's actions, the sort headers and the first-run dialogs. The rows helper
 * turns the list into labels and stars excluded apps, so a whole screen and its order compare as
 * one string. tapAction clicks a row and picks an item in the dialog the click opens. Ended
 * packages are read from ShadowDeviceActivityManager and started activities from the shadow
 * application. The starting rows are Mail, Music Player, News Reader, Browser, Calendar and Task
 * Manager.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;

import com.obrofen.taskManagerFree.Device;
import com.obrofen.taskManagerFree.IconText;
import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.shadows.ShadowDeviceActivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationsActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Device.load();
	}

	/**
	 * The Running screen lives inside the tab host, so it is taken from the host's
	 * LocalActivityManager rather than started alone.
	 */
	private ApplicationsActivity startRunningTab() {
		final ApplicationsTabActivity tabs = Device.start(ApplicationsTabActivity.class, new Intent());
		return (ApplicationsActivity) tabs.getLocalActivityManager().getCurrentActivity();
	}

	private static List<String> rows(ApplicationsActivity running) {
		final ListView list = running.getListView();
		final List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			final IconText row = (IconText) list.getItemAtPosition(i);
			// A trailing star marks isExcluded, so an exclusion shows up in the same string as the
			// order.
			rows.add(row.mText + (row.isExcluded ? "*" : ""));
		}
		return rows;
	}

	private static void tapAction(ApplicationsActivity running, int position, int action) {
		final ListView list = running.getListView();
		// The position doubles as the child index, which holds only while the list shows its first
		// rows unscrolled.
		list.performItemClick(list.getChildAt(position), position, position);
		final AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(actions).clickOnItem(action);
		// Idling lets whatever the chosen action posts run before the caller asserts.
		Device.idle();
	}

	@Test
	public void endEndsTheCheckedAppsAndTheListReloads() {
		final ApplicationsActivity running = startRunningTab();
		((IconText) running.getListView().getItemAtPosition(0)).isChecked = true;
		((IconText) running.getListView().getItemAtPosition(3)).isChecked = true;
		// Rows 0 and 3 are Mail and Browser in the starting order. Exactly those two packages end,
		// and the reloaded list keeps the other four.
		running.onButtonEndClick(null);
		assertEquals("[com.example.mail, com.android.browser]", ShadowDeviceActivityManager.ended.toString());
		assertEquals("[Music Player, News Reader, Calendar, Task Manager]", rows(running).toString());
	}

	@Test
	public void excludedAppIsSkippedByEndAllAndStaysExcludedAfterRestart() {
		ApplicationsActivity running = startRunningTab();
		// Tap News Reader and choose Exclude (action 2).
		tapAction(running, 2, 2);
		// Action 2 on a row that is not excluded excludes it.
		assertEquals("[Mail, Music Player, News Reader*, Browser, Calendar, Task Manager]", rows(running).toString());

		// A second start reads the exclusion back, which shows it is stored and not only held by
		// the first screen.
		running = startRunningTab();
		assertEquals("News Reader*", rows(running).get(2));
		// End All skips the starred News Reader, and Task Manager is not ended either.
		running.onButtonEndAllClick(null);
		assertEquals("[com.example.mail, com.example.music, com.android.browser, com.android.calendar]",
				ShadowDeviceActivityManager.ended.toString());

		// Remove Exclusion from the tap dialog of the excluded row.
		tapAction(running, 0, 2);
		// After End All only News Reader and Task Manager remain. Action 2 on the excluded row 0
		// removes its star.
		assertEquals("[News Reader, Task Manager]", rows(running).toString());
	}

	@Test
	public void endingThroughAppDetailsWhenThatIsTheStoredChoice() {
		// The stored choice is the literal item text, the same string the kill-choice dialog saves
		// in the first-run test.
		app.getSharedPreferences("com.obrofen.taskManagerFree_preferences", 0).edit()
				.putString("key_killAppChoice", "Kill via App Details (More reliable and Slower)").commit();
		final ApplicationsActivity running = startRunningTab();
		// Action 1 on row 1 (Music Player) ends the app. With this choice it opens the system
		// details screen for the package instead, and nothing is recorded as ended.
		tapAction(running, 1, 1);
		final Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.example.music", details.getDataString());
		assertTrue(ShadowDeviceActivityManager.ended.isEmpty());
	}

	@Test
	public void nameAndMemoryHeadersSortBothWays() {
		final ApplicationsActivity running = startRunningTab();
		running.onNameColumnClick(running.findViewById(R.id.ApplicationActivityNameColumn));
		// The first name click sorts A to Z and the second sorts Z to A.
		assertEquals("[Browser, Calendar, Mail, Music Player, News Reader, Task Manager]", rows(running).toString());
		running.onNameColumnClick(running.findViewById(R.id.ApplicationActivityNameColumn));
		assertEquals("[Task Manager, News Reader, Music Player, Mail, Calendar, Browser]", rows(running).toString());

		running.onMemColumnClick(running.findViewById(R.id.ApplicationActivityMemColumn));
		final String ascending = "[Calendar, News Reader, Task Manager, Music Player, Mail, Browser]";
		// Memory ascending follows the ps figures: Calendar 10500, News Reader 12000, Task Manager
		// 14000, Music Player 18500, Mail 24000, Browser 31000. The first memory click sorts
		// ascending even right after a descending name sort, and a third click returns to
		// ascending.
		assertEquals(ascending, rows(running).toString());
		running.onMemColumnClick(running.findViewById(R.id.ApplicationActivityMemColumn));
		assertEquals("[Browser, Mail, Music Player, Task Manager, News Reader, Calendar]", rows(running).toString());
		running.onMemColumnClick(running.findViewById(R.id.ApplicationActivityMemColumn));
		assertEquals(ascending, rows(running).toString());
	}

	@Test
	public void memoryHeaderSortsAnAppWithoutMemoryFirst() {
		// Puzzle Game runs only in a process of another name, so ps gives it no memory.
		final ActivityManager activityManager = (ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		// The extra process goes first, and the whole list is handed back to the shadow so the
		// other apps keep their processes. Its pkgList ties the process name to com.example.game.
		processes.add(0, new ActivityManager.RunningAppProcessInfo("com.example.game:remote", 1807, new String[] { "com.example.game" }));
		shadowOf(activityManager).setProcesses(processes);
		final ApplicationsActivity running = startRunningTab();
		running.onMemColumnClick(running.findViewById(R.id.ApplicationActivityMemColumn));
		// With no memory figure, Puzzle Game sorts ahead of Calendar's 10500.
		assertEquals("[Puzzle Game, Calendar, News Reader, Task Manager, Music Player, Mail, Browser]", rows(running).toString());
	}

	@Test
	public void firstRunShowsTheChangeLogThenTheKillChoiceOnce() {
		startRunningTab();
		// The first start shows the change log, and confirming it leads to the kill-choice dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		final AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("How to kill an App", shadowOf(choice).getTitle());
		// Item 1 stores the App Details choice under key_killAppChoice.
		shadowOf(choice).clickOnItem(1);
		assertEquals("Kill via App Details (More reliable and Slower)",
				app.getSharedPreferences("com.obrofen.taskManagerFree_preferences", 0).getString("key_killAppChoice", null));

		// This clears the last dialog seen, so a null below proves the second start showed neither
		// dialog.
		ShadowAlertDialog.reset();
		final ApplicationsActivity running = startRunningTab();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// The options menu's Exclude List says when it is empty.
		assertTrue(shadowOf(running).clickMenuItem(0));
		assertEquals("No items", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
