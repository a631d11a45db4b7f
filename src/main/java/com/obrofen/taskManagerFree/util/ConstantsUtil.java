/*
 * Holds the shared string keys, ids and fixed values that the app's classes use to read
 * preferences, build menus and identify the package. The preference keys go with the file named by
 * PREF_NAME, and the menu ids are matched in switch statements such as SystemListView's, where
 * duplicate values in one switch would not compile.
 */
package com.obrofen.taskManagerFree.util;

/**
 * ConstantsUtil - class has a list of TaskManager Constants
 */
public class ConstantsUtil {
	
	/**
	 * ActivityUtil appends this to KEY_SHOWONCE, giving "key_showChangeDialog37"; changing it
	 * creates a new key whose stored flag starts unset.
	 */
	public static final String VERSION = "37";
	/**
	 * Holds the same value as FREE_TM_PACKAGENAME.
	 */
	public static final String TM_PACKAGENAME = "com.obrofen.taskManagerFree";
	public static final String PAID_TM_PACKAGENAME = "com.obrofen.taskManager";
	public static final String FREE_TM_PACKAGENAME = "com.obrofen.taskManagerFree";
	/**
	 * Expands to "com.obrofen.taskManagerFree.END_ALL".
	 */
	public static final String ACTION_END_ALL = FREE_TM_PACKAGENAME + ".END_ALL";
	public static final String KEY_AUTO_REFRESH = "key_autoRefresh";
	public static final String KEY_STARTUPONREBOOT = "key_startupOnReboot";
	public static final String KEY_SERVICE_EXCLUDE_APPS = "key_serviceExcludeApps";
	public static final String KEY_SERVICE_END_ALL_APPS = "key_serviceEndApps";
	public static final String KEY_SERVICE_END_RUNNING_APPS = "key_endRuningApps";
	public static final String KEY_ENABLE_SHAKE = "key_shakeListener";
	public static final String KEY_SHAKE_THRESHOLD = "key_shakeThreshold";
	public static final String KEY_SERVICE_SWITCH = "key_startService";
	public static final String KEY_SERVICE_UPDATE_FREQ = "key_serviceEndFrequency";	
	public static final String KEY_SERVICE_CONFIRMATION = "key_serviceConfirmation";
	public static final String KEY_SHOWEXCLUDEDITEMS = "key_showExcludedItemOnList";
	public static final String KEY_SHOWONCE = "key_showChangeDialog";
	public static final String KEY_SWITCH_TO_PRE_FROYO = "key_switchToPreFroyo";
	public static final String KEY_KILL_APP_CHOICE = "key_killAppChoice";
	public static final String KEY_SHOW_KILL_APP_CHOICE_ONCE = "key_showKillAppChoiceOnce";
	public static final String KEY_LAUNCH_TO_APPS = "key_launchToApps";
	public static final String KEY_SHOW_MEM_ONLY = "key_show_mem_only";
	public static final String KEY_SHOW_WIDGET_TEXT = "key_showWidgetText";
	public static final String KEY_SHOW_NOTIFICATION_BAR = "key_notificatificationIcon";
	public static final String KEY_SHOW_ALLAPPS_TAB = "key_showAllAppsTab";
	public static final String KEY_SHOW_UNINSTALL_TAB = "key_uninstallTab";
	public static final String KEY_SHOW_SYSTEMS_TAB = "key_showSystemsTab";
	public static final String KEY_SHOW_INFO_TAB = "key_infoTab";
	public static final String KEY_PREFERENCES =  "key_preferences";	
	

	/**
	 * Matches the name Android gives a package's default preference file, the package name plus
	 * "_preferences", so getSharedPreferences with this name reads the same store as the default
	 * preferences.
	 */
	public static final String PREF_NAME = "com.obrofen.taskManagerFree_preferences";
	//menu items
	public static final int MENU_EXCLUDE_LIST = 0;
	/**
	 * Each id is used both as the item id when the menu is built and as the case label when a
	 * selection is handled.
	 */
	public static final int MENU_PREFERENCES = 1;
	public static final int MENU_INFO = 2;
	public static final int MENU_CHANGEDIALOG = 3;
	//other
	public static final String APPWIDGET_IDS = "appWidgetIds";
	public static final int NOTIFICATION_UNIQUE_ID = 1045244511;
	
	//security
	public static final String LICENSE_STATUS = "LicenseStatus";
	public static final String LICENSE_TIMESTAMP = "LicenseTimeStamp";
	public static final int LICENSE_PASSED = 3243253;
	public static final int LICENSE_FAILED = -1;
}
