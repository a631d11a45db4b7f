/*
 * Ends running applications in one pass when started, then stops itself. It opens the
 * excluded-list helper, has ProcessCollectorUtil fill a list of running entries, and ends every
 * package that is neither this task manager nor marked excluded. It then shows a toast with the
 * count and may disable the notification icon. The helper stays open from before the collection
 * until after the icon check.
 */
package com.obrofen.taskManagerFree.widget;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.obrofen.taskManagerFree.IconText;
import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.ui.MainTabHostActivity;
import com.obrofen.taskManagerFree.ui.application.ExcludedListAdapter;
import com.obrofen.taskManagerFree.util.ProcessCollectorUtil;

import java.text.MessageFormat;
import java.util.ArrayList;

public class EndTaskActivity extends Service {

	private final static String ENDTASKACTIVITY 	= "ATM_EndTaskActivity";
	private final static String ATM_ENDED= "ATM_ENDED ";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	//Code to end the processes/activities
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	
		getSharedPreferences("com.obrofen.taskManagerFree_preferences", Context.MODE_PRIVATE);
		
		ExcludedListAdapter mDbHelper = new ExcludedListAdapter(this);
		mDbHelper.open();
		
		IconText information = null;
		// Entry of this task manager itself, if it is running
		IconText taskManagerIconText = null;
		ArrayList<IconText> displays = new ArrayList<IconText>(10);
        // The open helper is passed in so that each collected entry can carry its isExcluded flag,
        // which the loop below reads.
        ProcessCollectorUtil.getRunningApplications2(this, getPackageManager(), mDbHelper, null, true, displays, false);
        
        String information_processName	= null;
        int endedCount		= 0;
        int index						= 0;
		ActivityManager aM 	= (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		
		for (index=0; index < displays.size(); index++) {
			
			information = displays.get(index);
			
			information_processName = information.packageName;
			
			// This app's own package is never ended; its entry is kept so the icon check below
			// knows it was running.
			if (!information_processName.equals("com.obrofen.taskManagerFree")) {

				if (!displays.get(index).isExcluded) {
					
					Log.i(ENDTASKACTIVITY, ATM_ENDED + information_processName);
				
					// The count only tracks calls made here, not confirmed terminations. With five
					// entries, one of them this app and one excluded, three packages are ended and
					// the count is 3.
					aM.restartPackage(information_processName);
					++endedCount;
				}
			} else {
				taskManagerIconText = information;
			}
		}
			
		String appName					= getResources().getString(R.string.app_name);

		String rawEndedapps				= getResources().getString(R.string.ended_applications);
		MessageFormat messageFormat		= new MessageFormat(rawEndedapps);
		// Argument 0 is the application name and argument 1 is the ended count, matching the
		// indices the localized pattern uses.
		Object[] messageArgsRUNNINGAPPS	= { appName, endedCount };
		String formatNotificationMessage= messageFormat.format(messageArgsRUNNINGAPPS);				

		Toast toast = Toast.makeText(this, formatNotificationMessage, Toast.LENGTH_LONG);
		toast.show();
		
		// The icon is disabled only when this app was among the running entries and is not itself
		// stored in the excluded list.
		if( taskManagerIconText != null && mDbHelper != null && !mDbHelper.exists("com.obrofen.taskManagerFree") ) {
			MainTabHostActivity.disableNotificationIcon(this);
		}
		mDbHelper.close();
		
		// The work is done synchronously in onStart, so the service stops right after closing the
		// helper.
		this.stopSelf();	
	}

}
