/*
 * Starts HomeActivity either as the launcher does or with SHOW_HOME set, and checks where it
 * leads. A launcher start finishes at once and forwards to another screen, which nextStarted
 * reads. With SHOW_HOME the dashboard stays up, showing battery and storage, dialogs, a
 * notification, and buttons and menu items that start other screens. Preferences go into the
 * default preferences file before the activity starts, so its creation already sees them.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.widget.ImageView;
import android.widget.ListView;

import com.obrofen.taskManagerFree.Device;
import com.obrofen.taskManagerFree.IconText;
import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.ui.InformationViewActivity;
import com.obrofen.taskManagerFree.ui.MainTabHostActivity;
import com.obrofen.taskManagerFree.ui.application.preferences.PreferencesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Device.load();
	}

	private Intent nextStarted() {
		// Takes the oldest started intent off the shadow queue, so calls must follow the order in
		// which the activities were started.
		return shadowOf(app).getNextStartedActivity();
	}

	private void setPreference(String key, boolean value) {
		// commit writes synchronously, so the value is in place before the next start.
		app.getSharedPreferences("com.obrofen.taskManagerFree_preferences", 0).edit().putBoolean(key, value).commit();
	}

	@Test
	public void launcherOpensRunningTabWithTheDevicesApps() {
		final HomeActivity home = Device.start(HomeActivity.class, new Intent(Intent.ACTION_MAIN));
		// A plain ACTION_MAIN start finishes at once and hands the screen on.
		assertTrue(home.isFinishing());
		final Intent forward = nextStarted();
		assertEquals(ApplicationsTabActivity.class.getName(), forward.getComponent().getClassName());
		// The default is -1, so a missing tab extra fails instead of passing as tab 0.
		assertEquals(0, forward.getIntExtra(ApplicationsTabActivity.CURRENT_TAB, -1));

		// The forwarded screen is started with the very intent HomeActivity built, as the host
		// would start it.
		final ApplicationsTabActivity tabs = Device.start(ApplicationsTabActivity.class, forward);
		final ApplicationsActivity running = (ApplicationsActivity) tabs.getLocalActivityManager().getCurrentActivity();
		final ListView list = running.getListView();
		final List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			final IconText row = (IconText) list.getItemAtPosition(i);
			rows.add(row.mText + " " + row.mem);
		}
		// Phone is on the built-in exclude list; memory comes from ps.
		assertEquals("[Mail 24000, Music Player 18500, News Reader 12000, Browser 31000, Calendar 10500, Task Manager 14000]",
				rows.toString());
	}

	@Test
	public void dashboardShowsBatteryAndStorageAndRefreshes() {
		// SHOW_HOME keeps the dashboard up instead of forwarding.
		final HomeActivity home = Device.start(HomeActivity.class, new Intent().putExtra(HomeActivity.SHOW_HOME, true));
		assertFalse(home.isFinishing());
		final String screen = Device.texts(home.getWindow().getDecorView());
		// Level 45 of scale 50; status 3 is discharging.
		assertTrue(screen, screen.contains("90%\nDischarging"));
		// Formatter builds the expected text, so the check does not hard-code units.
		assertTrue(screen, screen.contains("avail " + Formatter.formatFileSize(home, 2147483648L)));
		assertTrue(screen, screen.contains("total " + Formatter.formatFileSize(home, 17179869184L)));
		final ImageView battery = (ImageView) home.findViewById(R.id.HomeActivityInformation_battery_image);
		// The image follows the 90% shown.
		assertEquals(R.drawable.battery_discharging_100, shadowOf(battery.getDrawable()).getCreatedFromResId());

		// A new sticky battery broadcast must reach the running screen: 50 of 100 shows 50%,
		// status 5 shows Full, and the image changes to battery_discharging_060.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100).putExtra("status", 5));
		Device.idle();
		assertTrue(Device.texts(home.getWindow().getDecorView()).contains("50%\nFull"));
		assertEquals(R.drawable.battery_discharging_060, shadowOf(battery.getDrawable()).getCreatedFromResId());

		home.onUninstallClick(null);
		// Uninstall opens ApplicationsTabActivity on tab 3.
		assertEquals(3, nextStarted().getIntExtra(ApplicationsTabActivity.CURRENT_TAB, -1));
	}

	@Test
	public void dashboardButtonsAndMenuOpenTheirScreens() {
		final HomeActivity home = Device.start(HomeActivity.class, new Intent().putExtra(HomeActivity.SHOW_HOME, true));
		home.onServicesClick(null);
		// Services and battery usage open the system settings screens by component name.
		assertEquals("com.android.settings.RunningServices", nextStarted().getComponent().getClassName());
		home.onBatteryUsageClick(null);
		assertEquals("com.android.settings.fuelgauge.PowerUsageSummary", nextStarted().getComponent().getClassName());
		home.onBackupClick(null);
		// Backup opens a dialog titled Backup, not an activity.
		assertEquals("Backup", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// clickMenuItem reports whether the activity handled the item.
		assertTrue(shadowOf(home).clickMenuItem(R.id.menu_preferences));
		assertEquals(PreferencesActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(shadowOf(home).clickMenuItem(R.id.menu_info));
		assertEquals(InformationViewActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void changeLogShowsOnceAndItsInfoButtonOpensTheInformation() {
		Device.start(HomeActivity.class, new Intent().putExtra(HomeActivity.SHOW_HOME, true));
		final AlertDialog changeLog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(changeLog.isShowing());
		changeLog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Device.idle();
		// The change log's negative button opens the information screen.
		assertEquals(InformationViewActivity.class.getName(), nextStarted().getComponent().getClassName());

		// Resetting clears the last dialog, so the null below shows the change log does not appear
		// on the second start.
		ShadowDialog.reset();
		Device.start(HomeActivity.class, new Intent().putExtra(HomeActivity.SHOW_HOME, true));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void notificationIconAndThePreFroyoSwitch() {
		// The key is spelled as the app stores it.
		setPreference("key_notificatificationIcon", true);
		Device.start(HomeActivity.class, new Intent().putExtra(HomeActivity.SHOW_HOME, true));
		final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		// The notification carries a content intent, so tapping it opens a screen.
		assertNotNull(shadowOf(notifications).getAllNotifications().get(0).contentIntent);

		setPreference("key_switchToPreFroyo", true);
		// With the same preferences and the pre-Froyo switch on, a launcher start forwards to
		// MainTabHostActivity and removes the notification the first start posted.
		final HomeActivity home = Device.start(HomeActivity.class, new Intent(Intent.ACTION_MAIN));
		assertTrue(home.isFinishing());
		assertEquals(MainTabHostActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
	}
}
