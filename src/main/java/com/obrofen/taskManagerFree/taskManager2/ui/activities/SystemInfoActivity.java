/*
 * Only sets the fragment layout; extending the support library's FragmentActivity lets that layout
 * hold a support fragment.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obrofen.taskManagerFree.R;

/**
 * The system information screen (the Chart button of the tab screen). Its layout holds
 * SystemInformationFragment, which shows and refreshes the figures.
 */
public class SystemInfoActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
    }
}
