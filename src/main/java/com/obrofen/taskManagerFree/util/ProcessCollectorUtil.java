/*
 * Gathers running apps, processes, services and installed packages for a task manager's lists. It
 * does this by running the shell commands "top -n 1" and "ps", parsing their columns, and by
 * querying ActivityManager and PackageManager. Results are IconText entries, returned in maps
 * keyed by package name or in lists. Several methods refill a list the caller passes in: they
 * overwrite its entries in order, append when it runs short and trim the leftover tail, so the
 * caller's list object is kept. Package filtering goes through isInExcludePackList, and display
 * labels go through shortenApplicationName. getCPUInformation also writes the shared static
 * CPU_PERCENT, and its map can feed getRunningApplications with mem and cpu values.
 */
package com.obrofen.taskManagerFree.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;

import com.obrofen.commonAndroidLibrary.util.ActivityUtil;
import com.obrofen.taskManagerFree.ApplicationHolder;
import com.obrofen.taskManagerFree.IconText;
import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.ui.application.ExcludedListAdapter;
import com.obrofen.taskManagerFree.ui.service.ExcludeServicesListAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members, so CPU_PERCENT is the single piece of mutable state shared by every
 * caller.
 */
public class ProcessCollectorUtil {
	
	/**
	 * PID and USER are the first words of top's column header and summary lines; getCPUInformation
	 * skips any line starting with them.
	 */
	private final static String PID = "PID";
	
	private final static String USER = "User";
	
	/**
	 * PERCENT marks the CPU summary line and separates its numbers.
	 */
	private final static String PERCENT = "%";
	
	/**
	 * APP and MEDIA are matched as prefixes of a user column in top or ps output, to keep
	 * application rows.
	 */
	private final static String APP = "app";
	
	private final static String MEDIA = "media";
	
	/**
	 * Type tags stored on each IconText. The private getNewIconText looks up a label and icon only
	 * for APPLICATION, PROCESSES and SERVICE, and uses the raw name with the default icon for any
	 * other value.
	 */
	public static final int TYPE_NONE = -1;
	
    public static final int TYPE_APPLICATION = 0;

    public static final int TYPE_PROCESSES = 1;
    
    public static final int TYPE_SYSTEM_PROCESSES = 2;
    
    public static final int TYPE_AUTO_END = 3;
    
    public static final int TYPE_SERVICE = 4;
    
    public static final int TYPE_SIZE = 5;
    
    public static final int TYPE_BACKUPLIST = 6;
	
    /**
     * Written only by getCPUInformation when it parses top's summary line: the user and system
     * percentages added and stored as a decimal string. It stays null until such a line has been
     * parsed.
     */
    public static String CPU_PERCENT = null;
	
