package com.obrofen.taskManagerFree.ui.uninstall;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.obrofen.taskManagerFree.IconText;
import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.ui.IconTextArrayAdapter;
import com.obrofen.taskManagerFree.util.ProcessCollectorUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * UninstallActivity - class deals with uninstalling applications installed on the phone.
 */
public class UninstallActivity extends ListActivity implements 
AdapterView.OnItemClickListener, DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

	/** The ArrayList list of information displayed */
	private ArrayList<IconText> displays = new ArrayList<IconText>();
	/** Progress bar for loading applications */
	private ProgressDialog progressBar;
	/** resource loader thread for getting resources */
	private ResourceLoaderThread resourceThread;
	/** boolean to check the state of check all checkbox */
	private boolean checkAllState = false;
	/** Reference to the application's resources */
	private Resources resources = null;


	/**
	 * Called when the activity is first created. 
	 * Creates the basic UI
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uninstall_listview);

		Button refreshButton = (Button) findViewById(R.id.buttonRefresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateTaskList();				
			}    
		});
		
		Button uninstallButton = (Button) findViewById(R.id.buttonUninstall);
		uninstallButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each checked entry opens its own system uninstall screen, in list order. The
				// list is not reloaded afterwards, so removed apps stay on it until a refresh.
				for(int i = 0;i<displays.size(); i++){
					IconText iconText = displays.get(i);
					if(iconText.isChecked){
						uninstallApplication(iconText.packageName);
					}
				}
			}    
		});
		
		resources = getResources();
		ImageView checkAll = (ImageView) findViewById(R.id.checkAll);

		// Keeps the tap target at least 35 by 35 pixels even if the drawable is smaller.
		checkAll.setMinimumHeight(35);
		checkAll.setMinimumWidth(35);

		// On a new instance checkAllState is still false, so the unchecked image is shown.
		if(checkAllState){
			checkAll.setImageDrawable(resources.getDrawable(R.drawable.checked2));
		}else{
			checkAll.setImageDrawable(resources.getDrawable(R.drawable.uncheck2));
		}


		checkAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView view = (ImageView) v;
				
				if(checkAllState){
					view.setImageDrawable(resources.getDrawable(R.drawable.uncheck2));
				}else{
					view.setImageDrawable(resources.getDrawable(R.drawable.checked2));
				}
				
				// The flag flips after the image is swapped, so the image matches the new state.
				// Every row is then set to that state, which overrides individual checks.
				checkAllState = !checkAllState;
				for(int i = 0; i < displays.size(); i++){
					IconText currentLine = displays.get(i);
					currentLine.isChecked = checkAllState;
				}
				
				// A new adapter is set so the rows redraw with the changed check marks.
				updateView();
			}
		});

		//create the progressBar for loading applications
		progressBar = new ProgressDialog(this);
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setMessage("Loading");
		progressBar.setIndeterminate(true);
		// Cancelling the spinner, for example with the back key, only hides it. onCancel does
		// nothing, so loading goes on and still replaces the list.
		progressBar.setOnCancelListener(this);

		//load applications in a separate thread
		updateTaskList();
	}
	
	/**
	 * Updates list with new changes.
	 */
	private void updateView(){
		setListAdapter(new IconTextArrayAdapter(this, android.R.layout.simple_list_item_1, 
				displays));			
	}

	/**
	 * Reloads the installed applications and updates the list.
	 */
	private void updateTaskList(){
		try{
			// The load is asynchronous, so the adapter set next shows the current list and the
			// loaded one arrives in onPostExecute. Each call starts a new task, so repeated
			// refreshes run side by side and the last to finish sets the list.
			initResourceThread();
			setListAdapter(new IconTextArrayAdapter(this, android.R.layout.simple_list_item_1, 
					displays));				
		}catch(Exception ex){}
	}

	/**
	 * Updates the list without reloading the applications
	 */
	private void updateDisplayListOnly(){
		try{
			setListAdapter(new IconTextArrayAdapter(this, android.R.layout.simple_list_item_1, 
					displays));				
		}catch(Exception ex){}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/** 
	 * Uninstalls an application.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The position indexes displays directly, so it matches a row only while the adapter holds
		// this same list.
		IconText iconText = displays.get(position);
		uninstallApplication(iconText.packageName);
	}

	/**
	 * Uninstalls the application.
	 */
	public void uninstallApplication(String packageName){
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
		// Builds the "package:<name>" URI that ACTION_DELETE expects. The system asks the user to
		// confirm, and nothing is removed here.
		Uri packageUri = Uri.fromParts("package", packageName, null);
		uninstallIntent.setData(packageUri);

		startActivity(uninstallIntent);
	}

	/**
	 * Called when a dialog is cancelled.
	 */
	public void onCancel(DialogInterface arg0) {		
	}

	/**
	 * Called when a click happens on the dialog box.
	 */
	public void onClick(DialogInterface arg0, int arg1) {
	}

	/**
	 * Starts the resource loading thread
	 */
	private void initResourceThread(){
		resourceThread = new ResourceLoaderThread(this);
		// doInBackground never reads this argument.
		resourceThread.execute("nothing");
	}

	/**
	 * On Item clicked
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Thread that is for loading resources
	 */
	public class ResourceLoaderThread extends AsyncTask{
		private Context context;	

		/**
		 * Runs this on the ui thread before anything happens
		 */
		protected void onPreExecute(){
			progressBar.show();
			super.onPreExecute();
		}		

		/** constructor for the thread */
		ResourceLoaderThread(Context context){
			this.context = context;
		}

		/**
		 * Loads the installed applications in the background
		 */
		@Override
		protected Object doInBackground(Object... params) {

			// loading resources here
			// The result travels through the return value to onPostExecute, which sets the
			// displays field on the UI thread, where the list is read.
			return getAllApplications(this.context);
		}		

		/**
		 * Gets called after the thread is done.
		 */
		protected void onPostExecute(Object result){
			// cancel() also fires the cancel listener, which does nothing here.
			progressBar.cancel();
			super.onPostExecute(result);
			// Runs on the UI thread after the background load, so the adapter is rebuilt from the
			// newly assigned list.
			displays = (ArrayList<IconText>) result;
			updateDisplayListOnly();		
		}

		/**
		 * Gets all installed applications that are not in the exclude list
		 * @param context
		 * @return  ArrayList<IconText> - list of information
		 */
		public ArrayList<IconText> getAllApplications(Context context){
			PackageManager pManager = context.getPackageManager();
			ArrayList<IconText> displays = new ArrayList<IconText>();

			// Flags 0 asks only for basic package data, with no activities or permissions.
			try{
				//get list of all packages
				List<PackageInfo> pInfos = pManager.getInstalledPackages(0);			
				for(PackageInfo pinfo : pInfos){	
					if(pinfo!=null){						
						String packageName = pinfo.packageName;
						// An IconText is built for every package before the exclusion check, and
						// excluded ones are dropped.
						IconText iconText = ProcessCollectorUtil.getNewIconText(pManager, context, packageName);
						if(!ProcessCollectorUtil.isInExcludePackList(packageName)){
							displays.add(iconText);
						}
					}
				}
			}catch(Exception ex){}
			// Uses IconText's natural order. If an exception stops the scan, the entries gathered
			// so far are still sorted and returned.
			Collections.sort(displays);
			return displays;
		}		
	}
}
