/*
 * Lists the running services, shows free memory and the row count, and lets the user end or
 * exclude services. updateTaskList fetches rows from ProcessCollectorUtil.getAllRunningServices,
 * passing the exclusion store and the key_showExcludedItemOnList preference, and replaces
 * displays; updateView redraws those rows and the summary without fetching. stopService restarts a
 * row's package and then reloads the list, so every end action ends with a fetch. Exclusions are
 * written through ExcludeServicesListAdapter, opened in onCreate and closed in onDestroy. When
 * Constants.SDK_VERSION is 8 or more the end buttons are hidden and the row dialog, context menu
 * and options menu add nothing.
 */
package com.obrofen.taskManagerFree.ui.service;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrofen.commonAndroidLibrary.util.Constants;
import com.obrofen.taskManagerFree.IconText;
import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.ui.IconTextArrayAdapter;
import com.obrofen.taskManagerFree.ui.InformationViewActivity;
import com.obrofen.taskManagerFree.ui.application.preferences.PreferencesActivity;
import com.obrofen.taskManagerFree.util.ConstantsUtil;
import com.obrofen.taskManagerFree.util.ProcessCollectorUtil;

import java.util.ArrayList;

/**
 * Lists the running services and lets the user stop or exclude them.
  */
public class ServiceListView extends ListActivity {

	
	public static final int MSG_UPDATE_TIME=1;
	public static final long TIME_UPDATE_DELAY=1000;
	
	/**
	 * Opened in onCreate before the first fetch and closed in onDestroy; updateTaskList passes it
	 * to the collector.
	 */
	private ExcludeServicesListAdapter mDbHelper;
    private PackageManager pManager;
	private ArrayList<IconText> displays=new ArrayList<IconText>();
	private static final String ENDTASK="End Task";
	private static final String EXCLUDE="Exclude";
	private static final String INCLUDE="Remove Exclusion";
	private static final String CANCEL="Cancel";
	
