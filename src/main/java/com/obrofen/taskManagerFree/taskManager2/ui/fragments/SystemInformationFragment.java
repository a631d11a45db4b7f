/*
 * Shows battery, storage, RAM and CPU figures for the device on one screen, and keeps the battery
 * and CPU/RAM parts current. onCreateView inflates the layout and fills every section once:
 * battery from fields that stay empty until a battery broadcast arrives, storage as two pie charts
 * with text, and RAM plus CPU through setRAMMemoryInfo. Later battery broadcasts go to
 * mBatteryInfoReceiver, which stores the parsed values and redraws the battery section. CPU and
 * RAM text are refreshed by messages on mHandler, where each successful reading queues the next
 * one. onPause unregisters the receiver and drops pending messages, while onResume registers it
 * again and restarts polling if a CPU value was shown before.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.fragments;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.Fragment;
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
	
	/**
	 * Root of the inflated layout; every view lookup in the set methods goes through it, so they
	 * need onCreateView to have run first.
	 */
	private LinearLayout view;
	
	private TextView batteryLevelTextView;
	private ImageView batteryImageView;
	private TextView batteryStatusTextView;
	
	private Resources resources;
	
	/**
	 * Written by the battery receiver and read by setBatteryInformation; they keep their defaults
	 * of 0 and null until the first broadcast.
	 */
	private int batteryPercent;
	private String batteryStatus;
	private String batteryLevel;
	
	/**
	 * Last CPU percentage shown by this fragment; it stays null until a reading succeeds, and
	 * onResume uses that to decide whether to restart polling.
	 */
	private String CPU_PERCENT = null;
	public static final int MSG_UPDATE_CPU = 1;
	/**
	 * Milliseconds between refreshes of the CPU and RAM text.
	 */
	public static final long TIME_UPDATE_DELAY = 3000;

	// Here's where we update CPU text
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_CPU:
				setRAMMemoryInfo();
				// setRAMMemoryInfo has just queued a message through calculateCPUUsage; removing
				// every pending copy before sending one keeps exactly one refresh queued after
				// each run.
				removeMessages(MSG_UPDATE_CPU);
				sendMessageDelayed(obtainMessage(MSG_UPDATE_CPU),
						TIME_UPDATE_DELAY);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		resources = getResources(); 
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
		// battery state right away and fills the battery section soon after the view is built.
		getActivity().registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout is not measured against the container's
		// parameters.
		view = (LinearLayout) inflater.inflate(R.layout.fragment_system_info, null);
		resources = view.getResources();
		
		// Order matters only for the last call: setRAMMemoryInfo starts CPU polling when its
		// reading succeeds.
		setBatteryInformation();
        setDeviceMemoryCapacityInfo();
        setRAMMemoryInfo();
        
        return view;
	}

	/**
	 * Returns the same receiver instance that onResume registers and onPause unregisters.
	 */
	public BroadcastReceiver getBatteryReceiver(){
		return mBatteryInfoReceiver;
	}
	
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				
				// The percentage is the level scaled to 0–100 in integer arithmetic, which
				// truncates: level 45 of scale 50 gives 4500 / 50 = 90%, and level 2 of 3 gives
				// 66%. Missing extras default to 0 and 100.
				int rawlevel = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				batteryLevel = String.valueOf((rawlevel * 100) / scale) + "%";
				
				// Any status other than the four checked below, including a missing extra, keeps
				// the label "Unknown".
				int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
	            String statusString = "Unknown";
	            
	            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
	                statusString = "Charging";
	            } 
	            else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
	            	statusString = "Discharging";
	            } 
	            else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
	            	statusString = "Not Charging";
	            } 
	            else if (status == BatteryManager.BATTERY_STATUS_FULL) {
	            	statusString = "Full";
	            }
	            batteryStatus = statusString;
	            // Same integer percentage as the label, kept as an int so the icon thresholds can
	            // compare it.
	            batteryPercent = (rawlevel * 100) / scale;

	            setBatteryInformation();
			}
		}		
	};
	
	private void setBatteryInformation(){

        // Views are looked up again on every call, because the receiver calls this method on each
        // broadcast.
        batteryLevelTextView = (TextView) view.findViewById(R.id.HomeActivityInformation_percentage);
        batteryImageView = (ImageView) view.findViewById(R.id.HomeActivityInformation_battery_image);
        batteryStatusTextView = (TextView) view.findViewById(R.id.HomeActivityInformation_status);
        
        batteryLevelTextView.setText(batteryLevel);   
        // Icon bands include their upper bound but not their lower one: 81–100 uses the 100 icon,
        // 61–80 the 080 icon, and so on down to 1–20 with the 000 icon, so 55% lands on the 060
        // icon.
        batteryStatusTextView.setText(batteryStatus);
		
        // Icon thresholds use the percentage shown, not the raw level.
        // At 0, including before the first broadcast, no drawable is set and the layout's image
        // stays.
        if(batteryPercent > 80)
        	batteryImageView.setImageDrawable(resources.getDrawable(R.drawable.battery_discharging_100));
        else if(batteryPercent > 60)
        	batteryImageView.setImageDrawable(resources.getDrawable(R.drawable.battery_discharging_080));
        else if(batteryPercent > 40)
        	batteryImageView.setImageDrawable(resources.getDrawable(R.drawable.battery_discharging_060));
        else if(batteryPercent > 20)
        	batteryImageView.setImageDrawable(resources.getDrawable(R.drawable.battery_discharging_040));
        else if(batteryPercent > 0)
        	batteryImageView.setImageDrawable(resources.getDrawable(R.drawable.battery_discharging_000));
    }
	
	@SuppressWarnings("deprecation")
	public void setDeviceMemoryCapacityInfo(){
        
        // Both pie charts are 100 dp squares, converted once to pixels for this display.
        int dipsValue = 100;
        
        int actualValuesInPixelsFor100Dips = PixelConverter.convertDipsToPixels(view.getContext(), dipsValue);
        
        // Internal storage is measured on the data directory.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // The StatFs getters return int; storing them in long variables first makes the products
        // long. For example, 4096-byte blocks times 8,000,000 blocks give 32,768,000,000 bytes,
        // which would overflow an int.
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();

        long totalSystemMemory = totalBlocks * blockSize;
        long availSystemMemory = availableBlocks * blockSize;
        
        String deviceAvailableInternalMemory = Formatter.formatFileSize(this.getActivity(), availSystemMemory);
        String deviceTotalInternalMemory = Formatter.formatFileSize(this.getActivity(), totalSystemMemory);
        
        //-------------------------------------------
        
        File sdPath = Environment.getExternalStorageDirectory();
        StatFs sdStat = new StatFs(sdPath.getPath());
        
        long blockSDSize = sdStat.getBlockSize();
        long blocksSDTotal = sdStat.getBlockCount();
        long blocksSDAvailable = sdStat.getAvailableBlocks();
        
        long totalSDMemory = blocksSDTotal * blockSDSize;
        long availableSDMemory = blocksSDAvailable * blockSDSize;
        
        String deviceAvailableSDCardMemory = Formatter.formatFileSize(this.getActivity(), availableSDMemory);
        String deviceTotalSDCardMemory = Formatter.formatFileSize(this.getActivity(), totalSDMemory);
        
        double[] SDCardValues = new double[2];
        
        // Slice 0 is used space and slice 1 is free space, matching the colour array by index:
        // blue for used, green for free.
        SDCardValues[0] = totalSDMemory - availableSDMemory;
        SDCardValues[1] = availableSDMemory;
        
        int[] sdCardColors = new int[2];
        
        sdCardColors[0] = Color.BLUE;
        sdCardColors[1] = Color.GREEN;

        LinearLayout sdCardParentView = (LinearLayout) view.findViewById(R.id.SDCardParentView);
        
        PieChartView sdCardPieChartView = new PieChartView(view.getContext(), SDCardValues, sdCardColors);        
        sdCardPieChartView.getView().setLayoutParams(new LinearLayout.LayoutParams(actualValuesInPixelsFor100Dips, actualValuesInPixelsFor100Dips));
        
        // Index 0 puts the chart ahead of the section's existing children. Each call adds a new
        // chart, so this runs once per onCreateView.
        sdCardParentView.addView(sdCardPieChartView.getView(),0);
             
        TextView sdCardInfoAvailableTextView = (TextView) view.findViewById(R.id.SysInfo_SDCard_available);
        sdCardInfoAvailableTextView.setText(new StringBuilder().append(resources.getString(R.string.free)).append(" ").append(deviceAvailableSDCardMemory).toString());

        TextView sdCardInfoTotalTextView = (TextView) view.findViewById(R.id.SysInfo_SDCard_total);
        sdCardInfoTotalTextView.setText(new StringBuilder().append(resources.getString(R.string.total)).append(" ").append(deviceTotalSDCardMemory).toString());

        TextView sdCardUsedTextView = (TextView) view.findViewById(R.id.SysInfo_SDCard_used);
        // The used figure is total minus available bytes, the same value as the blue slice.
        sdCardUsedTextView.setText(new StringBuilder().append(resources.getString(R.string.used)).append(" ").append(Formatter.formatFileSize(this.getActivity(), totalSDMemory - availableSDMemory)).toString());
        
        //-------------------------------------------
        
        double[] systemMemoryValues = new double[2];
        
        systemMemoryValues[0] = totalSystemMemory - availSystemMemory;
        systemMemoryValues[1] = availSystemMemory;
        
        LinearLayout systemMemoryParentView = (LinearLayout) view.findViewById(R.id.SystemMemoryParentView);
        
        // The internal storage chart reuses the SD card colour array, so both charts share the
        // same colour meaning.
        PieChartView systemPieChartView = new PieChartView(view.getContext(), systemMemoryValues, sdCardColors);        
        systemPieChartView.getView().setLayoutParams(new LinearLayout.LayoutParams(actualValuesInPixelsFor100Dips, actualValuesInPixelsFor100Dips));
        
        systemMemoryParentView.addView(systemPieChartView.getView(),0);
             
        TextView systemMemoryInfoAvailableTextView = (TextView) view.findViewById(R.id.SysInfo_InternalMem_available);
        systemMemoryInfoAvailableTextView.setText(new StringBuilder().append(resources.getString(R.string.free)).append(" ").append(deviceAvailableInternalMemory).toString());

        TextView systemMemoryInfoTotalTextView = (TextView) view.findViewById(R.id.SysInfo_InternalMem_total);
        systemMemoryInfoTotalTextView.setText(new StringBuilder().append(resources.getString(R.string.total)).append(" ").append(deviceTotalInternalMemory).toString());

        TextView systemMemoryUsedTextView = (TextView) view.findViewById(R.id.SysInfo_InternalMem_used);
        systemMemoryUsedTextView.setText(new StringBuilder().append(resources.getString(R.string.used)).append(" ").append(Formatter.formatFileSize(this.getActivity(), totalSystemMemory - availSystemMemory)).toString());

	}
	
	
	/**
	 * Writes the CPU text into the SysInfo_PhysicalRam_available view and queues the next refresh
	 * only when a value was shown. If the line is short or reading fails, nothing is queued and
	 * polling stops until onResume finds a previous value.
	 */
	private void calculateCPUUsage() {
		try {
			String[] cpuInfoResults = new String[1];
			cpuInfoResults[0] = "cpu ";
			TextView physicalRamInfoAvailableTextView = (TextView) view.findViewById(R.id.SysInfo_PhysicalRam_available);
			
			// A non-null ProcessCollectorUtil.CPU_PERCENT is shown as is, and /proc/stat is not
			// read.
			if (ProcessCollectorUtil.CPU_PERCENT == null) {
				ArrayList<String> results = ActivitiesUtil.readInformationFromLinuxCommands("cat /proc/stat", cpuInfoResults);		
				
				if ((results != null) && (results.size() > 0)) {
					// The first returned line is split on whitespace. Field 0 is the label and
					// fields 1 to 4 are parsed as user, nice, system and idle ticks, so at least
					// five fields are required.
					String[] lineResult = results.get(0).split("\\s+");
					if(lineResult.length > 4){
						long user = Long.valueOf(lineResult[1]);
						long nice = Long.valueOf(lineResult[2]);
						long system = Long.valueOf(lineResult[3]);
						long idle = Long.valueOf(lineResult[4]);	
						// The displayed figure is busy ticks over busy and idle ticks. For example,
						// user 100, nice 0, system 50 and idle 300 give 15000 / 450 = 33%.
						long total = (user + nice + system) * 100;
						// The ratio uses counters from a single read, not the difference between
						// two reads.
						long percent = total / (user + nice + system + idle);
	
						physicalRamInfoAvailableTextView.setText("CPU Usage: " + percent + "%");
						CPU_PERCENT = String.valueOf(percent);
						
						Message msg = mHandler.obtainMessage(MSG_UPDATE_CPU);
						mHandler.sendMessageDelayed(msg, TIME_UPDATE_DELAY);
					}
				}
			} else {
				physicalRamInfoAvailableTextView.setText("CPU Usage: " + ProcessCollectorUtil.CPU_PERCENT + "%");
				CPU_PERCENT = ProcessCollectorUtil.CPU_PERCENT;
				
				Message msg = mHandler.obtainMessage(MSG_UPDATE_CPU);
				mHandler.sendMessageDelayed(msg, TIME_UPDATE_DELAY);
			}
		} catch (Exception exp) {
			// Any exception, such as a non-numeric field, is printed and swallowed, and no further
			// refresh is queued.
			exp.printStackTrace();
		}			
	}

	
	/**
	 * Called from onCreateView and from each handler refresh; it updates the CPU text through
	 * calculateCPUUsage before reading memory.
	 */
	public void setRAMMemoryInfo(){
		ActivityManager actManager = (ActivityManager) this.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		actManager.getMemoryInfo(memInfo);
		calculateCPUUsage();
		
		String totalMem = null;
		String[] memInfoResults = new String[1];
		memInfoResults[0] = "MemTotal:";
		// MemTotal in /proc/meminfo is given in kB as the second whitespace-separated field.
		ArrayList<String> results = ActivitiesUtil.readInformationFromLinuxCommands("cat /proc/meminfo", memInfoResults);		
		
		if ((results != null) && (results.size() > 0)) {
			String[] lineResult = results.get(0).split("\\s+");
			if(lineResult.length > 1){
				totalMem = lineResult[1];
			}
		}
		
		// Without a MemTotal line, the memory text keeps its previous content.
		if(totalMem != null){
			// Both figures are in decimal megabytes: availMem bytes divided by 1,000,000 and
			// MemTotal kB divided by 1000. For example, 734,003,200 bytes and 2048000 kB give
			// "Memory: 734 / 2048MB", so the first number is available memory, not used memory.
			long availMemory = memInfo.availMem / 1000000;
			
			double totalMemory = Double.parseDouble(totalMem) / 1000;
			
	        // The "#" pattern prints no decimals and rounds the double total to a whole number.
	        DecimalFormat df = new DecimalFormat("#");
	        
			TextView physicalRamTotalTextView = (TextView) view.findViewById(R.id.SysInfo_PhysicalRam_total);
			physicalRamTotalTextView.setText("Memory: " + df.format(availMemory) + " / " + df.format(totalMemory) + "MB");
		}
	}
    
	@Override
    public void onResume(){
    	super.onResume();
		
    	getActivity().registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		// Polling restarts only if a CPU value was shown before, after 5000 ms instead of
		// TIME_UPDATE_DELAY. On first display onCreateView has already queued a message, so two
		// can be pending until the first handleMessage call removes the extra one.
		if(CPU_PERCENT != null){
			Message msg = mHandler.obtainMessage(MSG_UPDATE_CPU);
			mHandler.sendMessageDelayed(msg, 5000L);
		}
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    	getActivity().unregisterReceiver(mBatteryInfoReceiver);
    	// Drops pending refreshes, so no CPU or RAM update runs while the fragment is paused.
    	mHandler.removeMessages(MSG_UPDATE_CPU);
    }
}
