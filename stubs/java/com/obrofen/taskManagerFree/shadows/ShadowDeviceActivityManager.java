/*
 * Records every package passed to killBackgroundProcesses in ended, then drops processes of that
 * name and that package's services; running processes are deduplicated by name.
 */
package com.obrofen.taskManagerFree.shadows;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The device's activity manager: ending a package's background processes removes them from the
 * running processes and the package's services from the running services, as on the device, and
 * records the package.
 */
@Implements(ActivityManager.class)
public class ShadowDeviceActivityManager extends ShadowActivityManager {

	public static final List<String> ended = new ArrayList<String>();

	@Implementation
	@Override
	protected void killBackgroundProcesses(String packageName) {
		ended.add(packageName);
		final List<ActivityManager.RunningAppProcessInfo> left = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		for (ActivityManager.RunningAppProcessInfo process : getRunningAppProcesses()) {
			if (!process.processName.equals(packageName)) {
				left.add(process);
			}
		}
		setProcesses(left);
		final List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (ActivityManager.RunningServiceInfo service : getRunningServices(Integer.MAX_VALUE)) {
			if (!service.service.getPackageName().equals(packageName)) {
				running.add(service);
			}
		}
		setServices(running);
	}

	/** One entry a process: the host adds this app's own process again for each activity manager. */
	@Implementation
	@Override
	protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
		final List<ActivityManager.RunningAppProcessInfo> unique = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		final Set<String> names = new HashSet<String>();
		for (ActivityManager.RunningAppProcessInfo process : super.getRunningAppProcesses()) {
			if (names.add(process.processName)) {
				unique.add(process);
			}
		}
		return unique;
	}
}
