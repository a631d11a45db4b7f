/*
 * Hosts four tabs in one TabHost: running applications, applications stored on the phone,
 * applications on the SD card, and uninstall. Both storage tabs launch SDCardActivity and differ
 * only in the CURRENT_TAB extra they pass (1 or 2). onCreate builds the tabs in that order and
 * then selects the tab whose index arrives in the launching intent's CURRENT_TAB extra, falling
 * back to 0. The click handlers open preferences, system info or the home screen, and
 * enableProgressBar shows or hides the title progress bar.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.ui.application.preferences.PreferencesActivity;

public class ApplicationsTabActivity extends TabActivity {

    private SharedPreferences sharedPreferences;

    private TabHost tabHost;

    private TabHost.TabSpec tab;
    private TabHost.TabSpec tab1;
    private TabHost.TabSpec tab2;
    private TabHost.TabSpec tab3;

    private ProgressBar progressBar;

    public final static String CURRENT_TAB = "currentTab";

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        sharedPreferences = getSharedPreferences("com.obrofen.taskManagerFree_preferences", MODE_PRIVATE);

        // requestWindowFeature has to run before setContentView, because asking for a window
        // feature after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_application_tab);

        progressBar = (ProgressBar)findViewById(R.id.title_progressbar);

        tabHost = getTabHost();  // The activity TabHost
        tabHost.setPadding(0, 0, 0, 0);

        // Create an Intent to launch an Activity for the tab (to be reused)
        Intent intent;

        // Initialize a TabSpec for each tab and add it to the TabHost
        tab = tabHost.newTabSpec("Running Apps");
        tab.setContent(new Intent(this, ApplicationsActivity.class));
        tab.setIndicator(buildIndicator("Running"));
        tabHost.addTab(tab);

        // Phone
        intent = new Intent(this, SDCardActivity.class);
        // The SD card tab below uses the same activity class, so this extra value of 1, against
        // that tab's 2, is the only difference between them.
        intent.putExtra(CURRENT_TAB, 1);
        tab1 = tabHost.newTabSpec("Stored on Phone");
        tab1.setContent(intent);
        tab1.setIndicator(buildIndicator("Phone"));
        tabHost.addTab(tab1);

        // SD Card
        intent = new Intent(this, SDCardActivity.class);
        intent.putExtra(CURRENT_TAB, 2);
        tab2 = tabHost.newTabSpec("Stored on SD Card");
        tab2.setContent(intent);
        tab2.setIndicator(buildIndicator("SD Card"));
        tabHost.addTab(tab2);

        tab3 = tabHost.newTabSpec("Uninstall");
        tab3.setContent(new Intent(this, UninstallActivity.class));
        tab3.setIndicator(buildIndicator("Uninstall"));
        tabHost.addTab(tab3);

        // If launched with the extra, show the correct Tab
        int currentTab = 0;
        final Intent intent2 = getIntent();
        if (intent2 != null)
            currentTab = intent2.getIntExtra(CURRENT_TAB, 0);

        // Indices follow the order the tabs were added: 0 Running, 1 Phone, 2 SD Card, 3
        // Uninstall. HomeActivity passes 0 from its applications button and 3 from its uninstall
        // button.
        tabHost.setCurrentTab(currentTab);
    }

    public void setAdsView() {

    }

    public int getCurrentTab() {
        return tabHost.getCurrentTab();
    }

    private View buildIndicator(String text) {
        // Inflating against the tab widget with attachToRoot false gives the indicator that
        // parent's layout parameters without adding it there; the TabHost attaches it when the tab
        // is added.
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
        // CLEAR_TOP reuses an existing HomeActivity in the task and drops the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // SHOW_HOME set to true keeps HomeActivity from forwarding straight back here when its
        // launch-to-apps preference is on.
        intent.putExtra(HomeActivity.SHOW_HOME, true);

        startActivity(intent);
        finish();
    }

    public void onChartClick(View v) {
        final Intent intent = new Intent(this, SystemInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivity(intent);
    }

    public void enableProgressBar(boolean enable) {
        // The field is null when the layout has no view with the title_progressbar id, and then
        // calls do nothing.
        if (progressBar != null) {
            if (enable)
                progressBar.setVisibility(View.VISIBLE);
            else
                progressBar.setVisibility(View.GONE);
        }
    }
}
