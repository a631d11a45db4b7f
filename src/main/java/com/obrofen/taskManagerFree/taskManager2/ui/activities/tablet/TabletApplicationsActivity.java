/*
 * Shows the running applications as a sortable list and lets the user end, switch to, exclude or
 * uninstall them, one at a time or in bulk. updateTaskList fills the shared `displays` list
 * through ProcessCollectorUtil and posts MSG_UPDATE_CPU to mHandler. The handler starts a
 * CPUAndMemoryUsageThread, which writes size, cpu and mem into each row in the background, and
 * then updateView refreshes the adapter. While auto-refresh is on, the handler queues itself again
 * every TIME_UPDATE_DELAY. The exclusion store is opened in onCreate and closed in onDestroy, and
 * the "key_killAppChoice" preference decides how apps are ended.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.activities.tablet;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrofen.commonAndroidLibrary.util.ActivityUtil;
import com.obrofen.taskManagerFree.IconText;
import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.ui.application.preferences.PreferencesActivity;
import com.obrofen.taskManagerFree.taskManager2.util.IconTextCPUSortComparator;
import com.obrofen.taskManagerFree.taskManager2.util.IconTextDescendingCPUSortComparator;
import com.obrofen.taskManagerFree.taskManager2.util.IconTextDescendingMemSortComparator;
import com.obrofen.taskManagerFree.taskManager2.util.IconTextDescendingNameSortComparator;
import com.obrofen.taskManagerFree.taskManager2.util.IconTextDescendingSizeSortComparator;
import com.obrofen.taskManagerFree.taskManager2.util.IconTextMemSortComparator;
import com.obrofen.taskManagerFree.taskManager2.util.IconTextSizeSortComparator;
import com.obrofen.taskManagerFree.ui.IconTextArrayAdapter;
import com.obrofen.taskManagerFree.ui.MainTabHostActivity;
import com.obrofen.taskManagerFree.ui.application.ExcludedListAdapter;
import com.obrofen.taskManagerFree.util.ProcessCollectorUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Runs inside a parent tab activity: getParent() is used to invalidate its options menu and is
 * cast to TabletApplicationsTabActivity to read the selected tab.
 */
public class TabletApplicationsActivity extends ListActivity
{
	/**
	 * The only message code the handler acts on; every post and every removal in this class uses
	 * it.
	 */
	public static final int MSG_UPDATE_CPU = 1;
	/**
	 * Delay in milliseconds between refresh rounds, counted from the moment a round is started
	 * rather than from when its background task finishes.
	 */
	public static final long TIME_UPDATE_DELAY = 3000; //3 seconds
	//Constants
	private static final String SWITCHTO = "Switch To";
	private static final String ENDTASK = "End Task";
	private static final String EXCLUDE = "Exclude";
	private static final String INCLUDE = "Remove Exclusion";
	private static final String UNINSTALL = "Uninstall";
	private static final String CANCEL = "Cancel";
	/**
	 * Log tag used when an exclusion removed from the list dialog matches no current row.
	 */
	private static final String APPLICATIONLISTVIEW ="ATM_APPLICATIONLISTVIEW";

	/**
	 * Always equal to this; it is assigned in onCreate before the first updateTaskList, which
	 * passes it on.
	 */
	private Context context;

	/**
	 * Created lazily by updateView and bound to the list object held in `displays` at that moment,
	 * so that list must keep being the one that is updated.
	 */
	private IconTextArrayAdapter listAdapter;
	/**
	 * Persistent exclusion store, read by ProcessCollectorUtil and changed by the exclude, include
	 * and exclude-list actions.
	 */
	private ExcludedListAdapter mDbHelper;

	//Private Variables
	private PackageManager pManager;
	/**
	 * One builder reused for every row click; onListItemClick replaces its items each time before
	 * showing it.
	 */
	private AlertDialog.Builder dialog;
	private List<ResolveInfo> activities;

	/**
	 * The same preferences file that killTaskManagerProcess opens by name.
	 */
	private SharedPreferences sharedPreferences;
	
	/**
	 * Rows shown by the adapter. The background task writes size, cpu and mem into these same
	 * objects, and onDestroy sets the field to null.
	 */
	private ArrayList<IconText> displays = new ArrayList<IconText>();

	//Actions that can be performed on an application that has been clicked on.
	private String[] actions = {SWITCHTO, ENDTASK, EXCLUDE, UNINSTALL, CANCEL};
	private String[] actions2 = {SWITCHTO, ENDTASK, INCLUDE, UNINSTALL, CANCEL};
	
