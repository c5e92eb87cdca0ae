/*
 * Shared constants for the lock database. They cover its name and version, the provider authority
 * with one content URI per table, and the table and column names that DBlite creates and
 * AppLockProvider uses. Several column names are shared between tables, notably _id, appname and
 * state.
 */
package com.alsatec.galleryvault.applock.data;

import android.net.Uri;

public final class DatabaseHelp {
	/**
	 * Passed to DBlite; raising it makes onUpgrade drop and rebuild every table.
	 */
	public final static int VERSION=1 ;
	/**
	 * The provider's URI matcher registers every path under this authority, and the URIs below are
	 * built from it.
	 */
	public final static String AUTOHORITY = "com.alsatec.galleryvault.provider";
	/**
	 * insert appends new row ids to these URIs to form the URIs it returns and notifies.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTOHORITY + "/lockapp");
	public static final Uri SHORT_CONTENT_URI = Uri.parse("content://" + AUTOHORITY+ "/lockshort");
	public static final Uri FP_CONTENT_URI = Uri.parse("content://" + AUTOHORITY+ "/fineosfp");
	public static final Uri MAGIC_CONTENT_URI = Uri.parse("content://" + AUTOHORITY + "/magic_app");
	public static final Uri PLUGIN_CONTENT_URI = Uri.parse("content://" + AUTOHORITY + "/plugin_app");

	/**
	 * These equal the provider's codes for lockshort (3, 4) and fineosfp (5, 6).
	 */
	public static final int ITEM_SHORT = 3;
	public static final int ITEM_SHORT_ID = 4;
	public static final int ITEM_FP = 5;
	public static final int ITEM_FP_ID = 6;
	//common
	public static final String DBNAME="lockappinfo.db";
	public static final String TID = "_id";
	/**
	 * Holds one of the AppLock LOCK_STATE values. FP_LOCKSTATE names the same column string.
	 */
	public static final String LOCKSTATE = "state";
	public static final String APPNAME = "appname";

	//lockapp
	public static final String TNAME = "lockapp";
	public static final String PRIORITY = "priority";

	//short cut
	public static final int SHORT_VERSION = 1;
	public static final String SHORT_TNAME = "lockshort";
	public static final String SHORTNAME = "shortname";
	public final static String SHORTVALUE = "shortvalue";

	//Fine Finger
	public static final int FP_VERSION =1 ;
	public static final String FP_TNAME="fineosfp";
	public static final  String FP_AUTOHORITY = "com.fineos.fp.provider.provider";
	public static final String FP_VALUENAME = "fineosfpinfoname";
	public static final String FP_LOCKSTATE = "state";
	public static final  String FP_APPNAME = "appname";

	//MAGIC
	public static final String MAGIC_TNAME = "magic_app";
    public static final String APP_LABEL = "app_label";
	public static final String APP_ICON = "app_icon";

	//plugin
	public static final String PLUGIN_TNAME = "plugin_app";
	public static final String PLUGIN_PKG = "plugin_pkg";
	public static final String PLUGIN_LOCK = "plugin_lock";

	//other
	public final static String LOCKTIME = "locktime";

	public final static String UNLOCKMODE = "unlockmode";

	public final static String TOTLELOCK = "totlelock";
	
	public final static String APPPKG = "apppkg";

	public final static String APPCLASS = "appclass";

}