	 //Map that contains all the packages that we should exclude from the process manager.
    public static final Map<String, String> EXCLUDE_PACKAGE_LIST = new HashMap<String, String>(){

		// The anonymous HashMap subclass inherits Serializable, so it carries its own serial
		// version id.
		private static final long serialVersionUID = 1L;

		{
			// The values are all null; only key presence matters, since isInExcludePackList checks
			// with containsKey.
			put("system",null);
			put("com.android.phone",null);
			put("com.android.launcher",null);
			put("com.android.providers.contacts",null);
			put("com.android.providers.userdictionary",null);
			put("com.android.providers.media",null);
			put("com.android.providers.drm",null);
			put("com.android.providers.downloads",null);
			put("android",null);
			put("com.android.providers.telephony",null);
			put("com.android.providers.settings",null);
			put("com.google.android.providers.settings",null);
			put("com.google.android.apps.gtalkservice",null);
			put("com.google.android.providers.gmail",null);
			put("com.android.providers.calendar",null);
			put("com.android.providers.subscribedfeeds",null);
			put("com.google.android.server.checkin",null);
			put("com.android.bugreport",null);
			put("com.android.inputmethod.latin",null);
			put("com.android.googlesearch",null);
			put("com.google.android.googleapps",null);
			put("com.android.providers.im",null);
			put("com.android.contacts",null);
			put("com.android.fallback",null);
			put("com.android.development",null);
			put("com.android.term",null);
			put("com.android.soundrecorder",null);
			put("com.android.htclog",null);
			put("com.android.debugtool",null);
			put("com.google.android.apps.uploader",null);
			put("com.htc.fieldtest",null);
			put("com.google.android.apps.localdirectory",null);
			put("com.android.htmlviewer",null);
			put("com.google.android.googlepartnersetup",null);
			put("com.google.android.systemupdater",null);
			put("com.google.android.location",null);
			put("com.android.setupwizard",null);
			put("com.tmobile.myfaves",null);
			put("com.htc.provider.CustomizationSettings",null);
			put("com.htc.CustomizationSetup",null);
			put("com.htc.providers.uploads",null);
			put("com.htc.dcs.service.cht",null);
			put("com.htc.provider.weather",null);
			put("com.htc.socialnetwork.provider",null);
			put("com.htc.provider.settings",null);
			put("com.htc.dcs.service.weather",null);
			put("com.htc.dcs.service.stock",null);
			put("com.htc.launcher",null);
			put("com.android.htccontacts",null);
			put("com.htc.android.psclient",null);
			put("com.android.providers.applications",null);
			put("com.google.android.providers.enhancedgooglesearch",null);
			put("com.android.globalsearch",null);
			put("com.android.inputmethod.pinyin",null);
			put("com.google.android.apps.googlevoice",null);
			put("com.motorola.hiddenmenu",null);
			put("com.motorola.android.vvm.provider.VoiceMailsProvider",null);
			put("com.google.android.voicesearch",null);
			put("com.google.android.providers.subscribedfeeds",null);
			put("com.android.launcher2",null);
			put("com.android.voicedialer",null);
			put("com.svox.pico",null);
			put("com.google.android.providers.talk",null);
			put("com.android.packageinstaller",null);
			put("com.google.android.partnersetup",null);
			put("com.android.bluetooth",null);
			put("com.android.defcontainer",null);
			put("com.google.android.gsf",null);
			put("com.noshufou.android.su",null);
			put("com.google.android.inputmethod.latin",null);
			put("com.sec.android.providers.drm",null);
			put("com.sec.android.provider.logsprovider",null);
			put("com.sec.android.app.callsetting",null);
			put("com.sec.android.app.sns",null);
			put("com.fede.launcher",null);
			put("com.android.settings",null);
			put("com.android.systemui",null);
			put("com.android.nfc",null);
			put("com.google.android.syncadapters.contacts",null);
		}
    };
    
    
    /**
     * Runs "top -n 1" once and maps each package name to an IconText holding that row's mem and
     * cpu text. It updates CPU_PERCENT when it meets the summary line. An exception while reading
     * or parsing is logged, and the rows gathered so far are returned. Only a failing close or
     * destroy in finally escapes through the throws clause.
     */
    public static Map<String,IconText> getCPUInformation() throws Exception {
    	final Map<String,IconText> tempCPUInfo = new HashMap<String,IconText>();
		Process process = null;
		BufferedReader br = null;
		final String cmdLine = "top -n 1";
		try {
			process = Runtime.getRuntime().exec(cmdLine);
			// Reads the command's standard output through a 4000-character buffer.
			br = new BufferedReader( new InputStreamReader( process.getInputStream() ), 4000 );
			String oneProcess;
			while ( (oneProcess = br.readLine()) != null ) {
				oneProcess = oneProcess.trim();
				if ( oneProcess.equals("") ) { continue; }
				// Parses a summary line like "User 12%, System 5%, IOW 0%". substring(5) leaves
				// "12%, System 5%, ...", and the text before the first % gives 12. substring(11)
				// then skips "12%, System" and leaves " 5%, ...", giving 5. CPU_PERCENT becomes
				// "17". The fixed offsets 5 and 11 depend on this exact layout.
				if ( oneProcess.startsWith(USER) && oneProcess.contains(PERCENT) ) {
					String percent = oneProcess.substring(5, oneProcess.length());
					int percentIndex = percent.indexOf(PERCENT);
					int userPercent = Integer.parseInt(percent.substring(0, percentIndex).trim());
					percent = percent.substring(11, percent.length());
					percentIndex = percent.indexOf(PERCENT);
					int systemPercent = Integer.parseInt(percent.substring(0, percentIndex).trim());
					int sum = userPercent+systemPercent;
					CPU_PERCENT = String.valueOf(sum);
				}
				// The summary line is dropped here after it has been parsed, together with the PID
				// column header, so neither is split as a process row.
				if ( oneProcess.startsWith(USER) || oneProcess.startsWith(PID) ) {continue;}
				String[] processInfo = oneProcess.split("\\s+");
				// Only rows that split into exactly 10 fields are kept. Field 8 must start with
				// "app" or "media", and field 9, the package name, is checked against the exclude
				// list and used as the key.
				if ( processInfo.length == 10 && (processInfo[8].startsWith(APP) || processInfo[8].startsWith(MEDIA)) && !isInExcludePackList( processInfo[9] ) ) {
					IconText tempIconText = new IconText();
					tempIconText.setType(ProcessCollectorUtil.TYPE_APPLICATION);
					// Drops the last character of field 6, for example "2400K" becomes "2400".
					tempIconText.mem = processInfo[6].substring(0, processInfo[6].length()-1);
					tempIconText.cpu = processInfo[2];
					tempIconText.packageName = processInfo[9];
					// If a package shows up in more than one row, the later row replaces the
					// earlier entry.
					tempCPUInfo.put( tempIconText.packageName, tempIconText);
				}
			}
		} catch (Exception ex) {
			Log.e("AdvancedTaskManager", "Error executing linux command",ex);
		} finally {
			// Closing the reader and destroying the process happen whether or not the loop failed,
			// so the child process does not outlive the call.
			if ( br != null ) { br.close(); }
			if ( process != null ) { process.destroy(); }
		}
		return tempCPUInfo;
	}
    