	/**
	 * Becomes true once a refresh round has started; onResume only queues another round after
	 * that.
	 */
	private boolean isCPUPercentSet = false;
	/**
	 * Current state of the check-all toggle, applied to every row on each click.
	 */
	private boolean checkAllState = false;
	
	private Resources resources = null;
	
	/**
	 * Shared by all four sort columns, so clicking a new column always starts ascending.
	 */
	private boolean ascendingSort = false;
	
	/**
	 * Package chosen in the exclude-list dialog, or null when nothing is selected yet.
	 */
	private String deletionItem = null;
	/**
	 * Kept as a field so that the dialog listeners, the next showExcludeList call and onDestroy
	 * can close it.
	 */
	private Cursor exclusionListCursor = null;
	
	/**
	 * Written by the package-stats callback thread and polled by getPackageSize; -1 means the
	 * value has not been delivered yet.
	 */
	private volatile long currentPackageSize = -1;
	/**
	 * Loaded from "key_autoRefresh", true by default, and changed only by toggleAutoRefresh.
	 */
	private boolean autoRefreshIndicator = true;

	/**
	 * Drops any queued refresh so that no rounds run while the screen is hidden.
	 */
	@Override
	protected void onPause()
	{
		mHandler.removeMessages(MSG_UPDATE_CPU);
		super.onPause();
	}

	/**
	 * updateTaskList already posts an immediate refresh. When the handler runs it, removeMessages
	 * also discards the delayed message queued here, so resuming never leaves two timers running.
	 */
	@Override
	protected void onResume()
	{

		updateTaskList();
		// Rebuilds the parent's options menu when this tab becomes visible.
		getParent().invalidateOptionsMenu();
		if(autoRefreshIndicator && isCPUPercentSet)
		{
			Message msg = mHandler.obtainMessage(MSG_UPDATE_CPU);
			mHandler.sendMessageDelayed(msg, TIME_UPDATE_DELAY);
		}

		super.onResume();
	}



	/**
	 * Starts the CPU and Memory Usage thread. This is called every 3 seconds to update
	 * the CPU percentage used by the application.
	 */
	private void obtainCPUAndMemoryUsage()
	{
		// Every call starts a new task; the null parameter array is not read by doInBackground.
		new CPUAndMemoryUsageThread(this).execute((Object[]) null);
		isCPUPercentSet = true;
	}

	/**
	 * Turning refresh on runs a round right away, and the handler then continues the loop. Turning
	 * it off removes the queued round; a task that is already running still finishes.
	 */
	public void toggleAutoRefresh(){
		if(autoRefreshIndicator){
			mHandler.removeMessages(MSG_UPDATE_CPU);
		}else{
			Message msg = mHandler.obtainMessage(MSG_UPDATE_CPU);
			mHandler.sendMessage(msg);
		}

		// The new value is stored before the queued message is handled, as long as this is called
		// on the main thread, so the handler sees it. commit() writes the value synchronously.
		autoRefreshIndicator = (autoRefreshIndicator ? false : true); //flip what value we have
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("key_autoRefresh", autoRefreshIndicator);
		editor.commit();
	}
	
	/**
	 * Order matters: the preferences are needed by the change-log check, and the exclusion store
	 * and context must exist before the updateTaskList call at the end.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sharedPreferences = getSharedPreferences("com.obrofen.taskManagerFree"+"_preferences",
				MODE_PRIVATE);

		setContentView(R.layout.activity_applications);
		mDbHelper = new ExcludedListAdapter(this);
		mDbHelper.open();

		// The change log keeps appearing at every start until its cancel listener stores the flag.
		if (!sharedPreferences.getBoolean("key_showChangeDialog37", false))
		{
			showChangeLogDialog();
		}

		registerForContextMenu(getListView());
		resources = getResources();
		dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.actions));


		context = this;
		autoRefreshIndicator = sharedPreferences.getBoolean("key_autoRefresh", true);

		// The hint is hidden in the default background-kill mode, which includes an unset
		// preference, and shown for the app-details mode.
		TextView textView = (TextView) findViewById(R.id.applicationtab_explanation_text);
		if (textView != null)
		{
			if (sharedPreferences.getString("key_killAppChoice",
					"Kill Background Process (Automated and Faster)").equals(
							"Kill Background Process (Automated and Faster)"))
			{
				textView.setVisibility(View.GONE);
			}
			else
			{
				textView.setVisibility(View.VISIBLE);
			}
		}

		updateTaskList();
	}

	/**
	 * The icon shows the state after this click: with checkAllState false, a click shows checked2,
	 * sets it to true and checks every row, including excluded ones.
	 */
	public void onCheckAllClick(View v)
	{

		ImageView image = (ImageView) v;

		//Set the inital state so that when we click again we retain the state of the
		//checked image.

		if (checkAllState)
		{
			image.setImageDrawable(resources.getDrawable(R.drawable.uncheck2));
		}
		else
		{
			image.setImageDrawable(resources.getDrawable(R.drawable.checked2));
		}

		checkAllState = !checkAllState;

		//Check or uncheck all of the items
		for (int i = 0; i < displays.size(); i++)
		{
			IconText currentLine = displays.get(i);
			currentLine.isChecked = checkAllState;
		}
		updateView();
	}

