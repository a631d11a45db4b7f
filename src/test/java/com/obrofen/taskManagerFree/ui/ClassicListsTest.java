/*
 * Checks the classic tab screen's All Apps, System and Uninstall lists, and the services list, on
 * the fake device. tab starts MainTabHostActivity, switches to a tab by index and returns the
 * embedded list activity. rows flattens a list's texts onto one line, check clicks the first child
 * of a shown row, and deletes drains the started intents into a sorted set. Ended and stopped
 * packages are read from ShadowDeviceActivityManager.ended.
 */
package com.obrofen.taskManagerFree.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrofen.taskManagerFree.Device;
import com.obrofen.taskManagerFree.IconText;
import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.shadows.ShadowDeviceActivityManager;
import com.obrofen.taskManagerFree.ui.service.ExcludeServicesListAdapter;
import com.obrofen.taskManagerFree.ui.service.ServiceListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import java.util.TreeSet;

/** The All Apps, System and Uninstall tabs of the classic tab screen, and the services list. */
@RunWith(RobolectricTestRunner.class)
public class ClassicListsTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Device.upSinceServices();
		Device.load();
	}

	private static ListActivity tab(int index) {
		final MainTabHostActivity host = Device.start(MainTabHostActivity.class, new Intent());
		// Index 0 is Apps, followed by 1 All Apps, 2 System and 3 Uninstall, in the order of the
		// tab labels.
		host.getTabHost().setCurrentTab(index);
		Device.idle();
		return (ListActivity) host.getLocalActivityManager().getCurrentActivity();
	}

	private static String rows(ListActivity list) {
		// Newlines become spaces, so every field ends with a space, e.g. "Mail ForeG ".
		return Device.texts(list.getListView()).replace('\n', ' ');
	}

	private static void check(ListActivity list, int position) {
		((ViewGroup) list.getListView().getChildAt(position)).getChildAt(0).performClick();
	}

	/** The packages the started uninstall prompts ask about, in name order. */
	private String deletes() {
		final TreeSet<String> deletes = new TreeSet<String>();
		// A TreeSet orders by name and merges duplicates, so the order in which intents were
		// started does not matter. getSchemeSpecificPart strips the "package:" scheme.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
			deletes.add(next.getAction() + " " + next.getData().getSchemeSpecificPart());
		}
		return deletes.toString();
	}

	@Test
	public void allAppsListsEveryAppProcessWithImportanceAndEndsTheChecked() {
		final ListActivity allApps = tab(1);
		assertEquals("Mail ForeG Music Player Service News Reader BackG Phone ForeG Browser Active Calendar Idle Task Manager ForeG ",
				rows(allApps));
		// Row 1 is Music Player, the only row checked.
		check(allApps, 1);
		allApps.findViewById(R.id.buttonEnd).performClick();
		assertEquals("[com.example.music]", ShadowDeviceActivityManager.ended.toString());
		assertEquals(6, allApps.getListView().getCount());
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void allAppsImportanceLabelIsTwelveDipsOnADenserScreen() {
		final ViewGroup row = (ViewGroup) tab(1).getListView().getChildAt(0);
		final TextView label = (TextView) row.getChildAt(row.getChildCount() - 1);
		assertEquals("ForeG", label.getText().toString());
		// 12 dip at hdpi's density of 1.5 is 18 pixels.
		assertEquals(18f, label.getTextSize(), 0f);
	}

	@Test
	public void systemListsPsProcessesNeitherRootsNorApps() {
		assertEquals("/system/bin/mediaserver 3K system_server 41K com.android.phone 15K ", rows(tab(2)));
	}

	@Test
	public void uninstallListsInstalledAppsAfterLoadingAndUninstallsTheTappedAndChecked() {
		final ListActivity uninstall = tab(3);
		assertEquals("Browser Calendar Mail Music Player News Reader Puzzle Game Task Manager ", rows(uninstall));
		// Position 5 in the name-ordered list is Puzzle Game.
		uninstall.getListView().performItemClick(null, 5, 5);
		assertEquals("[android.intent.action.DELETE com.example.game]", deletes());
		// Rows 0 and 2 are Browser and Mail.
		check(uninstall, 0);
		check(uninstall, 2);
		uninstall.findViewById(R.id.buttonUninstall).performClick();
		assertEquals("[android.intent.action.DELETE com.android.browser, android.intent.action.DELETE com.example.mail]", deletes());
	}

	@Test
	public void servicesListShowsStartedServicesOutsideSystemWithRunningTimeAndNoEndOnLaterSdks() {
		final Activity services = Device.start(ServiceListView.class, new Intent());
		assertEquals("PlaybackService 1:02:05 AlertService 02:00 ", rows((ListActivity) services));
		// Both end buttons are hidden and the options menu stays empty.
		assertEquals(View.GONE, services.findViewById(R.id.end).getVisibility());
		assertEquals(View.GONE, services.findViewById(R.id.endAll).getVisibility());
		final RoboMenu menu = new RoboMenu();
		services.onCreateOptionsMenu(menu);
		assertEquals(0, menu.size());
	}

	@Test
	public void servicesEndStopsEveryCheckedService() {
		final ListActivity services = Device.start(ServiceListView.class, new Intent());
		check(services, 0);
		check(services, 1);
		// End is shown below SDK 8.
		services.findViewById(R.id.end).performClick();
		assertEquals("[com.example.music, com.android.calendar]", ShadowDeviceActivityManager.ended.toString());
		// Both stopped services leave the list.
		assertEquals("", rows(services));
	}

	@Test
	public void servicesEndAllStopsEveryListedService() {
		final ServiceListView services = Device.start(ServiceListView.class, new Intent());
		services.endAllClick();
		assertEquals("[com.example.music, com.android.calendar]", ShadowDeviceActivityManager.ended.toString());
	}

	@Test
	public void storedServiceExclusionsAreMarkedOrHidden() {
		final ExcludeServicesListAdapter exclusions = new ExcludeServicesListAdapter(app).open();
		// Exclusions are stored under the service's "package/class" name. Closing before the list
		// starts lets it read the stored row.
		exclusions.createNewExcludedItem("com.example.music/com.example.music.PlaybackService");
		exclusions.close();
		ListActivity services = Device.start(ServiceListView.class, new Intent());
		assertEquals(true, ((IconText) services.getListView().getItemAtPosition(0)).isExcluded);
		assertEquals(false, ((IconText) services.getListView().getItemAtPosition(1)).isExcluded);

		// With this preference off, the excluded service is left out instead of marked.
		app.getSharedPreferences("com.obrofen.taskManagerFree_preferences", 0).edit().putBoolean("key_showExcludedItemOnList", false).commit();
		services = Device.start(ServiceListView.class, new Intent());
		assertEquals("AlertService 02:00 ", rows(services));
	}
}
