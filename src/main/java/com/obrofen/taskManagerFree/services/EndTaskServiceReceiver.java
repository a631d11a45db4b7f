/*
 * Starts EndTaskService on every broadcast it receives. Then, when both the start-on-reboot and
 * notification-icon preferences are true, it asks MainTabHostActivity to show the notification
 * icon.
 */
package com.obrofen.taskManagerFree.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obrofen.taskManagerFree.ui.MainTabHostActivity;

public class EndTaskServiceReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		// Started regardless of the preferences below; the service checks its own frequency
		// setting to decide whether to end apps and reschedule.
		context.startService(new Intent(context, EndTaskService.class));
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"com.obrofen.taskManagerFree_preferences",
				android.content.Context.MODE_PRIVATE);

		if (sharedPreferences.getBoolean("key_startupOnReboot", false)) {

			boolean notification = sharedPreferences.getBoolean(
					"key_notificatificationIcon", false);
			if (notification) {
				MainTabHostActivity.enableNotificationIcon(context);
			}
		}

	}
}
