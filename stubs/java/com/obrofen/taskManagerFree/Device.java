/*
 * load walks the description's pipe-separated entries in sorted key order. package entries install
 * apps. process and service entries become the running lists, and a process is kept only when its
 * package is also described. battery, storage, memory and pref. entries set the matching shadows
 * and default preferences. start, idle and texts drive activities and background work to rest and
 * flatten visible text for assertions.
 */
package com.obrofen.taskManagerFree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrofen.taskManagerFree.shadows.ShadowDeviceActivityManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Stand-in for the device: sets Robolectric's package manager, activity manager, battery,
 * storage and stored preferences up from the device description (stubs/device.properties, or the
 * file named by DEVICE_FILE), the same file that stubs/bin/ps and stubs/bin/top print.
 */
public final class Device {

	private Device() {
	}

	public static void load() {
		final Application app = RuntimeEnvironment.getApplication();
		final Map<String, String[]> entries = read();
		ShadowDeviceActivityManager.ended.clear();
		final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		final List<ActivityManager.RunningServiceInfo> services = new ArrayList<ActivityManager.RunningServiceInfo>();
		final SharedPreferences.Editor preferences = app.getSharedPreferences("com.obrofen.taskManagerFree_preferences", 0).edit();
		for (Map.Entry<String, String[]> entry : entries.entrySet()) {
			final String key = entry.getKey();
			final String[] f = entry.getValue();
			if (key.startsWith("package.")) {
				installPackage(app, key.substring(8), f);
			} else if (key.startsWith("process.") && entries.containsKey("package." + f[1])) {
				final ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(f[1],
						Integer.parseInt(key.substring(8)), new String[] { f[1] });
				// The process uid comes from the user field, so app_N gives 10000+N and anything
				// else the system uid 1000; it is not the uid that installPackage gave the
				// package.
				process.uid = f[0].startsWith("app_") ? 10000 + Integer.parseInt(f[0].substring(4)) : 1000;
				process.importance = Integer.parseInt(f[4]);
				processes.add(process);
			} else if (key.startsWith("service.")) {
				final ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
				service.service = new ComponentName(f[0], f[1]);
				service.process = f[2];
				service.started = Boolean.parseBoolean(f[3]);
				service.activeSince = SystemClock.elapsedRealtime() - Long.parseLong(f[4]) * 1000L;
				if (entries.containsKey("package." + f[0])) {
					shadowOf(app.getPackageManager()).addServiceIfNotPresent(service.service);
				}
				services.add(service);
			} else if (key.equals("battery")) {
				final Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
				battery.putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(f[0]));
				battery.putExtra(BatteryManager.EXTRA_SCALE, Integer.parseInt(f[1]));
				battery.putExtra(BatteryManager.EXTRA_STATUS, Integer.parseInt(f[2]));
				app.sendStickyBroadcast(battery);
			} else if (key.startsWith("storage.")) {
				final String path = key.equals("storage.internal") ? Environment.getDataDirectory().getPath()
						: Environment.getExternalStorageDirectory().getPath();
				final int available = (int) (Long.parseLong(f[1]) / ShadowStatFs.BLOCK_SIZE);
				ShadowStatFs.registerStats(path, (int) (Long.parseLong(f[0]) / ShadowStatFs.BLOCK_SIZE), available, available);
			} else if (key.equals("memory")) {
				final ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
				memory.availMem = Long.parseLong(f[0]);
				memory.totalMem = Long.parseLong(f[1]);
				shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setMemoryInfo(memory);
			} else if (key.startsWith("pref.")) {
				final String value = f[0];
				if (value.equals("true") || value.equals("false")) {
					preferences.putBoolean(key.substring(5), Boolean.parseBoolean(value));
				} else {
					preferences.putString(key.substring(5), value);
				}
			}
		}
		preferences.commit();
		final ActivityManager activityManager = (ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE);
		shadowOf(activityManager).setProcesses(processes);
		shadowOf(activityManager).setServices(services);
	}

	/**
	 * Before load(): moves the clock on until the device has been up longer than its oldest
	 * service has run (the host starts at boot; the services' running times need the uptime).
	 */
	public static void upSinceServices() {
		long longest = 0;
		for (Map.Entry<String, String[]> entry : read().entrySet()) {
			if (entry.getKey().startsWith("service.")) {
				longest = Math.max(longest, Long.parseLong(entry.getValue()[4]));
			}
		}
		ShadowSystemClock.advanceBy(Duration.ofSeconds(longest));
	}

	private static void installPackage(Application app, String packageName, String[] f) {
		final String flags = f[1];
		final PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = packageName;
		packageInfo.applicationInfo = new ApplicationInfo();
		packageInfo.applicationInfo.packageName = packageName;
		packageInfo.applicationInfo.nonLocalizedLabel = f[0];
		// Android gives each installed app a distinct uid, but this derives it from the package
		// name's hash, from 10000 to 10999, so two packages can share one.
		packageInfo.applicationInfo.uid = 10000 + Math.abs(packageName.hashCode() % 1000);
		if (flags.contains("system")) {
			packageInfo.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
		}
		if (flags.contains("updated")) {
			packageInfo.applicationInfo.flags |= ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
		}
		if (flags.contains("sdcard")) {
			packageInfo.applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
		}
		packageInfo.installLocation = flags.contains("movable") || flags.contains("sdcard")
				? PackageInfo.INSTALL_LOCATION_AUTO : PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY;
		final PackageStats stats = new PackageStats(packageName);
		stats.codeSize = Long.parseLong(f[2]);
		stats.dataSize = Long.parseLong(f[3]);
		stats.cacheSize = Long.parseLong(f[4]);
		if (packageName.equals(app.getPackageName())) {
			// This app stays as its manifest installed it; only its sizes are added.
			final Map<String, PackageStats> sizes = ReflectionHelpers.getStaticField(ShadowPackageManager.class, "packageStatsMap");
			sizes.put(packageName, stats);
			return;
		}
		shadowOf(app.getPackageManager()).addPackage(packageInfo, stats);

		// Each app has a plain icon of its own colour and a launchable main activity.
		final GradientDrawable icon = new GradientDrawable();
		icon.setColor(0xFF000000 | (packageName.hashCode() & 0x00C0C0C0) | 0x00303030);
		icon.setSize(32, 32);
		shadowOf(app.getPackageManager()).setApplicationIcon(packageName, icon);
		final ResolveInfo main = new ResolveInfo();
		main.activityInfo = new ActivityInfo();
		main.activityInfo.packageName = packageName;
		main.activityInfo.name = packageName + ".MainActivity";
		main.activityInfo.applicationInfo = packageInfo.applicationInfo;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN), main);
	}

	private static Map<String, String[]> read() {
		String file = System.getenv("DEVICE_FILE");
		if (file == null) {
			file = "stubs/device.properties";
		}
		final Properties properties = new Properties();
		try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
			properties.load(reader);
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the device description " + file, e);
		}
		final Map<String, String[]> entries = new TreeMap<String, String[]>();
		for (String key : properties.stringPropertyNames()) {
			entries.put(key, properties.getProperty(key).split("\\|", -1));
		}
		return entries;
	}

	/** Idles the main looper until background work has finished and nothing is queued. */
	public static void idle() {
		final ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 200; i++) {
			looper.idle();
			if (i > 3 && looper.isIdle() && !busy()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static boolean busy() {
		if (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
			return true;
		}
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getMethodName().equals("doInBackground")) {
					return true;
				}
			}
		}
		return false;
	}

	/** The host's part of starting an activity. */
	public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		final T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		idle();
		return activity;
	}

	/** The visible texts under a view, one a line. */
	public static String texts(View view) {
		final StringBuilder text = new StringBuilder();
		collect(view, text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}
}