	/**
	 * Ends every checked row that is not excluded. The row for this app's own package is held back
	 * so that all other apps are ended before its pid is killed.
	 */
	public void onButtonEndClick(View v)
	{

		IconText tm_iconText = null;
		for (int i = 0; i < displays.size(); i++)
		{
			IconText currentLine = displays.get(i);
			// Uses the display name when the row has no package name.
			String packageName = getPackageName(currentLine);

			if (currentLine.isChecked && !displays.get(i).isExcluded)
			{
				if (packageName.equals("com.obrofen.taskManagerFree"))
				{
					tm_iconText = currentLine;
				}
				else
				{

					endApplication(packageName);
				}
			}
		}

		if(tm_iconText != null){
			MainTabHostActivity.disableNotificationIcon(context);
			android.os.Process.killProcess(tm_iconText.pid);
		}
		// Re-reads the process list so that ended apps drop out.
		updateTaskList();
	}

	public void onButtonRefreshClick(View v){
		updateTaskList();
	}



	/**
	 * Ignores the check boxes and ends every row that is not excluded. For this app's own row it
	 * only finishes the activity and does not kill the process.
	 */
	public void onButtonEndAllClick(View v)
	{
		IconText tm_iconText = null;
		for (int i = 0; i < displays.size(); i++)
		{
			IconText currentLine = displays.get(i);
			String packageName = getPackageName(currentLine);

			if (!displays.get(i).isExcluded)
			{
				if (packageName.equals("com.obrofen.taskManagerFree"))
				{
					tm_iconText = currentLine;
				}
				else
				{

					endApplication(packageName);
				}
			}
		}
		if(tm_iconText != null){
			MainTabHostActivity.disableNotificationIcon(context);
			finish();
		}
		updateTaskList();
	}

	/**
	 * The preference default matches the first choice, so an unset preference means a direct
	 * background kill; any other stored value hands the package to
	 * ActivityUtil.startApplicationDetailsActivity.
	 */
	public void endApplication(String packageName)
	{
		//allows the choice to kill via app details or to kill the process

		if (sharedPreferences.getString("key_killAppChoice",
				"Kill Background Process (Automated and Faster)").equals(
						"Kill Background Process (Automated and Faster)"))
		{
			killBackgroundProcess(packageName);
		}
		else
		{
			ActivityUtil.startApplicationDetailsActivity(this, packageName);
		}

	}

	/**
	 * Its own package goes through killTaskManagerProcess; other packages go to
	 * ActivityManager.restartPackage.
	 */
	public void killBackgroundProcess(String packageName)
	{
		if (packageName.equals("com.obrofen.taskManagerFree"))
		{
			killTaskManagerProcess(this);
		}
		else
		{
			//simple way to kill background process

			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			am.restartPackage(packageName);
		}
	}

	/**
	 * Build.VERSION.SDK is a string that is parsed here; for example, "7" gives 7 < 8. On such a
	 * device with "key_serviceEndFrequency" at "0", the own package is restarted. Otherwise the
	 * notification icon is removed, the activity finishes and the VM exits.
	 */
	public void killTaskManagerProcess(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("com.obrofen.taskManagerFree"+"_preferences", MODE_PRIVATE);

		if (Integer.parseInt(Build.VERSION.SDK) < 8 &&
				sp.getString("key_serviceEndFrequency", "0").equals("0"))
		{

			ActivityManager am = (ActivityManager) context
					.getSystemService(ACTIVITY_SERVICE);
			am.restartPackage("com.obrofen.taskManagerFree");

		}
		else
		{
			MainTabHostActivity.disableNotificationIcon(context);
			finish();
			System.exit(0);
		}

	}

