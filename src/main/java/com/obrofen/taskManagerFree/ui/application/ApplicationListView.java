/*
 * Lists running applications with check marks and a summary of free memory and row count, and acts
 * on them. It can end the checked packages or all non-excluded ones, switch to one, uninstall one,
 * and add it to or remove it from an exclusion list. The exclusion list is a SQLite table reached
 * through ExcludedListAdapter, which is opened in onCreate and closed in onDestroy.
 * ProcessCollectorUtil is handed the shared displays list, and every menu and dialog action looks
 * up its row in that list by position. updateTaskList rebuilds the rows and then calls updateView,
 * while actions that only flip row flags call updateView alone. When this app's own package is to
 * be ended, that is done after all other packages.
 */
package com.obrofen.taskManagerFree.ui.application;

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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrofen.taskManagerFree.IconText;
import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.ui.AccelerometerShakeListener;
import com.obrofen.taskManagerFree.ui.IconTextArrayAdapter;
import com.obrofen.taskManagerFree.ui.InformationViewActivity;
import com.obrofen.taskManagerFree.ui.MainTabHostActivity;
import com.obrofen.taskManagerFree.ui.application.preferences.PreferencesActivity;
import com.obrofen.taskManagerFree.util.ChangeDialogText;
import com.obrofen.taskManagerFree.util.ConstantsUtil;
import com.obrofen.taskManagerFree.util.ProcessCollectorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Main class.
 * This class displays the tasks and shows the operations that can be done for individual applications.
 */
public class ApplicationListView extends ListActivity {

	/**
	 * Exclusion table helper; it must be opened before any insert, delete or query, which onCreate
	 * does before the first refresh.
	 */
	private ExcludedListAdapter mDbHelper;
	/**
	 * These labels are both the text shown in menus and dialogs and the key the dialog listeners
	 * compare against to pick an action.
	 */
	private static final String SWITCHTO = "Switch To";
	private static final String ENDTASK = "End Task";
	private static final String EXCLUDE = "Exclude";
	private static final String UNINSTALL = "Uninstall";
	private static final String CANCEL = "Cancel";
	private static final String INCLUDE = "Remove Exclusion";

	/**
	 * Rows on screen, refreshed by updateTaskList; menu and dialog positions index straight into
	 * it, so a refresh between showing a menu and handling the choice would make the position
	 * point at whatever row now sits there.
	 */
	private ArrayList<IconText> displays = new ArrayList<IconText>();
	/**
	 * Per-process memory data, gathered only in memory-only mode; while it is empty it is passed
	 * to ProcessCollectorUtil as null.
	 */
	private ArrayList<IconText> informationList = new ArrayList<IconText>();
	/**
	 * The index chosen in the action dialog is looked up in the same array that was shown, so each
	 * array must match its listener; the two differ only at index 2, Exclude versus Remove
	 * Exclusion.
	 */
	private String[] actions = new String[] { SWITCHTO, ENDTASK, EXCLUDE, UNINSTALL, CANCEL };
	private String[] actions2 = new String[] { SWITCHTO, ENDTASK, INCLUDE, UNINSTALL, CANCEL };

