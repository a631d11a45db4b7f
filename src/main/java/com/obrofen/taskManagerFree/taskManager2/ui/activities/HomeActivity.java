/*
 * Dashboard showing battery level and status plus free and total space for the data partition and
 * external storage, with buttons that open the application tabs, the uninstall tab, system
 * settings screens and preferences. On Froyo or later, unless the pre-Froyo switch is set,
 * onCreate forwards tablets to the applications tab and finishes. By default it does the same for
 * phones launched without the SHOW_HOME extra. Older systems, or the switch, go to
 * MainTabHostActivity instead. A battery receiver registered in onResume and removed in onPause
 * stores the latest level and status in fields that setBatteryInformation draws. Static helpers
 * post or cancel an ongoing notification that reopens this screen.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrofen.commonAndroidLibrary.util.ActivityUtil;
import com.obrofen.commonAndroidLibrary.util.Constants;
import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.taskManager2.ui.activities.tablet.TabletApplicationsTabActivity;
import com.obrofen.taskManagerFree.ui.MainTabHostActivity;
import com.obrofen.taskManagerFree.ui.application.preferences.PreferencesActivity;

import java.io.File;
import java.text.MessageFormat;

public class HomeActivity extends Activity {

    public static final String SHOW_HOME = "showHome";

    /**
     * Shared by enableNotificationIcon and disableNotificationIcon, so the cancel removes exactly
     * the notification that was posted.
     */
    private static final int NOTIFICATION_ID = 1045244511;

    private SharedPreferences sharedPreferences;

    private Resources resources;

    private TextView batteryLevelTextView;
    /**
     * batteryLevel, batteryStatus and batteryPercent are filled by the battery receiver and read
     * back by setBatteryInformation.
     */
    private String batteryLevel;
    private int batteryPercent;
    private TextView batteryStatusTextView;
    private String batteryStatus;
    private ImageView batteryImageView;

    private boolean landscapeMode = false;
    /**
     * Set before this instance forwards elsewhere and finishes, so the battery receiver ignores
     * updates for it.
     */
    public boolean disableBatteryChecking = false;

    private int adLoadAttempts = 0;

    /**
     * Appended to the changelog preference key, giving key_showChangeDialog37. Changing the value
     * makes onCreate check a different key.
     */
    private static final String version = "37";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sharedPreferences = getSharedPreferences("com.obrofen.taskManagerFree_preferences", MODE_PRIVATE);

        super.onCreate(savedInstanceState);

        // The dashboard path runs on Froyo and later unless key_switchToPreFroyo is set; every
        // other case takes the else branch.
        if (Constants.SDK_VERSION >= Build.VERSION_CODES.FROYO && !sharedPreferences.getBoolean("key_switchToPreFroyo", false)) {
            if (ActivityUtil.isTablet(this)) {
                disableBatteryChecking = true;
                // finish does not leave onCreate, so the rest of this branch, including
                // setContentView, still runs for the finishing instance.
                onApplicationClick(null);
                finish();
            } else {
                // Must come before the setContentView further down, as window features cannot be
                // requested once content is set.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            }

            // Launch-to-apps defaults to on. The SHOW_HOME extra from the tab screens overrides
            // it. disableBatteryChecking makes the receiver ignore updates for this finishing
            // instance. Tablets were forwarded above already.
            if (!ActivityUtil.isTablet(this) && sharedPreferences.getBoolean("key_launchToApps", true) && !getIntent().getBooleanExtra(SHOW_HOME, false)) {
                disableBatteryChecking = true;
                onApplicationClick(null);
                finish();
            }

            // Shows the changelog while the preference stored under this version's key is false or
            // absent.
            if (!sharedPreferences.getBoolean("key_showChangeDialog" + version, false)) {
                com.obrofen.taskManagerFree.util.ActivityUtil.showChangeLogDialog(this);
            }
            setContentView(R.layout.activity_home);

            resources = getResources();

            // In landscape the refresh button, the memory figures and the battery updates are all
            // skipped.
            landscapeMode = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            batteryLevelTextView = (TextView) findViewById(R.id.HomeActivityInformation_percentage);
            batteryImageView = (ImageView) findViewById(R.id.HomeActivityInformation_battery_image);
            batteryStatusTextView = (TextView) findViewById(R.id.HomeActivityInformation_status);

            setDeviceMemoryCapacityInfo();

            // Off by default; the key is read exactly as spelled here.
            if (sharedPreferences.getBoolean("key_notificatificationIcon", false)) {
                enableNotificationIcon(HomeActivity.this);
            }
        } else {
            // Below Froyo, or with the switch set, this screen is skipped for MainTabHostActivity,
            // and any notification icon posted from here is removed.
            disableBatteryChecking = true;
            final Intent intent = new Intent(this, MainTabHostActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            disableNotificationIcon(HomeActivity.this);
            finish();
        }
    }

    public void onRefreshClick(View view) {
        // Only portrait refreshes; in landscape the shown figures are left as they are.
        if (!landscapeMode) {
            setBatteryInformation();
            setDeviceMemoryCapacityInfo();
        }
    }

    public void onPreferencesClick(View view) {
        final Intent intent = new Intent(this, PreferencesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void onApplicationClick(View view) {
        Intent intent;
        if (ActivityUtil.isTablet(this)) {
            intent = new Intent(this, TabletApplicationsTabActivity.class);
        } else {
            intent = new Intent(this, ApplicationsTabActivity.class);
        }
        // CURRENT_TAB 0 selects the Running tab of ApplicationsTabActivity, and the same extra is
        // sent to the tablet screen.
        intent.putExtra(ApplicationsTabActivity.CURRENT_TAB, 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
        finish();
    }

    public void onServicesClick(View view) {
        if (ActivityUtil.isTablet(this)) {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Running Services");
            dialog.setMessage("Temporarily disabled for Honeycomb tablets.  It will be back shortly in an update.");
            dialog.show();
        } else {
            final Intent intent = new Intent();
            // Opens the system settings component by explicit class name; if the device lacks that
            // component, startActivity throws ActivityNotFoundException.
            intent.setClassName("com.android.settings", "com.android.settings.RunningServices");
            startActivity(intent);
        }
    }

    public void onUninstallClick(View view) {
        final Intent intent = new Intent(this, ApplicationsTabActivity.class);
        // Index 3 selects the Uninstall tab, the fourth one added in ApplicationsTabActivity.
        // Unlike onApplicationClick, this always targets the phone tab screen, even on tablets.
        intent.putExtra(ApplicationsTabActivity.CURRENT_TAB, 3);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
        finish();
    }

    public void onBackupClick(View view) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Backup");
        dialog.setMessage("Backup functionality is still being implemented.");
        dialog.show();
    }

    public void onBatteryUsageClick(View view) {
        if (ActivityUtil.isTablet(this)) {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Battery Usage");
            dialog.setMessage("Temporarily disabled for Honeycomb tablets.  It will be back shortly in an update.");
            dialog.show();
        } else {
            final Intent intent = new Intent();
            intent.setClassName("com.android.settings", "com.android.settings.fuelgauge.PowerUsageSummary");
            startActivity(intent);
        }
    }

    public void setDeviceMemoryCapacityInfo() {
        // Runs only in portrait on non-tablets, matching the guard in the battery receiver.
        if (!landscapeMode && !ActivityUtil.isTablet(HomeActivity.this)) {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            // getAvailableBlocks returns an int but blockSize is a long, so the product is
            // computed in long. For example, 250,000 free blocks of 4,096 bytes give 1,024,000,000
            // bytes without int overflow.
            final String deviceAvailableInternalMemory = Formatter.formatFileSize(this, stat.getAvailableBlocks() * blockSize);
            final String deviceTotalInternalMemory = Formatter.formatFileSize(this, totalBlocks * blockSize);

            // The same block arithmetic is repeated for the external storage directory.
            path = Environment.getExternalStorageDirectory();
            stat = new StatFs(path.getPath());
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
            final String deviceAvailableSDCardMemory = Formatter.formatFileSize(this, stat.getAvailableBlocks() * blockSize);
            final String deviceTotalSDCardMemory = Formatter.formatFileSize(this, totalBlocks * blockSize);

            TextView sdCardInfoAvailableTextView = (TextView) findViewById(R.id.HomeActivityInformation_SDCard_available);
            sdCardInfoAvailableTextView.setText(resources.getString(R.string.avail) + " " + deviceAvailableSDCardMemory);
            TextView sdCardInfoTotalTextView = (TextView) findViewById(R.id.HomeActivityInformation_SDCard_total);
            sdCardInfoTotalTextView.setText(resources.getString(R.string.total) + " " + deviceTotalSDCardMemory);

            TextView systemMemoryInfoAvailableTextView = (TextView) findViewById(R.id.HomeActivityInformation_SystemMemory_available);
            systemMemoryInfoAvailableTextView.setText(resources.getString(R.string.avail) + " " + deviceAvailableInternalMemory);
            TextView systemMemoryInfoTotalTextView = (TextView) findViewById(R.id.HomeActivityInformation_SystemMemory_total);
            systemMemoryInfoTotalTextView.setText(resources.getString(R.string.total) + " " + deviceTotalInternalMemory);
        }
    }

    public void setAdsView() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state right away, and the display fills in on each resume.
        this.registerReceiver(this.mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume, since unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        this.unregisterReceiver(this.mBatteryInfoReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // No views are updated in landscape, for an instance that is forwarding away, or on
            // tablets.
            if (landscapeMode || disableBatteryChecking || ActivityUtil.isTablet(context)) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Integer percentage of the reported scale: level 45 with scale 50 gives 45 * 100
                // / 50 = 90, shown as "90%". A missing scale extra falls back to 100.
                batteryLevel = String.valueOf(level * 100 / scale) + "%";
                final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

                String statusString = "Unknown";

                // Any status outside these four constants, including the BATTERY_STATUS_UNKNOWN
                // default, stays "Unknown".
                if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                    statusString = "Charging";
                } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                    statusString = "Discharging";
                } else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                    statusString = "Not Charging";
                } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
                    statusString = "Full";
                }

                batteryStatus = statusString;

                // The image thresholds use the percentage shown, not the raw level.
                batteryPercent = level * 100 / scale;

                setBatteryInformation();
            }
        }
    };

    private void setBatteryInformation() {
        batteryLevelTextView.setText(this.batteryLevel);
        batteryStatusTextView.setText(this.batteryStatus);
        // 81 to 100 uses the full image, 61 to 80 the 080 image, 41 to 60 the 060 image, 21 to 40
        // the 040 image, and 1 to 20 the 000 image; at 0 the previous image stays. For example, 55
        // falls to the 060 image.
        if (batteryPercent > 80) {
            batteryImageView.setImageDrawable(resources.getDrawable(R.drawable.battery_discharging_100));
        } else if (batteryPercent > 60) {
            batteryImageView.setImageDrawable(resources.getDrawable(R.drawable.battery_discharging_080));
        } else if (batteryPercent > 40) {
            batteryImageView.setImageDrawable(resources.getDrawable(R.drawable.battery_discharging_060));
        } else if (batteryPercent > 20) {
            batteryImageView.setImageDrawable(resources.getDrawable(R.drawable.battery_discharging_040));
        } else if (batteryPercent > 0) {
            batteryImageView.setImageDrawable(resources.getDrawable(R.drawable.battery_discharging_000));
        }
    }


    /* NOTIFICATION BAR ICON */
    /**
     * Adds taskManager to notification bar
     */
    public static void enableNotificationIcon(Context context) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

        int icon = R.drawable.taskmanager;        // icon from resources
        CharSequence contentTitle = context.getResources().getString(R.string.app_name);  // expanded message title

        CharSequence tickerText = context.getResources().getString(R.string.app_name);              // ticker-text
        long when = System.currentTimeMillis();         // notification time
        Context mContext = context;      // application Context
        // The app_name_running string is formatted with MessageFormat, with the app name as
        // argument 0.
        CharSequence contentText = MessageFormat.format(context.getResources().getString(R.string.app_name_running), contentTitle);  // expanded message text

        // Navigates user to HomeActivity on click
        Intent notificationIntent = new Intent(context, HomeActivity.class);
        // A tap reopens HomeActivity, clearing any activities above an existing instance.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Uses request code 0 and no PendingIntent flags.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);

        // the next two lines initialize the Notification, using the configurations above
        Notification notification = new Notification(icon, tickerText, when);
        // Fills in the title, text and tap intent of the notification built on the line above.
        notification.setLatestEventInfo(mContext, contentTitle, contentText, contentIntent);
        // This plain assignment replaces any earlier flags. FLAG_ONGOING_EVENT keeps the
        // notification from being removed when notifications are cleared, so
        // disableNotificationIcon is the way to take it down.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    public static void disableNotificationIcon(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an id with nothing posted under it has no effect.
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    /* MENU STUFF */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        android.view.MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        switch (item.getItemId()) {
            case R.id.menu_preferences:
                onPreferencesClick(null);
                break;

            case R.id.menu_changeLog:
                com.obrofen.taskManagerFree.util.ActivityUtil.showChangeLogDialog(this);
                break;

            case R.id.menu_info:
                com.obrofen.taskManagerFree.util.ActivityUtil.launchInformationView(HomeActivity.this);
                break;

            default:
                // Unhandled items make the method return false, leaving the selection to the
                // framework's default handling.
                success &= false;
        }
        return success;
    }

}
