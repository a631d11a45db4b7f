/*
 * Two-tab host that pairs the items that can be backed up now with the list of earlier backups,
 * each tab backed by its own activity. The starting tab comes from the launching intent's
 * CURRENT_TAB extra: 0 for Current, 1 for Backups. The remaining handlers open preferences, system
 * info or the home screen.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.ui.application.preferences.PreferencesActivity;

public class BackupTabActivity extends TabActivity {

    private TabHost tabHost;

    private TabHost.TabSpec tab;
    private TabHost.TabSpec tab1;

    public final static String CURRENT_TAB = "currentTab";

    @Override
    protected void onCreate(Bundle icicle) {
        // The no-title feature is requested through the window before super.onCreate and
        // setContentView, since window features must be set before any content exists.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);
        // Reuses the layout of the applications tab screen, which supplies the TabHost that
        // getTabHost needs.
        setContentView(R.layout.activity_application_tab);

        tabHost = getTabHost();  // The activity TabHost
        tabHost.setPadding(0, 0, 0, 0);

        setTitle(null);

        // Create an Intent to launch an Activity for the tab (to be reused)
        Intent intent;

        // Initialize a TabSpec for each tab and add it to the TabHost
        tab = tabHost.newTabSpec("Current");
        tab.setContent(new Intent(this, CurrentItemsToBackupActivity.class));
        tab.setIndicator(buildIndicator("Current"));
        tabHost.addTab(tab);

        // Backups
        intent = new Intent(this, PreviousBackupsActivity.class);
        tab1 = tabHost.newTabSpec("Backups");
        tab1.setContent(intent);
        tab1.setIndicator(buildIndicator("Backups"));
        tabHost.addTab(tab1);

        // If launched with the extra, show the correct Tab
        int currentTab = 0;
        final Intent intent2 = getIntent();
        if (intent2 != null)
            currentTab = intent2.getIntExtra(CURRENT_TAB, 0);

        // Falls back to 0, the Current tab, when the launching intent carries no CURRENT_TAB
        // extra.
        tabHost.setCurrentTab(currentTab);
    }

    private View buildIndicator(String text) {
        // With attachToRoot false the indicator is not added to the tab widget here; the TabHost
        // adds it itself when the tab is added.
        TextView view = (TextView) getLayoutInflater().inflate(R.layout.tab_indicator, getTabWidget(), false);
        view.setText(text);
        return view;
    }

    public void onPreferencesClick(View view) {
        final Intent intent = new Intent(this, PreferencesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivity(intent);
    }

    public void onHomeClick(View view) {
        final Intent intent = new Intent(this, HomeActivity.class);
        // Unlike the applications tab screen, this sends no SHOW_HOME extra. HomeActivity may
        // therefore forward on to the applications tab when its launch-to-apps preference is on.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void onChartClick(View v) {
        final Intent intent = new Intent(this, SystemInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivity(intent);
    }
}
