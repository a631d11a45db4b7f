/*
 * Shows the packages stored in one auto-end database and edits them. onCreate picks the database
 * adapter and opens it, and updateList reloads displays from its cursor. The add and remove
 * buttons write to the database and then reload. The list adapter wraps displays, so a reload
 * needs only a notify. The database stays open from onCreate until onDestroy.
 */
package com.obrofen.taskManagerFree.ui.application.preferences;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.obrofen.taskManagerFree.IconText;
import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.ui.IconTextArrayAdapter;
import com.obrofen.taskManagerFree.ui.application.preferences.alwaysapps.AutomaticEndAllListAdapter;
import com.obrofen.taskManagerFree.ui.application.preferences.runningapps.ExcludeRunningAppsAdapterForAutoEndService;
import com.obrofen.taskManagerFree.util.ConstantsUtil;
import com.obrofen.taskManagerFree.util.ProcessCollectorUtil;

import java.util.ArrayList;

/**
 * One of the auto-end service's two lists, chosen by the "list" extra: the preference key
 * key_serviceEndApps gives the apps list, anything else the excluded list. Installed apps are
 * added through a dialog, and checked rows are removed.
 */
public class AutoEndListActivity extends ListActivity {
	public static final String LIST = "list";

	private ExcludeRunningAppsAdapterForAutoEndService adapter;
	private final ArrayList<IconText> displays = new ArrayList<IconText>();
	private final ArrayList<IconText> applications = new ArrayList<IconText>();
	private IconTextArrayAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_applications_listview);
		// The constant comes first, so a missing extra (null) falls through to the exclude list
		// without a NullPointerException.
		if (ConstantsUtil.KEY_SERVICE_END_ALL_APPS.equals(getIntent().getStringExtra(LIST))) {
			adapter = new AutomaticEndAllListAdapter(this);
			setTitle(R.string.apps_to_be_auto_ended);
		} else {
			adapter = new ExcludeRunningAppsAdapterForAutoEndService(this);
			setTitle(R.string.excluded_auto_end_list);
		}
		// Closed in onDestroy.
		adapter.open();
		// Wraps displays itself, so refilling that list in updateList changes the rows.
		listAdapter = new IconTextArrayAdapter(this, 0, displays);
		setListAdapter(listAdapter);
		updateList();
	}

	@Override
	protected void onDestroy() {
		adapter.close();
		super.onDestroy();
	}

	private void updateList() {
		ProcessCollectorUtil.getCursorItems(this, displays, adapter.fetchList());
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Offers the installed apps not yet in the list; the ones checked are added on "Add".
	 */
	public void onAddItemsClick(View v) {
		// Package names already shown, passed so getAllApplications can leave them out of the
		// choices.
		final ArrayList<String> currentItems = new ArrayList<String>();
		for (int i = 0; i < displays.size(); i++) {
			currentItems.add(displays.get(i).packageName);
		}
		ProcessCollectorUtil.getAllApplications(this, applications, currentItems);
		final CharSequence[] names = new CharSequence[applications.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = applications.get(i).mText;
		}
		// One flag per offered name, all false at the start; indices line up with applications
		// because names was built from it in the same order.
		final boolean[] checked = new boolean[names.length];
		new AlertDialog.Builder(this).setTitle(R.string.add_new_items)
				.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[which] = isChecked;
					}
				}).setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Creates one database row per checked app; with none checked nothing is
						// added, though the list still reloads.
						for (int i = 0; i < checked.length; i++) {
							if (checked[i]) {
								adapter.createNewItem(applications.get(i).packageName);
							}
						}
						updateList();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	public void onRemoveItemsClick(View v) {
		// Removal is by package name, so duplicate rows go together; displays is only reread
		// afterwards, so the loop's indices stay valid.
		for (int i = 0; i < displays.size(); i++) {
			if (displays.get(i).isChecked) {
				adapter.removeItem(displays.get(i).packageName);
			}
		}
		updateList();
	}
}
