/*
 * Starts BackupTabActivity on a chosen tab and checks what its embedded tab screen lists, using
 * the text Device.texts gathers from a view tree. Tab 0 lists an Applications root row, then a
 * name and a size for each app. Tab 1 lists saved backups. addApps installs extra packages with
 * known code sizes in the shadow package manager, so the list can grow past one screen and load in
 * more than one portion.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.obrofen.taskManagerFree.Device;
import com.obrofen.taskManagerFree.ui.application.preferences.PreferencesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BackupTabActivityTest {

	@Before
	public void setUp() {
		Device.load();
	}

	private static Activity startTab(int tab) {
		// CURRENT_TAB picks the tab. The returned activity is the one the host's
		// LocalActivityManager shows, not the host itself.
		final Intent intent = new Intent().putExtra(BackupTabActivity.CURRENT_TAB, tab);
		return Device.start(BackupTabActivity.class, intent).getLocalActivityManager().getCurrentActivity();
	}

	// The top bar it shares with the tab screen: each button opens its screen.
	@Test
	public void topBarButtonsOpenChartPreferencesAndHome() {
		final View bar = Device.start(BackupTabActivity.class, new Intent()).getWindow().getDecorView();
		assertEquals(SystemInfoActivity.class.getName(), click(bar, "Chart"));
		assertEquals(PreferencesActivity.class.getName(), click(bar, "Preferences"));
		assertEquals(HomeActivity.class.getName(), click(bar, "Home"));
	}

	private static String click(View root, String text) {
		final ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Clicks the first view whose text matches, then reads the intent the click started.
		// getNextStartedActivity takes each intent off the queue, so successive clicks each report
		// their own screen.
		found.get(0).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void currentTabShowsApplicationsRootThenUserAndUpdatedAppsWithSizes() {
		final ListView list = ((CurrentItemsToBackupActivity) startTab(0)).getListView();
		assertEquals("Applications\nTask Manager\n1.18 MB\nBrowser\n11.53 MB\nPuzzle Game\n13.63 MB\n"
				+ "Mail\n4.72 MB\nMusic Player\n7.34 MB\nNews Reader\n2.88 MB\n", Device.texts(list));
	}

	@Test
	public void anAppWhoseSizeQueryFailsIsListedWithZeroAndTheRestFollow() {
		// The package manager answers (null, false) for a package it has no sizes of.
		ReflectionHelpers.<Map<String, PackageStats>>getStaticField(ShadowPackageManager.class, "packageStatsMap").remove("com.android.browser");
		final ListView list = ((CurrentItemsToBackupActivity) startTab(0)).getListView();
		// Browser keeps its place with 0 B, and the apps after it keep their sizes.
		assertEquals("Applications\nTask Manager\n1.18 MB\nBrowser\n0 B\nPuzzle Game\n13.63 MB\n"
				+ "Mail\n4.72 MB\nMusic Player\n7.34 MB\nNews Reader\n2.88 MB\n", Device.texts(list));
	}

	@Test
	public void backupsTabSaysThereAreNone() {
		// With no backups, the tab shows only its empty text.
		assertEquals("No items\n", Device.texts(startTab(1).getWindow().getDecorView()));
	}

	private static void addApps(int count) {
		for (int i = 1; i <= count; i++) {
			final PackageInfo app = new PackageInfo();
			app.packageName = "com.example.app" + i;
			app.applicationInfo = new ApplicationInfo();
			app.applicationInfo.packageName = app.packageName;
			app.applicationInfo.nonLocalizedLabel = "App " + i;
			final PackageStats stats = new PackageStats(app.packageName);
			// App i gets i million bytes of code, so App 7 shows 7.00 MB.
			stats.codeSize = i * 1000000L;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(app, stats);
		}
	}

	@Test
	public void scrolledRowsComeBackTheSame() {
		// Enough apps for one portion that does not fit the screen.
		addApps(7);
		final ListView list = ((CurrentItemsToBackupActivity) startTab(0)).getListView();
		final String rows = Device.texts(list);
		// Rows scrolled off are recycled, root into root and child into child.
		list.scrollListBy(2000);
		assertEquals("App 7\n7.00 MB\n", Device.texts(list.getChildAt(list.getChildCount() - 1)));
		list.scrollListBy(-2000);
		// Scrolling back gives the same text as before, so no recycled row shows another row's
		// content.
		assertEquals(rows, Device.texts(list));
	}

	// The screen is touched (it enters touch mode and the list lays its rows out) while later
	// portions load: each portion reaches the list's rows on the UI thread, or the list finds them
	// changed behind it and throws.
	@Test
	public void listTouchedWhileLaterPortionsLoad() throws Exception {
		addApps(30);
		final Intent intent = new Intent().putExtra(BackupTabActivity.CURRENT_TAB, 0);
		// The host is built with setup() and the main looper is idled by hand, so portions are
		// still loading while the loop touches the list.
		final ListView list = ((CurrentItemsToBackupActivity) Robolectric.buildActivity(BackupTabActivity.class, intent)
				.setup().get().getLocalActivityManager().getCurrentActivity()).getListView();
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The pause gives background loading time between idles, so portions arrive during the
			// loop. The 100 rounds come to about 2 seconds.
			Thread.sleep(20);
			list.onTouchModeChanged(true);
		}
		Device.idle();
		// The 37 rows are the root, the six device apps and the 30 added ones.
		assertEquals(37, list.getCount());
	}
}