    /**
     * Runs "top -n 1" and reads its output to the end, skipping blank lines. It closes the reader
     * and destroys the process in finally, and returns null.
     */
    public static String getCPUUsageOnly() throws Exception {
		Process process = null;
		BufferedReader br = null;
		final String cmdLine = "top -n 1";
		try {
			process = Runtime.getRuntime().exec(cmdLine);
			br = new BufferedReader( new InputStreamReader( process.getInputStream() ), 4000 );
			String oneProcess;
			while ( (oneProcess = br.readLine()) != null ) {
				oneProcess = oneProcess.trim();
				if ( oneProcess.equals("") ) { continue; }
			}
		} catch (Exception ex) {
			Log.e("AdvancedTaskManager", "Error executing linux command",ex);
		} finally {
			if ( br != null ) { br.close(); }
			if ( process != null ) { process.destroy(); }
		}
		return null;
	}
    
    
    
    /**
     * Runs "ps" and turns each row not owned by root or by an app-prefixed user into a
     * TYPE_SYSTEM_PROCESSES entry. Such entries keep the raw process name and the default icon. If
     * addNewListItem throws, for example when field 1 is not a number, the catch logs it and the
     * entries added so far are returned.
     */
    public static ArrayList<IconText> getRunningSystemProcesses(ListActivity applicationActivity) throws Exception  {
    	final ArrayList<IconText> displays = new ArrayList<IconText>();
    	final PackageManager pManager = applicationActivity.getPackageManager();
		final String cmdLine = "ps";
		Process process = null;
		BufferedReader br = null;
		try {
			process = Runtime.getRuntime().exec(cmdLine);
			br = new BufferedReader( new InputStreamReader( process.getInputStream() ) );
			String oneProcess = "";
			while ( (oneProcess = br.readLine()) != null ) {
				// The first ps column is the owning user. Rows starting with "root" or "app" are
				// left out, so only other owners remain.
				if ( !oneProcess.startsWith("root") && !oneProcess.startsWith("app") ){
					addNewListItem(TYPE_SYSTEM_PROCESSES, pManager, applicationActivity, oneProcess,displays,null);
				}
			}
		} catch (Exception ex) { 
			Log.e("AdvancedTaskManager", "Error executing linux command",ex);
		} finally {
			if ( br != null ) { br.close(); }
			if ( process != null ) { process.destroy(); }
		}
		return displays;
    }
    
    
    /**
     * Runs "ps" and keys each app-owned row with exactly 9 fields by its name in field 8. Only
     * packageName and type are set on the entries. Errors are swallowed and the partial map is
     * returned.
     */
    public static Map<String,IconText> getMemoryInformation() throws Exception {
		Process process = null;
		BufferedReader br = null;
		final String cmdLine = "ps";
		final Map<String,IconText> tempMemoryInfo = new HashMap<String,IconText>();
		try {
			process = Runtime.getRuntime().exec(cmdLine);
			br = new BufferedReader( new InputStreamReader( process.getInputStream() ) );
			String oneProcess;
			while ( (oneProcess = br.readLine()) != null ) {				
				if ( oneProcess.startsWith(APP) ) {
					String[] processInfo = oneProcess.split("\\s+");
					if ( processInfo.length == 9 ) {
						IconText tempIconText = new IconText();
						tempIconText.setType(ProcessCollectorUtil.TYPE_APPLICATION);
						tempIconText.packageName = processInfo[8];
						tempMemoryInfo.put( tempIconText.packageName, tempIconText);
					}
				}
			}
		} catch (Exception ex) {
			// return what has been collected so far
		} finally {
			if ( br != null ) { br.close(); }
			if ( process != null ) { process.destroy(); }
		}
		return tempMemoryInfo;
	}
    
    
    /**
     * This method fills the list with the memory usage
     * of the running applications.
     * @param context
     * @param displayList
     * @throws Exception
     */
    public static void getMemoryOnlyForRunningApplications(final Context context, final ArrayList<IconText> displayList) throws Exception {
    	Process process = null;
		BufferedReader br = null;
		final String cmdLine = "ps";
		try {
			process = Runtime.getRuntime().exec(cmdLine);
			br = new BufferedReader( new InputStreamReader( process.getInputStream() ) );
			String oneProcess;
			// count is both the number of rows taken so far and the index of the next slot to fill
			// in displayList.
			int count = 0;
			while ( (oneProcess = br.readLine()) != null ) {			
				if ( oneProcess.startsWith(APP) ) {
					String[] processInfo = oneProcess.split("\\s+");
					if ( processInfo.length == 9 ) {
						IconText tempIconText;
						// Existing entries are overwritten in place, so the caller's list and item
						// objects are reused across refreshes. When the list is short, count
						// equals its size, so add(count, ...) appends.
						if ( count < displayList.size() ) {
							tempIconText = displayList.get(count);
						} else {
							tempIconText = new IconText();
							displayList.add(count, tempIconText);
						}
						tempIconText.setType(ProcessCollectorUtil.TYPE_APPLICATION);
						// From a 9-field ps row, field 4 goes into mem, field 1 into cpu and field
						// 8 into packageName.
						tempIconText.mem = processInfo[4];
						tempIconText.cpu = processInfo[1];
						tempIconText.packageName = processInfo[8];
						count++;
					}
				}
			}
			// Removes the entries left over from an earlier, longer fill. With size 7 and count 4,
			// the loop runs for i = 6, 5, 4 and removes index 4 three times, leaving 4 entries.
			final int displaySize = displayList.size() - 1;
			for (int i = displaySize; i >= count; i--) {
				displayList.remove(count);
			}
		} catch (Exception ex) {
			// keep the list as it is
		} finally {
			if ( br != null ) { br.close(); }
			if ( process != null ) { process.destroy(); }
		}
    }
    
    
    /**
     * Splits a ps row on whitespace and appends an entry only when it has exactly 9 fields. Field
     * 8 is the name, field 1 is parsed as the pid and field 4 is the mem text. parseInt throws on
     * a non-numeric field 1, and the exception reaches the caller.
     */
    private static void addNewListItem(int type, final PackageManager pManager, final Context context, String oneProcess,
    		final ArrayList<IconText> displays, final ExcludedListAdapter adapter) throws Exception {
		String[] processInfo = oneProcess.split("\\s+");
		if ( processInfo.length == 9 ) {
			displays.add(getNewIconText(type, pManager, 
					context, processInfo[8], Integer.parseInt(processInfo[1]), processInfo[4]));
		}
	}
    
    
    /**
     * Shortens a label to fit the list. The limit is 20 characters, or 35 when
     * ActivityUtil.isTablet reports a tablet. A null context skips the tablet check and uses 20.
     * Names at or under the limit come back unchanged, and a null name throws at length().
     */
    public static String shortenApplicationName(String applicationName, final Context context) {
    	
    	boolean isTablet = false;
    	
    	final int defaultLimit = 20;
    	
    	if ( context != null ) {
    		isTablet = ActivityUtil.isTablet(context);
    	}
    	
    	int criteria = defaultLimit;
    	
    	if ( isTablet ) {
    		criteria = 35;
    	}
    	
    	if ( applicationName.length() > criteria ) {
    		// A dotted long name keeps only its last two parts. For example,
    		// "com.example.averyveryverylongname" (33 characters) becomes
    		// "example.averyveryverylongname", which can still be over the limit.
    		if ( applicationName.contains(".") ) {
				final String[] newText = applicationName.split("\\.");
				if ( newText.length >= 2 ) {
					applicationName = newText[newText.length-2] + "." + newText[newText.length-1];
				} else {
					// Reached when splitting yields a single part, as when the only dots trail the
					// name, for example "abcdefghijklmnopqrstu." splits to just
					// "abcdefghijklmnopqrstu".
					applicationName = newText[newText.length-1];
				}
			} else { 
				// An undotted name is cut to the limit plus "...". A 25-character name at limit 20
				// becomes 20 characters followed by "...", 23 in all.
				applicationName = applicationName.substring(0, criteria) + "...";
			}
    	}
    	
    	return applicationName;
    }
    
    
    /**
     * Builds a fresh entry for a package or process name. For the three app-like types it looks up
     * the shortened label and icon. If the package is unknown it falls back to the shortened name,
     * the default icon and a null packageName. Any other type keeps the name unshortened with the
     * default icon.
     */
    private static IconText getNewIconText(int type, final PackageManager pManager, final Context context, final String appPackage, 
    		final int pid,final String mem) throws Exception {
		IconText tempIconText;
		final Resources resources = context.getResources();
		if ( type == TYPE_APPLICATION || type == TYPE_PROCESSES || type == TYPE_SERVICE ) {
			ApplicationInfo appInfo;
			try {
				appInfo = pManager.getApplicationInfo(appPackage, 0);
				String shortText = pManager.getApplicationLabel(appInfo).toString();
				shortText = shortenApplicationName( shortText, context);
				tempIconText = new IconText(shortText, pManager.getApplicationIcon(appInfo), pid, mem, appInfo.packageName, type);
			} catch (NameNotFoundException e) {
				tempIconText = new IconText(shortenApplicationName(appPackage, context), resources.getDrawable(
						R.drawable.noicon), pid, mem, null, type);
			} 
		} else {
			tempIconText = new IconText(appPackage, resources.getDrawable(R.drawable.noicon), pid, mem, null, type);
		}
		
		return tempIconText;
	}
    
    
    /**
     * This method is used for creating an instance of the IconText
     * for the services.
     * @param pManager
     * @param context
     * @param appPackage
     * @param pid
     * @param mem
     * @param serviceName
     * @return
     * @throws Exception
     */
    private static IconText getNewIconTextForService(final PackageManager pManager, final Context context, final String appPackage, 
    		final int pid,final String mem, final ComponentName serviceName) throws Exception {
		IconText tempIconText;
		final Resources resources = context.getResources();		
		try {
			// Throws NameNotFoundException when the component is not installed, which sends
			// control to the fallback below.
			final ServiceInfo serviceInfo = pManager.getServiceInfo(serviceName, PackageManager.GET_META_DATA );
			String sName = serviceName.getShortClassName();
			// A short class name starts with "." when the class sits inside the package, so
			// ".SyncService" becomes "SyncService".
			if ( sName.startsWith(".") ) {
				sName = sName.substring( 1, sName.length() );
			}
			sName = shortenApplicationName( sName, context);
			tempIconText = new IconText(sName, serviceInfo.loadIcon(pManager), pid, mem, 
					serviceInfo.packageName, TYPE_SERVICE);
		} catch (NameNotFoundException e) {
			// The fallback label is appPackage, which getAllRunningServices fills with the
			// service's process name.
			tempIconText = new IconText(shortenApplicationName(appPackage, context), resources.getDrawable(
					R.drawable.noicon), pid, mem, null, TYPE_SERVICE);
		} 
		
		return tempIconText;
	}
    
