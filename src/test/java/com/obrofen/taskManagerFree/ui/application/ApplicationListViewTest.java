/*
 * Checks the classic Apps tab, ApplicationListView, on the fake device: its rows and summary, the
 * memory column, ending checked rows, exclusions, the row dialog and long-press actions, and
 * ending all on a shake. Tests set preferences through pref before startAppsTab starts the host,
 * whose first current tab is this list. rows reads adapter items, so it sees flags and memory
 * figures that the views show differently. tap and longPress drive the row dialog and the context
 * menu without opening a real menu.
 */
package com.obrofen.taskManagerFree.ui.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrofen.taskManagerFree.Device;
import com.obrofen.taskManagerFree.IconText;
import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.shadows.ShadowDeviceActivityManager;
import com.obrofen.taskManagerFree.ui.MainTabHostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

/** The Apps tab of the classic tab screen. Task Manager's own row is never ended here: that ends the JVM. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationListViewTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Device.load();
	}

	private void pref(String key, Object value) {
		final android.content.SharedPreferences.Editor edit = app.getSharedPreferences("com.obrofen.taskManagerFree_preferences", 0).edit();
		(value instanceof Boolean ? edit.putBoolean(key, (Boolean) value) : edit.putString(key, (String) value)).commit();
	}

	private static ApplicationListView startAppsTab() {
		return (ApplicationListView) Device.start(MainTabHostActivity.class, new Intent()).getLocalActivityManager().getCurrentActivity();
	}

	private static String rows(ApplicationListView apps) {
		final List<String> rows = new ArrayList<String>();
		for (int i = 0; i < apps.getListView().getCount(); i++) {
			final IconText row = (IconText) apps.getListView().getItemAtPosition(i);
			// "*" marks an excluded row, and the memory figure follows when set, e.g. "Mail 24000"
			// for a row shown as 24K.
			rows.add(row.mText + (row.isExcluded ? "*" : "") + (row.mem == null ? "" : " " + row.mem));
		}
		return rows.toString();
	}

	/** Taps a row and picks an action of its dialog (Switch To, End Task, Exclude or Remove Exclusion, Uninstall). */
	private static void tap(ApplicationListView apps, int position, int action) {
		final ListView list = apps.getListView();
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
		Device.idle();
	}

	/** Picks item Menu.FIRST + item (as tap, with Exclude and Remove Exclusion both) of a row's long-press menu. */
	private static void longPress(ApplicationListView apps, final int position, int item) {
		// RoboMenuItem gives no menu info, so the override supplies an AdapterContextMenuInfo
		// carrying the position, with a null target view. Menu.FIRST + 4 is Uninstall, since the
		// long-press menu lists both Exclude and Remove Exclusion.
		apps.onContextItemSelected(new RoboMenuItem(Menu.FIRST + item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		});
	}

	@Test
	public void listsRunningAppsLessBuiltInExclusionsWithSummary() {
		final ApplicationListView apps = startAppsTab();
		assertEquals("[Mail, Music Player, News Reader, Browser, Calendar, Task Manager]", rows(apps));
		// Six processes are listed; the memory column stays INVISIBLE unless key_show_mem_only is
		// set.
		assertEquals("Free mem: 268MB,  Number of processes: 6", ((TextView) apps.findViewById(R.id.summaryText)).getText().toString());
		assertEquals(View.INVISIBLE, apps.findViewById(R.id.memColumn).getVisibility());
	}

	@Test
	public void memoryColumnFromPsWhenShowMemOnly() {
		pref("key_show_mem_only", true);
		final ApplicationListView apps = startAppsTab();
		assertEquals(View.VISIBLE, apps.findViewById(R.id.memColumn).getVisibility());
		assertEquals("[Mail 24000, Music Player 18500, News Reader 12000, Browser 31000, Calendar 10500, Task Manager 14000]", rows(apps));
		assertTrue(Device.texts(apps.getListView()).contains("Mail\n24K\n"));
	}

	@Test
	public void endEndsTheCheckedRowOnly() {
		final ApplicationListView apps = startAppsTab();
		((ViewGroup) apps.getListView().getChildAt(1)).getChildAt(0).performClick();
		apps.findViewById(R.id.end).performClick();
		assertEquals("[com.example.music]", ShadowDeviceActivityManager.ended.toString());
		assertEquals("[Mail, News Reader, Browser, Calendar, Task Manager]", rows(apps));
	}

	@Test
	public void checkAllAndEndSkipExcludedRows() {
		final ApplicationListView apps = startAppsTab();
		// Task Manager is excluded first, so that check all and End never reach it.
		tap(apps, 5, 2); // Task Manager: Exclude
		longPress(apps, 0, 2); // Mail: Exclude
		apps.findViewById(R.id.checkAll).performClick();
		apps.findViewById(R.id.end).performClick();
		assertEquals("[com.example.music, com.example.news, com.android.browser, com.android.calendar]",
				ShadowDeviceActivityManager.ended.toString());
		// Only the two excluded rows remain.
		assertEquals("[Mail*, Task Manager*]", rows(apps));
	}

	@Test
	public void excludeListRemovesAnExclusion() {
		final ApplicationListView apps = startAppsTab();
		// Excludes News Reader by long press; options item 0 then opens the exclude list.
		longPress(apps, 2, 2);
		apps.onOptionsItemSelected(new RoboMenuItem(0));
		final AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(list).clickOnItem(0);
		// Selecting the only entry and pressing the positive button removes the exclusion, leaving
		// no "*" in the rows.
		list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertEquals("[Mail, Music Player, News Reader, Browser, Calendar, Task Manager]", rows(apps));
		apps.onOptionsItemSelected(new RoboMenuItem(0));
		// With no exclusions left, the dialog shows the no_items message.
		assertEquals(app.getString(R.string.no_items), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void switchToOpensTheAppAndUninstallAsksTheSystem() {
		final ApplicationListView apps = startAppsTab();
		// Row 3 is Browser; dialog item 0, Switch To, starts its main activity in a new task.
		tap(apps, 3, 0);
		final Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals("com.android.browser.MainActivity", main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		longPress(apps, 3, 4);
		final Intent delete = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE + " package:com.android.browser", delete.getAction() + " " + delete.getDataString());
	}

	@Test
	public void shakeAboveTheThresholdEndsAll() throws Exception {
		pref("key_shakeListener", true);
		// The threshold is stored as a string.
		pref("key_shakeThreshold", "900");
		final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before the tab starts, so the list finds it when it registers
		// for events.
		shadowOf(sensors).addSensor(accelerometer);
		final ApplicationListView apps = startAppsTab();
		tap(apps, 5, 2); // Task Manager: Exclude
		// A change of the axes' sum by 5 over 110 ms or more is at most 455 (below 900); by 60, 900 is passed up to 660 ms.
		for (float sum : new float[] { 0f, 5f, 0f, 60f }) {
			assertTrue(ShadowDeviceActivityManager.ended.isEmpty());
			// A real pause, so that at least 110 ms pass between events, as the figures above
			// assume.
			Thread.sleep(110);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { sum, 0f, 0f }).build());
		}
		// The last change, 60, passes the threshold and ends every row that is not excluded.
		assertEquals("[Task Manager*]", rows(apps));
	}
}