	/**
	 * Excluded apps are listed unless "key_showExcludedItemOnList" is false. Any exception is
	 * logged and leaves the current rows as they are.
	 */
	private void updateTaskList()
	{
		try
		{
			pManager = getPackageManager();

			boolean showExcludedItems = sharedPreferences.getBoolean("key_showExcludedItemOnList", true);
			ProcessCollectorUtil.getRunningApplications(context, pManager, mDbHelper, null, displays, showExcludedItems);

			// Asks for an immediate round so that the new rows get size, cpu and mem values.
			Message msg = mHandler.obtainMessage(MSG_UPDATE_CPU); //let the CPU observer
			mHandler.sendMessage(msg); //refresh our list.

			updateView();
		}
		catch (Exception ex)
		{
			Log.e("AdvancedTaskManager", "Error executing linux command", ex);
		}
	}

	private void updateView()
	{
		if("com.obrofen.taskManagerFree".equals("com.obrofen.taskManager")){			
			try{
				ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

				ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
				actManager.getMemoryInfo(memInfo);

				StringBuffer summaryText = new StringBuffer();
				summaryText.append(getResources().getString(R.string.free_mem));
				summaryText.append((memInfo.availMem / 1000000)+"MB");

				summaryText.append(",  ");
				summaryText.append(getResources().getString(R.string.number_of_processes));
				summaryText.append(displays.size());
				TextView summaryTextView = (TextView) findViewById(R.id.summaryText);
				summaryTextView.setText(summaryText.toString());
			}catch(Exception exp){
				exp.printStackTrace();
			}
		}

		// The adapter is created once and later calls only notify it, which is why `displays` is
		// never replaced.
		if (listAdapter == null)
		{
			listAdapter = new IconTextArrayAdapter(this,
					android.R.layout.simple_list_item_1,
					displays,ActivityUtil.isTablet(this));
			setListAdapter(listAdapter);
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * The item ids 1 to 5 match the cases in onContextItemSelected. Both Exclude and Remove
	 * Exclusion appear for every row, and each does nothing when the row is already in that state.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getResources().getString(R.string.actions));

		menu
		.add(ContextMenu.NONE, 1, ContextMenu.NONE, SWITCHTO);
		menu.add(ContextMenu.NONE, 2, ContextMenu.NONE, ENDTASK);
		menu.add(ContextMenu.NONE, 3, ContextMenu.NONE, EXCLUDE);
		menu.add(ContextMenu.NONE, 4, ContextMenu.NONE, INCLUDE);
		menu
		.add(ContextMenu.NONE, 5, ContextMenu.NONE, UNINSTALL);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean returnValue = true;
		// The menu was registered on the list view, so info.position is the index of the row in
		// `displays`.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId())
		{
		case 1:
		{
			switchToApplication(info.position);
			break;
		}
		case 2:
		{
			endApplication(info.position);
			break;
		}
		case 3:
		{
			excludeItem(info.position);
			break;
		}
		case 4:
		{
			removeExcludedItem(info.position);
			break;
		}
		case 5:
		{
			uninstallApplication(info.position);
			break;
		}
		default:
		{
			returnValue = super.onContextItemSelected(item);
		}
		}
		return returnValue;
	}

	/**
	 * Stores the package in the exclusion store, marks the row and unchecks it.
	 */
	private void excludeItem(int position)
	{
		IconText iconText = displays.get(position);

		if(!iconText.isExcluded){
			String packageName = getPackageName(iconText);
			mDbHelper.createNewExcludedItem(packageName);
			iconText.isExcluded = true;
			iconText.isChecked = false;
		}
		updateView();
	}

