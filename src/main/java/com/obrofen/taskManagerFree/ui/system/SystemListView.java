/*
 * Shows running system processes in a list, with a refresh button and an options menu that opens
 * the preferences and information screens. onCreate fills the list through updateTaskList and
 * wires the refresh button to the same method, so each reload asks ProcessCollectorUtil for a new
 * list and installs a new IconTextArrayAdapter.
 */
package com.obrofen.taskManagerFree.ui.system;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.obrofen.taskManagerFree.IconText;
import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.ui.IconTextArrayAdapter;
import com.obrofen.taskManagerFree.ui.InformationViewActivity;
import com.obrofen.taskManagerFree.ui.application.preferences.PreferencesActivity;
import com.obrofen.taskManagerFree.util.ConstantsUtil;
import com.obrofen.taskManagerFree.util.ProcessCollectorUtil;

import java.util.ArrayList;

public class SystemListView extends ListActivity {	     
	/** The ArrayList list of information displayed */
	private ArrayList<IconText> displays;

	/**
	 *  Called when the activity is first created. 
	 *  Creates the basic UI
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        
        /* set xml file for display */
        this.setContentView(R.layout.systemlistview);
        
        // Runs before the refresh listener is attached, and collects the processes on the UI
        // thread inside onCreate.
        updateTaskList();
        
        Button refreshButton = (Button)findViewById(R.id.buttonRefresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {   	
			public void onClick(View v) {
				updateTaskList();				
			}    
		});
    }
            
    /**
     * Updates list with running system processes. 
     */
    private void updateTaskList(){
    	try{
    		// If collecting throws, the empty catch leaves displays and the current adapter as
    		// they were, so the screen keeps its previous list.
    		displays = ProcessCollectorUtil.getRunningSystemProcesses(this);
    		setListAdapter(new IconTextArrayAdapter(this, android.R.layout.simple_list_item_1, 
        			displays));   			
    	}catch(Exception ex){}
    }
    
	/**
	 * Creates the menu view items 
	 * @param menu 
	 */		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Resources resources = getResources();
		// Preferences gets order 1 and information gets order 2, so preferences is listed first;
		// the ids are the ones switched on in onOptionsItemSelected.
		menu.add(Menu.NONE, ConstantsUtil.MENU_PREFERENCES, 
				1, resources.getString(R.string.preferences)).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(1, ConstantsUtil.MENU_INFO, 
				2, resources.getString(R.string.information)).setIcon(android.R.drawable.ic_menu_info_details);
		return true;
	}

	/**
	 * Called whenever a menu item is selected from the menu or in the context menu
	 * @param item MenuItem 
	 */	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {			
			case ConstantsUtil.MENU_PREFERENCES:
				Intent newActivity = new Intent(this, PreferencesActivity.class);
				// Marks the new activity so that a task reset, as on relaunch from the launcher,
				// clears it from the task.
				newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivity(newActivity);     
				return true;

			case ConstantsUtil.MENU_INFO:
				Intent informationActivity = new Intent();
				informationActivity.setClass(this, InformationViewActivity.class);
				informationActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivity(informationActivity);
				return true;
		}        
		// Unhandled ids return false so other handlers may still process the item.
		return false;
	}
}