    /**
     * Returns the shortened label for an installed package, using the 20-character limit because
     * no context is passed on. NameNotFoundException for an unknown package propagates to the
     * caller.
     */
    public static String getApplicationName(final Context context, final String packageName) throws Exception {
    	final PackageManager pManager = context.getPackageManager();
    	final ApplicationInfo appInfo= pManager.getApplicationInfo(packageName, 0);
    	return shortenApplicationName(pManager.getApplicationLabel(appInfo).toString(),null);
    }
    
    
    /**
     * Fills an existing entry in place from PackageManager and returns true. For an unknown
     * package it returns false and leaves every field as it was. The pid parameter is not read,
     * and cpu, isChecked and importance are not touched. The pid field receives the app's uid, and
     * the running-app methods overwrite it with the process pid afterwards.
     */
    public static boolean setNewIconText(final Context context, final IconText tempIconText,final int type, final PackageManager pManager, final Resources resources, 
    		final String appPackage, final String pid,final String mem) throws Exception {
		ApplicationInfo appInfo;
		boolean returnValue = false;
		try {
			appInfo = pManager.getApplicationInfo(appPackage, 0);
			String shortText = pManager.getApplicationLabel(appInfo).toString();
			shortText = shortenApplicationName(shortText, context);
			tempIconText.mText = shortText;
			final Drawable appIcon = pManager.getApplicationIcon(appInfo);
			// Falls back to the default icon when PackageManager gives no icon.
			if ( appIcon == null ) {
				tempIconText.mIcon = resources.getDrawable(R.drawable.noicon);
			} else {
				tempIconText.mIcon = appIcon;
			}
			tempIconText.mem = mem;
			tempIconText.packageName = appInfo.packageName;
			tempIconText.type = type;
			tempIconText.pid = appInfo.uid;
			returnValue = true;
		} catch (NameNotFoundException e) {
			//unknown package: report that nothing was set.
		} 
		return returnValue;
	}
    
    
    /**
     * Uses the ApplicationInfo it is given without a lookup, and tags the entry TYPE_SIZE with pid
     * 0 and null mem.
     */
    public static IconText getNewIconText(final PackageManager pManager, final ApplicationInfo appInfo, final Context context, final String appPackage) throws Exception {
		IconText tempIconText;
		String shortText = pManager.getApplicationLabel(appInfo).toString();
		shortText = shortenApplicationName( shortText,context);
		tempIconText = new IconText(shortText, pManager.getApplicationIcon(appInfo), 0, null, appInfo.packageName, TYPE_SIZE);
		return tempIconText;
	}
    
    
    /**
     * Looks the package up first, so an unknown package throws NameNotFoundException to the
     * caller. The entry is tagged TYPE_NONE with pid 0 and null mem.
     */
    public static IconText getNewIconText(final PackageManager pManager, final Context context, final String appPackage) throws Exception {
		IconText tempIconText;
		final ApplicationInfo appInfo = pManager.getApplicationInfo(appPackage, 0);
		String shortText = pManager.getApplicationLabel(appInfo).toString();
		shortText = shortenApplicationName( shortText,context);
		tempIconText = new IconText(shortText, pManager.getApplicationIcon(appInfo), 0, null, appInfo.packageName, TYPE_NONE);
		return tempIconText;
	}
    
    
    /**
     * Refills displayList with one entry per package in each running process's pkgList. A process
     * hosting several packages therefore yields several entries sharing one pid. Packages on the
     * built-in exclude list are always skipped. Those the adapter marks are skipped unless
     * showExcludedItems is true, and are flagged isExcluded when shown. informationList, typically
     * the map from getCPUInformation, supplies mem and cpu by package name.
     */
    public static void getRunningApplications(final Context context, final PackageManager pManager, final ExcludedListAdapter adapter,
    		final Map<String,IconText> informationList, final ArrayList<IconText> displayList, final boolean showExcludedItems) {
		try {
			final ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			final List<RunningAppProcessInfo> processes = actManager.getRunningAppProcesses();
			int count = 0;
			final Resources resources = context.getResources();
			for (RunningAppProcessInfo app : processes ) {
				if ( app == null || app.pkgList == null ) { continue; }
				for (int i = 0; i < app.pkgList.length; i++ ) {
					final String packageName = app.pkgList[i]; 
					// Without an adapter no package counts as user-excluded.
					final boolean excludedItem = adapter == null ? false : adapter.exists(packageName);
					if ( isInExcludePackList(packageName) ) { continue; }
					if ( !showExcludedItems && excludedItem ) { continue; }
					IconText tempIconText;
					if ( count<displayList.size() ) {
						tempIconText = displayList.get(count);
					} else {
						tempIconText = new IconText();
						displayList.add(tempIconText);
					}
					count ++;
					if ( informationList != null ) {
						String mem = null;
						String cpu = null;
						final IconText information = informationList.get(packageName); 
						if ( information != null ) {
							if ( information.mem != null ) {
								mem = information.mem;
							}
							if ( information.cpu != null ) {
								cpu = information.cpu;
							}
						}
						// setNewIconText does not set cpu, so the value from the map is assigned
						// right after it. A package missing from the map gets null mem and cpu.
						setNewIconText(context, tempIconText, TYPE_APPLICATION, pManager, resources, packageName, null, mem);
						tempIconText.cpu = cpu;
					} else {
						setNewIconText(context, tempIconText, TYPE_APPLICATION, pManager, resources, packageName, null, null);
					}
					// Replaces the uid that setNewIconText put into pid with the real process id,
					// and clears any selection left from the previous refresh.
					tempIconText.pid = app.pid;
					tempIconText.importance = app.importance;
					tempIconText.isChecked = false;
					tempIconText.isExcluded = excludedItem;
				}
			}
			// Trims the tail as in getMemoryOnlyForRunningApplications. If an exception is caught
			// first, the list is left partly refilled and untrimmed.
			int displaySize = displayList.size()-1;
			for (int i = displaySize; i >= count; i--) {
				displayList.remove(count);
			}
		} catch (Exception exp) {
			Log.e("AdvancedTaskManager", "Error executing linux command",exp);
		} 
	}
    
    
    /**
     * Same walk and exclusion rules as getRunningApplications, but mem comes from a linear search
     * of informationList by package name. When informationList is non-null and memoryOnly is
     * false, setNewIconText is not called. Only pid, importance and the two flags are then written
     * to the entry.
     */
    public static void getRunningApplications2(final Context context, final PackageManager pManager, final ExcludedListAdapter adapter,
    		final ArrayList<IconText> informationList, final boolean memoryOnly, final ArrayList<IconText> displayList, final boolean showExcludedItems) {
		try {
			final ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			final List<RunningAppProcessInfo> processes = actManager.getRunningAppProcesses();
			int count = 0;
			final Resources resources = context.getResources();
			for (RunningAppProcessInfo app : processes ) {
				if ( app == null || app.pkgList == null ) { continue; }
				for (int i = 0; i < app.pkgList.length; i++ ) {
					final String packageName = app.pkgList[i]; 
					final boolean excludedItem = adapter == null ? false : adapter.exists(packageName);
					if ( isInExcludePackList(packageName) ) { continue; }
					if ( !showExcludedItems && excludedItem ) { continue; }
					IconText tempIconText;
					if ( count<displayList.size() ) {
						tempIconText = displayList.get(count);
					} else {
						tempIconText = new IconText();
						displayList.add(tempIconText);
					}
					count ++;
					if ( informationList != null ) {
						if ( memoryOnly ) {
							// getMemoryOnly returns null when no entry has this package name,
							// leaving mem null.
							final String mem = getMemoryOnly(informationList, packageName);  
							setNewIconText(context, tempIconText, TYPE_APPLICATION, pManager, resources, packageName, null, mem);
						}
					} else {
						setNewIconText(context, tempIconText, TYPE_APPLICATION, pManager, resources, packageName, null, null);
					}
					tempIconText.pid = app.pid;
					tempIconText.importance = app.importance;
					tempIconText.isChecked = false;
					tempIconText.isExcluded = excludedItem;
				}
			}
			int displaySize = displayList.size()-1;
			for (int i = displaySize; i >= count; i--) {
				displayList.remove(count);
			}
		} catch (Exception exp) {
			Log.e("AdvancedTaskManager", "Error executing linux command",exp);
		} 
	}
    
    
    /**
     * This method ONLY obtains the running applications.
     * It does not get the memory and the CPU usage.
     * @param context
     * @param pManager
     * @return
     */
    public static ArrayList<IconText> getAllRunningApps(final Context context, final PackageManager pManager) {
		final ArrayList<IconText> displays = new ArrayList<IconText>();
    	try {
			final ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			final List<RunningAppProcessInfo> processes = actManager.getRunningAppProcesses();
			for (RunningAppProcessInfo app : processes ) {
				if ( app == null || app.pkgList == null ) { continue; }
				for (int i = 0; i < app.pkgList.length; i++ ) {
					final String packageName = app.pkgList[i]; 
					// Adds one TYPE_PROCESSES entry per package with no exclusion filtering. pid
					// is 0, and the process importance is carried as text in the mem slot. An
					// exception stops the walk and returns what has been added.
					displays.add(getNewIconText(TYPE_PROCESSES, pManager, context, packageName, 0, String.valueOf(app.importance)));
				}
			}
		} catch (Exception exp) {
			Log.e("AdvancedTaskManager", "Error executing linux command",exp);
		} 
		return displays;
    }
    
    
    /**
     * This method returns all started services outside the system process,
     * with the time each one has been running.
     * @param context
     * @param pManager
     * @return
     */
    public static ArrayList<IconText> getAllRunningServices(final Context context, final PackageManager pManager, final ExcludeServicesListAdapter adapter, final boolean showExcludedItems) {
    	if ( !Build.VERSION.SDK.equals("4") && Build.VERSION.SDK.equals("3") ) {}
    	final ArrayList<IconText> displays = new ArrayList<IconText>();
    	try {
			final ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Asks for at most 100 services.
			final List<RunningServiceInfo> services = actManager.getRunningServices(100);
			for (RunningServiceInfo service : services ) {
				if ( service == null ){ continue; }
				// Only started services are listed, and those running in the "system" process are
				// skipped. A null process name would throw at equals() and end the scan via the
				// catch.
				if ( !service.started ) { continue; }
				if ( service.process.equals("system") ) { continue; }
				String time;
				if ( service.activeSince >= 0 ) {
					// activeSince is compared with elapsedRealtime, the clock it is recorded on, and
					// the elapsed seconds are formatted. For example, 3725 s becomes "1:02:05". A
					// negative activeSince gives an empty string. The formatted time is passed in the
					// mem slot.
					time = DateUtils.formatElapsedTime((SystemClock.elapsedRealtime()-service.activeSince)/1000);
				} else {
					time = "";
				}
				// The flattened "package/class" form of the component is the key checked against
				// the exclude adapter and stored on the entry.
				final String componentName = service.service.flattenToString();
				final boolean exists = adapter !=null ? adapter.exists(componentName) : false;
				if ( !showExcludedItems && exists ) { continue; }
				// The formatted running time travels in the mem slot and pid is 0.
				final IconText tempIconText = ProcessCollectorUtil.getNewIconTextForService(pManager, context, service.process, 0, time, service.service);
				tempIconText.componentName = componentName;
				tempIconText.origComponentName = service.service;
				tempIconText.isExcluded = exists;
				displays.add(tempIconText);
			}
		} catch (Exception exp) {
			Log.e("AdvancedTaskManager", "Error executing linux command",exp);
		} 
		return displays;
    }
    
    
    /**
     * This method gets the mem and cpu info from
     * already obtained lists.
     * @param packageName code returns an array of two items
     * the first element is the mem and the second element is the cpu
     * @return
     */
    private static String[] getMemoryandCpuInfoFromList(final ArrayList<IconText> topDisplayList, final String packageName) {
    	String[] cpuAndMem = null;
    	for (int i = 0; i < topDisplayList.size(); i++) {
    		final IconText tempIconTet = topDisplayList.get(i);
    		if ( tempIconTet.packageName.equals(packageName) ) {
    			cpuAndMem = new String[2];
    			cpuAndMem[0] = tempIconTet.mem;
    			cpuAndMem[1] = tempIconTet.cpu;
    			break;
    		}
    	}
    	return cpuAndMem;
    }
    
