/*
 * Loads rows in a chain of background tasks and shows them through one adapter. onRefreshList
 * clears the state and starts an UpdateListTask. Its background step asks the subclass for the
 * rows from portionStartNum, and its UI-thread step appends them to displays and starts the next
 * task. Each task starts the next only after it finishes, so within one load portionStartNum is
 * read in the background and then advanced on the UI thread in turn. pManager is set in onCreate,
 * so a subclass starts a load only after super.onCreate.
 */
package com.obrofen.commonAndroidLibrary;

import android.app.ListActivity;
import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Base list screen of ListRowItem rows (check box, icon, name, size). A background task loads the
 * list in portions of PORTION_SIZE from portionStartNum, and the rows are shown after each
 * portion, until portionStartNum reaches portionEndNum. With hasInitiateTask set, loading first
 * calls onSetTaskInitList, which sets portionEndNum. With needsResume set (after sending the user
 * to another screen), the list reloads when this screen resumes. Subclasses supply each portion.
 */
public abstract class ProgressListActivityWidget extends ListActivity {
	/**
	 * Backs the adapter directly, so clearing, appending to or sorting this list changes the rows
	 * once onRefreshDisplayOnly notifies the adapter.
	 */
	protected ArrayList<ListRowItem> displays = new ArrayList<ListRowItem>();
	/**Check All button state**/
	protected boolean checkAllState = false;

	protected PackageManager pManager;

	/**
	 * Source entries per task. Example with 25 entries: the tasks cover 0–9, 10–19 and 20–24, and
	 * portionStartNum then becomes 30, which is at least portionEndNum 25, so the chain stops.
	 */
	protected int PORTION_SIZE = 10;
	protected int portionStartNum = 0;
	/**
	 * While this stays 0 the first portion ends the load, because portionStartNum is already 10 by
	 * then.
	 */
	protected int portionEndNum = 0;

	protected boolean hasInitiateTask = false;
	protected boolean needsResume = false;
	/** Rows show their check box; a list without actions on checked rows turns it off. */
	protected boolean hasCheckBox = true;

