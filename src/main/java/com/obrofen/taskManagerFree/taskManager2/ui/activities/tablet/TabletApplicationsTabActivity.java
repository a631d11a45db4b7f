/*
 * A tablet tab host with four tabs: running apps, apps stored on the phone, apps on the SD card,
 * and uninstall. The phone and SD card tabs both run SDCardActivity and differ only by the
 * CURRENT_TAB extra, 1 or 2. The action bar menu adds an auto-refresh toggle after the inflated
 * app_menu. That toggle and the second inflated item are shown only on tab 0, and refresh and
 * exclude-list actions are forwarded to the current tab when it is a TabletApplicationsActivity.
 * Child tabs can call enableProgressBar to show or hide the title spinner.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.activities.tablet;

import android.app.ActionBar;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.ui.application.preferences.PreferencesActivity;
import com.obrofen.taskManagerFree.taskManager2.ui.activities.SDCardActivity;
import com.obrofen.taskManagerFree.taskManager2.ui.activities.UninstallActivity;

public class TabletApplicationsTabActivity extends TabActivity
{
	/**
	 * Used both as this activity's start extra, which selects the opening tab, and as the extra
	 * that tells the two SDCardActivity tabs apart.
	 */
	public static  final String  CURRENT_TAB      = "currentTab";      
	private static final int MENU_ID_REFRESH      = Menu.FIRST+1;
	
	private TabHost tabHost;
	
	private TabHost.TabSpec runningTab;
	private TabHost.TabSpec phoneTab;
	private TabHost.TabSpec sdCardTab;	
	private TabHost.TabSpec uninstallTab;
	
	private String[] refreshLabels = {"AutoRefresh On", "AutoRefresh Off"};
	/**
	 * Index into refreshLabels: 0 shows the "On" label and 1 shows "Off".
	 */
	private  int refreshLabelToggler = 0;
	
	private ProgressBar progressBar;
	
	private SharedPreferences sharedPreferences;
	
	@Override
	protected void onCreate(Bundle icicle) 
    {	    
		super.onCreate(icicle);		
		
		sharedPreferences = getSharedPreferences("com.obrofen.taskManagerFree_preferences",Activity.MODE_PRIVATE);
		
		setContentView(R.layout.activity_application_tab);
		ActionBar actionBar  = getActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.dark_header));
         
        // Auto-refresh defaults to on when the preference is missing, which gives label index 0.
        refreshLabelToggler = sharedPreferences.getBoolean("key_autoRefresh", true) ? 0: 1;
        		        
        progressBar = (ProgressBar) findViewById(R.id.title_progressbar);
        
	    tabHost = getTabHost();
	    tabHost.setPadding(0,0,0,0);
        
	    runningTab = tabHost.newTabSpec("Running Apps");
	    runningTab.setContent(new Intent (this,TabletApplicationsActivity.class));
	    runningTab.setIndicator(buildIndicator("Running"));
	    tabHost.addTab(runningTab);
	    	    
	    Intent phoneIntent = new Intent (this,SDCardActivity.class);
	    phoneIntent.putExtra(CURRENT_TAB, 1);
	    
	    phoneTab = tabHost.newTabSpec("Stored on Phone");
	    phoneTab.setContent(phoneIntent);
	    phoneTab.setIndicator(buildIndicator("Phone"));
	    tabHost.addTab(phoneTab);	   
	    
	    Intent sdCardIntent = new Intent (this,SDCardActivity.class);
	    sdCardIntent.putExtra(CURRENT_TAB, 2);
	    
	    sdCardTab = tabHost.newTabSpec("Stored on SD Card");
	    sdCardTab.setContent(sdCardIntent);
	    sdCardTab.setIndicator(buildIndicator("SD Card"));
	    tabHost.addTab(sdCardTab);
	    	    
	    uninstallTab = tabHost.newTabSpec("Uninstall");
	    uninstallTab.setContent(new Intent(this,UninstallActivity.class));
	    uninstallTab.setIndicator(buildIndicator("Uninstall"));	    
	    tabHost.addTab(uninstallTab);
        
	    Intent intent =  getIntent();
	    // The index follows addTab order: 0 running, 1 phone, 2 SD card, 3 uninstall; it defaults
	    // to 0 when the extra or the intent is missing.
	    int currentTab = intent != null ? intent.getIntExtra(CURRENT_TAB,0) : 0; 
	    
	    tabHost.setCurrentTab(currentTab);
	}
	
	private View buildIndicator(String value)
	{
        // Inflated against the tab widget for its layout parameters but not attached, because
        // addTab attaches the indicator itself.
        TextView indicator = (TextView) getLayoutInflater().inflate(R.layout.tab_indicator,getTabWidget(), false);
        indicator.setText(value);
        return indicator;
	} 
     
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
     	getMenuInflater().inflate(R.menu.app_menu,menu);
     
    	// The refresh item is appended after app_menu's items, and onPrepareOptionsMenu expects it
    	// at index 2, so app_menu must hold exactly two items.
    	menu.add(0,MENU_ID_REFRESH,0,refreshLabels[refreshLabelToggler]).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);    	
    	
    	// Menu visibility is first set here and then refreshed in onPrepareOptionsMenu each time
    	// the menu is invalidated.
    	if (getCurrentTab() == 0)
    	{
    		menu.getItem(1).setVisible(true);
    	}
    	else
    	{
    		menu.getItem(1).setVisible(false);
    	}
    	
		return true;
	}
    
    public int getCurrentTab()
    {
    	return tabHost.getCurrentTab();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		Activity myActivity;
		boolean returnValue = true;
		
		switch(item.getItemId()) 
		{
			case MENU_ID_REFRESH:
				// Flips between 0 and 1; for example, 0 becomes 1, and the rebuilt menu then reads
				// "AutoRefresh Off".
				refreshLabelToggler = 1 - refreshLabelToggler;
				
				myActivity = getCurrentActivity();
				
				 // isInstance is also false for a null current activity, so the cast runs only for
				 // the running-apps tab.
				 if (TabletApplicationsActivity.class.isInstance(myActivity)) 
				 {
					 ((TabletApplicationsActivity)myActivity).toggleAutoRefresh();
				 }
				 // Makes onPrepareOptionsMenu run again to relabel the refresh item.
				 invalidateOptionsMenu();	
			
				 break;
	    	case R.id.menu_preferences:
	            Intent i = new Intent(this, PreferencesActivity.class);
	            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(i);
	            break;	        
	    	case R.id.menu_excludeList:
	    		myActivity = getCurrentActivity();
	    		
	    		if (TabletApplicationsActivity.class.isInstance(myActivity)) 
				{
					((TabletApplicationsActivity)myActivity).showExcludeList();
				}
	    		
	    		break;
	    	default:

	    		returnValue = super.onOptionsItemSelected(item);
	                break;
		}
		return returnValue;
	}
	
	/**
	 * Called by child tab activities; does nothing if the layout has no title progress bar.
	 */
	public void enableProgressBar(boolean refreshOn)
	{
		if (progressBar != null)
		{
		    if (refreshOn)
				progressBar.setVisibility(View.VISIBLE);
		    else 
		    	progressBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// Index 2 is the refresh item appended in onCreateOptionsMenu, and its label follows
		// refreshLabelToggler.
		menu.getItem(2).setTitle(refreshLabels[refreshLabelToggler]);
		
    	if (getCurrentTab() == 0)
    	{
    		menu.getItem(1).setVisible(true);
    		menu.getItem(2).setVisible(true);
    	}
    	else
    	{
    		menu.getItem(1).setVisible(false);
    		menu.getItem(2).setVisible(false);
    	}
    	
        return true;
    }	
}
