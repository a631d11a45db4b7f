/*
 * Builds the main tabbed screen, where each tab hosts another activity started by an Intent. The
 * apps tab is always added. The services tab is added only on SDK levels below 8. The all-apps,
 * system and uninstall tabs each depend on a shared preference that defaults to true. After each
 * addTab, setImageView restyles the new tab's icon and title by its position. Two static helpers
 * post and cancel an ongoing status-bar notification under one shared id, and tapping that
 * notification reopens this activity.
 */
package com.obrofen.taskManagerFree.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.ui.application.ApplicationListView;
import com.obrofen.taskManagerFree.ui.process.AllAppsListView;
import com.obrofen.taskManagerFree.ui.service.ServiceListView;
import com.obrofen.taskManagerFree.ui.system.SystemListView;
import com.obrofen.taskManagerFree.ui.uninstall.UninstallActivity;
import com.obrofen.taskManagerFree.util.ConstantsUtil;

import java.text.MessageFormat;

/**
 * Main Activity that tabs in the various other Activities in the app.
 * 
 */
public class MainTabHostActivity extends TabActivity {
	private Resources r;
	private TabHost tabHost;

	private TabSpec tab;
	private TabSpec tab1;
	private TabSpec tab2;
	private TabSpec tab3;
	private TabSpec tab4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before the content view exists, and TabActivity
		// creates it when getTabHost runs below, so this call has to come first.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Mode 0 is MODE_PRIVATE. Every key read below defaults to true, so each optional tab and
		// the notification are on until a preference turns them off.
		SharedPreferences prefs = getSharedPreferences("com.obrofen.taskManagerFree_preferences", 0);
		r = getResources();
		tabHost = getTabHost();
		tabHost.setPadding(0, 0, 0, 0);

		setTitle(null);

		// Counts only tabs actually added, so it matches the child position in the tab widget even
		// when optional tabs are skipped; for example, with services skipped and all-apps shown,
		// all-apps gets index 1.
		int tabIndex = 0;
		tab = tabHost.newTabSpec("apps");
		tab.setContent(new Intent(this, ApplicationListView.class));
		Drawable drawable = r.getDrawable(R.drawable.tab_image);
		tab.setIndicator(r.getString(R.string.apps), drawable);
		tabHost.addTab(tab);
		setImageView(tabHost, tabIndex++);
		// Build.VERSION.SDK is a string holding the API level, so it is parsed before the
		// comparison.
		if (Integer.parseInt(Build.VERSION.SDK) < 8) {
			tab1 = tabHost.newTabSpec("services");
			tab1.setContent(new Intent(this, ServiceListView.class));
			Drawable drawable1 = r.getDrawable(R.drawable.tab1_image);
			tab1.setIndicator(r.getString(R.string.services), drawable1);
			tabHost.addTab(tab1);
			setImageView(tabHost, tabIndex++);
		}
		if (prefs.getBoolean("key_showAllAppsTab", true)) {
			tab2 = tabHost.newTabSpec("allapps");
			tab2.setContent(new Intent(this, AllAppsListView.class));
			Drawable drawable2 = r.getDrawable(R.drawable.tab2_image);
			tab2.setIndicator(r.getString(R.string.all_apps), drawable2);
			tabHost.addTab(tab2);
			setImageView(tabHost, tabIndex++);
		}
		if (prefs.getBoolean("key_showSystemsTab", true)) {
			tab3 = tabHost.newTabSpec("systems");
			tab3.setContent(new Intent(this, SystemListView.class));
			Drawable drawable3 = r.getDrawable(R.drawable.tab3_image);
			tab3.setIndicator(r.getString(R.string.system), drawable3);
			tabHost.addTab(tab3);
			setImageView(tabHost, tabIndex++);
		}
		if (prefs.getBoolean("key_uninstallTab", true)) {
			tab4 = tabHost.newTabSpec("uninstall");
			tab4.setContent(new Intent(this, UninstallActivity.class));
			Drawable drawable4 = r.getDrawable(R.drawable.tab4_image);
			tab4.setIndicator(r.getString(R.string.uninstall), drawable4);
			tabHost.addTab(tab4);
			setImageView(tabHost, tabIndex++);
		}
		if (prefs.getBoolean("key_notificatificationIcon", true)) {
			enableNotificationIcon(this);
		}

	}

	/**
	 * pos must be the index of a tab already added; otherwise getChildAt returns null and the
	 * lookup throws. adjustViewBounds keeps the icon's aspect ratio while it is capped at 60 by 60
	 * pixels.
	 */
	private void setImageView(TabHost t, int pos) {// 设置Tab里面的标签
		ImageView iv = (ImageView) t.getTabWidget().getChildAt(pos).findViewById(android.R.id.icon);
		iv.setAdjustViewBounds(true);
		iv.setMaxHeight(60);
		iv.setMaxWidth(60);
		iv.setPadding(0, 5, 0, 5);

		TextView tv = (TextView) t.getTabWidget().getChildAt(pos).findViewById(android.R.id.title);
		tv.setTextSize(13);
		tv.setPadding(0, 0, 0, 0);

	}

	public static void enableNotificationIcon(Context c) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(ns);
		CharSequence appTitle = c.getResources().getString(R.string.app_name);
		// Set the icon, scrolling text and timestamp
		Notification notification = new Notification(R.drawable.taskmanager, appTitle, System.currentTimeMillis());
		// MessageFormat fills the resource's placeholder with the app title.
		CharSequence description = MessageFormat.format(c.getResources().getString(R.string.app_name_running), appTitle);
		// The PendingIntent to launch our activity if the user selects this
		// notification
		Intent intent = new Intent(c, MainTabHostActivity.class);
		// If this activity is already on the task stack, the activities above it are cleared
		// instead of a new copy being stacked on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(c, 0, intent, 0);
		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(c, appTitle, description, contentIntent);
		// Plain assignment replaces any flags already set instead of adding to them.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		// Send the notification with a fixed id, also used to cancel it.
		mNotificationManager.notify(ConstantsUtil.NOTIFICATION_UNIQUE_ID, notification);
	}

	/**
	 * Cancels by the same id used in enableNotificationIcon, so the two must keep sharing
	 * ConstantsUtil.NOTIFICATION_UNIQUE_ID.
	 */
	public static void disableNotificationIcon(Context c) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(ns);
		mNotificationManager.cancel(ConstantsUtil.NOTIFICATION_UNIQUE_ID);
	}

}
