/*
 * Shows the running apps as a checkable list and restarts the checked ones. updateTaskList fetches
 * the rows from ProcessCollectorUtil.getAllRunningApps and replaces both displays and the list
 * adapter; onCreate, the refresh button and the End button all go through it. The check-all image
 * flips one flag and copies it into every row before redrawing through updateView, which keeps the
 * current rows. End reads the isChecked flags of the shown rows, restarts those packages through
 * ActivityManager, then fetches the list again. The options menu opens the preferences or the
 * information screen.
 */
package com.obrofen.taskManagerFree.ui.process;

import android.app.ActivityManager;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.obrofen.taskManagerFree.IconText;
import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.ui.IconTextArrayAdapter;
import com.obrofen.taskManagerFree.ui.InformationViewActivity;
import com.obrofen.taskManagerFree.ui.application.preferences.PreferencesActivity;
import com.obrofen.taskManagerFree.util.ProcessCollectorUtil;

import java.util.ArrayList;

public class AllAppsListView extends ListActivity {
	
	
	/**
	 * Rows shown in the list; replaced as a whole by updateTaskList and changed in place by the
	 * check-all handler, whose flags End later reads.
	 */
	private ArrayList<IconText> displays;
	private PackageManager pManager;
	/**
	 * Starts false in each new activity instance and flips on every tap of the check-all image.
	 */
	private boolean checkAllState=false;
	private Resources resources=null;

	public void onCreate(Bundle savedInstanceState) {				        
        super.onCreate(savedInstanceState);	        
        setContentView(R.layout.all_apps_listview);
        registerForContextMenu(getListView());
                
        Button refreshButton = (Button) findViewById(R.id.buttonRefresh); 
        refreshButton.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				updateTaskList();
 			} 	 
         });
        
               
        resources =this.getResources();
		ImageView checkAll=(ImageView)findViewById(R.id.checkAll);
		checkAll.setMinimumHeight(35);
		checkAll.setMinimumWidth(35);
			
		if(checkAllState){
			checkAll.setImageDrawable(resources.getDrawable(R.drawable.checked2));
		}else{
			checkAll.setImageDrawable(resources.getDrawable(R.drawable.uncheck2));
		}
		checkAll.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				ImageView view=(ImageView)v;
 				if(checkAllState){
 					view.setImageDrawable(resources.getDrawable(R.drawable.uncheck2));
 				}else{
 					view.setImageDrawable(resources.getDrawable(R.drawable.checked2));
 				}
 				// The image was picked from the old value, so flipping afterwards makes them
 				// match: from false the image becomes checked2, the flag becomes true, and every
 				// row below is set checked.
 				checkAllState=!checkAllState;
 				
 				for (int i = 0; i < displays.size(); i++) {
 		            IconText currentLine=displays.get(i);
 		            currentLine.isChecked=checkAllState;
 		            
 		        }
 				// A new adapter over the same rows is needed so the changed isChecked flags are
 				// drawn.
 				updateView();
 			} 	 
         });
		
		
		Button endButton = (Button) findViewById(R.id.buttonEnd);  
        endButton.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
 		    	
 				// the task manager's own package is restarted last
 				IconText taskManagerIconText = null;
 		        // An entry for com.obrofen.taskManager is never restarted inside the loop, checked
 		        // or not; it is only remembered, and if several rows carry that name the last one
 		        // wins.
 		        for (int i = 0; i < displays.size(); i++) {
 		        	IconText currentLine=displays.get(i);
 		        	String packageName=currentLine.packageName;
 		        	if(!packageName.equals("com.obrofen.taskManager") && currentLine.isChecked){
 		        		am.restartPackage(packageName);
 		        	}else if(packageName.equals("com.obrofen.taskManager")){
 		        		taskManagerIconText = currentLine;
 		        	}
 		        }
 		        
 		        if(taskManagerIconText != null && taskManagerIconText.isChecked){
 		        	am.restartPackage(taskManagerIconText.packageName);
 		        }
 		        
 		        // Fetches the rows again once all restarts are done, so the list shows what still
 		        // runs.
 		        updateTaskList();
 			} 	 
         });
                
        updateTaskList();
	}
		
	
	 private void updateView(){
	      
	         this.setListAdapter(new IconTextArrayAdapter(this,
                android.R.layout.simple_list_item_1, 
                displays));            	   
	    }
	
	/**
	 * Unlike updateView, this asks the collector for a fresh list on every call.
	 */
	private void updateTaskList(){	    	
	    	pManager=this.getPackageManager();
	    	displays=ProcessCollectorUtil.getAllRunningApps(this,pManager);	                
		    this.setListAdapter(new IconTextArrayAdapter(this, android.R.layout.simple_list_item_1, displays));		    
	}
	
	
	public boolean onCreateOptionsMenu(Menu menu) {					
		Resources resources = this.getResources();
		//Add in string from strings.xml
		menu.add(Menu.NONE, Menu.FIRST,1, resources.getString(R.string.preferences)).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(1, 2,2,  resources.getString(R.string.information)).setIcon(android.R.drawable.ic_menu_info_details);
				
		return true;
	}	

	
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection	   
	    switch (item.getItemId()) {	    
	    	case 1:	    		
	    		Intent intent=new Intent(this,PreferencesActivity.class);
	    		// With this flag the started screen is cleared from the task when the task is
	    		// reset, such as on relaunch from the home screen.
	    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	    		startActivity(intent);	    		
	            return true;
	    	case 2:
				Intent intent2 = new Intent();
				 // Create new activity based on the InformationViewActivity class
				intent2.setClass(this, InformationViewActivity.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

				startActivity(intent2);
			
        		return true;
	        default:
	            // False hands unknown items on to the system.
	            return false;
	    }
	}

}
