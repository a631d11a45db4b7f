/*
 * Drives the Phone, SD Card and Uninstall lists of the phone tab screen under Robolectric on the
 * fake device from Device.load, and checks their rows, sorting, reloading and the intents their
 * taps start. tab builds ApplicationsTabActivity on a given tab, waits in loaded for the progress
 * indicator to go, and returns the embedded list activity. host keeps the controller so a test can
 * pause and resume the screen. rows and names read the adapter items, started drains and formats
 * the intents the application has started, click acts on the view tree, and install adds packages
 * to the shadow package manager.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obrofen.commonAndroidLibrary.ListRowItem;
import com.obrofen.taskManagerFree.Device;
import com.obrofen.taskManagerFree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Phone, SD Card and Uninstall tabs of the tab screen. */
@RunWith(RobolectricTestRunner.class)
public class UninstallAndSDCardTabsTest {

	private Application app;
	/**
	 * Set by tab or by a test that builds the screen itself; loaded reads the progress indicator
	 * through it, so one of those must run first.
	 */
	private ActivityController<ApplicationsTabActivity> host;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Device.load();
	}

	/**
	 * number goes in the CURRENT_TAB extra; the tests use 1 for Phone, 2 for SD Card and 3 for
	 * Uninstall.
	 */
	private ListActivity tab(int number) {
		host = Robolectric.buildActivity(ApplicationsTabActivity.class,
				new Intent().putExtra(ApplicationsTabActivity.CURRENT_TAB, number)).setup();
		loaded();
		return (ListActivity) host.get().getLocalActivityManager().getCurrentActivity();
	}

	/** Idles until the tab screen's progress indicator is gone: the list has loaded. */
	private void loaded() {
		// At most ten idles, checking the indicator before each one; if it is still visible after
		// ten, the loop gives up and the assertions that follow see a partly loaded list.
		for (int i = 0; i < 10 && host.get().findViewById(R.id.title_progressbar).getVisibility() == View.VISIBLE; i++) {
			Device.idle();
		}
	}

	/** The rows loaded, in list order: name, or name and size. */
	private static String rows(ListActivity tab, boolean withSize) {
		final StringBuilder rows = new StringBuilder();
		for (int i = 0; i < tab.getListView().getCount(); i++) {
			// Reads adapter items rather than views, so rows below the screen count too. With a
			// size, Browser gives "Browser 11534336;".
			final ListRowItem row = (ListRowItem) tab.getListView().getItemAtPosition(i);
			rows.append(row.mainText).append(withSize ? " " + row.size : "").append(';');
		}
		return rows.toString();
	}

	private static String names(ListActivity tab) {
		return rows(tab, false);
	}

	private String started() {
		final StringBuilder intents = new StringBuilder();
		// Each call empties the shadow's queue. A test therefore calls started() once before
		// acting, to drop earlier starts, and again afterwards to see only those its steps caused.
		// The regex keeps the action after its last dot, so android.intent.action.DELETE becomes
		// DELETE.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			// newest first from the shadow, so each goes in front
			intents.insert(0, i.getAction().replaceAll(".*\\.", "") + " " + i.getDataString() + ";");
		}
		return intents.toString();
	}

	/**
	 * Depth-first and without stopping at the first match: every TextView with exactly this text
	 * is clicked.
	 */
	private static void click(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				click(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}

	private void install(String packageName, String label, int flags, int installLocation) {
		final PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.installLocation = installLocation;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		// FLAG_INSTALLED is always added, so the package counts as installed whatever flags the
		// caller passes.
		info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
		final PackageStats stats = new PackageStats(packageName);
		// Only the code size is set, so the app lists with size 1000, as Prefers SD does on the
		// Phone tab.
		stats.codeSize = 1000;
		shadowOf(app.getPackageManager()).addPackage(info, stats);
	}

	@Test
	public void uninstallTabListsUserAndUpdatedAppsWithSizesAndUninstallsTheCheckedOnes() {
		final ListActivity uninstall = tab(3);
		// code + data + cache
		assertEquals("Browser 11534336;Mail 4718592;Music Player 7340032;News Reader 2883584;Puzzle Game 13631488;"
				+ "Task Manager 1179648;", rows(uninstall, true));
		// The row shows the size in decimal megabytes: 11534336 bytes / 1000000 = 11.53 MB.
		assertEquals("Browser\n11.53 MB\n", Device.texts(uninstall.getListView().getChildAt(0)));
		// Drains the starts made while the screen was set up.
		started();
		uninstall.findViewById(R.id.checkAll).performClick();
		click(uninstall.getWindow().getDecorView(), "Uninstall");
		// Check all followed by Uninstall starts one DELETE per row, in list order.
		assertEquals("DELETE package:com.android.browser;DELETE package:com.example.mail;DELETE package:com.example.music;"
				+ "DELETE package:com.example.news;DELETE package:com.example.game;DELETE package:com.obrofen.taskManagerFree;",
				started());
	}

	@Test
	public void tapUninstallsAndLongPressOffersUninstallAndAppDetails() {
		final ListView list = tab(3).getListView();
		started();
		// Position 1 is Mail, so a plain tap starts its uninstall. The long press on row 0,
		// Browser, then opens the two-item menu.
		list.performItemClick(list.getChildAt(1), 1, 1);
		list.getChildAt(0).performLongClick();
		final ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals("Uninstall, App Details", menu.getItemAtPosition(0) + ", " + menu.getItemAtPosition(1));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("DELETE package:com.example.mail;APPLICATION_DETAILS_SETTINGS package:com.android.browser;", started());
	}

	@Test
	public void listReloadsOnRefreshAndWhenTheUserComesBack() {
		final ListActivity uninstall = tab(3);
		// Taps Mail to start its uninstall; removing the package afterwards stands for the user
		// finishing it before coming back.
		uninstall.getListView().performItemClick(null, 1, 1);
		shadowOf(app.getPackageManager()).removePackage("com.example.mail");
		// Pausing and resuming reloads the list, so loaded must wait again before the rows are
		// read.
		host.pause().resume();
		loaded();
		assertEquals("Browser;Music Player;News Reader;Puzzle Game;Task Manager;", names(uninstall));

		shadowOf(app.getPackageManager()).removePackage("com.example.music");
		click(uninstall.getWindow().getDecorView(), "Refresh");
		loaded();
		assertEquals("Browser;News Reader;Puzzle Game;Task Manager;", names(uninstall));
	}

	@Test
	public void listLoadsInPortionsUnderTheProgressIndicator() {
		// Twelve more packages, app10 to app21, on top of the six uninstall rows, give the 18
		// counted below.
		for (int i = 10; i < 22; i++) {
			install("com.example.app" + i, "App " + i, 0, 0);
		}
		host = Robolectric.buildActivity(ApplicationsTabActivity.class,
				new Intent().putExtra(ApplicationsTabActivity.CURRENT_TAB, 3)).setup();
		final View progress = host.get().findViewById(R.id.title_progressbar);
		// Still visible straight after setup, so loading goes on after creation and resume have
		// returned.
		assertEquals(View.VISIBLE, progress.getVisibility());
		loaded();
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(18, ((ListActivity) host.get().getCurrentActivity()).getListView().getCount());
	}

	@Test
	public void uninstallHeadersSortBySizeAndNameBothWays() {
		final ListActivity uninstall = tab(3);
		final View name = uninstall.findViewById(R.id.UninstallActivityNameColumn);
		final View size = uninstall.findViewById(R.id.UninstallActivitySizeColumn);
		// The first size click sorts ascending, from Task Manager at 1179648 bytes to Puzzle Game
		// at 13631488; the second reverses it. The name clicks after that start ascending again.
		size.performClick();
		assertEquals("Task Manager;News Reader;Mail;Music Player;Browser;Puzzle Game;", names(uninstall));
		size.performClick();
		assertEquals("Puzzle Game;Browser;Music Player;Mail;News Reader;Task Manager;", names(uninstall));
		name.performClick();
		assertEquals("Browser;Mail;Music Player;News Reader;Puzzle Game;Task Manager;", names(uninstall));
		name.performClick();
		assertEquals("Task Manager;Puzzle Game;News Reader;Music Player;Mail;Browser;", names(uninstall));
	}

	@Test
	public void phoneTabListsMovableUserAppsAndSortsBothWays() {
		// A system app with an automatic install location must not appear; a user app that prefers
		// external storage must.
		install("com.example.system", "A System App", ApplicationInfo.FLAG_SYSTEM, PackageInfo.INSTALL_LOCATION_AUTO);
		install("com.example.prefers", "Prefers SD", 0, PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL);
		final ListActivity phone = tab(1);
		assertEquals("Mail 4718592;Prefers SD 1000;Puzzle Game 13631488;", rows(phone, true));
		final View name = phone.findViewById(R.id.SDCardActivityNameColumn);
		final View size = phone.findViewById(R.id.SDCardActivitySizeColumn);
		size.performClick();
		assertEquals("Prefers SD;Mail;Puzzle Game;", names(phone));
		size.performClick();
		assertEquals("Puzzle Game;Mail;Prefers SD;", names(phone));
		name.performClick();
		assertEquals("Mail;Prefers SD;Puzzle Game;", names(phone));
		name.performClick();
		assertEquals("Puzzle Game;Prefers SD;Mail;", names(phone));
	}

	@Test
	public void sdCardTabListsAppsOnTheCardAndATapOpensTheirDetails() {
		final ListView list = tab(2).getListView();
		// 2883584 bytes shows as 2.88 MB.
		assertEquals("News Reader\n2.88 MB\n", Device.texts(list));
		started();
		// On the SD Card tab a tap opens the app details rather than an uninstall.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("APPLICATION_DETAILS_SETTINGS package:com.example.news;", started());
	}
}
