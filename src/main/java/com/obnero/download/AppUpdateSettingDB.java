/*
 * Stores per-app rows of unique id, file name and version in the ignore_app_list table of
 * updatesetting.db. Each public method lazily opens the writable database into the shared database
 * field and reuses it. queryAll and delAll call close() when done, which closes the helper and
 * clears the field, so the next call opens it again. An upgrade drops the table and recreates it,
 * so stored rows are lost.
 */
package com.obnero.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class AppUpdateSettingDB extends SQLiteOpenHelper {
	private static final String DB_NAME = "updatesetting.db";
	private static final String DB_TABLE = "ignore_app_list";
	private static final int DB_VERSION = 1;

	public static final String UNIQUEID = "uniqueId";
	public static final String FILENAME = "filename";
	public static final String VERSION = "version";
	
	/**
	 * uniqueId is the primary key, so inserting a second row with the same id fails;
	 * SQLiteDatabase.insert logs the error and returns -1 rather than throwing.
	 */
	private static final String DB_CREATE = "CREATE TABLE "+ DB_TABLE+ "(uniqueId TEXT unique primary key,filename TEXT,version INT);";

	private SQLiteDatabase database = null;

	public AppUpdateSettingDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * The version argument is not used; DB_VERSION is always passed to the helper.
	 */
	public AppUpdateSettingDB(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, DB_VERSION);
	}

	/**
	 * Closes the helper, then also the cached handle, and clears it so later calls reopen.
	 */
	@Override
	public void close() {
		super.close();
		if (database != null) {
			database.close();
			database = null;
		}
	}

	/**
	 * Closes only the cached handle, not the helper itself.
	 */
	public void closedb(){
		if(database!=null)
			database.close();
		database = null;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops every stored row before recreating the empty table.
		db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
		onCreate(db);
	}
	
	/**
	 * Reads columns by name, so the query must select all three.
	 */
	private UpdateAppInfo getValues(UpdateAppInfo t,Cursor cursor){
		t.setUniqueId(cursor.getString(cursor.getColumnIndex(UNIQUEID)));
		t.setFilename(cursor.getString(cursor.getColumnIndex(FILENAME)));
		t.setmVersion(cursor.getInt(cursor.getColumnIndex(VERSION)));
		return t;
	}
	
	/**
	 * Returns null when no row has this id.
	 */
	public UpdateAppInfo getTaskInfo(String uniqueId) {  
	    UpdateAppInfo taskInfo = null;  
	    if (database == null) {  
	      database = this.getWritableDatabase();  
	    }  
	    Cursor cursor = database.query(DB_TABLE, new String[] { "uniqueId", "filename", "version"},   
	    		"uniqueId=?", new String[] { uniqueId }, null, null, null);  
	    if (cursor != null ) {  
	      if (cursor.moveToFirst()) { 
	        taskInfo = getValues(new UpdateAppInfo(),cursor);  
	      }  
	      cursor.close();  
	      cursor = null;  
	    }  
	    return taskInfo;  
	 }  
	
	
	/**
	 * Reads every row, then deletes each by its id, and finally closes the helper and the handle.
	 */
	public void delAll(){
    	ArrayList<UpdateAppInfo> appDataInfos = null;
    	if (database == null) {  
            database = this.getWritableDatabase();  
		}  
		Cursor cursor =null;
		try{
			appDataInfos = new ArrayList<UpdateAppInfo>();
			String[] names = { "uniqueId", "filename" , "version"};
			cursor = database.query(DB_TABLE, names, null, null,
				null, null, null);
			if(cursor==null)
				return ;
			// On an empty cursor, moveToFirst fails and isAfterLast is true, so the loop body
			// never runs.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				UpdateAppInfo temp = getValues(new UpdateAppInfo(),cursor);
				
				delete(temp.getUniqueId());
				
			}
			
			return ;
		}catch (Exception e) {
			Log.e("AppUpdateSettingDB", e.getMessage(),e);
		}finally{
			if(cursor!=null)
				cursor.close();
			close();
			cursor=null;
		}
		return ;
	
    }

	
	/**
	 * Null fields and a version of zero or less are left out, so those columns keep their stored
	 * values; e.g. version 0 leaves the stored version as it is.
	 */
	public long update(UpdateAppInfo t) {
		if (database == null) {
			database = getWritableDatabase();
		}

		ContentValues values = new ContentValues();
		if (t.getUniqueId() != null) {
			values.put(UNIQUEID, t.getUniqueId());
		}
		if (t.getFilename() != null) {
			values.put(FILENAME, t.getFilename());
		}
		if (t.getmVersion()>0) {
			values.put(VERSION, t.getmVersion());
		}
			
		
		String where = UNIQUEID + "=?";
		// With a null id, String.valueOf gives the text "null", so only a row whose id is that
		// text matches.
		return database.update(DB_TABLE, values, where, new String[] { String.valueOf(t.getUniqueId()) });
	}
	
	public void add(UpdateAppInfo t) {
		if (database == null) {
			database = getWritableDatabase();
		}
		ContentValues values = new ContentValues();

		if (t.getUniqueId() != null) {
			values.put(UNIQUEID, t.getUniqueId());
		}
		if (t.getFilename() != null) {
			values.put(FILENAME, t.getFilename());
		}
		if (t.getmVersion()>0) {
			values.put(VERSION, t.getmVersion());
		}

		// Passing UNIQUEID as the null-column hack lets a row with empty values still be inserted.
		database.insert(DB_TABLE, UNIQUEID, values);
	}

	/**
	 * Returns the number of rows deleted, 0 when none match.
	 */
	public int delete(String taskId) {
		if (database == null) {
			database = getWritableDatabase();
		}

		return database.delete(DB_TABLE, UNIQUEID + "=?",
				new String[] { taskId });
	}
	
	/**
	 * Returns every row, or an empty list for an empty table; after an exception, the rows read so
	 * far are returned. The helper is closed afterwards.
	 */
	public ArrayList<UpdateAppInfo> queryAll()
    {
    	if (database == null) {
            database = getWritableDatabase();
		}
    	ArrayList<UpdateAppInfo> appDataInfos = null;
		Cursor cursor =null;
		try{
			appDataInfos = new ArrayList<UpdateAppInfo>();
			String[] names = { "uniqueId", "filename" , "version"};
			cursor = database.query(DB_TABLE, names, null, null,
				null, null, null);
			if(cursor==null)
				return null;
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				UpdateAppInfo temp = getValues(new UpdateAppInfo(),cursor);
				appDataInfos.add(temp);
			}
			
			return appDataInfos;
		}catch (Exception e) {
			Log.e("AppUpdateSettingDB", e.getMessage(),e);
		}finally{
			if(cursor!=null)
				cursor.close();
			close();
			cursor=null;
		}
		return appDataInfos;
	
    }

}
