/*
 * Checks the system information screen: battery, storage with two pie charts, the memory and CPU
 * lines, and their three-second refresh. Text is read with Device.texts. The pies are drawn into
 * bitmaps and probed pixel by pixel, which needs the native graphics mode. Memory follows the
 * shadow ActivityManager's MemoryInfo, and CPU can be set through the static
 * ProcessCollectorUtil.CPU_PERCENT.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrofen.taskManagerFree.Device;
import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.util.ProcessCollectorUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemInfoActivityTest {

	@Before
	public void setUp() {
		Device.load();
	}

	@After
	public void tearDown() {
		// CPU_PERCENT is static and survives between tests, so it is reset here; otherwise a later
		// test would see the 17 set below.
		ProcessCollectorUtil.CPU_PERCENT = null;
	}

	// From the tab screen's Chart button: battery from its broadcast, storage of
	// stubs/device.properties with its pies, the device's free memory over this machine's
	// MemTotal, and CPU from /proc/stat.
	@Test
	public void showsBatteryStorageWithPiesMemoryAndCpu() throws Exception {
		Device.start(ApplicationsTabActivity.class, new Intent()).onChartClick(null);
		final Intent chart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SystemInfoActivity.class.getName(), chart.getComponent().getClassName());
		final SystemInfoActivity activity = Device.start(SystemInfoActivity.class, chart);
		final String texts = Device.texts(activity.getWindow().getDecorView());
		assertTrue(texts, texts.contains("90%\nDischarging\n"));
		// Internal storage has 2.15 GB free of 8.59 GB, a quarter, which matches the 3/4-used pie
		// below. The SD card has 12.88 GB free of 17.18 GB, so a quarter is used.
		assertTrue(texts, texts.contains("free 2.15 GB\ntotal 8.59 GB\nused 6.44 GB\n"));
		assertTrue(texts, texts.contains("free 12.88 GB\ntotal 17.18 GB\nused 4.29 GB\n"));
		final Matcher memTotal = Pattern.compile("MemTotal:\\s+(\\d+)")
				.matcher(new String(Files.readAllBytes(Paths.get("/proc/meminfo"))));
		memTotal.find();
		// MemTotal is in kB. Dividing by 1000 and rounding to a whole number gives the MB figure,
		// so 16,000,000 kB gives 16000.
		final String total = new DecimalFormat("#").format(Double.parseDouble(memTotal.group(1)) / 1000);
		// 268 is the device's available memory in millions of bytes, just as 512,000,000 shows as
		// 512 below.
		assertTrue(texts, texts.contains("Memory: 268 / " + total + "MB\nCPU Usage: "));
		assertTrue(texts, texts.matches("(?s).*CPU Usage: \\d+%\n.*"));

		// Used (blue) runs clockwise from the top, free (green) follows. Internal storage is 3/4
		// used: free is the top left quarter; the SD card is 1/4 used: used is the top right quarter.
		final Bitmap internal = draw(activity, R.id.SystemMemoryParentView);
		final Bitmap sdCard = draw(activity, R.id.SDCardParentView);
		// Each sample point is a quarter of the way along a side: (w, h) lies in the top-left
		// quarter, (3w, h) in the top right, (w, 3h) in the bottom left and (3w, 3h) in the bottom
		// right.
		final int w = internal.getWidth() / 4, h = internal.getHeight() / 4;
		// In ARGB, 0xFF00FF00 is opaque green and 0xFF0000FF is opaque blue.
		assertEquals(0xFF00FF00, internal.getPixel(w, h));
		assertEquals(0xFF0000FF, internal.getPixel(3 * w, h));
		assertEquals(0xFF0000FF, internal.getPixel(w, 3 * h));
		assertEquals(0xFF00FF00, sdCard.getPixel(w, h));
		assertEquals(0xFF0000FF, sdCard.getPixel(3 * w, h));
		// Only the SD card's top-right quarter is used, so its bottom right stays free (green).
		assertEquals(0xFF00FF00, sdCard.getPixel(3 * w, 3 * h));
	}

	// Memory and CPU refresh every 3 s, stop while the screen is paused and start again when it
	// is resumed (CPU from top's figure once the tab screen has one).
	@Test
	public void refreshesEveryThreeSecondsWhileResumed() {
		// setup() creates, starts and resumes the activity, so the refresh timer runs from here.
		final ActivityController<SystemInfoActivity> controller = Robolectric.buildActivity(SystemInfoActivity.class).setup();
		final TextView memory = controller.get().findViewById(R.id.SysInfo_PhysicalRam_total);
		final TextView cpu = controller.get().findViewById(R.id.SysInfo_PhysicalRam_available);
		// First CPU from /proc/stat: busy ticks (4200 + 300 + 1500) as a share of all (+ 4000 idle).
		assertEquals("CPU Usage: 60%", cpu.getText().toString());
		setAvailableMemory(512000000L);
		// At 2.9 s the first refresh has not come, so 268 stays. 100 ms more reaches 3 s and shows
		// 512.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertTrue(memory.getText().toString().startsWith("Memory: 268 / "));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(memory.getText().toString().startsWith("Memory: 512 / "));

		controller.pause();
		setAvailableMemory(128000000L);
		// Paused for 6 s, two full periods, the line does not change.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(memory.getText().toString().startsWith("Memory: 512 / "));
		controller.resume();
		// Within 5 s of resuming, a refresh shows the new 128.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(memory.getText().toString().startsWith("Memory: 128 / "));

		// The figure is set directly here, and the next tick 3 s later shows it.
		ProcessCollectorUtil.CPU_PERCENT = "17";
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("CPU Usage: 17%", cpu.getText().toString());
	}

	private static Bitmap draw(SystemInfoActivity activity, int parentId) {
		final View pie = ((ViewGroup) activity.findViewById(parentId)).getChildAt(0);
		// The bitmap takes the pie's laid-out size, so the quarter points land on the drawing.
		final Bitmap bitmap = Bitmap.createBitmap(pie.getWidth(), pie.getHeight(), Bitmap.Config.ARGB_8888);
		pie.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void setAvailableMemory(long bytes) {
		final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = bytes;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
	}
}
