/*
 * Places the task manager widget through Robolectric's AppWidgetManager shadow and taps it. The
 * tap must start EndTaskActivity as a service, which tap then builds and runs by hand. The ended
 * packages are read from ShadowDeviceActivityManager.ended, which Device.load clears in setUp, and
 * the toast reports their count. The tests cover ending every running app except this one,
 * skipping an app stored as excluded, and toggling the widget text preference on a widget that is
 * already placed.
 */
package com.obrofen.taskManagerFree.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.View;

import com.obrofen.taskManagerFree.Device;
import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.shadows.ShadowDeviceActivityManager;
import com.obrofen.taskManagerFree.ui.application.ExcludedListAdapter;
import com.obrofen.taskManagerFree.ui.application.preferences.PreferencesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerWidgetProviderTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Device.load();
	}

	private View placeWidget() {
		final AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// The returned view is the placed widget's own view, so later updates to that widget must
		// show up in it.
		final int id = shadowOf(manager).createWidget(TaskManagerWidgetProvider.class, R.layout.taskmanager_initial_layout);
		return shadowOf(manager).getViewFor(id);
	}

	/** Taps the widget and runs the service its pending intent starts. */
	private EndTaskActivity tap(View widget) {
		widget.findViewById(R.id.widget).performClick();
		final Intent started = shadowOf(app).getNextStartedService();
		assertEquals(EndTaskActivity.class.getName(), started.getComponent().getClassName());
		// Delivers the recorded intent with flags 0 and start id 1; get returns the service so the
		// caller can check whether it stopped itself.
		return Robolectric.buildService(EndTaskActivity.class, started).create().startCommand(0, 1).get();
	}

	@Test
	public void tapEndsRunningAppsButThisOneAndToastsTheCount() {
		final View widget = placeWidget();
		assertEquals("End\n", Device.texts(widget));
		final EndTaskActivity service = tap(widget);
		// Both the exact order and the count matter: five packages, none of them this app, in the
		// order the service ended them.
		assertEquals("[com.example.mail, com.example.music, com.example.news, com.android.browser, com.android.calendar]",
				ShadowDeviceActivityManager.ended.toString());
		assertEquals("Task Manager ended 5 applications", ShadowToast.getTextOfLatestToast());
		// The service must stop itself once its work is done instead of staying started.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void excludedAppIsNotEnded() {
		final ExcludedListAdapter excluded = new ExcludedListAdapter(app).open();
		// The package is written to the exclusion store before the tap, so the service must read
		// that store when it runs; mail then drops out and the count falls from 5 to 4.
		excluded.createNewExcludedItem("com.example.mail");
		excluded.close();
		tap(placeWidget());
		assertEquals("[com.example.music, com.example.news, com.android.browser, com.android.calendar]",
				ShadowDeviceActivityManager.ended.toString());
		assertEquals("Task Manager ended 4 applications", ShadowToast.getTextOfLatestToast());
	}

	// The widget text check box in Preferences reaches a widget already placed, at once.
	@Test
	public void showWidgetTextCheckBoxUpdatesPlacedWidgets() {
		final View widget = placeWidget();
		final CheckBoxPreference text = (CheckBoxPreference) Device.start(PreferencesActivity.class, new Intent())
				.findPreference("key_showWidgetText");
		// Unchecking must blank the label on the already placed view; texts skips hidden and empty
		// text views, so either way leaves the result empty.
		text.setChecked(false);
		Device.idle();
		assertEquals("", Device.texts(widget));
		text.setChecked(true);
		Device.idle();
		assertEquals("End\n", Device.texts(widget));
		// After both toggles a tap still ends all five apps, so the updates kept the widget's
		// click working.
		tap(widget);
		assertEquals("Task Manager ended 5 applications", ShadowToast.getTextOfLatestToast());
	}
}
