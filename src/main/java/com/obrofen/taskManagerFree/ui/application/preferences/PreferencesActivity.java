/*
 * Shows the preference screen and reacts to three of its keys as the user changes them: the
 * auto-end frequency, the notification icon switch and the widget text switch. Each change becomes
 * a service start, a broadcast or a static call.
 */
package com.obrofen.taskManagerFree.ui.application.preferences;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.services.AlarmsCancelServiceReceiver;
import com.obrofen.taskManagerFree.services.EndTaskService;
import com.obrofen.taskManagerFree.ui.MainTabHostActivity;
import com.obrofen.taskManagerFree.util.ConstantsUtil;
import com.obrofen.taskManagerFree.widget.TaskManagerWidgetProvider;

/**
 * The preferences screen. Its values are stored in the package's default preferences file,
 * "com.obrofen.taskManagerFree_preferences", which the rest of the application reads.
 */
public class PreferencesActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// Registered after the defaults are stored, so only the user's changes reach the listener.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		// Paired with the registration in onCreate, so changes made after the screen closes no
		// longer reach it.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/**
	 * A new auto-end frequency starts the service, which sets its next alarm; "0" (off) cancels
	 * the alarm. The notification icon and the placed widgets' text follow their check boxes at once.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (ConstantsUtil.KEY_SERVICE_UPDATE_FREQ.equals(key)) {
			// A missing value reads as "0", the same as off.
			if (sharedPreferences.getString(key, "0").equals("0")) {
				sendBroadcast(new Intent(this, AlarmsCancelServiceReceiver.class));
			} else {
				startService(new Intent(this, EndTaskService.class));
			}
		} else if (ConstantsUtil.KEY_SHOW_NOTIFICATION_BAR.equals(key)) {
			// A missing value reads as false, which turns the icon off.
			if (sharedPreferences.getBoolean(key, false)) {
				MainTabHostActivity.enableNotificationIcon(this);
			} else {
				MainTabHostActivity.disableNotificationIcon(this);
			}
		} else if (ConstantsUtil.KEY_SHOW_WIDGET_TEXT.equals(key)) {
			// The update is addressed to the provider class explicitly and carries every placed
			// widget id, so each widget redraws with the new text setting.
			Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, TaskManagerWidgetProvider.class);
			update.putExtra(ConstantsUtil.APPWIDGET_IDS, AppWidgetManager.getInstance(this)
					.getAppWidgetIds(new ComponentName(this, TaskManagerWidgetProvider.class)));
			sendBroadcast(update);
		}
	}
}