    /**
     * Linear search returning the first matching entry's mem. It returns null when nothing matches
     * or the match has no mem.
     */
    private static String getMemoryOnly(final ArrayList<IconText> topDisplayList, final String packageName) {
    	String mem = null;
    	for (int i = 0; i < topDisplayList.size(); i++) {
    		final IconText tempIconTet = topDisplayList.get(i);
    		if ( tempIconTet.packageName.equals(packageName) ) {
    			mem = tempIconTet.mem;
    			break;
    		}
    	}
    	return mem;
    }
    
    
    /**
     * Counts package entries across running processes with the built-in exclude list applied,
     * without the adapter check. On an exception it returns the count reached so far.
     */
    public static int getRunningAppsCount(final Context context, final PackageManager pManager) {
		int count = 0;
    	try {
			final ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			final List<RunningAppProcessInfo> processes = actManager.getRunningAppProcesses();
			for (RunningAppProcessInfo app : processes ) {
				if ( app == null || app.pkgList == null ) { continue; }
				for (int i = 0; i < app.pkgList.length; i++ ) {
					final String packageName = app.pkgList[i]; 
					if ( isInExcludePackList(packageName) ) { continue; }
					count++;
				}
			}
		} catch (Exception exp) {
			Log.e("AdvancedTaskManager", "Error executing linux command",exp);
		} 
		return count;
    }
    
   
    /**
     * Refills displays with every installed package that is neither on the exclude list nor in
     * currentItems, then sorts the list with IconText's own ordering. Slots are reused and the
     * tail is trimmed as in the running-app methods.
     */
    public static ArrayList<IconText> getAllApplications(final Context context, final ArrayList<IconText> displays, final ArrayList<String> currentItems) {

		final PackageManager pManager = context.getPackageManager();
		final Resources resource = context.getResources();
		int count = 0;
        try {
			final List<PackageInfo> packages = pManager.getInstalledPackages(0);
			for (PackageInfo packageInfo : packages) {				
				if ( packageInfo != null ) {
					final String packageName = packageInfo.packageName;
					if ( isInExcludePackList(packageName) ) { continue; }
					if ( currentItems.contains(packageName) ) { continue; }
					IconText tempIconText;
					if ( count<displays.size() ) {
				    	tempIconText = displays.get(count);
				    } else {
				    	tempIconText = new IconText();
				    	displays.add(tempIconText);
				    }
				    // packageName is set before the lookup because setNewIconText leaves it
				    // unchanged for an unknown package.
				    tempIconText.packageName = packageName;
				    setNewIconText(context, tempIconText, TYPE_APPLICATION, pManager, resource, packageName, null, null);
					count++;
				}
			}
			final int displaySize = displays.size()-1;
			for (int i = displaySize; i >= count; i--) {
				displays.remove(count);
			}
		} catch (Exception exp) {
			Log.e("AdvancedTaskManager", "Error executing linux command",exp);
		}
		Collections.sort(displays);
        return displays;
	}
    
    
    /**
     * Builds a new list of label and package pairs for installed packages outside the exclude
     * list, sorted with ApplicationHolder's own ordering. A package that vanishes between listing
     * and getApplicationInfo throws. The catch then ends the loop with the names gathered so far.
     */
    public static ArrayList<ApplicationHolder> getAllApplicationNames(final Context context) {

		final PackageManager pManager = context.getPackageManager();
        final ArrayList<ApplicationHolder> displays = new ArrayList<ApplicationHolder>();
        try {
			final List<PackageInfo> packages = pManager.getInstalledPackages(0);
			for (PackageInfo packageInfo : packages) {				
				if ( packageInfo != null ) {
					final String packageName = packageInfo.packageName;
					if ( isInExcludePackList(packageName) ) { continue; }
					final ApplicationInfo appInfo = pManager.getApplicationInfo(packageName, 0);
					final String appName = shortenApplicationName( pManager.getApplicationLabel(appInfo).toString(),context);
					final ApplicationHolder application = new ApplicationHolder();
					application.appName = appName;
					application.packageName = packageName;
					displays.add(application);
				}
			}
		} catch (Exception exp) {
			Log.e("AdvancedTaskManager", "Error executing linux command",exp);
		}
		Collections.sort(displays);
        return displays;
	}
    
    
    /**
     * These are prefix checks with a trailing dot, so "com.sec." matches "com.sec.android.app"
     * but not "com.security". A null packageName throws.
     */
    public static boolean isInExcludePackList(final String packageName) {
    	if ( packageName.startsWith("com.htc.") ) {
			return true;
		} else if ( packageName.startsWith("com.motorola.") ) {
			return true;
		} else if ( packageName.startsWith("com.sec.") ) {
			return true;
		}
		// The map check is an exact match, so "com.android.launcher" does not cover
		// "com.android.launcher3".
		return EXCLUDE_PACKAGE_LIST.containsKey(packageName);
    }
    
    
    
