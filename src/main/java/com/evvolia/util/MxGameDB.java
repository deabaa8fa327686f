/*
 * Stores string key-value pairs in one two-column SQLite table, opened writable once in the
 * constructor and shared by every method. updateData looks the key up through getData, then either
 * updates the matching rows or falls back to insertData. The inner helper creates the table on
 * first open and drops and recreates it on upgrade unless the new version is 1. Call close when
 * finished.
 */
package com.evvolia.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MxGameDB {
	private static final String TAG = "MxGameDB";
	private static final boolean DEBUG_ON = false;
	
	private static final String DATABASE_NAME = "MxGameDB.db";
	private static final String DB_TABLE_NAME = "mxgamedata";
	private static final String[] DB_COLUMNS =  
		{ "dataKey", "dataValue" };
	static final String DB_KEY_COL= "dataKey";
	static final String DB_VALUE_COL= "dataValue";
	private static final int DATABASE_VERSION = 1;
	private SQLiteDatabase mDb;
	private DatabaseHelper mDatabaseHelper;

	public MxGameDB(Context context) { 
		mDatabaseHelper = new DatabaseHelper(context, DATABASE_NAME);
		byte[] b= new byte[]{0x26, 0x4C, 0x2E, 0x12, 0x0A}; 

		// Opening here triggers onCreate on first run, so the table exists before any other method
		// uses mDb.
		mDb = mDatabaseHelper.getWritableDatabase();
	}
	
	public void close(){
		mDatabaseHelper.close();
	}

	public synchronized void insertData(String key, String value) { 
		ContentValues cv = new ContentValues();
	    	cv.put(DB_KEY_COL, key);
	    	cv.put(DB_VALUE_COL, value);
	    	// No existing-key check, so inserting the same key twice leaves two rows, after which
	    	// getData returns null for it.
	    	mDb.insert(DB_TABLE_NAME, null, cv); 
	    	} 
	 
	public synchronized void updateData(String key, String value) {
		if(getData(key)!= null)
		{
			ContentValues cv = new ContentValues();
	        cv.put(DB_VALUE_COL, value);
	        mDb.update(DB_TABLE_NAME, cv, DB_KEY_COL + "=?", new String[] { String.valueOf(key) });
		}
		else insertData(key, value);
	}
	
	public synchronized void removeData(String key) {
		 mDb.delete(DB_TABLE_NAME, DB_KEY_COL + "=?", new String[] { String.valueOf(key) });
	    	} 
	 
	public String getData(String key) { 
		String ensureValue = null;
	    	Cursor cursor = mDb.query(DB_TABLE_NAME, DB_COLUMNS, 
	    	                                 DB_KEY_COL + "=?", new String[] { String.valueOf(key) }, null, null, null, null); 
	    	cursor.moveToFirst();
	    	if(cursor.getCount() != 0)  
	    	{ 
	    		// Only exactly one matching row yields a value; zero or several rows give null.
	    		if(cursor.getCount() == 1)
					ensureValue = cursor.getString(1);
	    	} 
	    	cursor.close(); 
	
	    	return ensureValue;
	}
	
    public Cursor queryOrder(){
    	// The final "1" is the row limit, so the cursor holds at most one row in no set order; the
    	// caller must close it.
    	return mDb.query(DB_TABLE_NAME, DB_COLUMNS, null, null, null, null, null, "1");
    }
	 
	private class DatabaseHelper extends SQLiteOpenHelper { 
	    	public DatabaseHelper(Context context, String dbName) { 
	    		super(context, dbName, null, DATABASE_VERSION); 
	    		} 
	 
	    	public void onCreate(SQLiteDatabase db) { 
	    		createDataTable(db);
	    		} 
	 
	    	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
	    		if (newVersion == 1) 
	    			;
	    	 
	    		else 
	    		{ 
	    			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_NAME); 
	    			createDataTable(db);
	    			} 
	    		} 
	    	 
	    	private void createDataTable(SQLiteDatabase db)
	    	{ 
	    	    	// dataKey has no unique constraint, so the table itself accepts duplicate
	    	    	// keys.
	    	    	db.execSQL("CREATE TABLE " +  DB_TABLE_NAME + "(" + 
	    	    			DB_KEY_COL + " TEXT, " + 
	    	    			DB_VALUE_COL + " TEXT) "); 
	    	}    	
	} 
}
