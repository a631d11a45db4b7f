/*
 * Displays a fixed help text about the press-to-end shortcut, applications versus services,
 * excluding apps, and the auto-end service. Three message strings are appended in order to one
 * builder, set on a text view of size 15, and wrapped in a scroll view so the whole text can be
 * read.
 */
package com.obrofen.taskManagerFree.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class InformationViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView textView = new TextView( this );
		StringBuilder builder = new StringBuilder();
		
		// The first section covers the shortcut that replaced the widget, what applications and
		// services are, the two tabs, and how ending and excluding interact; paragraphs are
		// separated by a blank line through \n\n.
		String message = "The widget has been removed and has been replaced with a Press-To-End shortcut which operates exactly the same way.  " +
				"There is no loss in functionality.  In order to use the new shortcut, long press the homescree, choose shortcuts, " +
				"and then 'ATM Press to End'.\n\n" +
				"Applications are programs installed on the phone which run on its own process.  The lifecycle of an application, in general, " +
				"is maintained by Android.\n\n" +
				"Services are long running processes that may run for an indefinite period of time.  They are " +
				"the usual suspects bogging and slowing a phone down.\n\n" +
				"Both of these fundamentals are separated by the two equivalent tabs: 'Apps & Services.'  The 'All Apps' tab shows all the running applications " +
				"while the 'Apps' tab show a safer and auto-condensed collection of running apps that users should preferably interact with.\n\n " +
		
				"Services: To end services, simply press the end or use the end-all. To exclude services, single click on a service " +
				"and choose 'Exclude.'\n\n" +
				"Ending applications: To end applications, simply press end, use the end-all, or the shortcut.  Auto-end service is described below.  " +
				"As a note, ending any applications will cause all services and notifications for that application to be stopped.  Exclude any applications to prevent " +
				"this.  Examples include Email, Facebook, or Twitter. \n\n";
	
		builder.append(message);
		 
		// The second section explains exclusion from the app list and that it does not govern the
		// auto-end service.
		message = "Excluding applications: Applications not related to the auto-end service can be excluded by single clicking or long pressing from the application list " +
				"and choosing exclude.  Once excluded, the appplication will not be terminated from end-all or the widget.  " +
				"The auto-end service operates differently and is explained below.\n\n";
		builder.append(message);
		
		// The third section describes the auto-end service and its four numbered preferences; the
		// message variable is reused, so each part must be appended before it is reassigned.
		message = "Auto-End Apps Service: A service that runs briefly in the background and auto-ends applications by the frequency period specified.  " +  
				"  The service does not run constantly.  It works regardless if the application is running and whether the phone is sitting idle.  " +
				"It will awake itself up, terminate the required applications and sleep itself afterward immediately.  This can be enabled from the Preferences menu.\n\n" +
				
				"1) Auto-End Frequency - Change the frequency of when the Auto-End Service will wake itself up.\n\n" +
				"2) Auto-End Running Apps - Enable this to auto-end non-active running applications.\n\n" +
				"3) Auto-End Excluded List - Exclude apps that should not be ended from the Auto-End Service.  *Recommendations " +
				"include apps that provide notificaton such as Gmail, Email, Messaging, Calendar & etc.  If not, these notifications will be erased " +
				"when the service runs.*\n\n" +
				"4) Auto-End Apps List - Select apps to be explicitly auto-ended instead of ending running apps.  " +
				"Only the specified apps in the list will be auto-ended when the service runs." +
				"This is overriden if Auto-End Running Apps is selected\n\n";
				
		builder.append( message );
		
		// The text is set only after all three parts are appended, so the order of the append
		// calls is the order on screen.
		textView.setText( builder.toString() );
		textView.setTextSize( 15 );
		
		// Both dimensions fill the parent, so the scroll view covers the whole window.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT );
		ScrollView scrollView = new ScrollView( this );
		scrollView.addView( textView );
		// addContentView adds the scroll view next to any existing content; since no layout was
		// set earlier, it is the only content.
		addContentView( scrollView, params );
	}
}