	/**
	 * Looks through every activity that answers ACTION_MAIN and targets the first one whose
	 * package matches the row. Its own app gets CLEAR_TOP; other apps get NEW_TASK because they
	 * start outside this task.
	 */
	private void switchToApplication(int position)
	{
		activities = pManager.queryIntentActivities(new Intent(
				Intent.ACTION_MAIN), 0);

		if (displays == null)
		{
			updateTaskList();
		}

		Intent intent = new Intent(Intent.ACTION_MAIN);

		for (int i = 0; i < activities.size(); i++)
		{
			ActivityInfo actInfo = activities.get(i).activityInfo;
			if (getPackageName(position).equals(actInfo.packageName))
			{
				intent.setClassName(actInfo.packageName, actInfo.name);
				if (actInfo.packageName.equals("com.obrofen.taskManagerFree"))
				{
					intent
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				else
				{
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				break;
			}
		}
		startActivity(intent);
	}


	/**
	 * Ends the app in the given row and then reloads the list.
	 */
	public void endApplication(int position)
	{
		String packageName = getPackageName(position);
		endApplication(packageName);
		updateTaskList();
	}


	/**
	 * Returns the package name of the application at the given list position.
	 */
	private String getPackageName(int position)
	{
		return getPackageName(displays.get(position));
	}

	/**
	 * A row without a package name is identified by its display text mText.
	 */
	private String getPackageName(IconText iconText){
		String packageName = iconText.packageName;
		if (packageName == null){
			packageName = iconText.mText;
		}
		return packageName;
	}	

	/**
	 * ACTION_DELETE with a "package:" URI opens the system uninstall confirmation for that
	 * package.
	 */
	private void uninstallApplication(int position)
	{
		String packageName = getPackageName(position);
		Intent intent = new Intent(Intent.ACTION_DELETE);
		Uri data = Uri.fromParts("package", packageName, null);
		intent.setData(data);
		startActivity(intent);

	}

	/**
	 * Acts only on excluded rows: it deletes the package from the store, clears the flag and
	 * refreshes the list.
	 */
	private void removeExcludedItem(int position)
	{
		IconText iconText = displays.get(position);
		if (iconText.isExcluded)
		{
			String packageName = getPackageName(iconText);
			mDbHelper.removeExcludedItem(packageName);
			iconText.isExcluded = false;
			updateView();

		}
	}

	/**
	 * Excluded rows get the action set that contains Remove Exclusion; each listener captures the
	 * clicked position.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		IconText iconText = displays.get(position);

		if (iconText.isExcluded)
		{
			dialog.setItems(actions2, new DialogOnClickListener2(position));
		}
		else
		{
			dialog.setItems(actions, new DialogOnClickListener(position));
		}

		dialog.show();

	}

	/**
	 * Maps the chosen index in `actions` to an action; Cancel and any unmatched label just dismiss
	 * the dialog.
	 */
	protected class DialogOnClickListener implements DialogInterface.OnClickListener
	{
		private int position;

		public DialogOnClickListener(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// `displays` is null only after onDestroy.
			if (displays == null)
			{
				updateTaskList();
			}

			if (actions[which].equals(ENDTASK))
			{
				endApplication(position);
			}
			else if (actions[which].equals(SWITCHTO))
			{
				switchToApplication(position);

			}
			else if (actions[which].equals(EXCLUDE))
			{
				excludeItem(position);
			}
			else if (actions[which].equals(UNINSTALL))
			{
				uninstallApplication(position);
			}
			else
			{
				dialog.dismiss();
			}
		}

	}

	/**
	 * The counterpart for excluded rows, which reads its labels from actions2.
	 */
	protected class DialogOnClickListener2 implements DialogInterface.OnClickListener
	{
		private int position;

		public DialogOnClickListener2(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			if (displays == null)
			{
				updateTaskList();
			}

			if (actions2[which].equals(ENDTASK))
			{
				endApplication(position);
			}
			else if (actions2[which].equals(SWITCHTO))
			{
				switchToApplication(position);
			}
			else if (actions2[which].equals(INCLUDE))
			{
				removeExcludedItem(position);
			}
			else if (actions[which].equals(UNINSTALL))
			{
				uninstallApplication(position);
			}
			else
			{
				dialog.dismiss();
			}

		}

	}

	/**
	 * With CLEAR_WHEN_TASK_RESET, the preferences screen is dropped when the task is reset from
	 * the launcher.
	 */
	public void launchPreferences()

	{
		Intent intent = new Intent(context, PreferencesActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(intent);
	}

	/**
	 * Linear search using the same name fallback as getPackageName. It returns null when no row
	 * matches, for example for an excluded app that is not running.
	 */
	private IconText findIconText(String packageName)
	{
		IconText iconText = null;
		for (int i = 0; i < displays.size(); i++)
		{
			if (getPackageName(i).equals(packageName))
			{
				iconText = displays.get(i);
				break;
			}
		}
		return iconText;
	}

	/**
	 * The left compound drawable marks the active sort column. If it is set, the direction flips;
	 * for example, ascending name becomes an arrow down and descending order. Otherwise the column
	 * becomes the active one in ascending order, using IconText's natural ordering, and the arrows
	 * on the other three columns are cleared.
	 */
	public void onNameColumnClick(View view){
		TextView titleTextView = (TextView) view;
		Drawable[] drawables = titleTextView.getCompoundDrawables();		

		Drawable arrowUp = resources.getDrawable(R.drawable.ic_arrow_up);
		Drawable arrowDown = resources.getDrawable(R.drawable.ic_arrow_down);

		if(drawables[0] != null){
			if(ascendingSort){
				titleTextView.setCompoundDrawablesWithIntrinsicBounds(arrowDown, null, null, null);				
				Collections.sort(displays, new IconTextDescendingNameSortComparator());
				ascendingSort = false;
			}else{
				titleTextView.setCompoundDrawablesWithIntrinsicBounds(arrowUp, null, null, null);
				Collections.sort(displays);
				ascendingSort = true;
			}
		}else{
			titleTextView.setCompoundDrawablesWithIntrinsicBounds(arrowUp, null, null, null);
			Collections.sort(displays);
			ascendingSort = true;

			TextView textview = (TextView) findViewById(R.id.ApplicationActivitySizeColumn);
			if(textview != null){
				textview.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}

			textview = (TextView) findViewById(R.id.ApplicationActivityMemColumn);
			if(textview != null){
				textview.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			textview = (TextView) findViewById(R.id.ApplicationActivityCPUColumn);
			if(textview != null){
				textview.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
		updateView();
	}

	/**
	 * Same effect as onButtonRefreshClick.
	 */
	public void onRefreshClick(View view)
	{
		updateTaskList();
	}

	/**
	 * Same toggle scheme as onNameColumnClick, using the memory comparators.
	 */
	public void onMemColumnClick(View view){
		TextView titleTextView = (TextView) view;
		Drawable[] drawables = titleTextView.getCompoundDrawables();		

		Drawable arrowUp = resources.getDrawable(R.drawable.ic_arrow_up);
		Drawable arrowDown = resources.getDrawable(R.drawable.ic_arrow_down);

		if(drawables[0] != null){
			if(ascendingSort){
				titleTextView.setCompoundDrawablesWithIntrinsicBounds(arrowDown, null, null, null);				
				Collections.sort(displays, new IconTextDescendingMemSortComparator());
				ascendingSort = false;
			}else{
				titleTextView.setCompoundDrawablesWithIntrinsicBounds(arrowUp, null, null, null);
				Collections.sort(displays, new IconTextMemSortComparator());
				ascendingSort = true;
			}
		}else{
			titleTextView.setCompoundDrawablesWithIntrinsicBounds(arrowUp, null, null, null);
			Collections.sort(displays, new IconTextMemSortComparator());
			ascendingSort = true;

			TextView textview = (TextView) findViewById(R.id.ApplicationActivityNameColumn);
			if(textview != null){
				textview.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			textview = (TextView) findViewById(R.id.ApplicationActivitySizeColumn);
			if(textview != null){
				textview.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			textview = (TextView) findViewById(R.id.ApplicationActivityCPUColumn);
			if(textview != null){
				textview.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
		updateView();
	}

	/**
	 * Lists the excluded packages by application name; Remove deletes the selected one from the
	 * store.
	 */
	public void showExcludeList()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Exclude List");

		// A dialog left with back or an outside touch kept its cursor open, and Cancel or back kept its choice.
		if(exclusionListCursor != null){
			exclusionListCursor.close();
		}
		deletionItem = null;
		exclusionListCursor = mDbHelper
		.fetchList();
		// With no rows, a message is shown and the cursor is closed at once, so no listener ever
		// uses it.
		if (exclusionListCursor.getCount() == 0)
		{
			builder.setMessage(getResources().getString(R.string.no_items));
			exclusionListCursor.close();
		}
		else
		{
			try
			{

				String[] excludeListItems = new String[exclusionListCursor
				                                       .getCount()];

				// A fresh cursor starts before the first row, so each pass moves first and then
				// reads. With 3 rows this fills positions 0, 1 and 2 and stops when isLast is
				// true.
				while (!exclusionListCursor.isLast())
				{
					exclusionListCursor.moveToNext();
					// Column index 1 is read as the package name and turned into a readable
					// application name.
					String packageName = exclusionListCursor.getString(1);
					String appName = ProcessCollectorUtil.getApplicationName(this, packageName);
					excludeListItems[exclusionListCursor.getPosition()] = appName;
				}

				builder
				.setSingleChoiceItems(excludeListItems, -1,
						new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						//Move to the position that was selected.
						exclusionListCursor.moveToPosition(id);
						deletionItem = exclusionListCursor.getString(1);
					}
				}).setPositiveButton(
						getResources().getString(R.string.remove),
						new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// Clears the exclusion flag on the matching row as well, so the list
						// updates without a reload.
						if (deletionItem != null)
						{
							mDbHelper
							.removeExcludedItem(deletionItem);
							IconText iconText = findIconText(deletionItem);

							if (iconText != null)
							{
								iconText.isExcluded = false;
							}
							else
							{
								Log
								.i(
										APPLICATIONLISTVIEW,
										"Name was not found "
										+ deletionItem);
							}
						}
						deletionItem = null;
						// After Remove the cursor is no longer needed, so it is closed here.
						exclusionListCursor.close();
						updateView();
					}
				}).setNegativeButton(
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// Cancel closes the cursor too; leaving the dialog another way keeps it
						// open until the next call or onDestroy.
						dialog.cancel();
						exclusionListCursor.close();
					}
				});
			}
			catch (Exception exp)
			{
				exp.printStackTrace();
			}
		}
		builder.show();
	}

	/**
	 * Closes the store, the cursor and the refresh loop. A refresh task that starts after
	 * `displays` is set to null finds it null and skips its loop.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mDbHelper.close();
		displays = null;

		if(exclusionListCursor != null){
			exclusionListCursor.close();
		}
		if(mHandler != null){
			mHandler.removeMessages(MSG_UPDATE_CPU);
		}

	}




	/**
	 *Get the size of an Android Application
	 *
	 * The size is delivered asynchronously, so this method waits until the observer has set it.
	 *
	 */
	public long getPackageSize(String pkgName)throws Exception{
		PackageManager pm = getPackageManager();
		// The method is looked up by reflection on the runtime class of the PackageManager. A
		// failed lookup or invoke is thrown to the caller.
		Method getPackageSizeInfo = pm.getClass().getMethod( "getPackageSizeInfo", String.class, IPackageStatsObserver.class );

		// Reset so that the loop below waits for this package's answer and not for a value left
		// from an earlier call.
		currentPackageSize = -1;//reset previous value

		getPackageSizeInfo.invoke( pm, pkgName, new IPackageStatsObserver.Stub() {
			@Override
			public void onGetStatsCompleted( PackageStats stats, boolean succeeded ) throws RemoteException {

				// Total bytes reported for the package, e.g. code 4,000,000 + data 1,500,000 +
				// cache 500,000 = 6,000,000. A failed query counts as 0, so the wait below ends.
				currentPackageSize = succeeded ? stats.codeSize + stats.dataSize + stats.cacheSize : 0;

			}
		});

		//wait for the method to return Value.
		while(currentPackageSize == -1){
			Thread.sleep(10);
		}

		return currentPackageSize;
	}


	/**
	 * Same toggle scheme as onNameColumnClick, using the size comparators.
	 */
	public void onSizeColumnClick(View view){
		TextView titleTextView = (TextView) view;
		Drawable[] drawables = titleTextView.getCompoundDrawables();		

		Drawable arrowUp = resources.getDrawable(R.drawable.ic_arrow_up);
		Drawable arrowDown = resources.getDrawable(R.drawable.ic_arrow_down);

		if(drawables[0] != null){
			if(ascendingSort){
				titleTextView.setCompoundDrawablesWithIntrinsicBounds(arrowDown, null, null, null);				
				Collections.sort(displays, new IconTextDescendingSizeSortComparator());
				ascendingSort = false;
			}else{
				titleTextView.setCompoundDrawablesWithIntrinsicBounds(arrowUp, null, null, null);
				Collections.sort(displays, new IconTextSizeSortComparator());
				ascendingSort = true;
			}
		}else{
			titleTextView.setCompoundDrawablesWithIntrinsicBounds(arrowUp, null, null, null);
			Collections.sort(displays, new IconTextSizeSortComparator());
			ascendingSort = true;

			TextView textview = (TextView) findViewById(R.id.ApplicationActivityNameColumn);
			if(textview != null){
				textview.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			textview = (TextView) findViewById(R.id.ApplicationActivityMemColumn);
			if(textview != null){
				textview.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			textview = (TextView) findViewById(R.id.ApplicationActivityCPUColumn);
			if(textview != null){
				textview.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
		updateView();
	}

	/**
	 * Same toggle scheme as onNameColumnClick, using the CPU comparators.
	 */
	public void onCPUColumnClick(View view){
		TextView titleTextView = (TextView) view;
		Drawable[] drawables = titleTextView.getCompoundDrawables();		

		Drawable arrowUp = resources.getDrawable(R.drawable.ic_arrow_up);
		Drawable arrowDown = resources.getDrawable(R.drawable.ic_arrow_down);

		if(drawables[0] != null){
			if(ascendingSort){
				titleTextView.setCompoundDrawablesWithIntrinsicBounds(arrowDown, null, null, null);				
				Collections.sort(displays, new IconTextDescendingCPUSortComparator());
				ascendingSort = false;
			}else{
				titleTextView.setCompoundDrawablesWithIntrinsicBounds(arrowUp, null, null, null);
				Collections.sort(displays, new IconTextCPUSortComparator());
				ascendingSort = true;
			}
		}else{
			titleTextView.setCompoundDrawablesWithIntrinsicBounds(arrowUp, null, null, null);
			Collections.sort(displays, new IconTextCPUSortComparator());
			ascendingSort = true;

			TextView textview = (TextView) findViewById(R.id.ApplicationActivityNameColumn);
			if(textview != null){
				textview.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			textview = (TextView) findViewById(R.id.ApplicationActivityMemColumn);
			if(textview != null){
				textview.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			textview = (TextView) findViewById(R.id.ApplicationActivitySizeColumn);
			if(textview != null){
				textview.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
		updateView();
	}


	/**
	 * Cancelling the change log stores "key_showChangeDialog37" and then offers the kill-mode
	 * choice; both happen only the first time.
	 */
	private void showChangeLogDialog()
	{
		AlertDialog.Builder builder = com.obrofen.taskManagerFree.util.ActivityUtil.getChangeLogDialog(this);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if (!sharedPreferences.getBoolean("key_showChangeDialog37", false))
				{
					final SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("key_showChangeDialog37", true);
					editor.commit();
					showHowToKillAnAppDialog();
				}
			}
		});
		builder.show();
	}

	/**
	 * Offered only if it has not been shown yet and the parent's first tab is selected.
	 */
	private void showHowToKillAnAppDialog()
	{
		//Shown only once, and only while the first tab is selected.
		if (!sharedPreferences.getBoolean("key_showKillAppChoiceOnce", false)  && ((TabletApplicationsTabActivity)getParent()).getCurrentTab() == 0)
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("How to kill an App");

			CharSequence[] items = {
					"Kill Background Process (Automated and Faster)",
			"Kill via App Details (More reliable and Slower)"};

			// Preselects index 0, which matches the default background-kill string. Any choice is
			// stored and closes the dialog.
			alertDialog.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					final SharedPreferences.Editor editor = sharedPreferences.edit();
					editor
					.putString(
							"key_killAppChoice",
							id == 0 ? "Kill Background Process (Automated and Faster)"
									: "Kill via App Details (More reliable and Slower)");
					editor.commit();
					dialog.cancel();
				}
			});
			// The flag is stored before the dialog is shown, so the dialog is offered only once
			// even if it is closed without a choice.
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("key_showKillAppChoiceOnce", true);
			editor.commit();

			alertDialog.show();
		}
	}

	/**
	 * Handler that periodically refreshes the CPU and memory usage of the running apps.
	 */
	final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_UPDATE_CPU: // For update All the running Applications

				obtainCPUAndMemoryUsage();			
				// Clears any queued refresh before queuing the next one, so calls from
				// updateTaskList, onResume and toggleAutoRefresh never stack into several 3-second
				// loops. The next one is queued only while auto-refresh is on.
				removeMessages(MSG_UPDATE_CPU);
				if(autoRefreshIndicator)
					sendMessageDelayed(obtainMessage(MSG_UPDATE_CPU),
						TIME_UPDATE_DELAY);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Background task to read CPU Percent of each Application.
	 *
	 */

	public class CPUAndMemoryUsageThread extends AsyncTask<Object, Integer, Object>
	{
		protected CPUAndMemoryUsageThread(Context context)
		{

		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			Map<String, IconText> information = null;
			try
			{
				try
				{	
					// Gets a map of usage by package name; rows that are not in the map get empty
					// cpu and mem strings.
					information = ProcessCollectorUtil.getCPUInformation();

					if (displays != null)
					{				
						for (IconText iconText : displays)
						{
							String packageName = iconText.packageName;
							
							// One blocking size query for each row, run in sequence, keyed by
							// packageName without the display-name fallback.
							iconText.size = getPackageSize(packageName);
													
							if (information.containsKey(packageName))
							{
								IconText info = information.get(packageName);
								iconText.cpu = info.cpu;
								iconText.mem = info.mem;
							}
							else
							{
								iconText.cpu = "";
								iconText.mem = "";
							}
						}
					}
				}
				catch (Exception exp)
				{
					exp.printStackTrace();
				}
			}
			catch (Throwable e)
			{
				//ignore any error while collecting usage
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// Runs on the main thread, which is where the adapter must be notified of the new
			// values.
			updateView();
		}
	}
}