	/**
	 * The dialog reports the tapped index and the listeners compare the label at that index, so
	 * these arrays are the dialog's items and their order sets which action an index means.
	 */
	private String[] actions={ENDTASK,EXCLUDE,CANCEL};
	private String[] actions2={ENDTASK,INCLUDE,CANCEL};
	/**
	 * Set to this at the end of onCreate; updateTaskList and updateView go through it, so the
	 * first load must come after that assignment.
	 */
	private Context context;
	private AlertDialog.Builder dialog;
	private boolean checkAllState=false;
	private Resources resources=null;
	private SharedPreferences sharedPreferences;	
    private Cursor exclusionListCursor;
    /**
     * Component name picked in the exclude-list dialog; it lives from the tap until Remove or
     * until the dialog is cancelled.
     */
    private String deletionItem=null;
    private static final String APPLICATIONLISTVIEW="ATM_APPLICATIONLISTVIEW";
		
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.service_listview);  
        
        mDbHelper = new ExcludeServicesListAdapter(this);
        
        // Supplies key_showExcludedItemOnList, which updateTaskList reads on every fetch.
        sharedPreferences=this.getSharedPreferences("com.obrofen.taskManagerFree_preferences", Context.MODE_PRIVATE);
        
        //open database for later use...
        mDbHelper.open();                
        
        //create the long press context menu
        registerForContextMenu(getListView());
        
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
 				// Flipped after the image is set from the old value, so image and flag match; from
 				// false every row becomes checked.
 				checkAllState=!checkAllState;
 				
 				for (int i = 0; i < displays.size(); i++) {
 		            IconText currentLine=displays.get(i);
 		            currentLine.isChecked=checkAllState;
 		            
 		        }
 				updateView();
 			} 	 
         });
		
		
		//create button items
		 Button refreshButton = (Button) findViewById(R.id.buttonRefresh);
		 
		 refreshButton.setOnClickListener(new View.OnClickListener() {
	 			public void onClick(View v) {	 				
	 				updateTaskList();	 				
	 			} 	 
	        });
		 
		 Button endButton = (Button) findViewById(R.id.end);
		 endButton.setOnClickListener(new View.OnClickListener() {
	 			public void onClick(View v) {
	 				ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);	
	 				IconText iconText;
	 				// stopService reloads displays, so the checks are read from the shown list.
	 				ArrayList<IconText> shown=displays;
	 		        // Each stopService call reloads displays, so three checked rows cause three
	 		        // fetches here and one more at the end.
	 		        for (int i = 0; i < shown.size(); i++) {
	 		        	iconText=shown.get(i);
	 		        	if(iconText.isChecked){
	 		        		stopService(iconText);		        		
	 		        	}
	 		        }	 		        
	 		        updateTaskList();	 		        
	 			} 	 
	        });
              
		 
		 Button endAllButton = (Button) findViewById(R.id.endAll);
		 endAllButton.setOnClickListener(new View.OnClickListener() {
	 			public void onClick(View v) {
	 				endAllClick();
	 			} 	 
	        });

		 
		 
		 //if the version is 2.2 or greater hide these buttons
		 if(Constants.SDK_VERSION>=8){
			 endAllButton.setVisibility(Button.GONE);
			 endButton.setVisibility(Button.GONE);
		 }
		 
		//build popup dialog		 
		 dialog= new AlertDialog.Builder(this);
		 dialog.setTitle(getResources().getString(R.string.actions));
		 
		 context=this;
		 // First load, after context is set; the database was opened above.
		 updateTaskList();
    }
    
        
	public void endAllClick(){
		IconText iconText;
		// stopService reloads displays, so the rows are read from the shown list.
		ArrayList<IconText> shown=displays;
		// An exception stops the loop at the failing row; rows before it were already ended, the
		// message is shown in a toast and the list is still reloaded.
		try{
	        for (int i = 0; i < shown.size(); i++) {
	        	iconText=shown.get(i);
	        	stopService(iconText);		        	
	        }
		}catch(Exception exp){
			Toast toast = Toast.makeText(context, exp.getLocalizedMessage(), Toast.LENGTH_LONG);
			toast.show();
		}
        updateTaskList();
	}
	
	/**
	 * update the task list
	 */
	private void updateTaskList(){   
		try{    		
			pManager=this.getPackageManager();
			// Excluded services are listed unless the preference is set to false.
			boolean showExcludedItems=sharedPreferences.getBoolean("key_showExcludedItemOnList", true);				
			displays=ProcessCollectorUtil.getAllRunningServices(context,pManager,mDbHelper,showExcludedItems);
			updateView();			
		}catch(Exception exp){
			Log.e("AdvancedTaskManager", "Error executing linux command", exp);
		}
	}

	
	/**
	 * update the list view display
	 */
	private void updateView(){
	   
	    ActivityManager actManager=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
 	    ActivityManager.MemoryInfo memInfo=new ActivityManager.MemoryInfo();
 	    actManager.getMemoryInfo(memInfo);
 	    
 	    StringBuffer summaryText=new StringBuffer();
 	    summaryText.append(this.getResources().getString(R.string.free_mem));
 	    // availMem is in bytes and is divided by 1,000,000 with integer division: 157,286,400
 	    // bytes shows as 157MB.
 	    summaryText.append(memInfo.availMem/1000000l+"MB");
 	    summaryText.append(",  ");
 	    summaryText.append(this.getResources().getString(R.string.number_of_processes));
 	    summaryText.append(displays.size());
 	    
	    TextView summaryTextView=(TextView)findViewById(R.id.summaryText);
	    summaryTextView.setText(summaryText.toString());
	      
	         this.setListAdapter(new IconTextArrayAdapter(this,
             android.R.layout.simple_list_item_1, 
             displays));            	   
	}	
		
	/**
	 * long press menu options
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		// On SDK 8 and up no items are added, so the long press offers nothing.
		if(Constants.SDK_VERSION<8){
	        menu.setHeaderTitle(getResources().getString(R.string.actions)); 
	        // Ids Menu.FIRST to Menu.FIRST+2 are 1, 2 and 3 and are matched by the switch in
	        // onContextItemSelected.
	        menu.add(0, Menu.FIRST, 0, ENDTASK);
	        menu.add(0, Menu.FIRST+1, 0, EXCLUDE);
	        menu.add(0, Menu.FIRST+2, 0, INCLUDE);
		}
     }
	
	/**
	 * long press menu click options
	 */
	public boolean onContextItemSelected(MenuItem item) {
        // info.position is the row's index in the list, which matches displays because every
        // adapter here is built from it.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();	        
        boolean result=false;
        
        switch (item.getItemId()) {
                case Menu.FIRST:                	
                	// stopService already reloads and redraws; updateView then redraws the same
                	// rows.
                	stopService(displays.get(info.position));
                	updateView();
                	result=true;
                    break;   
                case Menu.FIRST+1:
                	excludeItem(info.position);
                	result=true;
                    break;
                case Menu.FIRST+2:
                	removeExcludedItem(info.position);
                	result=true;
                    break;
                default:
                    result=super.onContextItemSelected(item);
        }       
        return result;
    }
	
	
	private void excludeItem(int position){
		IconText iconText=displays.get(position);
		// An already excluded row is left as is, so no second row is stored; otherwise it is
		// unchecked and its component name stored.
		if(!iconText.isExcluded){
			iconText.isChecked=false;
			mDbHelper.createNewExcludedItem(iconText.componentName);
			iconText.isExcluded=true;
		}
		
		updateView();	
	}

	
	
	public void stopService(IconText iconText){
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    	// Excluded rows and rows without a component name are skipped; restartPackage acts on the
    	// whole package named by packageName, not on the single component.
    	if(!iconText.isExcluded && iconText.componentName!=null){
    		am.restartPackage(iconText.packageName);
    	}
        
        // Reloading here means displays is a new list after every call; callers that loop keep
        // their own reference to the old one.
        updateTaskList();
	}
	
	private String getPackageName(int position){
		return getPackageName(displays.get(position));
	}
	
	/**
	 * Falls back to the row's display text mText when it has no package name.
	 */
	private String getPackageName(IconText iconText){
		String packageName=iconText.packageName;
		if(packageName==null){
			packageName=iconText.mText;
		}
		return packageName;
	}
		
	private void removeExcludedItem(int position){
		IconText iconText=displays.get(position);
		// Only excluded rows are changed; removal by name deletes every stored row with that name,
		// then the flag is cleared so the row redraws without a fetch.
		if(iconText.isExcluded){			
			mDbHelper.removeExcludedItem(iconText.componentName);
			iconText.isExcluded=false;
			updateView();
		}
	}
	
	
	/**
	 * create the list click options popup dialog
	 */
	 @Override
	 protected void onListItemClick(ListView l, View v, int position, long id) {	
		 super.onListItemClick(l, v, position, id);
		 
		 // Below SDK 8 the dialog offers Remove Exclusion for excluded rows and Exclude for the
		 // others.
		 if(Constants.SDK_VERSION<8){
			 IconText iconText=displays.get(position);
			 if(iconText.isExcluded){
				// Each listener keeps the tapped position and looks the row up in displays when an
				// item is chosen.
				dialog.setItems(actions2,  new DialogOnClickListener2(position));			
			 }else{
				dialog.setItems(actions,  new DialogOnClickListener(position));
			 }
			 dialog.show();
		 }
	 }
		 
	 protected class DialogOnClickListener implements DialogInterface.OnClickListener {

		 	private int position;
		 
		    public DialogOnClickListener(int position){
		    	this.position=position;
		    }
		 
			public void onClick(DialogInterface dialog, int which) {
			
				// displays is set to null in onDestroy; if it is null a reload fills it before the
				// lookup.
				if(displays==null){
					updateTaskList();
				}
				// which is the index of the chosen item in actions; Cancel, the last, falls to
				// dismiss.
				if(actions[which].equals(ENDTASK)){
				 	stopService(displays.get(position));					    
 				}else if( actions[which].equals(EXCLUDE) ){
					excludeItem(position);
				}else{
					dialog.dismiss();
				}			
			}
	 } 
	
	 protected class DialogOnClickListener2 implements DialogInterface.OnClickListener {

		 	private int position;
		 
		    public DialogOnClickListener2(int position){
		    	this.position=position;		    	
		    }
		 
			public void onClick(DialogInterface dialog, int which) {
			
				if(displays==null){
					updateTaskList();
				}
				// Same rule as above with actions2, where index 1 is Remove Exclusion.
				if(actions2[which].equals(ENDTASK)){
				 	stopService(displays.get(position));					    
 				}else if( actions2[which].equals(INCLUDE) ){				
					removeExcludedItem(position);
				}else{
					dialog.dismiss();
				}
			}
	 }
	 
	
	  public boolean onCreateOptionsMenu(Menu menu) {					
		
		if(Constants.SDK_VERSION<8){
			Resources resources = this.getResources();
		
			//Add in string from strings.xml
			menu.add(Menu.NONE, Menu.NONE,Menu.NONE, resources.getString(R.string.exclude_list)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
			menu.add(1, ConstantsUtil.MENU_PREFERENCES,1,  resources.getString(R.string.preferences)).setIcon(android.R.drawable.ic_menu_preferences);
			menu.add(2, ConstantsUtil.MENU_INFO,2,  resources.getString(R.string.information)).setIcon(android.R.drawable.ic_menu_info_details);
		}
		return true;
	  }	
	  
	  
		public boolean onOptionsItemSelected(MenuItem item) {
		    // Handle item selection	    
		    switch (item.getItemId()) {
		    	case Menu.NONE:
		    		showExcludeList();	    		
		            return true;
		    	case ConstantsUtil.MENU_PREFERENCES:
		    		launchPreferences();	    		
		            return true;
		        case ConstantsUtil.MENU_INFO:
					Intent intent = new Intent();
					 // Create new activity based on the InformationViewActivity class
					intent.setClass(context, InformationViewActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					// context is this activity, set in onCreate.
					context.startActivity(intent);
					return true;
		        default:
		            return false;
		    }
		}
		
		  private void launchPreferences(){	    
    	    	final Intent intent = new Intent(context, PreferencesActivity.class);
    	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    	    	startActivity(intent);	    	
	    }
	    
	    /**
	     * Returns the first row whose component name equals the argument, the key of the exclusion
	     * table, or null if no row does.
	     */
	    private IconText findIconText(String componentName){
	    	 
	            for (int i = 0; i < displays.size(); i++) {
	            	// The argument's equals is used, so rows with a null component name never
	            	// match; the caller checks the argument for null first.
	            	if(componentName.equals(displays.get(i).componentName)){
	            		return displays.get(i);
	            	}
	            }

	            return null;
	    }
	    
	    /**
	     * The cursor is kept in a field because the dialog listeners read it after this method
	     * returns. It is closed at once when empty, otherwise by Remove or when the dialog is
	     * cancelled.
	     */
	    public void showExcludeList(){	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("Exclude List");  
	        	        
	        // Columns are _id, componentName, isChecked, so index 1 read below is the name.
	        exclusionListCursor=mDbHelper.fetchList();
	        
	        // With no rows the dialog only shows a message and the cursor is closed at once, as no
	        // listener will need it.
	        if(exclusionListCursor.getCount()==0){
	        	builder.setMessage(this.getResources().getString(R.string.no_items));	        	
	        	exclusionListCursor.close();
	        }else{
	        	// -1 preselects nothing, so deletionItem stays null until the user taps a name;
	        	// the labels come from the componentName column.
	        	builder.setSingleChoiceItems(exclusionListCursor,-1, ExcludeServicesListAdapter.KEY_COMPONENT_NAME,
	               new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {                	   
	                	   // id is the tapped item's position, which moves the cursor to that row
	                	   // before reading the name.
	                	   exclusionListCursor.moveToPosition(id);
	                	   deletionItem=exclusionListCursor.getString(1);
	                   }
	               })
	               .setPositiveButton(getResources().getString(R.string.remove), new DialogInterface.OnClickListener() {
	            	   public void onClick(DialogInterface dialog, int id) {
	            		   IconText iconText;
	            		   if(deletionItem!=null){	            			    
	            			    // The stored exclusion goes first; the shown row is then cleared
	            			    // in memory so updateView redraws it without a new fetch.
	            			    mDbHelper.removeExcludedItem(deletionItem);
								iconText=findIconText(deletionItem);
								if(iconText!=null){
									iconText.isExcluded=false;
								}else{	
									Log.i(APPLICATIONLISTVIEW, "Name was not found " + deletionItem);
								}
	            		   }	
	            		   // Reset so a later dialog never removes a name picked here.
	            		   deletionItem=null;
	            		   exclusionListCursor.close();
	            		   updateView();
	            		   
	            	   }
	               })
	               .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                       // cancel also runs the cancel listener below, which clears deletionItem
	                       // and closes the cursor.
	                       dialog.cancel();
	                       exclusionListCursor.close();
	                   }
	               });	        	
	        	// Cancel, back and a touch outside all cancel the dialog; the choice is dropped with
	        	// the cursor.
	        	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                   public void onCancel(DialogInterface dialog) {
	                       deletionItem=null;
	                       exclusionListCursor.close();
	                   }
	               });
	        }
	        
	        builder.show();
	    }
	  
	   @Override
	    protected void onDestroy() {	
	    		super.onDestroy();	    	
	    		// Releases the database opened in onCreate.
	    		mDbHelper.close();
	    		
				displays=null;
				
		}   
	
}