    /**
     * This method iterates through a cursor and gets all the packages inside the cursor
     * as a sorted list of IconText. The cursor is closed afterwards.
     * @param context
     * @param displays
     * @param tempCursor
     * @return
     */
    public static ArrayList<IconText> getCursorItems(final Context context, final ArrayList<IconText> displays, final Cursor tempCursor) {
		final PackageManager pManager = context.getPackageManager();
		final Resources resource = context.getResources();
		int count = 0;
		try {
			// The cursor starts before its first row, and the loop moves forward until isLast, so
			// each row is read once. The getCount guard keeps an empty cursor out of the loop.
			if ( tempCursor.getCount() > 0 ) {
				while ( !tempCursor.isLast() ) {
					tempCursor.moveToNext();
					// Column index 2 is read as the package name.
					final String packageName = tempCursor.getString(2); 
					IconText tempIconText;
					if ( count<displays.size() ) {
	        			tempIconText = displays.get(count);
	        		} else {
	        			tempIconText = new IconText();
	        			displays.add(tempIconText);
	        		}
					tempIconText.isChecked = false;
	    			// count moves only when the package was found, so the next row overwrites a
	    			// slot left by a failed one. With rows A, unknown and B, A fills slot 0, the
	    			// unknown row leaves slot 1 unfilled, and B then fills slot 1.
	    			final boolean textSet = setNewIconText(context, tempIconText, TYPE_APPLICATION, pManager, resource, packageName, null, null);
	    			if ( textSet ) {
	    				count ++;
	    			}
				}
			}
			// The trim also drops any slot a failed last row created but never filled.
			final int displaySize = displays.size()-1;
			for (int i = displaySize; i >= count; i--) {
				displays.remove(count);
			}
		} catch (Exception exp) {
			Log.e("AdvancedTaskManager", "Error executing linux command",exp);
		} finally {
			// The cursor is closed even when reading fails, so callers must not use it after this
			// call.
			tempCursor.close();
		}
		Collections.sort(displays);
        return displays;
	}
    
}
