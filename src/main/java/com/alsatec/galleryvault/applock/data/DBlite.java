/*
 * SQLiteOpenHelper for the lock database named in DatabaseHelp. It creates five tables on first
 * open and seeds the lockapp table from an XML resource. Each seeded app row is marked locked when
 * its package is installed on the device, and unset otherwise. An upgrade drops every table and
 * rebuilds them through onCreate, so stored lock settings are lost and the seed is applied again.
 */
package com.alsatec.galleryvault.applock.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alsatec.galleryvault.R;

import org.xmlpull.v1.XmlPullParser;

public class DBlite extends SQLiteOpenHelper {

	private static final String TAG = "AppLockDB";
	/**
	 * Kept for the XML resources and the package manager used while seeding.
	 */
	private Context myContext;
	
    public DBlite(Context ct) { 
        // Database name and version come from DatabaseHelp, and raising VERSION triggers
        // onUpgrade.
        super(ct, DatabaseHelp.DBNAME, null, DatabaseHelp.VERSION); 
        this.myContext=ct;
    } 
    
	@Override
	public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + DatabaseHelp.TNAME
				   + " ( " + DatabaseHelp.TID+ " INTEGER PRIMARY KEY,"
				+ DatabaseHelp.APPNAME + " TEXT,"
				+ DatabaseHelp.PRIORITY + " INTEGER,"
				+ DatabaseHelp.LOCKSTATE + " INTEGER);";
		db.execSQL(sql);
		
		sql = "CREATE TABLE " + DatabaseHelp.SHORT_TNAME
				   + " ( " + DatabaseHelp.TID+ " INTEGER PRIMARY KEY,"
				+ DatabaseHelp.SHORTNAME + " TEXT,"
				+ DatabaseHelp.SHORTVALUE + " INTEGER);";
		db.execSQL(sql);
		
		sql = "CREATE TABLE " + DatabaseHelp.FP_TNAME
				   + " ( " + DatabaseHelp.TID+ " INTEGER PRIMARY KEY,"
				+ DatabaseHelp.FP_APPNAME + " TEXT,"
				+ DatabaseHelp.FP_LOCKSTATE + " INTEGER);";
		db.execSQL(sql);

		sql = "CREATE TABLE " + DatabaseHelp.MAGIC_TNAME
				   + " ( " + DatabaseHelp.TID + " INTEGER PRIMARY KEY,"
				+ DatabaseHelp.APPNAME + " TEXT,"
				+ DatabaseHelp.APP_LABEL + " TEXT,"
				+ DatabaseHelp.APP_ICON + " BLOB);";
		db.execSQL(sql);

		sql = "CREATE TABLE " + DatabaseHelp.PLUGIN_TNAME
				+ " ( " + DatabaseHelp.TID + " INTEGER PRIMARY KEY,"
				+ DatabaseHelp.PLUGIN_PKG + " TEXT,"
				+ DatabaseHelp.PLUGIN_LOCK + " INTEGER);";
		db.execSQL(sql);

		// Runs inside the helper's creation transaction, so the seed rows are written together
		// with the schema.
		this.fillQuestionTable(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both version numbers are ignored, so every upgrade is a full reset.
		db.execSQL("DROP TABLE IF EXISTS "+DatabaseHelp.TNAME);
		db.execSQL("DROP TABLE IF EXISTS "+DatabaseHelp.SHORT_TNAME);
		db.execSQL("DROP TABLE IF EXISTS "+DatabaseHelp.FP_TNAME);
		db.execSQL("DROP TABLE IF EXISTS "+DatabaseHelp.MAGIC_TNAME);
		db.execSQL("DROP TABLE IF EXISTS "+DatabaseHelp.PLUGIN_TNAME);
		onCreate(db);

	}
	
