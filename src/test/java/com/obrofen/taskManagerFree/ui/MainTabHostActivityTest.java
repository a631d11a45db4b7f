/*
 * Starts the classic MainTabHostActivity on the fake device and checks which tabs it shows,
 * whether each has an icon, which tab opens first and whether it posts its notification. It does
 * this both by default and with the preferences that hide the optional tabs and the notification.
 */
package com.obrofen.taskManagerFree.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obrofen.taskManagerFree.Device;
import com.obrofen.taskManagerFree.ui.application.ApplicationListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTabHostActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Device.load();
	}

	/** The tabs' labels, each followed by "+" when its icon shows. */
	private static String tabs(MainTabHostActivity host) {
		final TabWidget widget = host.getTabWidget();
		final StringBuilder tabs = new StringBuilder();
		for (int i = 0; i < widget.getTabCount(); i++) {
			final View tab = widget.getChildTabViewAt(i);
			final ImageView icon = (ImageView) tab.findViewById(android.R.id.icon);
			tabs.append(((TextView) tab.findViewById(android.R.id.title)).getText())
					.append(icon.getVisibility() == View.VISIBLE && icon.getDrawable() != null ? "+" : "").append('|');
		}
		return tabs.toString();
	}

	private int notifications() {
		// Counts every notification the shadow notification manager holds.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
	}

	@Test
	public void classicTabsWithIconsOpenOnAppsAndPostTheNotification() {
		final MainTabHostActivity host = Device.start(MainTabHostActivity.class, new Intent());
		assertEquals("Apps+|All Apps+|System+|Uninstall+|", tabs(host));
		assertEquals(ApplicationListView.class, host.getLocalActivityManager().getCurrentActivity().getClass());
		// One notification is posted by default.
		assertEquals(1, notifications());
	}

	@Test
	public void tabsAndNotificationHiddenByTheirPreferences() {
		// The keys are used exactly as the app stores them. Writing false before the start hides
		// the All Apps and System tabs and the notification.
		app.getSharedPreferences("com.obrofen.taskManagerFree_preferences", 0).edit().putBoolean("key_showAllAppsTab", false)
				.putBoolean("key_showSystemsTab", false).putBoolean("key_notificatificationIcon", false).commit();
		final MainTabHostActivity host = Device.start(MainTabHostActivity.class, new Intent());
		assertEquals("Apps+|Uninstall+|", tabs(host));
		assertEquals(0, notifications());
	}
}