	private UpdateListTask task;
	private ListRowItemArrayAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		pManager = getPackageManager();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (needsResume)
		{
			needsResume = false;
			onRefreshList();
		}
	}

	public void onCheckAllClick(View view)
	{
		checkAllState = !checkAllState;
		((ImageView)view).setImageResource(checkAllState ? R.drawable.checked2 : R.drawable.uncheck2);
		for (int i = 0; i < displays.size(); i++)
			displays.get(i).isChecked = checkAllState;
		onRefreshDisplayOnly();
	}

	public void onButtonRefreshClick(View view)
	{
		onRefreshList();
	}

	/**
	 * Empties the list and loads it again from the first portion. A load still running is
	 * cancelled, so its portion is dropped.
	 */
	public void onRefreshList()
	{
		// With false the background step runs on, but AsyncTask then calls onCancelled instead of
		// onPostExecute, so that task's rows never reach displays and it starts no further task.
		if (task != null)
			task.cancel(false);
		displays.clear();
		// Reset to 0 so that the next task rebuilds the source through onSetTaskInitList when
		// hasInitiateTask is set.
		portionStartNum = 0;
		enableProgressBar(true);
		onRefreshDisplayOnly();
		initResourceThread();
	}

	public void onRefreshDisplayOnly()
	{
		if (adapter == null)
		{
			adapter = new ListRowItemArrayAdapter();
			setListAdapter(adapter);
		}
		else
			adapter.notifyDataSetChanged();
	}

	public String getPackageName(int pos)
	{
		return displays.get(pos).packageName;
	}

	/**
	 * Code plus data plus cache of the package, from the package-size query. It waits for the
	 * query's answer, so it must run off the UI thread, as onGetListBackgroundTask does. -1 when
	 * the query fails.
	 */
	public long getPackageSize(String packageName) throws Exception
	{
		final long[] size = {-1};
		final CountDownLatch answered = new CountDownLatch(1);
		// Found by reflection on the runtime class. If the method is missing or the call fails,
		// the exception reaches doInBackground, which turns it into a failed portion.
		Method getPackageSizeInfo = pManager.getClass().getMethod(
				"getPackageSizeInfo", String.class, IPackageStatsObserver.class);
		getPackageSizeInfo.invoke(pManager, packageName, new IPackageStatsObserver.Stub() {
			public void onGetStatsCompleted(PackageStats stats, boolean succeeded)
			{
				if (succeeded)
					size[0] = stats.codeSize + stats.dataSize + stats.cacheSize;
				answered.countDown();
			}
		});
		answered.await();
		return size[0];
	}

	private void initResourceThread()
	{
		// A new task each time, because one AsyncTask instance can be executed only once.
		task = new UpdateListTask();
		task.execute();
	}

	private class UpdateListTask extends AsyncTask<Void, Void, ArrayList<ListRowItem>> {

		@Override
		protected ArrayList<ListRowItem> doInBackground(Void... params)
		{
			try
			{
				if (hasInitiateTask && portionStartNum == 0)
					onSetTaskInitList();
				return onGetListBackgroundTask(ProgressListActivityWidget.this);
			}
			catch (Exception e)
			{
				// Any failure, including one from the subclass, yields null, which onPostExecute
				// takes as the end of loading.
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * Runs on the UI thread, so displays only changes there. The next portion is started
		 * until the start reaches portionEndNum; a failed portion ends loading.
		 */
		@Override
		protected void onPostExecute(ArrayList<ListRowItem> portion)
		{
			if (portion != null)
			{
				displays.addAll(portion);
				// Steps by PORTION_SIZE however many rows the subclass kept, since it counts
				// source entries, not rows; an empty portion still continues the chain.
				portionStartNum += PORTION_SIZE;
				onRefreshDisplayOnly();
			}
			if (portion == null || portionStartNum >= portionEndNum)
				enableProgressBar(false);
			else
				initResourceThread();
		}
	}

	/**
	 * Rows of view_row_item. Tapping a row's check box checks or unchecks that row.
	 */
	private class ListRowItemArrayAdapter extends ArrayAdapter<ListRowItem> {

		ListRowItemArrayAdapter()
		{
			super(ProgressListActivityWidget.this, R.layout.view_row_item, displays);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.view_row_item, parent, false);
			final ListRowItem rowItem = getItem(position);

			final ImageView checkBox = (ImageView)convertView.findViewById(R.id.rowItemCheckBox);
			checkBox.setVisibility(hasCheckBox ? View.VISIBLE : View.GONE);
			checkBox.setImageResource(rowItem.isChecked ? R.drawable.checked2 : R.drawable.uncheck2);
			// Every bind replaces the listener, so a tap on a recycled view toggles the item that
			// view shows now. Only this icon is redrawn, not the whole list.
			checkBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					rowItem.isChecked = !rowItem.isChecked;
					checkBox.setImageResource(rowItem.isChecked ? R.drawable.checked2 : R.drawable.uncheck2);
				}
			});
			((ImageView)convertView.findViewById(R.id.rowItemIcon)).setImageDrawable(rowItem.mainIcon);
			((TextView)convertView.findViewById(R.id.rowItemMainText)).setText(rowItem.mainText);
			((TextView)convertView.findViewById(R.id.rowItemSize)).setText(Formatter.formatFileSize(getContext(), rowItem.size));
			return convertView;
		}
	}

	/** Sets up what the portions are taken from, and portionEndNum. */
	public abstract void onSetTaskInitList();

	public abstract void enableProgressBar(boolean refreshOn);

	/** The rows of the portion from portionStartNum. */
	public abstract ArrayList<ListRowItem> onGetListBackgroundTask(Context context) throws Exception;
}