	/**
	 * Walks the XML events: an app start tag opens a fresh row, package and priority tags fill it,
	 * and the app end tag adds the state and inserts the row. For
	 * <app><package>p</package><priority>2</priority></app> with p installed, the row is
	 * appname=p, priority=2, state=1.
	 */
	private void fillQuestionTable(SQLiteDatabase db) {
		try{
			
			XmlResourceParser parser = myContext.getResources().getXml(R.xml.whitelist_gp);
	        int eventType =parser.getEventType();
	        ContentValues values=null;
	        String tmp=null;
	        // Not reset per app, so an app without a package tag takes the previous app's result.
	        boolean exist = true;
	        
	        //解析XML文件
	        while(eventType != XmlPullParser.END_DOCUMENT){
	        	switch(eventType){
	        		case XmlPullParser.START_TAG:
	        			tmp=parser.getName();
						 
	        			if ("app".equals(tmp)) {
							values= new ContentValues();
						} else if ("package".equals(tmp)) {
							// nextText consumes up to the matching end tag, so the END_TAG branch
							// never sees that tag.
							tmp = parser.nextText();
							exist = this.checkAppExist(myContext, tmp);
							values.put(DatabaseHelp.APPNAME, tmp);
						} else if ("priority".equals(tmp)) {
							// A non-numeric priority throws here, and the catch below then stops
							// seeding, keeping only the rows inserted so far.
							values.put(DatabaseHelp.PRIORITY, Integer.parseInt(parser.nextText()));
						}
						
	        			break;
	        			
	        		case XmlPullParser.END_TAG:
	        			tmp=parser.getName(); 
	            		if("app".equals(tmp)){
	            			if(exist)
	            				values.put(DatabaseHelp.LOCKSTATE, AppLock.LOCK_STATE_LOCKED);
	            			else
	            				values.put(DatabaseHelp.LOCKSTATE, AppLock.LOCK_STATE_NOSET);
							
							Log.d(TAG, "dblite fillQuestionTable package:" + values.get(DatabaseHelp.APPNAME) + " exist:" + exist);
							
							db.insert(DatabaseHelp.TNAME,null,values);
	            		}
	            		break;
	        		}
	        	eventType=parser.next();
	        }
        }catch(Exception e){
           // Any failure is only logged, so table creation still succeeds with a partial or empty
           // seed.
           Log.e(TAG,"fillQuestionTable error:"+e);
        }
	}

	/**
	 * Same walk as fillQuestionTable, over the magic list resource, filling package and label. It
	 * makes no install check and sets no state.
	 */
	private void fillMagicTable(SQLiteDatabase db) {
		try{

			XmlResourceParser parser = myContext.getResources().getXml(R.xml.magic_list);
			int eventType =parser.getEventType();
			ContentValues values=null;
			String tmp=null;

			//解析XML文件
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch(eventType){
					case XmlPullParser.START_TAG:
						tmp=parser.getName();

						if ("app".equals(tmp)) {
							values= new ContentValues();
						} else if ("package".equals(tmp)) {
							tmp = parser.nextText();
							values.put(DatabaseHelp.APPNAME, tmp);
						} else if ("label".equals(tmp)) {
							values.put(DatabaseHelp.APP_LABEL, parser.nextText());
						}

						break;

					case XmlPullParser.END_TAG:
						tmp=parser.getName();
						if("app".equals(tmp)){

							Log.d(TAG, "dblite fillMagicTable package:" + values.get(DatabaseHelp.APPNAME));

							db.insert(DatabaseHelp.MAGIC_TNAME,null,values);
						}
						break;
				}
				eventType=parser.next();
			}
		}catch(Exception e){
			Log.e(TAG,"fillMagicTable error:"+e);
		}
	}

	//检测应用是否已经安装
	private boolean checkAppExist(Context ct, String pkg) {
		
		// A null or empty package name counts as not installed. Otherwise false comes only from
		// getApplicationInfo throwing NameNotFoundException.
		if (null != pkg && !"".equals(pkg)) {
			try {
				ct.getPackageManager().getApplicationInfo(pkg, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}else {
			return false;
		}
		
		return true;
	}
	
	
}
