/*
 * Shows the expiry notice twice: in a padded text view inside an alert dialog with no buttons, and
 * as the activity's own content.
 */
package com.obrofen.taskManagerFree.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.TextView;

public class ExpiredView extends Activity{

	/** Called when the activity is first created. */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		TextView tv1 = new TextView( this );
		tv1.setPadding( 30, 30, 30, 30 );
		tv1.setText( "This application has expired." );

		TextView tv2 = new TextView( this );
		tv2.setText( "This application has expired." );

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setView( tv1 );
		dialog.show();
		
		setContentView( tv2 );
	}

}
