/*
 * Feeds the base class's chained load from one sorted list of installed apps, read and sorted at
 * the start of each load. Each portion walks its slice, keeps the apps that isListed accepts for
 * the current tab, and builds their rows with a blocking size lookup. The column headers re-sort
 * the rows already loaded, and a tap marks the list for reload when the user returns.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrofen.commonAndroidLibrary.ListRowItem;
import com.obrofen.commonAndroidLibrary.ListRowItemDescendingNameSortComparator;
import com.obrofen.commonAndroidLibrary.ListRowItemDescendingSizeSortComparator;
import com.obrofen.commonAndroidLibrary.ListRowItemSizeSortComparator;
import com.obrofen.commonAndroidLibrary.ListRowItemUtil;
import com.obrofen.commonAndroidLibrary.ProgressListActivityWidget;
import com.obrofen.commonAndroidLibrary.util.ActivityUtil;
import com.obrofen.commonAndroidLibrary.util.Constants;
import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.taskManager2.ui.activities.tablet.TabletApplicationsTabActivity;
import com.obrofen.taskManagerFree.taskManager2.util.ApplicationInfoSortComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The Phone tab (CURRENT_TAB 1: apps stored on the phone that may move to the SD card) and the SD
 * Card tab (CURRENT_TAB 2: apps stored on the SD card), with their sizes, built in portions by the
 * base class. A tap opens the app's details screen, where the user moves it.
 */
public class SDCardActivity extends ProgressListActivityWidget {

	/**
	 * Taken from the CURRENT_TAB extra, and 1 when the extra is absent; any value other than 2
	 * acts as the Phone tab.
	 */
	private int currentTab;
	/**
	 * Set in the background by onSetTaskInitList at the start of each load, then read by every
	 * portion.
	 */
	private List<ApplicationInfo> applications;
	private boolean ascendingSort = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Makes each load, including a reload after a resume, read the installed apps again, so
		// moved or new apps show up.
		hasInitiateTask = true;
		hasCheckBox = false;
		currentTab = getIntent().getIntExtra(ApplicationsTabActivity.CURRENT_TAB, 1);
		setContentView(R.layout.activity_sdcard);

		TextView details = (TextView)findViewById(R.id.SDCardActivityDetails);
		if (currentTab == 2)
			details.setText("Apps stored on the SD card. Tap one to open its details, where it can move to the phone.");
		else
			details.setText("Apps stored on the phone that can move to the SD card. Tap one to open its details, where it can move.");

		// Runs after the layout and the flags are set, because the load reads hasInitiateTask and
		// the adapter binds to the layout's list.
		onRefreshList();
	}

	/**
	 * The progress indicator of the hosting tab screen.
	 */
	public void enableProgressBar(boolean refreshOn)
	{
		Activity parent = getParent();
		if (parent instanceof ApplicationsTabActivity)
			((ApplicationsTabActivity)parent).enableProgressBar(refreshOn);
		else if (parent instanceof TabletApplicationsTabActivity)
			((TabletApplicationsTabActivity)parent).enableProgressBar(refreshOn);
	}

	public void onSetTaskInitList()
	{
		applications = pManager.getInstalledApplications(0);
		Collections.sort(applications, new ApplicationInfoSortComparator(pManager));
		// Counts every installed app, listed or not, because portions step through this list
		// before filtering.
		portionEndNum = applications.size();
	}

	public ArrayList<ListRowItem> onGetListBackgroundTask(Context context) throws Exception
	{
		ArrayList<ListRowItem> tempRowItemList = new ArrayList<ListRowItem>();

		// Both bounds are needed: with 25 apps, the portion from 20 stops at index 24.
		for (int i = portionStartNum; i < applications.size() && i < portionStartNum+PORTION_SIZE; i++)
		{
			ApplicationInfo appInfo = applications.get(i);

			if (isListed(appInfo))
			{
				ListRowItem rowItem = new ListRowItem();
				rowItem.packageName = appInfo.packageName;
				rowItem.mainIcon = ListRowItemUtil.getApplicationIcon(pManager, appInfo);
				rowItem.mainText = ListRowItemUtil.getApplicationName(pManager, appInfo);
				rowItem.size = getPackageSize(appInfo.packageName);
				tempRowItemList.add(rowItem);
			}
		}
		return tempRowItemList;
	}

	/**
	 * SD Card tab: the app is stored on the SD card. Phone tab: the app is stored on the phone, is
	 * not a system app, and its install location lets it move to the SD card.
	 */
	private boolean isListed(ApplicationInfo appInfo) throws Exception
	{
		boolean onSDCard = (appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;

		if (currentTab == 2)
			return onSDCard;
		if (onSDCard || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
			return false;

		// Throws if the package was removed after the list was read; the exception leaves through
		// doInBackground and ends the load.
		int installLocation = pManager.getPackageInfo(appInfo.packageName, 0).installLocation;
		return installLocation == UninstallActivity.INSTALL_LOCATION_AUTO
				|| installLocation == UninstallActivity.INSTALL_LOCATION_PREFER_EXTERNAL;
	}

	public void onNameColumnClick(View v)
	{
		sortByColumn((TextView)v, R.id.SDCardActivitySizeColumn, null, new ListRowItemDescendingNameSortComparator());
	}

	public void onSizeColumnClick(View v)
	{
		sortByColumn((TextView)v, R.id.SDCardActivityNameColumn, new ListRowItemSizeSortComparator(), new ListRowItemDescendingSizeSortComparator());
	}

	/**
	 * As on the Uninstall tab: a click on the column already sorted (it shows an arrow) flips the
	 * direction; a click on the other column sorts by it ascending and clears the first one's
	 * arrow. A null comparator is the name order of ListRowItem.
	 */
	private void sortByColumn(TextView column, int otherColumnId, Comparator<ListRowItem> ascending, Comparator<ListRowItem> descending)
	{
		// The arrow is the column's left compound drawable. No arrow means another column was
		// sorted, so this column sorts ascending; otherwise the direction flips. Example: a first
		// click on Size sorts up, a second sorts down, and a click on Name then sorts up.
		ascendingSort = column.getCompoundDrawables()[0] == null || !ascendingSort;
		column.setCompoundDrawablesWithIntrinsicBounds(ascendingSort ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down, 0, 0, 0);
		((TextView)findViewById(otherColumnId)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

		// Sorts only the rows loaded so far; later portions are appended in the order of
		// applications.
		Collections.sort(displays, ascendingSort ? ascending : descending);
		onRefreshDisplayOnly();
	}

	/**
	 * A tap opens the app's details screen; the list reloads when the user comes back.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		ActivityUtil.startApplicationDetailsActivity(this, getPackageName(position));
		// The base onResume sees this flag on return and reloads, since the app may have moved.
		needsResume = true;
	}

	/**
	 * As on the other tabs, the tab screen's menu is rebuilt for this tab.
	 */
	@Override
	protected void onResume()
	{
		// The menu belongs to the hosting tab screen, so the parent is invalidated; the method
		// exists only from API level 11.
		if (Constants.SDK_VERSION >= 11)
			getParent().invalidateOptionsMenu();

		super.onResume();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		// After the default back handling, the home screen is brought forward; with CLEAR_TOP, if
		// HomeActivity is already in the task, the activities above it are finished.
		Intent intent = new Intent(this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(HomeActivity.SHOW_HOME, true);
		startActivity(intent);
	}
}