	/**
	 * Select-all toggle; false in a new instance, so the unchecked icon shows first.
	 */
	private boolean checkAllState = false;
	private List<ResolveInfo> activities;
	private PackageManager pManager;
	private AlertDialog.Builder dialog;
	private AlertDialog.Builder changeLogDialog;
	private SharedPreferences sharedPreferences;
	private AccelerometerShakeListener shakeListener;
	private Resources resources = null;
	private Context context;
	/**
	 * Package picked in the exclude-list dialog; null until a row is picked, and reset after
	 * Remove or cancel.
	 */
	private String deletionItem = null;
	private Cursor exclusionListCursor = null;
	/**
	 * Mirrors key_show_mem_only and is re-read on each refresh, so a changed preference applies on
	 * the next update.
	 */
	private boolean getMemoryOnly = false;
	private static final String APPLICATIONLISTVIEW = "ATM_APPLICATIONLISTVIEW";
	/**
	 * Appended to the change-log preference key, so a new value makes the change log show again
	 * once.
	 */
	private static final String version = "37";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applistview);

		mDbHelper = new ExcludedListAdapter(this);


		// Same preferences file that killTaskManagerProcess reads, so both see the same settings.
		sharedPreferences = getSharedPreferences("com.obrofen.taskManagerFree_preferences", 0);

		this.getMemoryOnly = sharedPreferences.getBoolean("key_show_mem_only", false);

		if (sharedPreferences.getBoolean("key_shakeListener", false)) {

			// Created only when the preference is on; otherwise the field stays null, which
			// stopShakeListener allows for.
			shakeListener = new AccelerometerShakeListener(this);
			shakeListener.start();
		}

		//Display change log dialog only once for new Release 
		if (!sharedPreferences.getBoolean("key_showChangeDialog" + version, false)) {
			// The seen flag is written only in the dialog's cancel listener, so the log shows on
			// each launch until it has been cancelled once.
			showChangeLogDialog();
		}
		// Opened before the updateTaskList call at the end of this method, which hands the helper
		// to ProcessCollectorUtil.
		mDbHelper.open();
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());

		resources = this.getResources();

		final ImageView checkAll = (ImageView) this.findViewById(R.id.checkAll);
		checkAll.setMinimumHeight(35);
		checkAll.setMinimumWidth(35);

		if (checkAllState) {
			checkAll.setImageDrawable(resources.getDrawable(R.drawable.checked2));
		} else {
			checkAll.setImageDrawable(resources.getDrawable(R.drawable.uncheck2));
		}

		checkAll.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				ImageView checkAll = (ImageView) view;
				if (checkAllState) {
					checkAll.setImageDrawable(resources.getDrawable(R.drawable.uncheck2));
				} else {
					checkAll.setImageDrawable(resources.getDrawable(R.drawable.checked2));
				}
				// The icon is set for the new state before the flag flips; then every row takes
				// that state and updateView redraws the list with it.
				checkAllState = !checkAllState;

				for (int i = 0; i < displays.size(); i++) {
					IconText currentLine = displays.get(i);
					currentLine.isChecked = checkAllState;
				}
				updateView();

			}
		});

		final Button buttonRefresh = (Button) this.findViewById(R.id.buttonRefresh);
		buttonRefresh.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				updateTaskList();
			}
		});

		final Button buttonEnd = (Button) this.findViewById(R.id.end);
		buttonEnd.setOnClickListener(new View.OnClickListener() {

			// Ends each checked, non-excluded package other than this app; this app's own row is
			// remembered and, if checked, ended after the loop so the others are handled first. If
			// that ends the process, the refresh after it does not run.
			public void onClick(View view) {

				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

				IconText taskManagerIconText = null;

				for (int i = 0; i < displays.size(); i++) {
					IconText currentLine = displays.get(i);
					String packageName = getPackageName(currentLine);

					// Excluded rows are skipped even when checked.
					if ((!packageName.equals("com.obrofen.taskManagerFree")) && (currentLine.isChecked) && (!displays.get(i).isExcluded)) {
						am.restartPackage(packageName);
					}
					if ((packageName.equals("com.obrofen.taskManagerFree")) && (!displays.get(i).isExcluded)) {
						taskManagerIconText = currentLine;
					}
				}

				if ((taskManagerIconText != null) && (taskManagerIconText.isChecked)) {
					killTaskManagerProcess(context, taskManagerIconText.pid);
				}
				updateTaskList();
			}
		});

		final Button buttonEndAll = (Button) this.findViewById(R.id.endAll);
		buttonEndAll.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				endAllClick();
			}
		});

		dialog = new AlertDialog.Builder(this);

		if (this.getMemoryOnly) {
			TextView textView = (TextView) this.findViewById(R.id.memColumn);
			textView.setVisibility(View.VISIBLE);
		} else {
			TextView textView = (TextView) this.findViewById(R.id.memColumn);
			textView.setVisibility(View.INVISIBLE);
		}

		dialog.setTitle(getResources().getString(R.string.actions));
		// Must be set before updateTaskList below, which passes it to ProcessCollectorUtil and
		// uses it in updateView; the button listeners read it too.
		context = this;

		updateTaskList();
	}

	/**
	 * Ends every non-excluded package whatever its check mark, with this app last; an exception
	 * stops the loop and shows its message as a toast, and the list is refreshed either way.
	 */
	public void endAllClick() {

		try {
			ActivityManager am = (ActivityManager)
					getSystemService(Context.ACTIVITY_SERVICE);

			IconText taskManagerIconText = null;

			for (int i = 0; i < displays.size(); i++) {
				IconText iconText = displays.get(i);
				String packageName = getPackageName(iconText);

				if (!packageName.equals("com.obrofen.taskManagerFree")) {
					if (!displays.get(i).isExcluded) {
						am.restartPackage(packageName);
					}
				} else if (!displays.get(i).isExcluded) {
					taskManagerIconText = iconText;
				}
			}

			if ((taskManagerIconText != null) && (!taskManagerIconText.isExcluded)) {
				killTaskManagerProcess(context, taskManagerIconText.pid);
			}
		} catch (Exception exp) {
			Toast toast = Toast.makeText(context, exp.getLocalizedMessage(), Toast.LENGTH_LONG);
			toast.show();
		}
		updateTaskList();
	}

	/**
	 * This method retrieves the list of running tasks and then displays the list.
	 */
	private void updateTaskList() {
		// Any exception is logged and skips updateView, so the screen keeps its previous adapter.
		try {

			pManager = this.getPackageManager();

			this.getMemoryOnly = sharedPreferences.getBoolean("key_show_mem_only", false);
			if (this.getMemoryOnly) {
				ProcessCollectorUtil.getMemoryOnlyForRunningApplications(context, informationList);
			}

			// Excluded items are shown by default when the preference was never set.
			boolean showExcludedItems = sharedPreferences.getBoolean("key_showExcludedItemOnList",
					true);

			// The shared displays list is handed over here and shown by updateView right after.
			ProcessCollectorUtil.getRunningApplications2(context, pManager, mDbHelper,
					informationList.size() == 0 ? null : informationList,
					getMemoryOnly, displays, showExcludedItems);

			if (this.getMemoryOnly) {
				TextView textView = (TextView) this.findViewById(R.id.memColumn);
				textView.setVisibility(View.VISIBLE);
			} else {
				TextView textView = (TextView) this.findViewById(R.id.memColumn);
				textView.setVisibility(View.INVISIBLE);
			}

			updateView();

		} catch (Exception e) {
			Log.e("AdvancedTaskManager", "Error executing linux command", e);
		}
	}

	private void updateView() {
		// Rebuilds the summary line and sets a new adapter over displays on each call, so flag
		// changes on rows appear.
		ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		actManager.getMemoryInfo(memInfo);

		StringBuffer summaryText = new StringBuffer();
		this.getMemoryOnly = sharedPreferences.getBoolean("key_show_mem_only", false);
		// Both branches build the same text.
		if (this.getMemoryOnly) {
			summaryText.append(this.getResources().getString(R.string.free_mem));
			// availMem is in bytes and is divided by 1,000,000 with integer division; for example
			// 52,428,800 bytes shows as 52MB.
			summaryText.append(memInfo.availMem / 1000000L + "MB");
			summaryText.append(",  ");
			summaryText.append(this.getResources().getString(R.string.number_of_processes));
			summaryText.append(displays.size());
		} else {
			summaryText.append(this.getResources().getString(R.string.free_mem));
			summaryText.append(memInfo.availMem / 1000000L + "MB");
			summaryText.append(",  ");
			summaryText.append(this.getResources().getString(R.string.number_of_processes));
			// The count is the number of rows, which includes excluded rows when they are shown.
			summaryText.append(displays.size());

		}

		TextView textView = (TextView) this.findViewById(R.id.summaryText);
		textView.setText(summaryText.toString());
		ListAdapter listAdapter = new IconTextArrayAdapter(this, android.R.layout.simple_list_item_1, displays);

		this.setListAdapter(listAdapter);
	}

	/**
	 * This method is called when the user long presses on the application list.
	 * For each item in the task list there should be an option to switch to the
	 * application, kill the task, exclude the item from the list and uninstall the
	 * application.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(getResources().getString(R.string.actions));

		// Item ids are Menu.FIRST plus 0 to 4, and onContextItemSelected switches on the same ids;
		// both Exclude and Remove Exclusion are always offered, and each does nothing to the table
		// when the row is already in the requested state.
		menu.add(0, Menu.FIRST + 0, 0, SWITCHTO);

		menu.add(0, Menu.FIRST + 1, 0, ENDTASK);

		menu.add(0, Menu.FIRST + 2, 0, EXCLUDE);

		menu.add(0, Menu.FIRST + 3, 0, INCLUDE);

		menu.add(0, Menu.FIRST + 4, 0, UNINSTALL);
	}

	/**
	 * This method in invoked when the user selects an option from the context menu.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean isProcessed = true;
		// info.position is the long-pressed row's index in displays.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch (item.getItemId()) {
		case Menu.FIRST + 0:
			switchToApplication(info.position);
			break;
		case Menu.FIRST + 1:
			killProcess(info.position);
			break;
		case Menu.FIRST + 2:
			excludeItem(info.position);
			break;
		case Menu.FIRST + 3:
			removeExcludedItem(info.position);
			break;
		case Menu.FIRST + 4:
			uninstallApplication(info.position);
			break;
		default:
			isProcessed = super.onContextItemSelected(item);
		}
		return isProcessed;
	}

	/**
	 * This method adds an item into the exclusion list.
	 * The item that was clicked on by the user is excluded from the list of running tasks when the user
	 * presses the refresh button.
	 * This action is triggered by the context menu and once completed will update the view and remove the item
	 */
	private void excludeItem(int position) {

		// The table declares no uniqueness on packageName, so the isExcluded check keeps a second
		// row from being inserted; the row is also unchecked so End skips it, and the view is
		// redrawn either way.
		IconText iconText = displays.get(position);

		if (!iconText.isExcluded) {

			String packageName = getPackageName(iconText);

			mDbHelper.createNewExcludedItem(packageName);
			iconText.isExcluded = true;
			iconText.isChecked = false;

		}
		this.updateView();
	}

	/**
	 * This is method is invoked when the user selects switch to application.
	 * This method brings the application which the user selected to the foreground.
	 */
	private void switchToApplication(int position) {
		// Launches the first ACTION_MAIN activity whose package matches the row; if none matches,
		// the intent is started with only the MAIN action set.
		activities = pManager.queryIntentActivities(new Intent(Intent.ACTION_MAIN), 0);
		// displays is null only after onDestroy.
		if (displays == null) {
			updateTaskList();
		}
		Intent startIntent = new Intent(Intent.ACTION_MAIN);

		for (int i = 0; i < activities.size(); i++) {

			ActivityInfo actInfo = activities.get(i).activityInfo;

			if (getPackageName(position).equals(actInfo.packageName)) {

				startIntent.setClassName(actInfo.packageName, actInfo.name);

				// This app's own activity is brought forward with CLEAR_TOP, while other packages
				// are started as a new task.
				if (actInfo.packageName.equals("com.obrofen.taskManagerFree")) {
					// if parent activity is running already, bring it to front
					startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {
					startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}

				break;
			}
		}

		startActivity(startIntent);

	}

	/**
	 * This method is invoked when the user selects kill task option from the context menu.
	 * If the user was trying to kill the ATM then the ATM will be forced to be killed
	 */
	public void killProcess(int position) {
		// This app's own row goes through killTaskManagerProcess with that row's pid; any other
		// package is ended through ActivityManager, then the list is refreshed.
		String packageName = getPackageName(position);

		if (packageName.equals("com.obrofen.taskManagerFree")) {
			killTaskManagerProcess(this, displays.get(position).pid);
		} else {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

			am.restartPackage(packageName);
		}
		updateTaskList();
	}

	/**
	 * Static so it can be called with any Context. With an SDK level below 8 and
	 * key_serviceEndFrequency at "0" (also the default) it ends its own package through
	 * ActivityManager; otherwise it removes the notification icon, kills the given pid and exits.
	 * For example, SDK "7" with the preference unset takes the first path, and SDK "8" always
	 * takes the second.
	 */
	public static void killTaskManagerProcess(Context context, int pid) {

		SharedPreferences sp = context.getSharedPreferences("com.obrofen.taskManagerFree_preferences",
				0);

		// Build.VERSION.SDK is the API level as a string, so it is parsed before comparing.
		if ((Integer.parseInt(Build.VERSION.SDK) < 8)
				&& sp.getString("key_serviceEndFrequency", "0").equals("0")) {

			ActivityManager am = (ActivityManager)
					context.getSystemService(Context.ACTIVITY_SERVICE);

			am.restartPackage("com.obrofen.taskManagerFree");
		} else {
			// Removed first, because the next two calls end the process.
			MainTabHostActivity.disableNotificationIcon(context);
			android.os.Process.killProcess(pid);
			System.exit(0);
		}

	}

	/**
	 * Method convenience used to return the name of the process.
	 * @param position
	 */
	private String getPackageName(int position) {
		return getPackageName(displays.get(position));
	}

	/**
	 * Method convenience used to return the name of the process.
	 * @param iconText
	 */
	private String getPackageName(IconText iconText) {
		// When a row has no package name, its display text is used instead; every action that
		// needs a package name goes through here.
		String packageName = iconText.packageName;
		packageName = packageName == null ? iconText.mText : packageName;
		return packageName;
	}

	/**
	 * Method used to uninstall the application.
	 * @param position
	 */
	private void uninstallApplication(int position) {
		String packageName = getPackageName(position);

		Intent intent = new Intent(Intent.ACTION_DELETE);
		// ACTION_DELETE with a package: URI hands off to the system uninstall screen; the list is
		// not refreshed here.
		Uri data = Uri.fromParts("package", packageName, null);
		intent.setData(data);
		startActivity(intent);
	}

	private void removeExcludedItem(int position) {
		IconText iconText = displays.get(position);
		// Only excluded rows are changed; the delete removes every table row with that package
		// name, and isChecked stays false.
		if (iconText.isExcluded) {
			String packageName = getPackageName(iconText);
			mDbHelper.removeExcludedItem(packageName);
			iconText.isExcluded = false;
			this.updateView();
		}
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		IconText iconText = displays.get(position);

		// A tap shows the action dialog; excluded rows get actions2, and the shared builder is
		// reused with new items and a listener that holds the tapped position.
		if (iconText.isExcluded) {
			dialog.setItems(actions2, new DialogOnClickListener2(position));
		} else {
			dialog.setItems(actions, new DialogOnClickListener(position));
		}
		dialog.show();
	}

	/**
	 * Method that is called to create the options menu.
	 * The preference menu and information menu are created.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {

		Resources resources = getResources();
		// The ids come from ConstantsUtil and are matched in onOptionsItemSelected; the group and
		// order arguments set where each item appears.
		menu.add(0, ConstantsUtil.MENU_EXCLUDE_LIST, 0, resources.getString(R.string.exclude_list)).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(1, ConstantsUtil.MENU_PREFERENCES, 1, resources.getString(R.string.preferences)).setIcon(
				android.R.drawable.ic_menu_preferences);

		menu.add(2, ConstantsUtil.MENU_INFO, 2, resources.getString(R.string.information)).setIcon(
				android.R.drawable.ic_menu_info_details);

		menu.add(2, ConstantsUtil.MENU_CHANGEDIALOG, 3, resources.getString(R.string.change_log)).setIcon(
				android.R.drawable.ic_menu_info_details);


		return true;
	}

	/**
	 * Invoked when the user presses the options menu.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isProcessed = true;

		switch (item.getItemId()) {
		case ConstantsUtil.MENU_EXCLUDE_LIST:
			showExcludeList();
			break;
		case ConstantsUtil.MENU_PREFERENCES:
			launchPreferences();
			break;
		case ConstantsUtil.MENU_INFO:
			Intent intent = new Intent();
			intent.setClass(context, InformationViewActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			context.startActivity(intent);
			break;
		case ConstantsUtil.MENU_CHANGEDIALOG:
			showChangeLogDialog();
			break;

		default:
			// Unknown ids return false, so the item is reported as not handled.
			isProcessed = false;
		}

		return isProcessed;
	}

	private void showChangeLogDialog() {

		// Built once per activity and reused on later calls.
		if (changeLogDialog == null) {
			changeLogDialog = new AlertDialog.Builder(this);

			changeLogDialog.setTitle(getResources().getString(R.string.change_log));
			changeLogDialog.setMessage(ChangeDialogText.getChangeDialogText());

			changeLogDialog.setNegativeButton(getResources().getString(R.string.close),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// cancel, not dismiss, so the cancel listener below runs and records
							// that the log was seen.
							dialog.cancel();
						}
					});

			changeLogDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					// Written only once per version key.
					if (!sharedPreferences.getBoolean("key_showChangeDialog" + version, false)) {
						SharedPreferences.Editor edit = sharedPreferences.edit();
						edit.putBoolean("key_showChangeDialog" + version, true);
						edit.commit();
					}

				}
			});
		}
		changeLogDialog.show();

	}

	private void launchPreferences() {

		Intent intent = new Intent();
		intent.setClass(context, PreferencesActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(intent);
	}

	/**
	 * Linear search using the same name rule as getPackageName; returns the first match or null.
	 */
	private IconText findIconText(String packageName) {
		IconText iconText = null;

		for (int i = 0; i < displays.size(); i++) {
			if (getPackageName(i).equals(packageName)) {
				iconText = displays.get(i);
				break;
			}
		}

		return iconText;
	}

	public void showExcludeList() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Exclude List");

		// The cursor is kept in a field because the dialog listeners use it. It is closed on
		// Remove or when the dialog is cancelled, or right away when it is empty.
		exclusionListCursor = mDbHelper.fetchList();

		// With no rows, a message is shown instead of a list and the cursor is closed at once,
		// since no listener will use it.
		if (exclusionListCursor.getCount() == 0) {
			builder.setMessage(getResources().getString(R.string.no_items));
			exclusionListCursor.close();
		} else {

			// -1 means nothing is preselected; the packageName column supplies each item's label.
			builder.setSingleChoiceItems(exclusionListCursor, -1, ExcludedListAdapter.KEY_PACKAGE_NAME, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int excludedRowIndex) {

					exclusionListCursor.moveToPosition(excludedRowIndex);
					// Column 1 is packageName, following fetchList's column order of _id,
					// packageName, isChecked.
					deletionItem = exclusionListCursor.getString(1);
				}
			});

			builder.setPositiveButton(getResources().getString(R.string.remove), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {
					// Pressing Remove without picking a row only closes the cursor and redraws.
					if (deletionItem != null) {
						mDbHelper.removeExcludedItem(deletionItem);
						// The matching on-screen row is unmarked so it shows as included without a
						// full refresh.
						IconText iconText = findIconText(deletionItem);

						if (iconText != null) {
							iconText.isExcluded = false;
						} else {
							Log.i(APPLICATIONLISTVIEW, "Name was not found " + deletionItem);
						}

					}

					deletionItem = null;
					exclusionListCursor.close();
					updateView();
				}
			});

			builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					exclusionListCursor.close();
				}
			});

			// Cancel, back and a touch outside all cancel the dialog; the choice is dropped with the
			// cursor.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					deletionItem = null;
					exclusionListCursor.close();
				}
			});

		}
		builder.show();

	}

	protected class DialogOnClickListener implements DialogInterface.OnClickListener {

		/**
		 * The row position is fixed when the dialog is shown.
		 */
		private int position;

		public DialogOnClickListener(int position) {
			this.position = position;

		}

		public void onClick(DialogInterface dialog, int whichButton) {
			if (displays == null) {
				updateTaskList();
			}

			// whichButton indexes actions, the same array given to setItems, so comparing its
			// label selects the action; Cancel at index 4 falls through to dismiss.
			if (actions[whichButton].equals(ENDTASK)) {
				killProcess(position);
			} else if (actions[whichButton].equals(SWITCHTO)) {
				switchToApplication(position);
			} else if (actions[whichButton].equals(EXCLUDE)) {
				excludeItem(position);
			} else if (actions[whichButton].equals(UNINSTALL)) {
				uninstallApplication(position);
			} else {
				dialog.dismiss();
			}

		}

	}

	protected class DialogOnClickListener2 implements DialogInterface.OnClickListener {

		private int position;

		public DialogOnClickListener2(int position) {
			this.position = position;

		}

		public void onClick(DialogInterface dialog, int whichButton) {
			if (displays == null) {
				updateTaskList();
			}

			// Excluded rows were shown actions2, so the label is looked up there.
			if (actions2[whichButton].equals(ENDTASK)) {
				killProcess(position);
			} else if (actions2[whichButton].equals(SWITCHTO)) {
				switchToApplication(position);
			} else if (actions2[whichButton].equals(INCLUDE)) {
				removeExcludedItem(position);
			} else if (actions[whichButton].equals(UNINSTALL)) {
				uninstallApplication(position);
			} else {
				dialog.dismiss();
			}

		}

	}

	/**
	 * Public so it can be stopped from outside; the listener is null when the preference was off
	 * at creation.
	 */
	public void stopShakeListener() {
		if (shakeListener != null) {
			shakeListener.stop();
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Closes the exclusion database opened in onCreate.
		mDbHelper.close();

		stopShakeListener();

		// The null checks in switchToApplication and both dialog listeners test for this state.
		displays = null;
	}
}
