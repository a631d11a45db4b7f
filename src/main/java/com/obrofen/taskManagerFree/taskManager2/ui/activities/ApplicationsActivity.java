/*
 * Lists the running applications and lets the user end, switch to, exclude, re-include or
 * uninstall them, and sort the list by name or memory. updateTaskList refills the shared displays
 * list through ProcessCollectorUtil, and updateView pushes that list to one adapter that is
 * created once and then only notified. Exclusions are stored through ExcludedListAdapter, which is
 * opened in onCreate and closed in onDestroy, and are mirrored in each row's isExcluded flag. How
 * an app is ended depends on a stored preference: its background process is killed through
 * ActivityManager, or the system app details screen is opened. First-run dialogs, the change log
 * and then the kill method choice, are shown only while their preference flags are unset.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrofen.taskManagerFree.IconText;
import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.taskManager2.util.IconTextDescendingMemSortComparator;
import com.obrofen.taskManagerFree.taskManager2.util.IconTextDescendingNameSortComparator;
import com.obrofen.taskManagerFree.taskManager2.util.IconTextMemSortComparator;
import com.obrofen.taskManagerFree.ui.IconTextArrayAdapter;
import com.obrofen.taskManagerFree.ui.MainTabHostActivity;
import com.obrofen.taskManagerFree.ui.application.ExcludedListAdapter;
import com.obrofen.taskManagerFree.util.ActivityUtil;
import com.obrofen.taskManagerFree.ui.application.preferences.PreferencesActivity;
import com.obrofen.taskManagerFree.util.ProcessCollectorUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApplicationsActivity extends ListActivity {

    public static final int MSG_UPDATE_CPU = 1;
    public static final long TIME_UPDATE_DELAY = 3000L;

	/**
	 * Log tag, used when a removed exclusion has no matching row in the current list.
	 */
	private static final String APPLICATIONLISTVIEW = "ATM_APPLICATIONLISTVIEW";

	/**
	 * Appended to the "key_showChangeDialog" preference key, so each value gets its own flag; a
	 * new value has no stored flag yet, so the change log shows once more.
	 */
	private static final String version = "37";
	/**
	 * The listeners pick an action by comparing the clicked label with these constants, so the
	 * texts in actions and actions2 must stay equal to them.
	 */
	private static final String ENDTASK = "End Task";
	private static final String SWITCHTO = "Switch To";
	private static final String EXCLUDE = "Exclude";
	private static final String INCLUDE = "Remove Exclusion";

	private static final String CANCEL = "Cancel";
	private static final String UNINSTALL = "Uninstall";
	
	/**
	 * Rows shown by the list adapter, filled in place by getRunningApplications2 and sorted in
	 * place by the column handlers; set to null in onDestroy.
	 */
	private ArrayList<IconText> displays = new ArrayList<IconText>();
	/**
	 * Memory data for running apps, filled by getMemoryOnlyForRunningApplications and passed on as
	 * null when it is empty.
	 */
	private ArrayList<IconText> informationList = new ArrayList<IconText>();
	private List<ResolveInfo> activities;
	private ExcludedListAdapter mDbHelper;

	private SharedPreferences sharedPreferences;
	private AlertDialog.Builder dialog;
	private IconTextArrayAdapter listAdapter;
	private PackageManager pManager;
	private Context context;
	/**
	 * The dialog's item index is used as an index into this array; actions2 is used for excluded
	 * rows and offers Remove Exclusion in place of Exclude.
	 */
	private String[] actions = { SWITCHTO, ENDTASK, EXCLUDE, UNINSTALL, CANCEL };
	private String[] actions2 = { SWITCHTO, ENDTASK, INCLUDE, UNINSTALL, CANCEL };
	/**
	 * Whether the header checkbox is checked; flipped on each click and copied to every row.
	 */
	private boolean checkAllState = false;
	private Resources resources = null;
	/**
	 * Shared by both column headers: true when the last sort applied was ascending.
	 */
	private boolean ascendingSort = false;
	/**
	 * Package chosen in the exclude list dialog, null until the user picks a row.
	 */
	private String deletionItem = null;
	/**
	 * Stays open while the exclude list dialog is showing, because the choice listener reads the
	 * package name from it by position.
	 */
	private Cursor exclusionListCursor = null;
	private AlertDialog.Builder changeLogDialog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		sharedPreferences = getSharedPreferences("com.obrofen.taskManagerFree_preferences", 0);
		setContentView(R.layout.activity_applications);

		mDbHelper = new ExcludedListAdapter(this);
		// The exclusion database stays open for the life of the activity and is closed in
		// onDestroy.
		mDbHelper.open();
		
		// The flag stays false until the change log dialog is cancelled, so the dialog returns on
		// each create until then.
		final boolean showChanges = sharedPreferences.getBoolean("key_showChangeDialog"+version,false);
		if (!showChanges) {
			showChangeLogDialog();
		}
		registerForContextMenu(getListView());

		resources = getResources();
		dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.actions));
		// Kept for the helpers below that take a Context, such as updateTaskList and updateView.
		context = this;

		// The explanation text is hidden when the automated background kill is chosen, which is
		// also the default, and shown for the app details method.
		TextView textView = (TextView) findViewById(R.id.applicationtab_explanation_text);
		if (textView != null) {
			String killAppChoice = sharedPreferences.getString("key_killAppChoice",
					"Kill Background Process (Automated and Faster)");
			if (killAppChoice.equals("Kill Background Process (Automated and Faster)")) {
				textView.setVisibility(android.view.View.GONE);
			} else {
				textView.setVisibility(android.view.View.VISIBLE);
			}
		}

		updateTaskList();
	}

	/**
	 * The icon is set to the state the rows are about to get: checked becomes unchecked, and
	 * unchecked becomes checked. Excluded rows are flagged too, but onButtonEndClick skips them.
	 */
	public void onCheckAllClick(View v) {
		ImageView view = (ImageView) v;
		if (checkAllState) {
			view.setImageDrawable(resources.getDrawable(R.drawable.uncheck2));
		} else {
			view.setImageDrawable(resources.getDrawable(R.drawable.checked2));
		}
		
		// Flip states
		checkAllState = !checkAllState;
		for(int i = 0; i < displays.size(); i++) {
			IconText currentLine = displays.get(i);
			currentLine.isChecked = checkAllState;
		}
		
		updateView();
	}

	/**
	 * Ends checked, non-excluded rows. This app's own row is held back until the loop is done,
	 * because killing its pid ends this process and every other package would then be skipped.
	 */
	public void onButtonEndClick(View v) {
		IconText tm_iconText = null;
		for(int i = 0; i < displays.size(); i++) {
			IconText currentLine = displays.get(i);
			String packageName = getPackageName(currentLine );
			if((currentLine.isChecked) && (!displays.get(i).isExcluded)) {
				if(packageName.equals("com.obrofen.taskManagerFree")) {
					tm_iconText = currentLine ;
				} else {
					endApplication(packageName );
				}
			}
		}
		if(tm_iconText  != null) {
			MainTabHostActivity.disableNotificationIcon(context );
			android.os.Process.killProcess(tm_iconText.pid );
		}

		updateTaskList();
	}

	/**
	 * Only cancelling the dialog sets the per-version flag. It then chains the kill method dialog,
	 * so on a first run the two dialogs appear one after the other.
	 */
	private void showChangeLogDialog()
	{
		changeLogDialog = ActivityUtil.getChangeLogDialog(this);
		changeLogDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				final boolean showChanges = sharedPreferences.getBoolean("key_showChangeDialog"+version,false);
				if(!showChanges) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("key_showChangeDialog"+ version, true);
					editor.commit();

					showHowToKillAnAppDialog();
				}
			}
		});
		changeLogDialog.show();
	}
	
	/**
	 * Runs only when the kill choice has never been offered and the parent ApplicationsTabActivity
	 * is on tab 0; getParent must be that activity or the cast fails. The once-flag is saved
	 * before the dialog shows, so a dialog dismissed without a choice is not offered again.
	 */
	private void showHowToKillAnAppDialog() {
		boolean showClientChoice = sharedPreferences.getBoolean("key_showKillAppChoiceOnce",false);
		if ((!showClientChoice) && (((ApplicationsTabActivity)getParent()).getCurrentTab() == 0)){
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("How to kill an App");
			final CharSequence[] items = { "Kill Background Process (Automated and Faster)","Kill via App Details (More reliable and Slower)"};

			// Index 0 is preselected. The stored strings must match exactly the ones compared in
			// onCreate and endApplication(String).
			alertDialog.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					SharedPreferences.Editor edit = sharedPreferences.edit();
					String killAppChoice;
					if (id == 0) {
						killAppChoice = "Kill Background Process (Automated and Faster)";
					} else {
						killAppChoice = "Kill via App Details (More reliable and Slower)";
					}
					edit.putString("key_killAppChoice", killAppChoice);
					edit.commit();
					dialog.cancel();
				}
			});

			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putBoolean("key_showKillAppChoiceOnce", true);
			edit.commit();
			alertDialog.show();
		}
	}
	
	/**
	 * After the default back handling, returns to HomeActivity with CLEAR_TOP and the showHome
	 * extra.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		
		Intent intent = new Intent(this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("showHome", true);
		this.startActivity(intent);
	}

	public void onButtonRefreshClick(View v) {
		updateTaskList();
	}

	/**
	 * Ends every non-excluded row whether checked or not. If this app is among them, the activity
	 * only finishes here and its process is not killed.
	 */
	public void onButtonEndAllClick(View v) {
		IconText tm_iconText = null;
		for(int i = 0; i < displays.size(); i++) {
			IconText currentLine = displays.get(i);
			String packageName = getPackageName(currentLine);
			if(!displays.get(i).isExcluded) {
				if (packageName.equals("com.obrofen.taskManagerFree")) {
					tm_iconText = currentLine;
				} else {
					endApplication(packageName);
				}
			}
		}
		if(tm_iconText  != null) {
			MainTabHostActivity.disableNotificationIcon(context);
			finish();
		}
	
		updateTaskList();
	}

	/**
	 * With no stored preference, the background kill is used.
	 */
	public void endApplication(String packageName) {
		String killAppChoice = sharedPreferences.getString("key_killAppChoice",
				"Kill Background Process (Automated and Faster)");
		if (killAppChoice.equals("Kill Background Process (Automated and Faster)")) {
			killBackgroundProcess(packageName);
		} else {
			com.obrofen.commonAndroidLibrary.util.ActivityUtil.startApplicationDetailsActivity(this, packageName);
		}
	}

	/**
	 * This app's own package takes a separate path; any other package is restarted through
	 * ActivityManager.
	 */
	public void killBackgroundProcess(String packageName) {
		// The task manager's own process is handled separately
		if (packageName.equals("com.obrofen.taskManagerFree")) {
			killTaskManagerProcess(this);
		} else {
			ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
			am.restartPackage(packageName);
		}
	}

	/**
	 * Below API level 8, with key_serviceEndFrequency at its default "0", the app restarts its own
	 * package. Otherwise it hides the notification icon, finishes and exits the process, so no
	 * code after this call runs in that case.
	 */
	public void killTaskManagerProcess(Context context) {
		SharedPreferences sp = context.getSharedPreferences("com.obrofen.taskManagerFree_preferences", 0);
		if ((Integer.parseInt(Build.VERSION.SDK) < 8) && (sp.getString("key_serviceEndFrequency", "0").equals("0"))) {
			ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
			am.restartPackage("com.obrofen.taskManagerFree");
		} else {
			MainTabHostActivity.disableNotificationIcon(context);
			finish();
			System.exit(0);
		}
	}

	/**
	 * Any exception is logged and swallowed, so the list keeps its previous contents. Excluded
	 * apps are included unless key_showExcludedItemOnList is false.
	 */
	private void updateTaskList() {
		try {
			pManager = getPackageManager();

			ProcessCollectorUtil.getMemoryOnlyForRunningApplications(context, informationList);
			boolean showHidden = sharedPreferences.getBoolean("key_showExcludedItemOnList",true);
			ProcessCollectorUtil.getRunningApplications2(context, pManager, mDbHelper, 
					informationList.size() == 0 ? null: informationList, true, displays, showHidden);
			
			updateView();
		} catch (Exception ex) {
			Log.e("AdvancedTaskManager", "Error executing linux command", ex);
		}
	}

	private void updateView() {
		if ("com.obrofen.taskManagerFree".equals("com.obrofen.taskManager")) {
			if (displays != null) {
				ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
				actManager.getMemoryInfo(memInfo);
				StringBuffer summaryText = new StringBuffer();
				summaryText.append(getResources().getString(R.string.free_mem));
				summaryText.append(memInfo.availMem / (1000000L) + "MB");
				summaryText.append(",  ");
				summaryText.append(getResources().getString(R.string.number_of_processes));
				summaryText.append(displays.size());
				TextView summaryTextView = (TextView) findViewById(R.id.summaryText);
				summaryTextView.setText(summaryText.toString());
			}
		}

		// The adapter is bound once to the displays object, so the list must be changed in place,
		// as the refill and sorts do; notifyDataSetChanged then redraws it.
		if (listAdapter == null) {
			listAdapter = new IconTextArrayAdapter(this, android.R.layout.simple_list_item_1, displays, false);
			this.setListAdapter(listAdapter);
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Item ids 1 to 5 are matched in onContextItemSelected. Both Exclude and Remove Exclusion are
	 * always listed; excludeItem and removeExcludedItem do nothing to the data when the row is
	 * already in the requested state.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getResources().getString(R.string.actions));
		menu.add(0, 1, 0, SWITCHTO);
		menu.add(0, 2, 0, ENDTASK);
		menu.add(0, 3, 0, EXCLUDE);
		menu.add(0, 4, 0, INCLUDE);
		menu.add(0, 5, 0, UNINSTALL);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position indexes displays, so it relies on the adapter showing displays in the same
		// order.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean result = true;
		switch (item.getItemId()) {
		case 1:
			switchToApplication(info.position);
			break;
		case 2:
			endApplication(info.position);
			break;
		case 3:
			excludeItem(info.position);
			break;
		case 4:
			removeExcludedItem(info.position);
			break;
		case 5:
			uninstallApplication(info.position);
			break;
		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;

	}

	/**
	 * Saves the package to the database, then marks the row excluded and unchecked. The view is
	 * refreshed even when the row was already excluded.
	 */
	private void excludeItem(int position) {
		IconText iconText = displays.get(position);
		if(!iconText.isExcluded) {

			String packageName = getPackageName(iconText);
			mDbHelper.createNewExcludedItem(packageName);

			iconText.isExcluded = true;
			iconText.isChecked = false;
		}
		updateView();
	}

	/**
	 * Picks the first ACTION_MAIN activity whose package matches the row. This app's own package
	 * gets CLEAR_TOP so the existing activity is reused; others get NEW_TASK. If nothing matches,
	 * the intent is started without a class name.
	 */
	private void switchToApplication(int position) {
		activities = pManager.queryIntentActivities(new Intent(Intent.ACTION_MAIN), 0);
		if (displays == null) {
			updateTaskList();
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		for (int i = 0; i < activities.size(); i++) {
			ActivityInfo actInfo = activities.get(i).activityInfo;
			if (getPackageName(position).equals(actInfo.packageName)) {
				intent.setClassName(actInfo.packageName, actInfo.name);
				if (actInfo.packageName.equals("com.obrofen.taskManagerFree")) {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				break;
			}
		}
		this.startActivity(intent);
	}

	/**
	 * Ends the row's package, then refills the list so the ended app disappears if it has stopped.
	 */
	public void endApplication(int position) {
		String packageName = getPackageName(position);
		endApplication(packageName);
		updateTaskList();
	}

	private String getPackageName(int position) {
		IconText iconText = displays.get(position);
		return getPackageName(iconText);
	}
    
	/**
	 * Falls back to the row text when no package name was recorded.
	 */
	private String getPackageName(IconText iconText) {
		String packageName = iconText.packageName; 
		if(packageName == null) {
			packageName = iconText.mText;
		}
		return packageName;
	}
	
	/**
	 * Starts the system uninstall screen with a "package:" URI built from the row's package name.
	 */
	private void uninstallApplication(int position) {
		String packageName = getPackageName(position);
		Intent intent = new Intent(Intent.ACTION_DELETE);
		Uri data = Uri.fromParts("package", packageName, null);
		intent.setData(data);
		this.startActivity(intent);
	}

	
	/**
	 * Only an excluded row is changed: it is removed from the database, its flag is cleared and
	 * the view is refreshed.
	 */
	private void removeExcludedItem(int position) {
		IconText iconText = displays.get(position);
		
		if(iconText.isExcluded) {
			String packageName = getPackageName(iconText); 
			mDbHelper.removeExcludedItem(packageName);
			
			iconText.isExcluded = false;
			updateView();
		}
	}

	/**
	 * The dialog builder is shared, and setItems replaces its items and listener on each click, so
	 * each listener carries its own row position.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		IconText iconText = displays.get(position);
		if(iconText.isExcluded) {
			dialog.setItems(actions2, new DialogOnClickListener2(position));
		} else {
			dialog.setItems(actions, new DialogOnClickListener(position));
		}
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Resources resources = getResources();
		// Ids 0 and 1 are matched in onOptionsItemSelected.
		menu.add(0, 0, 0, resources.getString(R.string.exclude_list)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(1, 1, 1, resources.getString(R.string.preferences)).setIcon(android.R.drawable.ic_menu_preferences);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			showExcludeList();
			return true;
		case 1:
			launchPreferences();
			return true;
		}
		return false;
	}
	
	private void launchPreferences() {
		Intent intent = new Intent(context, PreferencesActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(intent);
	}

	/**
	 * Linear search by package name that returns the first match, or null when the package is not
	 * in the current list.
	 */
	private IconText findIconText(String name) {
		IconText result = null;
		for(int i=0; i < displays.size();i++) {
			if(getPackageName(i).equals(name)) {
				result = displays.get(i);
				break;
			}
		}
		return result;
	}
	
	/**
	 * The left arrow marks this column as the active sort. When no arrow is set, the first click
	 * always sorts ascending by IconText's natural order and clears the memory column's arrow.
	 * Later clicks alternate: with ascendingSort true the list goes descending, and the next click
	 * goes back to ascending.
	 */
	public void onNameColumnClick(View v) {
		TextView textView = (TextView) v;
		Drawable[] drawables = textView.getCompoundDrawables();
		
		Drawable arrowUpDrawable = resources.getDrawable(R.drawable.ic_arrow_up);
		Drawable arrowDownDrawable = resources.getDrawable(R.drawable.ic_arrow_down);
		if (drawables[0] != null) {
			if(ascendingSort) {
				textView.setCompoundDrawablesWithIntrinsicBounds(arrowDownDrawable, null, null, null);
				Collections.sort(displays, new IconTextDescendingNameSortComparator());
				ascendingSort = false;
			} else {
				textView.setCompoundDrawablesWithIntrinsicBounds(arrowUpDrawable, null, null, null);
				Collections.sort(displays);
				ascendingSort = true;
			}
		} else {
			textView.setCompoundDrawablesWithIntrinsicBounds(arrowUpDrawable, null, null, null);
			Collections.sort(displays);
			ascendingSort = true;
			TextView sizeView = (TextView)findViewById(R.id.ApplicationActivityMemColumn);
			if (sizeView != null) {
				sizeView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}

		updateView();
	}
	
    public void onRefreshClick(View v) {
        updateTaskList();
    }

	/**
	 * Same scheme as onNameColumnClick but with the memory comparators. Switching over from the
	 * name column always starts ascending and clears that column's arrow.
	 */
	public void onMemColumnClick(View v) {
		TextView textView = (TextView) v;
		Drawable[] drawables = textView.getCompoundDrawables();
		
		Drawable arrowUpDrawable = resources.getDrawable(R.drawable.ic_arrow_up);
		Drawable arrowDownDrawable = resources.getDrawable(R.drawable.ic_arrow_down);
		if (drawables[0] != null) {
			if(ascendingSort) {
				textView.setCompoundDrawablesWithIntrinsicBounds(arrowDownDrawable, null, null, null);
				Collections.sort(displays, new IconTextDescendingMemSortComparator());
				ascendingSort = false;
			} else {
				textView.setCompoundDrawablesWithIntrinsicBounds(arrowUpDrawable, null, null, null);
				Collections.sort(displays, new IconTextMemSortComparator());
				ascendingSort = true;
			}
		} else {
			textView.setCompoundDrawablesWithIntrinsicBounds(arrowUpDrawable, null, null, null);
			Collections.sort(displays, new IconTextMemSortComparator());
			ascendingSort = true;
			TextView nameView = (TextView)findViewById(R.id.ApplicationActivityNameColumn);
			if (nameView != null) {
				nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}

		updateView();
	}
	
	/**
	 * Lists stored exclusions by application name; column 1 of the cursor holds the package name.
	 * With no rows, the dialog shows only a message and the cursor is closed at once.
	 */
	public void showExcludeList() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Exclude List");

		// A dialog left with the back key kept its cursor open, and Cancel or back kept its choice.
		if (exclusionListCursor != null) {
			exclusionListCursor.close();
		}
		deletionItem = null;
		exclusionListCursor = mDbHelper.fetchList();
		if (exclusionListCursor.getCount() == 0) {
			builder.setMessage(getResources().getString(R.string.no_items));
			exclusionListCursor.close();
		} else {
			try {
				String excludeListItems[] = new String[exclusionListCursor.getCount()];
				// The cursor starts before the first row. With 3 rows, moveToNext lands on
				// positions 0, 1 and 2, each name is stored at its own position, and isLast then
				// stops the loop.
				while (!exclusionListCursor.isLast()) {
					exclusionListCursor.moveToNext();
					String packageName = exclusionListCursor.getString(1);
					String appName = ProcessCollectorUtil.getApplicationName(this, packageName);
					excludeListItems[exclusionListCursor.getPosition()] = appName;
				}
				// -1 means no row is preselected, so Remove without a choice only closes the
				// cursor.
				builder.setSingleChoiceItems(excludeListItems, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						exclusionListCursor.moveToPosition(id);
						deletionItem = exclusionListCursor.getString(1);
					}
				}).setPositiveButton(getResources().getString(R.string.remove), new DialogInterface.OnClickListener() {
					// Deletes the chosen exclusion and clears the flag on the matching visible
					// row, if there is one, so the list shows the change without a refill.
					public void onClick(DialogInterface dialog, int id) {
						if (deletionItem != null) {
							mDbHelper.removeExcludedItem(deletionItem);
							IconText iconText = findIconText(deletionItem);
							if(iconText != null) {
								iconText.isExcluded = false;
							} else {
								Log.i(APPLICATIONLISTVIEW, "Name was not found " + deletionItem);
							}
						}
						deletionItem = null;
						exclusionListCursor.close();
						updateView();
					}
				}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						exclusionListCursor.close();
					}
				});
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
		builder.show();
	}
	
	@Override
	protected void onResume() {
		updateTaskList();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// displays is nulled after the database closes; the dialog listeners check for null and
		// refill before they act.
		mDbHelper.close();
		
		displays = null;
		
		if (exclusionListCursor != null) {
			exclusionListCursor.close();
		}
	}
	
	/**
	 * Maps a click in the action dialog for a non-excluded row to its handler; which indexes
	 * actions, and Cancel falls through to dismiss.
	 */
	protected class DialogOnClickListener implements DialogInterface.OnClickListener {
		private int position;

		public DialogOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (displays == null) {
				updateTaskList();
			}
			if (actions[which].equals(ENDTASK)) {
				endApplication(position);
			} else if (actions[which].equals(SWITCHTO)) {
				switchToApplication(position);
			} else if (actions[which].equals(EXCLUDE)) {
				excludeItem(position);
			} else if (actions[which].equals(UNINSTALL)) {
				uninstallApplication(position);
			} else {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Used for excluded rows: which indexes actions2, so Remove Exclusion takes the place of
	 * Exclude.
	 */
	protected class DialogOnClickListener2 implements DialogInterface.OnClickListener {
		private int position;

		public DialogOnClickListener2(int position) {
			this.position = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (displays == null) {
				updateTaskList();
			}
			if (actions2[which].equals(ENDTASK)) {
				endApplication(position);
			} else if (actions2[which].equals(SWITCHTO)) {
				switchToApplication(position);
			} else if (actions2[which].equals(INCLUDE)) {
				removeExcludedItem(position);
			} else if (actions[which].equals(UNINSTALL)) {
				uninstallApplication(position);
			} else {
				dialog.dismiss();
			}
		}
	}
}
