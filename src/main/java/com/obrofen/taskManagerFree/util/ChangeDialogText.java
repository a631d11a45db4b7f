/*
 * Builds the change-log text shown by ActivityUtil's change-log dialog as one plain string. The
 * newest entries depend on the platform level: when Constants.SDK_VERSION is 8 or more the longer
 * release notes are used, otherwise a shorter set, and both then continue with the same older
 * entries from version 4.0 down. Entries run newest first, separated by blank lines, and the text
 * has no markup because it is put straight into a TextView.
 */
package com.obrofen.taskManagerFree.util;

import com.obrofen.commonAndroidLibrary.util.Constants;

/**
 * ChangeDialogText - class has strings for the Dialog Box's text
 */
public class ChangeDialogText {
	
	/**
	 * Rebuilds the text on every call; nothing is cached, so each caller gets a new String.
	 */
	public static String getChangeDialogText(){
		// A single StringBuilder collects all the appends, avoiding an intermediate String for
		// each of them.
		StringBuilder buffer = new StringBuilder();
		
		// The level 8 boundary picks the notes written for that platform and above: a device at
		// level 7 gets the else branch, one at level 8 or higher gets this one.
		if(Constants.SDK_VERSION >= 8){
			
			// Each entry is a "Version x.y:" heading followed by numbered lines and ends with
			// "\n\n", so the next heading starts after a blank line.
			buffer.append("Version 5.5:\n");
			buffer.append("1) Supports Android 4.0 \n");
			buffer.append("2) Moved buttons for easier access \n");
			buffer.append("3) Bug fixes.\n\n");			
			
			buffer.append("Version 5.4:\n");
			buffer.append("1) Supports Android 3.0 \n");
			buffer.append("2) Added tablet support and different layouts for larger screens \n");
			buffer.append("3) Bug fixes.\n\n");
			
			buffer.append("Version 5.3:\n");
			buffer.append("1) Supports Android 2.3 \n");
			buffer.append("2) Added new Phone and SD card tab to move apps quickly. \n");
			buffer.append("3) Bug fixes.\n\n");
			
			buffer.append("Version 5.2:\n");
			buffer.append("1) Please use the press-to-end shorcut instead of the widget. It performs exactly the " +
					"same way, allowing you to end applications from homescreen  To add the shortcut, long press " +
					"on home screen, select shortcuts, and then 'ATM Press to End.'\n");
			buffer.append("2) Improved performance on Uninstall screen where it will load instantly. \n");
			buffer.append("3) Google's License checking has been added.  \n");
			buffer.append("4) Bug fixes \n");	
			buffer.append("5) Backup functionalities delayed once more.  Sorry.\n\n ");
			// This note belongs to the 5.2 entry rather than having its own heading, and it
			// describes the two termination choices offered in preferences.
			buffer.append("Note: Inside preferences, there's a setting for users to choose how they want an " +
					"application to be terminated.  \n" +
					"1) Background Process - An automated API call that will " +
					"kill the app but the system may bring it back up if needed." +
					"\n2) Force Stop via App Details - This is manual but is a more reliable way to do it since " +
					"everything will be stopped.\n\n");
			
			// The 5.1 entry is a single appended string whose embedded "\n" breaks lay out its
			// numbered list.
			buffer.append("Version 5.1:\n");
			buffer.append("Added a preference setting for users to choose how they want an application to be terminated.  " +
					"\n\n1) Background Process - An automated API call that will " +
					"kill the app but the system may bring it back up if needed." +
					"\n2) Force Stop via App Details - This is manual but is a more reliable way to do it since " +
					"everything will be stopped." +
					"\n\nOther Changes:" +
					"\n1) Widget should be fixed.  Note: placing the app in the sd card will cause the widget to disappear." +
					"\n2)Expect the backup functionalities in the next release. \n\n");

			// From here to the end of this branch the notes explain why ending apps works
			// differently from this platform level on.
			buffer.append("Version 5.0:\n");
			buffer.append("Due to changes in Android 2.2 (Froyo), the only way to end an app is via the " +
					"'Application Details' page and clicking 'Force Stop.'  Sorry there is no other way." +
					"  View 'Info' for more information about this.\n\n");
			buffer.append("1) Brand new home screen with battery and device information.  Also contains shortcuts to" +
					" a number of useful system tools.\n");
			buffer.append("2) Enhanced Uninstall screen with sizes and sorting capabilities.\n");
			buffer.append("3) New SD Card screen which lists all applications that can be moved to the SD Card\n");
			buffer.append("4) Backup delayed due to problems I haven't been able to solve yet \n\n");

			buffer.append("Version 4.1:\n");
			// The last entry of this branch ends with a blank line, which separates it from the
			// shared 4.0 heading appended after the if/else.
			buffer.append("In Android 2.2, the SDK has been changed where terminating applications will not end the " +
					"associated services and notifications.  Currently it will only kill the application's " +
					"immediate background processes.  Due to this, I will be transforming and adding a " +
					"number of functionalities over the next few weeks to make this app into more of a " +
					"backup and application manager.  I apologize for any inconvenience.\n\n");
			
		}else{
			// The 5.5 and 5.4 entries match the other branch word for word; from 5.3 on the
			// entries differ, e.g. this 5.3 entry has no line about a new tab.
			buffer.append("Version 5.5:\n");
			buffer.append("1) Supports Android 4.0 \n");
			buffer.append("2) Moved buttons for easier access \n");
			buffer.append("3) Bug fixes.\n\n");	
			
			buffer.append("Version 5.4:\n");
			buffer.append("1) Supports Android 3.0 \n");
			buffer.append("2) Added tablet support and different layouts for larger screens \n");
			buffer.append("3) Bug fixes.\n\n");
			
			buffer.append("Version 5.3:\n");
			buffer.append("1) Supports Android 2.3 \n");
			buffer.append("2) Bug fixes.\n\n");
			
			buffer.append("Version 5.2:\n");
			buffer.append("1) Please use the press-to-end shorcut instead of the widget. It performs exactly the " +
					"same way, allowing you to end applications from homescreen  To add the shortcut, long press " +
					"on home screen, select shortcuts, and then 'ATM Press to End.' \n");
			buffer.append("2) Google's License checking has been added.  \n");
			buffer.append("3) Bug fixes \n\n ");
			
			buffer.append("Version 5.1:\n");
			buffer.append("Various bug fixes including fixing the widget's size.\n\n");
			
			// This branch puts its note about lost notifications between the 5.0 and 4.1 entries.
			buffer.append("Version 5.0:\n");
			buffer.append("This update was for Android 2.2 and above mainly.  For other versions, a number of minor bugs have been fixed.  As a warning, the application's ability to end applications will be will greatly decreased after Android 2.2.\n\n");
			buffer.append("Note: Ending an application will cause it to lose notifications.  Exclude them to avoid this.\n\n");
			buffer.append("Version 4.1:\n");
			buffer.append("1) A very small update to support Android 2.2.\n");
			buffer.append("2) Large changes are underway to change this application to add more backup functionalities and to fix other cosmetic issues that have been identified.\n\n");
		}
		
	
		// Shared tail appended after either branch, so every device sees the same older entries
		// below its branch-specific ones.
		buffer.append("Version 4.0:\n");
		buffer.append("1) Added Nexus One and Android 2.1 support.\n");
		buffer.append("2) Added new 'Services' tab and renamed 'Process' to 'All Apps'.\n");
		buffer.append("3) Added multi-select support in Uninstall tab\n");
		buffer.append("4) Added new information in 'Info' under Menu \n");
		buffer.append("5) Refined tabs' icons \n\n");
		buffer.append("Version 3.9:\n");
		buffer.append("1) Fixed data connection ending for Cliq.\n");
		buffer.append("2) Fixed auto-end service stopping calls for Droid. (again)\n");
		buffer.append("3) Removed accidental expire code (sorry). \n\n");
		buffer.append("Version 3.8:\n");
		buffer.append("1) Fixed Shake Threshold preference setting not sticking.\n");
		buffer.append("2) Fixed auto-end service stopping calls for Droid.\n");
		buffer.append("3) Fixed other bugs.\n");
		buffer.append("4) Added a lot of new info under menu/information\n\n");
		buffer.append("Version 3.7:\n");
		buffer.append("1) Android 2.0 support.\n");
		buffer.append("2) Added new shake-to-end preference settings.\n\n");
		buffer.append("Version 3.5:\n");
		buffer.append("1) Fixed a FC bug when adding to exclude list.\n");
		buffer.append("2) Added multiple locale support: Chinese, Polish, Spanish, German, French.\n");
		buffer.append("3) Added auto-start on reboot preference option.\n");
		buffer.append("4) Added new 30 min frequency for auto-end service.\n\n");
		buffer.append("Version 3.4:\n");
		buffer.append("1) Supports Android 1.6 (Donut) now.\n");
		buffer.append("2) Added ability to hide excluded items off the main list\n");
		buffer.append("Next release will be a major update.\n\n");
		buffer.append("Version 3.3:\n");
		buffer.append("1) Fixed the black home screen.  It's really just ending an app that is needed by Android\n");
		buffer.append("2) Other Bug Fixes\n\n");
		buffer.append("Version 3.2:\n");
		buffer.append("1) Fixed the widget to display correctly in landscape mode.  You must recreate widget\n");
		buffer.append("2) Fixed checkboxes remaining checked after ending an item\n");
		buffer.append("3) Fixed exclude list sometimes force closing\n");
		buffer.append("4) Still working on a way to end the Advanced Task Manager appropriately without losing " +
				"notifications/alarms set from the auto-end service.  When you press end-all and the " +
				"application is still there, just press again to end it.\n\n");
		buffer.append("Version 3.1:\n");
		buffer.append("1) Added new Auto-End Service.  Enable the service from preferences.  Go to " +
				"Information under Menu for more info.\n");
		buffer.append("2) Re-added showing memory information.  Disable this in preferences if the " +
				"application hangs.\n");
		buffer.append("3) Added new notification icon to indicate when the app is running.\n");
		buffer.append("4) Changed the look of the widget. Recreate it to see the new widget.\n\n");
		// The oldest entry; its last line has no trailing newline, so the whole text ends without
		// a blank line.
		buffer.append("Version 2.8:\n");
		buffer.append("1) Removed CPU and memory info.  There's a bug within android causing these " +
				"hanging processes that I can not resolve.  ");
		buffer.append("Need to rethink the strategy on how to do this. \n");
		buffer.append("2) Small revision to fix the above error.  Next update will have a lot of options " +
		"to do auto-ending.");
		
		// Returns the full log; its length grows with every entry, and the ScrollView that
		// ActivityUtil wraps around the TextView lets the dialog show all of it.
		return buffer.toString();

	}
}
