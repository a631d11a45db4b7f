/*
 * Runs the tablet applications screen under Robolectric with the xlarge qualifier, so the tablet
 * layouts apply, on the fake device from Device.load. startTabs builds
 * TabletApplicationsTabActivity from an intent, idles, and keeps both the tab host and the
 * embedded running list, which the other helpers read. screen gives all texts of the window, rows
 * gives the names in adapter order, and tap and find click a view by its text. advance moves the
 * main looper's clock so that the timed refreshes run, and setAvailableMemory feeds the memory
 * figure the system information reads.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.activities.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obrofen.taskManagerFree.Device;
import com.obrofen.taskManagerFree.IconText;
import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.shadows.ShadowDeviceActivityManager;
import com.obrofen.taskManagerFree.taskManager2.ui.activities.HomeActivity;
import com.obrofen.taskManagerFree.util.ProcessCollectorUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge")
public class TabletApplicationsTest {

	private Application app;
	private ActivityController<TabletApplicationsTabActivity> controller;
	private TabletApplicationsTabActivity tabs;
	/**
	 * The Running tab's list activity, current right after startup; tests read its rows and call
	 * it directly.
	 */
	private TabletApplicationsActivity running;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Device.load();
	}

	private void startTabs(Intent intent) {
		controller = Robolectric.buildActivity(TabletApplicationsTabActivity.class, intent).setup();
		Device.idle();
		tabs = controller.get();
		// Taken right after the first idle, while the Running tab is current; switching tabs later
		// does not change this field.
		running = (TabletApplicationsActivity) tabs.getLocalActivityManager().getCurrentActivity();
	}

	private String screen() {
		return Device.texts(tabs.getWindow().getDecorView());
	}

	private String rows() {
		final ListView list = running.getListView();
		final StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			names.append(((IconText) list.getItemAtPosition(i)).mText).append(',');
		}
		return names.toString();
	}

	/** Taps the view showing this text (an action bar item, a dialog button). */
	private static void tap(View root, String text) {
		final View view = find(root, text);
		// Fails with the searched text as the message when no view shows it, instead of a
		// NullPointerException on the click.
		assertTrue(text, view != null);
		view.performClick();
		// Idles so that whatever the click posted, such as a reload or a dialog, has run before
		// the test reads the screen.
		Device.idle();
	}

	private static View find(View view, String text) {
		// contentEquals compares against the CharSequence itself, so styled text matches too.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void advance(long millis) {
		// idleFor moves the looper's clock forward and runs each delayed message that falls due
		// within that time, so timed refreshes fire on schedule.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		Device.idle();
	}

	@Test
	public void launcherOpensTabletScreenWithCpuMemorySizeColumnsAndSystemInformation() {
		Device.start(HomeActivity.class, new Intent(Intent.ACTION_MAIN));
		// The home activity forwards to the tablet screen rather than showing its own list.
		final Intent forward = shadowOf(app).getNextStartedActivity();
		assertEquals(TabletApplicationsTabActivity.class.getName(), forward.getComponent().getClassName());
		// Only once, though launch-to-apps is on as well.
		assertNull(shadowOf(app).getNextStartedActivity());
		startTabs(forward);
		// 100 ms lets the rows fill in their CPU, memory and size figures.
		advance(100);

		// CPU and memory (RSS KB / 1000) from top, size = code + data + cache.
		assertEquals("Mail\n3%\n24K\n4.72 MB\nMusic Player\n6%\n18K\n7.34 MB\nNews Reader\n0%\n12K\n2.88 MB\n"
				+ "Browser\n2%\n31K\n11.53 MB\nCalendar\n0%\n10K\n1.31 MB\nTask Manager\n1%\n14K\n1.18 MB\n",
				Device.texts(running.getListView()));
		final String screen = screen();
		assertTrue(screen, screen.contains("Name\nCPU\nMemory\nSize\n"));
		assertTrue(screen, screen.contains("Battery\n90%\nDischarging\n"));
		assertTrue(screen, screen.contains("free 12.88 GB\ntotal 17.18 GB\n"));
		assertTrue(screen, screen.endsWith("Preferences\nExclude List\nAutoRefresh On\n"));

		// Exclude List and the toggle belong to the Running tab.
		tabs.getTabHost().setCurrentTab(3);
		Device.idle();
		assertTrue(screen(), screen().endsWith("Preferences\n"));
	}

	@Test
	public void autoRefreshTogglesTheThreeSecondRefreshAndIsStored() {
		startTabs(new Intent());
		// The name is the package name plus "_preferences", the default shared preferences file,
		// so the stored toggle can be read back.
		final SharedPreferences preferences = app.getSharedPreferences("com.obrofen.taskManagerFree_preferences", 0);
		final IconText mail = (IconText) running.getListView().getItemAtPosition(0);
		final TextView memory = tabs.findViewById(R.id.SysInfo_PhysicalRam_total);

		// On by default: the rows and the system information refresh every 3 s.
		mail.cpu = "?";
		setAvailableMemory(512000000L);
		advance(3000);
		assertEquals("3%", mail.cpu);
		// availMem of 512000000 shows as 512, the bytes divided by 1000000.
		assertTrue(memory.getText().toString().startsWith("Memory: 512 / "));
		setAvailableMemory(128000000L);
		advance(3000);
		assertTrue(memory.getText().toString().startsWith("Memory: 128 / "));

		// Off: the rows stop at once, the system information after its tick already queued.
		tap(tabs.getWindow().getDecorView(), "AutoRefresh On");
		assertFalse(preferences.getBoolean("key_autoRefresh", true));
		assertTrue(screen(), screen().endsWith("AutoRefresh Off\n"));
		mail.cpu = "?";
		// This 3000 ms runs the tick already queued, while memory still reads 128. The memory set
		// after it must then not show during the next 6000 ms.
		advance(3000);
		setAvailableMemory(256000000L);
		advance(6000);
		assertEquals("?", mail.cpu);
		assertTrue(memory.getText().toString().startsWith("Memory: 128 / "));

		// Back on: the rows refresh at once.
		tap(tabs.getWindow().getDecorView(), "AutoRefresh Off");
		assertTrue(preferences.getBoolean("key_autoRefresh", false));
		assertTrue(screen(), screen().endsWith("AutoRefresh On\n"));
		// No advance here: tap idles, and that alone runs the refresh the toggle starts.
		assertEquals("3%", mail.cpu);

		// Leaving the screen (Preferences) and coming back restarts the system information.
		controller.pause();
		setAvailableMemory(64000000L);
		advance(6000);
		assertTrue(memory.getText().toString().startsWith("Memory: 128 / "));
		controller.resume();
		advance(5000);
		assertTrue(memory.getText().toString().startsWith("Memory: 64 / "));
	}

	// Before top has a figure, CPU from /proc/stat: busy ticks (4200 + 300 + 1500) as a share of
	// all (+ 4000 idle).
	@Test
	public void systemInformationShowsCpuAsAShareOfAllTicks() {
		// null makes the screen fall back to /proc/stat: 6000 busy ticks out of 10000 in all give
		// 60%.
		ProcessCollectorUtil.CPU_PERCENT = null;
		startTabs(new Intent());
		assertTrue(screen(), screen().contains("CPU Usage: 60%\n"));
	}

	@Test
	public void refreshWithAutoRefreshOffRefreshesOnceAndStaysOff() {
		startTabs(new Intent());
		tap(tabs.getWindow().getDecorView(), "AutoRefresh On");
		// A manual refresh while auto refresh is off; the marker below then shows that no timed
		// refresh follows it.
		running.onButtonRefreshClick(null);
		Device.idle();
		final IconText mail = (IconText) running.getListView().getItemAtPosition(0);
		assertEquals("3%", mail.cpu);
		mail.cpu = "?";
		advance(6000);
		assertEquals("?", mail.cpu);
	}

	@Test
	public void aFailedSizeQueryShowsZeroAndTheRowsAfterItStillFill() {
		// The package manager answers (null, false) for a package it has no sizes of.
		ReflectionHelpers.<Map<String, PackageStats>>getStaticField(ShadowPackageManager.class, "packageStatsMap").remove("com.example.news");
		startTabs(new Intent());
		advance(100);
		// News Reader shows 0 B, and the rows after it still get their sizes.
		assertTrue(Device.texts(running.getListView()).endsWith("News Reader\n0%\n12K\n0 B\nBrowser\n2%\n31K\n11.53 MB\n"
				+ "Calendar\n0%\n10K\n1.31 MB\nTask Manager\n1%\n14K\n1.18 MB\n"));
	}

	@Test
	public void headersSortBothWaysAndClearTheOtherArrows() {
		startTabs(new Intent());
		final TextView size = running.findViewById(R.id.ApplicationActivitySizeColumn);
		// Ascending by size puts Task Manager at 1.18 MB first and Browser at 11.53 MB last; the
		// second click reverses the order.
		size.performClick();
		assertEquals("Task Manager,Calendar,News Reader,Mail,Music Player,Browser,", rows());
		size.performClick();
		assertEquals("Browser,Music Player,Mail,News Reader,Calendar,Task Manager,", rows());

		running.findViewById(R.id.ApplicationActivityCPUColumn).performClick();
		// Sorting by CPU clears the size header's left arrow.
		assertNull(size.getCompoundDrawables()[0]);
		// Ascending CPU ends with Browser at 2%, Mail at 3% and Music Player at 6%; descending
		// puts them first in the opposite order.
		assertTrue(rows(), rows().endsWith("Browser,Mail,Music Player,"));
		running.findViewById(R.id.ApplicationActivityCPUColumn).performClick();
		assertTrue(rows(), rows().startsWith("Music Player,Mail,Browser,"));
		// The rows on screen, recycled, follow the order.
		advance(100);
		assertTrue(Device.texts(running.getListView()).startsWith("Music Player\n6%\n18K\n7.34 MB\nMail\n"));
	}

	@Test
	public void tapActionsEndTaskAndExcludeAndTheExcludeListRemovesAnExclusion() {
		startTabs(new Intent());
		final ListView list = running.getListView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Dialog item 1 is End Task; the ended package leaves the list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // End Task: Mail
		Device.idle();
		assertEquals("[com.example.mail]", ShadowDeviceActivityManager.ended.toString());
		assertEquals("Music Player,News Reader,Browser,Calendar,Task Manager,", rows());

		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // Exclude: Music Player
		// Dialog item 2 is Exclude. The row stays listed but marked excluded, and its dialog then
		// offers Remove Exclusion in that place.
		assertTrue(((IconText) list.getItemAtPosition(0)).isExcluded);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("Remove Exclusion", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[2]);

		tap(tabs.getWindow().getDecorView(), "Exclude List");
		final AlertDialog excludeList = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Music Player", shadowOf(excludeList).getItems()[0]);
		// Picks the entry; the Remove button then clears the flag on the row, which is still
		// shown.
		shadowOf(excludeList).clickOnItem(0);
		tap(excludeList.getWindow().getDecorView(), "Remove");
		assertFalse(((IconText) list.getItemAtPosition(0)).isExcluded);
	}

	private void setAvailableMemory(long bytes) {
		// Replaces the MemoryInfo the shadow activity manager returns, so the next refresh of the
		// system information reads these bytes.
		final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = bytes;
		shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setMemoryInfo(info);
	}
}
