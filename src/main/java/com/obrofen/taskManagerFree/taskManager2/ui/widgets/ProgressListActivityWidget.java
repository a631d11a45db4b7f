/*
 * Base list screen that fills its rows in portions, using a chain of background AsyncTasks.
 * onRefreshList clears displays and starts a task. Each task calls the subclass's
 * onGetListBackgroundTask off the UI thread and advances portionStartNum by PORTION_SIZE. It marks
 * the list complete once that count reaches portionEndNum or the loader throws. Back on the UI
 * thread the portion is appended, the adapter is rebuilt and the next task starts, until the list
 * is complete. Subclasses supply the loader and may override the empty hooks for item actions,
 * progress display and per-task work. Check-all sets isChecked on every loaded row, and both back
 * and home return to HomeActivity.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.widgets;

import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obrofen.taskManagerFree.IconText;
import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.taskManager2.ui.activities.HomeActivity;
import com.obrofen.taskManagerFree.ui.IconTextArrayAdapter;

import java.util.ArrayList;

public abstract class ProgressListActivityWidget extends ListActivity 
											implements ListView.OnItemClickListener,
														DialogInterface.OnCancelListener,
														DialogInterface.OnClickListener {
	/**
	 * Rows backing the list; in the code shown, rows are added, cleared and checked on the UI
	 * thread.
	 */
	protected ArrayList<IconText> displays = new ArrayList<IconText>();
	/**Check All button state**/
	protected boolean checkAllState = false;
	
	protected Resources resources = null;
	
	protected PackageManager pManager;

	protected boolean listIsComplete = false;
	/**
	 * Added to portionStartNum after each loaded portion.
	 */
	protected int PORTION_SIZE = 15;
	
	protected int portionStartNum = 0;
	/**
	 * Stays 0 unless a subclass sets it, and then the first portion already completes the list,
	 * since 15 > 0.
	 */
	protected int portionEndNum = 0;
	protected UpdateTaskListThread taskThread;

	
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		resources = this.getResources();
	    pManager = getPackageManager();
	    // Lets long presses on list rows open a context menu built by subclasses.
	    registerForContextMenu(getListView());
	}
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// After the activity finishes, CLEAR_TOP brings an existing HomeActivity forward and
		// removes the activities above it.
		Intent goingHome = new Intent(this, HomeActivity.class);
		goingHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(goingHome);
	}
	public void onCheckAllClick(View view)
	{
		ImageView checkAllBtn = (ImageView)view;
		// The icon shows the state after the toggle: a state of false switches to checked2 and
		// then becomes true.
		if(checkAllState)
			checkAllBtn.setImageDrawable(resources.getDrawable(R.drawable.uncheck2));
		else
			checkAllBtn.setImageDrawable(resources.getDrawable(R.drawable.checked2));
		checkAllState = !checkAllState;
		for(int i=0;i<displays.size();i++)
		{
			IconText currentLine = displays.get(i);
			currentLine.isChecked = checkAllState;
		}
		// Rebuilding the adapter makes every row redraw with its new isChecked.
		onRefreshDisplayOnly();
	}
	public void onButtonRefreshClick(View view)
	{
		onRefreshList();
	}
	/**
	 * Empties displays and loads it again from the first portion.
	 */
	public void onRefreshList()
	{		
		// The flags and counters are reset before the task starts, so the new chain begins again
		// at portion 0 with an empty list.
		listIsComplete = false;

		portionStartNum = 0;
		displays.clear();
		enableProgressBar(true);
		this.initResourceThread();
		// The adapter wraps the same displays list that later portions are appended to.
		IconTextArrayAdapter listadapter = new IconTextArrayAdapter(this,android.R.layout.simple_list_item_1, displays);
		setListAdapter(listadapter);
	}
	public void onHomeClick(View view)
	{
		Intent goingHome = new Intent(ProgressListActivityWidget.this, HomeActivity.class);
		goingHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(goingHome);
	}
	public void onRefreshClick(View view)
	{
		onRefreshList();
	}
	public void enableProgressBar(boolean refreshOn)
	{
		
	}
	@Override
	public void onCancel(DialogInterface dialog) 
	{
	}
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
	}
	public void onRefreshDisplayOnly()
	{
		IconTextArrayAdapter listadapter = new IconTextArrayAdapter(ProgressListActivityWidget.this,android.R.layout.simple_list_item_1, displays);
		setListAdapter(listadapter);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
	}
	public String getPackageName(int pos)
	{
		// pos must be a valid index into displays, or get throws.
		return getPackageName(displays.get(pos));
	}
	public String getPackageName(IconText currentLine)
	{
		String packageName = currentLine.packageName;

		if(packageName == null)
			packageName = currentLine.mText;
		return packageName;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
			super.onListItemClick(l, v, position, id);
			// List positions map directly to indexes in displays, since the adapter is built over
			// that list.
			final IconText currentLine = displays.get(position);
			onListItemAction(currentLine);
			// The list is rebound after the action, so any change it made to currentLine shows at
			// once.
			onRefreshDisplayOnly();
	}
		
	public void initResourceThread()
	{
		// A new task is created for each portion, because an AsyncTask instance can be executed
		// only once.
		taskThread=new UpdateTaskListThread(this);
		// No parameters are passed; the task uses the context stored when it was built.
		taskThread.execute((Context[])null);
	}
	
public class UpdateTaskListThread extends AsyncTask {
	
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before each portion loads.
			onTaskPreExecute();
			super.onPreExecute();
		}

		private Context context;
		UpdateTaskListThread(Context context) {
			this.context = context;
		}
		@Override
		protected Object doInBackground(Object... arg0) {
			try {

				// If this throws, loading ends with the portions already shown.
				ArrayList<IconText> temp = onGetListBackgroundTask(context);
				// For example, with portionEndNum 40 the count goes 15, 30, then 45, and that
				// third portion marks the list complete.
				portionStartNum += PORTION_SIZE;
				if(portionStartNum == portionEndNum || portionStartNum > portionEndNum)
					listIsComplete = true;
				return temp;
			} catch (Exception e) {
				e.printStackTrace();
				// A failure ends the chain: the result is null, nothing is appended, and the
				// progress bar is switched off.
				listIsComplete = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) 
		{
			super.onPostExecute(result);
			// The portion joins displays here, on the UI thread that the list's adapter reads it on.
			if(result != null)
				displays.addAll((ArrayList<IconText>)result);
			// Runs after the portion has been appended but before the list is rebound.
			onTaskPostExecute();
			onRefreshDisplayOnly();
			// keep loading portions until the list is complete
			if(listIsComplete)
				enableProgressBar(false);
			else
				initResourceThread();
		}
		
	}
	/**
	 * Empty by default; called on the UI thread before each portion loads.
	 */
	public void onTaskPreExecute()
	{
		
	}
	public void onTaskPostExecute()
	{
		
	}
	/**
	 * Empty by default; called on the UI thread for the tapped row, before the list is rebound.
	 */
	public void onListItemAction(IconText currentLine)
	{
		
	}
	/**
	 * Called off the UI thread for each portion; the returned rows are appended to displays in
	 * order, and a thrown exception stops loading.
	 */
	public abstract ArrayList<IconText> onGetListBackgroundTask(Context context) throws Exception; 
}
