/*
 * Widget provider whose instances all share one layout built by buildUpdate. A tap on the widget
 * starts the EndTaskActivity service, which ends the running applications. The text views are
 * shown or hidden according to a preference read each time the views are rebuilt.
 */
package com.obrofen.taskManagerFree.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.obrofen.taskManagerFree.R;

public class TaskManagerWidgetProvider extends AppWidgetProvider {
    public void onCreate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
    }


    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            // Every widget id gets its own freshly built RemoteViews, so a preference change
            // applies at the next update.
            appWidgetManager.updateAppWidget(appWidgetIds[i], buildUpdate(context));
        }
    }


    public static RemoteViews buildUpdate(final Context context) {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.taskmanager_initial_layout);
        Intent detailIntent = new Intent(context,EndTaskActivity.class);
        // Request code 0 with no flags; tapping starts the service rather than an activity.
        final PendingIntent pendingIntent = PendingIntent.getService(context, 0, detailIntent, 0);

        updateViews.setOnClickPendingIntent(R.id.widget, pendingIntent);

	    SharedPreferences preferences = context.getSharedPreferences("com.obrofen.taskManagerFree_preferences", 0);

		// A missing preference counts as true, so the text stays visible until the user turns it
		// off.
		if(!preferences.getBoolean("key_showWidgetText", true)) {
			//Hide the text
	    	updateViews.setViewVisibility(R.id.temp_block, ImageView.INVISIBLE);
	    	updateViews.setViewVisibility(R.id.EndText, ImageView.INVISIBLE);
		} else {
			//Show the text
	    	updateViews.setViewVisibility(R.id.temp_block, ImageView.VISIBLE);
	    	updateViews.setViewVisibility(R.id.EndText, ImageView.VISIBLE);			
		}
        return updateViews;
    }
}
