/*
 * Lists user-installed apps and updated system apps with their total storage size, lets the user
 * sort them by name or size, and opens the system uninstall screen or the app details screen for
 * them. It runs as a tab inside a TabActivity parent and builds its list through the
 * ProgressListActivityWidget hooks. onSetTaskInitList loads and sorts every installed application
 * and records the total count. onGetListBackgroundTask then turns one portion at a time into row
 * items, blocking on a reflective size query for each package. The column handlers reorder the
 * shared displays list in place and redraw it without reloading, and actions that open another
 * screen set needsResume.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.activities;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrofen.taskManagerFree.taskManager2.util.ApplicationInfoSortComparator;
import com.obrofen.commonAndroidLibrary.ListRowItem;
import com.obrofen.commonAndroidLibrary.ListRowItemDescendingNameSortComparator;
import com.obrofen.commonAndroidLibrary.ListRowItemDescendingSizeSortComparator;
import com.obrofen.commonAndroidLibrary.ListRowItemSizeSortComparator;
import com.obrofen.commonAndroidLibrary.ListRowItemUtil;
import com.obrofen.commonAndroidLibrary.ProgressListActivityWidget;
import com.obrofen.commonAndroidLibrary.util.ActivityUtil;
import com.obrofen.commonAndroidLibrary.util.Constants;
import com.obrofen.taskManagerFree.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UninstallActivity extends ProgressListActivityWidget{


	
	/**
	 * Parent tab host, cast once in onCreate; progress-bar calls are forwarded to it only when it
	 * is an ApplicationsTabActivity.
	 */
	private TabActivity tabActivity;
	
    private Resources resources;	
    private List<ApplicationInfo> applications;
    
    public static final int INSTALL_LOCATION_AUTO             = 0, 
    						INSTALL_LOCATION_INTERNAL_ONLY    = 1,
    						INSTALL_LOCATION_PREFER_EXTERNAL  = 2,
    						INSTALL_LOCATION_UNSPECIFIED      = -1;
    
    /**
     * Volatile because the stats callback writes it on another thread while getPackageSize polls
     * it; -1 means the answer is still pending.
     */
    private volatile long currentPackageSize = 0;
    
    /**
     * Direction of the last sort, shared by both column headers, so a header that becomes the sort
     * column always starts ascending.
     */
    private boolean ascendingSort = true;
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        hasInitiateTask = true;
        needsResume = false;
        
        // Assumes this activity is hosted as a tab: getParent() is dereferenced directly on the
        // next line.
        tabActivity = (TabActivity)getParent();
        getParent().setTitle(R.string.app_name);
        setContentView(R.layout.activity_uninstall);
        resources  = getResources();
        
		// invalidateOptionsMenu exists only from API 11, so older platforms skip the parent menu
		// rebuild.
		if (Constants.SDK_VERSION >= 11)
		{
			System.out.println("INVALIDATE: "+Constants.SDK_VERSION+" 11");
			getParent().invalidateOptionsMenu();
		}

		registerForContextMenu(getListView());
		// Starts the first load after the context menu is registered on the list.
		onRefreshList();
	}
	
	@Override
	protected void onResume()
	{
		// Rebuilds the parent's menu so its per-tab visibility checks see this tab when it returns
		// to the front.
		if (Constants.SDK_VERSION >= 11)
			getParent().invalidateOptionsMenu();
				
		super.onResume();				
		needsResume = false;
	}
				
	public void enableProgressBar(boolean refreshOn)
	{
        if ((tabActivity instanceof ApplicationsTabActivity) && (tabActivity != null))
        {
	        ApplicationsTabActivity appTabActivity = (ApplicationsTabActivity)tabActivity;
	        appTabActivity.enableProgressBar(refreshOn);
        }
	}
	
	/**
	 * A left drawable on the clicked header means size is already the sort column, so the click
	 * flips direction; otherwise size becomes the sort column, ascending, and the name header
	 * loses its arrow. For example, clicks one, two and three give ascending, descending, then
	 * ascending.
	 */
	public void onSizeColumnClick(View v)
	{
        TextView textView = (TextView)v;
        Drawable[] drawables = textView.getCompoundDrawables();
        
        Drawable arrowUpDrawable   = resources.getDrawable(R.drawable.ic_arrow_up);
        Drawable arrowDownDrawable = resources.getDrawable(R.drawable.ic_arrow_down);
        
        if (drawables[0] != null)
        {
           if (ascendingSort)
           {
        	   textView.setCompoundDrawablesWithIntrinsicBounds(arrowDownDrawable, null, null, null);
        	   Collections.sort(displays,new ListRowItemDescendingSizeSortComparator());
        	   ascendingSort = false;
           }
           else
           {
               textView.setCompoundDrawablesWithIntrinsicBounds(arrowUpDrawable, null, null, null);
               Collections.sort(displays,new ListRowItemSizeSortComparator());
               ascendingSort = true;
           }
        }
        else
        {
        	textView.setCompoundDrawablesWithIntrinsicBounds(arrowUpDrawable, null, null, null);
        	Collections.sort(displays,new ListRowItemSizeSortComparator());
        	ascendingSort = true;
        	
        	// Remove the arrows from the name column
            TextView nameView = (TextView)findViewById(R.id.UninstallActivityNameColumn);
            if (nameView != null)
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        
        // Redraws from the reordered displays list without querying package sizes again.
        onRefreshDisplayOnly();
	}
	
	/**
	 * Mirrors onSizeColumnClick for the name column; the ascending case uses ListRowItem's own
	 * natural ordering instead of a comparator.
	 */
	public void onNameColumnClick(View v)
	{
        TextView textView = (TextView)v;
        Drawable[] drawables = textView.getCompoundDrawables();
        
        Drawable arrowUpDrawable = resources.getDrawable(R.drawable.ic_arrow_up);
        Drawable arrowDownDrawable = resources.getDrawable(R.drawable.ic_arrow_down);
        
        if (drawables[0] != null)
        {                     
           if (ascendingSort)
           {
        	   textView.setCompoundDrawablesWithIntrinsicBounds(arrowDownDrawable, null, null, null);
        	   Collections.sort(displays,new ListRowItemDescendingNameSortComparator());
        	   ascendingSort = false;
           }
           else
           {
               textView.setCompoundDrawablesWithIntrinsicBounds(arrowUpDrawable, null, null, null);
               Collections.sort(displays);
               ascendingSort = true;
           }
        }
        else
        {
        	textView.setCompoundDrawablesWithIntrinsicBounds(arrowUpDrawable, null, null, null);
        	Collections.sort(displays);
        	ascendingSort = true;
        	
        	// Remove the arrows from the size column
            TextView sizeView = (TextView)findViewById(R.id.UninstallActivitySizeColumn);
            if (sizeView != null)
                sizeView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }            

        onRefreshDisplayOnly();
	}	

	/**
	 * Returns code, data and cache bytes combined, read through the getPackageSizeInfo method,
	 * which is looked up by reflection because it is not part of the public SDK. The answer
	 * arrives in a callback, so the calling thread sleeps in 10 ms steps until the field leaves
	 * -1, and there is no timeout. Because the result travels through one shared field, calls must
	 * not overlap.
	 */
	public long getPackageSize(String packageName) throws Exception
	{
		PackageManager pm = getPackageManager();
		Method getPackageSizeInfo = pm.getClass().getMethod(
		                                                    "getPackageSizeInfo", String.class, IPackageStatsObserver.class);
		// Resetting the sentinel before the call keeps the wait loop from returning the previous
		// package's size.
		currentPackageSize = -1;
		getPackageSizeInfo.invoke(pm, packageName, 
				new IPackageStatsObserver.Stub() {
	        
					public void onGetStatsCompleted(PackageStats stats, boolean succeeded) throws RemoteException
					{
						// A failed query gives 0, so the wait below ends.
						currentPackageSize =   succeeded ? stats.codeSize + stats.dataSize + stats.cacheSize : 0;
					}
				});
		
		// Wait for the asynchronous stats callback
		while(currentPackageSize == -1)
			Thread.sleep(10);
		
		return currentPackageSize;
	}
	
	
	/**
	 * Builds rows for one portion: indices from portionStartNum up to PORTION_SIZE entries,
	 * stopping at the end of the list. For example, with portionStartNum 20, PORTION_SIZE 10 and
	 * 25 applications, it reads indices 20 to 24. If any exception occurs, the rest of the portion
	 * is skipped and the rows built so far are returned.
	 */
	public ArrayList<ListRowItem> onGetListBackgroundTask(Context context) throws Exception
	{
		ArrayList<ListRowItem> tempRowItemList = new ArrayList<ListRowItem>();
		
		try	
		{	
			for (int i = portionStartNum; i < applications.size() && i < portionStartNum+PORTION_SIZE; i++)
			{	
				ApplicationInfo appInfo = applications.get(i);
				
				if (appInfo != null)
				{			
					String packageName = appInfo.packageName;
					boolean flag = false;

		            /* Only updated system apps and non-system apps are listed */
					if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
		                flag = true;
					else 
						if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
					        flag = true; 

					if (flag)
					{
		                ListRowItem rowItem = new ListRowItem();
		                rowItem.packageName = packageName;
						rowItem.mainIcon = ListRowItemUtil.getApplicationIcon(pManager, appInfo);
						// Blocks until that package's size arrives, so a portion takes roughly as
						// long as all its size queries together.
						rowItem.size = getPackageSize(packageName);
						rowItem.mainText = ListRowItemUtil.getApplicationName(pManager, appInfo);
						tempRowItemList.add(rowItem);
					}
				}
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		return tempRowItemList;
	}
	
	/**
	 * Starts a separate ACTION_DELETE request for each checked row, in current display order.
	 */
	public void onButtonUninstallClick(View v)
	{
		for (int i = 0; i < displays.size(); i++)
		{
			ListRowItem rowItem = displays.get(i);
						
			if (rowItem.isChecked)
			{
	   	       uninstallApplication(rowItem.packageName);
			}
		}
		
		needsResume = true;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{		
        // Item ids 1 and 2 are the ones added in onCreateContextMenu, and info.position is the
        // long-pressed row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) 
        {
            case 1:            
        	   uninstallApplication(getPackageName(info.position));
        	   needsResume = true;
        	   break;
            case 2:
               ActivityUtil.startApplicationDetailsActivity(this, getPackageName(info.position));
               needsResume = true;
               break;
            default:
               return super.onContextItemSelected(item);
        }
        
        return true;
    }	
	
	public void onButtonRefreshClick(View v)
	{
		onRefreshList();
	}
	
	public void onSetTaskInitList()
	{
		// Installed packages only, not those removed with their data kept.
		// portionEndNum is the total count, so every entry is eventually processed.
		applications =  pManager.getInstalledApplications(0);  
		// The comparator needs pManager, so that field must be set before this hook runs.
		Collections.sort(applications, new ApplicationInfoSortComparator(pManager));
		portionEndNum = applications.size();		
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		
		// After the default back handling, brings HomeActivity to the front, clearing activities
		// above it, and passes the showHome flag.
		Intent intent = new Intent(UninstallActivity.this,HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("showHome", true);
		startActivity(intent); 
	}	
	
	public void uninstallApplication(String packageName)
	{
        Intent intent = new Intent(Intent.ACTION_DELETE);
        
        // Builds a package:<name> URI, which ACTION_DELETE uses to identify the app to remove.
        Uri data = Uri.fromParts("package",packageName, null);
        intent.setData(data);
        startActivity(intent);
	}	
	
	@Override  
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{       
		super.onListItemClick(l, v, position, id);
		
		// A plain tap uninstalls straight away; the row comes from displays at the tapped
		// position.
		ListRowItem rowItem = displays.get(position);
		uninstallApplication(rowItem.packageName);
		needsResume = true;
	} 
	
	@Override  
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) 
	{      
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(resources.getString(R.string.actions));
		// Ids 1 and 2 must match the cases in onContextItemSelected.
		menu.add(0, 1, 0, resources.getString(R.string.uninstall));
		menu.add(0, 2, 0, "App Details");
	}  
}
