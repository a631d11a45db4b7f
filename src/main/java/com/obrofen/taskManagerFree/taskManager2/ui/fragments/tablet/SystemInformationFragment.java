/*
 * Shows battery, storage, RAM and CPU figures in one tablet fragment. Battery data comes from an
 * ACTION_BATTERY_CHANGED receiver that stores level and status in fields and redraws the battery
 * widgets. Internal (data directory) and external storage are measured with StatFs once per view
 * creation and drawn as used/free pie charts. RAM and CPU text is refreshed by a Handler loop that
 * reruns setRAMMemoryInfo every three seconds. onResume and onPause register and unregister the
 * receiver and start and stop that loop.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.fragments.tablet;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.taskManager2.ui.views.PieChartView;
import com.obrofen.taskManagerFree.taskManager2.util.ActivitiesUtil;
import com.obrofen.taskManagerFree.taskManager2.util.PixelConverter;
import com.obrofen.taskManagerFree.util.ProcessCollectorUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class SystemInformationFragment extends Fragment {
    private LinearLayout view;
    private Resources resources;
    private TextView batteryLevelTextView;
    private ImageView batteryImageView;
    private TextView batteryStatusTextView;
    /**
     * Written only by the battery receiver and read by setBatteryInformation; until the first
     * broadcast they stay null, null and 0, so the first render from onCreateView shows empty text
     * and no icon.
     */
    private String batteryLevel;
    private String batteryStatus;
    private int batteryPercent;
    /**
     * Read by the refresh handler for the "key_autoRefresh" flag; it is assigned in
     * onActivityCreated, which the Fragment lifecycle runs after onCreateView.
     */
    private SharedPreferences sharedPreferences;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.resources = getResources();
        Activity activity = getActivity();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state to the receiver right away; by now onCreateView has run, so the views it
        // updates exist.
        activity.registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        this.sharedPreferences = activity.getSharedPreferences("com.obrofen.taskManagerFree_preferences", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = (LinearLayout) inflater.inflate(R.layout.fragment_system_info, null);
        this.resources = view.getResources();
        // All three setters call findViewById on view, so they must run after the inflate above.
        setBatteryInformation();
        setDeviceMemoryCapacityInfo();
        setRAMMemoryInfo();
        return view;
    }

    public BroadcastReceiver getBatteryReceiver() {
        return mBatteryInfoReceiver;
    }

    private void setBatteryInformation() {
        this.batteryLevelTextView = (TextView) view.findViewById(R.id.HomeActivityInformation_percentage);
        this.batteryImageView = (ImageView) view.findViewById(R.id.HomeActivityInformation_battery_image);
        this.batteryStatusTextView = (TextView) view.findViewById(R.id.HomeActivityInformation_status);
        this.batteryLevelTextView.setText(batteryLevel);
        this.batteryStatusTextView.setText(batteryStatus);

        // Buckets the percentage into five icons, for example 75 fails "> 80" and passes "> 60",
        // giving the 080 image; 0 or below matches no branch and leaves the current drawable.
        if (batteryPercent > 80)
            batteryImageView.setImageDrawable(resources.getDrawable(R.drawable.battery_discharging_100));
        else if (batteryPercent > 60)
            batteryImageView.setImageDrawable(resources.getDrawable(R.drawable.battery_discharging_080));
        else if (batteryPercent > 40)
            batteryImageView.setImageDrawable(resources.getDrawable(R.drawable.battery_discharging_060));
        else if (batteryPercent > 20)
            batteryImageView.setImageDrawable(resources.getDrawable(R.drawable.battery_discharging_040));
        else if (batteryPercent > 0)
            batteryImageView.setImageDrawable(resources.getDrawable(R.drawable.battery_discharging_000));
    }

    public void setDeviceMemoryCapacityInfo() {

        // Both charts use a 100 dp square converted to pixels for this device's density.
        int chartSize = PixelConverter.convertDipsToPixels(this.view.getContext(), 100);
        //SYSTEM MEMORY// ****************************************************************************************
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        @SuppressWarnings("deprecation")
        long blockSize = stat.getBlockSize();
        @SuppressWarnings("deprecation")
        long totalBlocks = stat.getBlockCount();
        @SuppressWarnings("deprecation")
        long availableBlocks = stat.getAvailableBlocks();
        // Byte counts are blocks times block size, for example 1000 blocks of 4096 bytes is
        // 4,096,000 bytes; Formatter turns them into readable sizes such as "3.91 MB".
        final long totalSystemMemory = totalBlocks * blockSize;
        final long availSystemMemory = availableBlocks * blockSize;

        String deviceAvailableInternalMemory = Formatter.formatFileSize(getActivity(),
                availSystemMemory);
        String deviceTotalInternalMemory = Formatter.formatFileSize(getActivity(),
                totalSystemMemory);

        //SD CARD MEMORY//***************************************************************************************
        File pathExternal = Environment.getExternalStorageDirectory();
        StatFs statExternal = new StatFs(pathExternal.getPath());
        @SuppressWarnings("deprecation")
        long blockSizeExternal = statExternal.getBlockSize();
        @SuppressWarnings("deprecation")
        long totalBlocksExternal = statExternal.getBlockCount();
        @SuppressWarnings("deprecation")
        long availableBlocksExternal = statExternal.getAvailableBlocks();
        final long totalSDMemory = totalBlocksExternal * blockSizeExternal;
        final long availableSDMemory = availableBlocksExternal * blockSizeExternal;

        String deviceAvailableSDCardMemory = Formatter.formatFileSize(getActivity(),
                availableSDMemory);
        String deviceTotalSDCardMemory = Formatter.formatFileSize(getActivity(), totalSDMemory);

        //DRAWING SDCARD PIE CHART//*****************************************************************************
        final double values[] = {totalSDMemory - availableSDMemory, availableSDMemory};
        final int colors[] = {Color.BLUE, Color.GREEN};

        LinearLayout sdCardParentView = (LinearLayout) view
                .findViewById(R.id.SDCardParentView);
        PieChartView pieChart = new PieChartView(view.getContext(), values, colors);
        pieChart.getView().setLayoutParams(new LinearLayout.LayoutParams(chartSize, chartSize));
        
        
        // Index 0 puts the chart before the parent's existing children; each call to this public
        // method adds another chart rather than replacing one.
        sdCardParentView.addView(pieChart.getView(),0);

        TextView sdCardInfoAvailableTextView = (TextView) view
                .findViewById(R.id.SysInfo_SDCard_available);
        sdCardInfoAvailableTextView.setText(resources.getString(R.string.free) + " " + deviceAvailableSDCardMemory);

        TextView sdCardInfoTotalTextView = (TextView) view
                .findViewById(R.id.SysInfo_SDCard_total);
        sdCardInfoTotalTextView.setText(resources.getString(R.string.total) + " " + deviceTotalSDCardMemory);

        TextView sdCardUsedTextView = (TextView) view
                .findViewById(R.id.SysInfo_SDCard_used);
        sdCardUsedTextView.setText(resources.getString(R.string.used) + " " + 
        		Formatter.formatFileSize(getActivity(), totalSDMemory - availableSDMemory));

        //DRAWING INTERNAL MEMORY PIE CHART//*************************************************************************************
        final double systemMemValues[] = {totalSystemMemory - availSystemMemory,
                availSystemMemory};
        
        LinearLayout systemMemoryParentView = (LinearLayout) view
                .findViewById(R.id.SystemMemoryParentView);
        PieChartView pieChartSystemMemory = new PieChartView(view.getContext(), systemMemValues, colors);
        pieChartSystemMemory.getView().setLayoutParams(new LinearLayout.LayoutParams(chartSize, chartSize));
        systemMemoryParentView.addView(pieChartSystemMemory.getView(), 0);

        TextView systemMemoryInfoAvailableTextView = (TextView) view
                .findViewById(R.id.SysInfo_InternalMem_available);
        systemMemoryInfoAvailableTextView.setText(resources.getString(R.string.free) + " " + 
        deviceAvailableInternalMemory);

        TextView systemMemoryInfoTotalTextView = (TextView) view
                .findViewById(R.id.SysInfo_InternalMem_total);
        systemMemoryInfoTotalTextView.setText(resources.getString(R.string.total) + " " + deviceTotalInternalMemory);

        TextView systemMemoryUsedTextView = (TextView) view
                .findViewById(R.id.SysInfo_InternalMem_used);
        systemMemoryUsedTextView.setText(resources.getString(R.string.used) + " " + 
        		Formatter.formatFileSize(getActivity(), totalSystemMemory - availSystemMemory));
    }

    /**
     * Writes a CPU percentage into the SysInfo_PhysicalRam_available view and schedules the next
     * MSG_UPDATE_CPU three seconds out. It prefers the value cached in
     * ProcessCollectorUtil.CPU_PERCENT and reads /proc/stat only when that is null. If nothing
     * matches, or parsing fails, no message is scheduled here.
     */
    private void calculateCPUUsage() {
        try {
            // Filter prefix for the aggregate "cpu " line of /proc/stat; the trailing space keeps
            // per-core lines such as "cpu0" from matching.
            String[] cpuInfoResults = {"cpu "};
            TextView physicalRamInfoAvailableTextView = (TextView) view
                    .findViewById(R.id.SysInfo_PhysicalRam_available);

            if (ProcessCollectorUtil.CPU_PERCENT == null) {
                ArrayList<String> cpuStatArray = ActivitiesUtil
                        .readInformationFromLinuxCommands("cat /proc/stat", cpuInfoResults);
                if (cpuStatArray != null && cpuStatArray.size() > 0) {
                    String cpudata = cpuStatArray.get(0);
                    // Splitting "cpu  100 0 50 300 ..." on runs of whitespace gives
                    // ["cpu","100","0","50","300",...], so indices 1 to 4 are user, nice, system
                    // and idle; the length check guarantees index 4 exists.
                    String lineResult[] = cpudata.split("\\s+");
                    if (lineResult.length > 4) {

                        long user = Long.valueOf(lineResult[1]);
                        long nice = Long.valueOf(lineResult[2]);
                        long system = Long.valueOf(lineResult[3]);
                        long idle = Long.valueOf(lineResult[4]);

                        // Busy ticks relative to the whole, busy and idle: user 100, nice 0,
                        // system 50, idle 300 gives 150 * 100 / 450 = 33. All four at 0 throws
                        // ArithmeticException, which the catch below absorbs, so the text is left
                        // unchanged.
                        long total = user + nice + system;
                        total = total * 100;
                        total = total / (user + nice + system + idle);

                        physicalRamInfoAvailableTextView.setText("CPU Usage: " + total + "%");
                        // This instance field, not the one in ProcessCollectorUtil, records that a
                        // reading has been shown; onResume checks it to decide whether to restart
                        // the loop.
                        CPU_PERCENT = String.valueOf(total);

                        Message message = mHandler.obtainMessage(MSG_UPDATE_CPU);
                        mHandler.sendMessageDelayed(message, TIME_UPDATE_DELAY);
                    }
                }
            } else {
                physicalRamInfoAvailableTextView.setText("CPU Usage: " + ProcessCollectorUtil.CPU_PERCENT + "%");
                CPU_PERCENT = ProcessCollectorUtil.CPU_PERCENT;

                Message message = mHandler.obtainMessage(MSG_UPDATE_CPU);
                mHandler.sendMessageDelayed(message, TIME_UPDATE_DELAY);
            }
            
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Shows available and total RAM as "Memory: avail / total MB" and refreshes the CPU text
     * through calculateCPUUsage. The handler calls this on each tick.
     */
    public void setRAMMemoryInfo() {
        ActivityManager actManager = (ActivityManager) getActivity().getSystemService(
                Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // availMem is in bytes; integer division by 1,000,000 gives decimal megabytes, for example
        // 1,500,000,000 becomes 1500.
        long availMemory = memInfo.availMem / 1000000;

        calculateCPUUsage();
        String totalMem = null;
        String[] memInfoResults = {"MemTotal:"};
        ArrayList<String> memInfoArray = ActivitiesUtil
                .readInformationFromLinuxCommands("cat /proc/meminfo", memInfoResults);
        if (memInfoArray != null && memInfoArray.size() > 0) {
            String memInfo_Result = memInfoArray.get(0);
            String lineResult[] = memInfo_Result.split("\\s+");
            if (lineResult.length > 1) {
                // Keeps the number from a line like "MemTotal: 2048000 kB", which is in kilobytes.
                totalMem = lineResult[1];
            }
        }

        // When MemTotal is not found, the total view keeps its previous text and only the CPU text
        // above is updated.
        if (totalMem != null) {

            // Kilobytes divided by 1000 gives megabytes, for example 2048000 becomes 2048.0; the
            // "#" pattern prints it with no decimals, rounding half-even.
            double totalMemory = Double.parseDouble(totalMem) / 1000;
            DecimalFormat df = new DecimalFormat("#");

            TextView physicalRamTotalTextView = (TextView) view.findViewById(R.id.SysInfo_PhysicalRam_total);
            physicalRamTotalTextView.setText("Memory: " + df.format(availMemory) + " / " + df.format(totalMemory)
                    + "MB");
        }
    }

    private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // Level is scaled to a percentage of scale, for example level 45 of scale 50 gives
                // 90%; a missing scale extra defaults to 100.
                batteryLevel = String.valueOf((100 * level) / scale) + "%";

                int stat = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                // Fixed English labels, not string resources, for the five BatteryManager status
                // values.
                String statusString = "";

                switch (stat) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        statusString = "Charging";
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        statusString = "Discharging";
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        statusString = "Not Charging";
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        statusString = "Full";
                        break;
                    default:
                        statusString = "Unknown";
                        break;
                }

                batteryStatus = statusString;
                // The percent shown, not the raw level, drives the icon thresholds in
                // setBatteryInformation().
                batteryPercent = (100 * level) / scale;

                // Repaints the text and icon from the fields just set.
                setBatteryInformation();
            }

        }
    };

    public static final int MSG_UPDATE_CPU = 1;
    /**
     * Delay in milliseconds between CPU and RAM refreshes.
     */
    public static final long TIME_UPDATE_DELAY = 3000;
    private String CPU_PERCENT = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
     * handleMessage runs there and may touch views.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_CPU:
                    setRAMMemoryInfo();
                    // setRAMMemoryInfo has just queued a message through calculateCPUUsage;
                    // removing it here and reposting at most once keeps a single pending refresh.
                    // It also lets a false auto-refresh preference stop the loop.
                    removeMessages(MSG_UPDATE_CPU);
                    Message message = obtainMessage(MSG_UPDATE_CPU);
                    // With no stored value, auto-refresh is on.
                    boolean autoRefresh = sharedPreferences.getBoolean("key_autoRefresh", true);
                    if (autoRefresh)
                        sendMessageDelayed(message, TIME_UPDATE_DELAY);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(mBatteryInfoReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The loop restarts only if an earlier CPU reading was shown; the first tick comes after 5
        // seconds instead of the usual 3.
        if (CPU_PERCENT != null) {
            Message message = mHandler.obtainMessage(MSG_UPDATE_CPU);
            mHandler.sendMessageDelayed(message, 5000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mBatteryInfoReceiver);
        // Drops any queued refresh so no view updates run while the fragment is paused.
        mHandler.removeMessages(MSG_UPDATE_CPU);
    }
}
