/*
 * Builds a backup list of installed applications, keeping only user-installed ones and updated
 * system ones, with a single "Applications" root node placed ahead of the first portion. onCreate
 * loads the installed application list once and sets portionEndNum to its size. onRefreshList
 * resets the paging state kept by the parent class, clears the shared displays list, shows the
 * progress bar, calls initResourceThread and binds a tree adapter over displays. The overridden
 * onGetListBackgroundTask turns one portion of the list, starting at portionStartNum, into
 * IconText rows, each carrying a package size fetched by getPackageSize.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.activities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.RemoteException;

import com.obrofen.taskManagerFree.IconText;
import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.taskManager2.ui.others.TreeNodeViewArrayAdapter;
import com.obrofen.taskManagerFree.taskManager2.ui.widgets.ProgressListActivityWidget;
import com.obrofen.taskManagerFree.util.ProcessCollectorUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CurrentItemsToBackupActivity extends ProgressListActivityWidget {

    private List<ApplicationInfo> applications;

    /**
     * Turns false once the root node has been added, so later portions do not add it again.
     */
    private boolean rootOnly = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_backup_items_list);

        // GET_UNINSTALLED_PACKAGES also returns packages that were uninstalled with their data
        // kept, so they count toward portionEndNum.
        applications = pManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        portionEndNum = applications.size();

        onRefreshList();
    }

    @Override
    public void onRefreshList() {
        listIsComplete = false;
        portionStartNum = 0;
        displays.clear();
        enableProgressBar(true);

        initResourceThread();

        setListAdapter(new TreeNodeViewArrayAdapter(this, android.R.layout.simple_list_item_1, displays));
    }

    @Override
    public void onRefreshDisplayOnly() {

        setListAdapter(new TreeNodeViewArrayAdapter(this, android.R.layout.simple_list_item_1, displays));
    }

    /**
     * The value -1 means a size request is still pending. The field is written from the stats
     * callback and read by the waiting thread, and volatile makes that write visible to the
     * polling loop.
     */
    private volatile long currentPackageSize = 0l;

    public long getPackageSize(String pkgName) throws Exception {
        final PackageManager pm = getPackageManager();
        // getPackageSizeInfo is a hidden PackageManager method, so it is looked up by reflection.
        // If the method is absent, the lookup throws and the exception leaves this method.
        final Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
        // Reset before the call, so the loop waits for this package's answer rather than reading
        // the previous package's size.
        currentPackageSize = -1;
        getPackageSizeInfo.invoke(pm, pkgName, new IPackageStatsObserver.Stub() {
            @Override
            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                // Example: code 2 MB + data 5 MB + cache 1 MB gives 8 MB. A failed query gives 0.
                currentPackageSize = succeeded ? pStats.codeSize + pStats.dataSize + pStats.cacheSize : 0;
            }
        });

        // Wait until the observer has reported the size
        while (currentPackageSize == -1) {
            // Blocks the calling thread, checking every 10 ms, until the callback stores a size.
            Thread.sleep(10);
        }

        return currentPackageSize;
    }

    @Override
    public ArrayList<IconText> onGetListBackgroundTask(Context context) throws Exception {
        // Build the next portion of the application list
        ApplicationInfo app;
        final ArrayList<IconText> newDisplayList = new ArrayList<IconText>();

        if (rootOnly) {
            IconText topRootApplicationIconText = new IconText();
            topRootApplicationIconText.mIcon = resources.getDrawable(R.drawable.ic_home_applications);
            topRootApplicationIconText.mText = "Applications";
            topRootApplicationIconText.type = ProcessCollectorUtil.TYPE_BACKUPLIST;
            topRootApplicationIconText.isOpened = false;
            topRootApplicationIconText.packageName = "rootTreeNode";
            newDisplayList.add(topRootApplicationIconText);
            rootOnly = false;
        }

        int i = portionStartNum;
        // Stops at the end of the list or after PORTION_SIZE entries. For example, with 45
        // applications, portionStartNum 40 and a portion size of 10, only indices 40 to 44 are
        // read.
        for (; i < applications.size() && i < portionStartNum + PORTION_SIZE; i++) {
            app = applications.get(i);
            if (app != null) {
                final String packageName = app.packageName;
                boolean flag = false;
                // Updated system apps are kept even though they also carry FLAG_SYSTEM. Other
                // system apps are dropped but still use up a slot in the portion, so a portion can
                // hold fewer rows than PORTION_SIZE.
                if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    flag = true;
                } else if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    flag = true;
                }

                if (flag) {
                    final String appName = ProcessCollectorUtil.shortenApplicationName(pManager.getApplicationLabel(app).toString(), null);
                    final IconText iconText = new IconText(appName, pManager.getApplicationIcon(app), 0, null, app.packageName, ProcessCollectorUtil.TYPE_BACKUPLIST);
                    // Each listed application costs one blocking size query on the thread running
                    // this method.
                    iconText.size = getPackageSize(packageName);
                    newDisplayList.add(iconText);
                }
            }
        }

        return newDisplayList;
    }
}
