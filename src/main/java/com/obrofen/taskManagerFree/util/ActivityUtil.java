/*
 * Static helpers that hand a package name to the system, open the information screen and build the
 * change-log dialog. The dialog's Info and close buttons both cancel it, and the cancel listener
 * then records in shared preferences that this version's change log has been seen.
 */
package com.obrofen.taskManagerFree.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.ui.InformationViewActivity;

/**
 * ActivityUtil - utility class to perform operations.
 */
public class ActivityUtil {
	
	/**
	 * Kill a process
	 * @param packageName
	 * @param activity
	 */
	public static void killProcess(String packageName, Activity activity) {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks the ActivityManager to restart the named package; the system decides what that does
		// to its processes.
		am.restartPackage(packageName);
	}

	/**
	 * Uninstalls an application.
	 */
	public static void uninstallApplication(String packageName, Activity activity){
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
		// Builds "package:<name>", e.g. "package:com.example.app", which tells ACTION_DELETE which
		// app the system uninstall screen targets.
		Uri packageUri = Uri.fromParts("package", packageName, null);
		uninstallIntent.setData(packageUri);
		
		activity.startActivity(uninstallIntent);
	}
	
	/**
	 * Launches the information view
	 */
	public static void launchInformationView(Context context){
		Intent newActivity = new Intent(context, InformationViewActivity.class);
		// If an information screen is already in the task, it and the activities above it are
		// cleared before the screen is shown, so copies do not stack up.
		newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(newActivity);
	}
	
	/**
	 * Returns the builder unshown so a caller can still change it before calling show().
	 */
	public static AlertDialog.Builder getChangeLogDialog(final Context context){
		final SharedPreferences settings = context.getSharedPreferences(ConstantsUtil.PREF_NAME, 0);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		TextView tv = new TextView(context);
		tv.setTextSize(16);
		tv.setText(ChangeDialogText.getChangeDialogText());
		
		ScrollView sv = new ScrollView(context);
		sv.addView(tv);
		sv.setPadding(10, 10, 10, 10);
		
		alert.setView(sv);
		alert.setTitle(context.getResources().getString(R.string.change_log));
		alert.setNegativeButton("Info", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				launchInformationView(context);
			}
		});
		
		alert.setPositiveButton(context.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		// Runs for both buttons, since each calls cancel, and also when the back key cancels the
		// dialog.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				// The key is KEY_SHOWONCE plus VERSION, "key_showChangeDialog37", so each version
				// number gets its own flag, and it is written only while still unset.
				if(!settings.getBoolean(ConstantsUtil.KEY_SHOWONCE + ConstantsUtil.VERSION, false)){
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean(ConstantsUtil.KEY_SHOWONCE + ConstantsUtil.VERSION, true);
					editor.commit();					
				}
			}
		});		
		
		return alert;
	}
	
	/**
	 * Shows the change log dialog.
	 */
	public static void showChangeLogDialog(final Context context){		
		// show() creates the dialog from the builder and displays it at once.
		AlertDialog.Builder alert = getChangeLogDialog(context);
		alert.show();		
	}	
}
