/*
 * Shows the backup entries in a list built by the tree-node adapter, one row view per entry.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.activities;

import android.app.ListActivity;
import android.os.Bundle;

import com.obrofen.taskManagerFree.IconText;
import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.taskManager2.ui.others.TreeNodeViewArrayAdapter;

import java.util.ArrayList;

/**
 * Backups tab of BackupTabActivity: the backups made so far. Nothing in the app makes a backup
 * yet, so the list stays empty and the layout's empty text says so.
 */
public class PreviousBackupsActivity extends ListActivity {

    private ArrayList<IconText> backups = new ArrayList<IconText>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ListActivity needs this layout to contain a ListView with the id android.R.id.list;
        // setting the layout first makes setListAdapter bind to that view.
        setContentView(R.layout.activity_backup_items_list);

        setListAdapter(new TreeNodeViewArrayAdapter(this, android.R.layout.simple_list_item_1, backups));
    }
}
