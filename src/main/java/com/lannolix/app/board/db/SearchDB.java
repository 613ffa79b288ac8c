/*
 * Holds saved search keys in the table ms_key of sc.db, each row with a key type, a user id and a
 * create_at text. getDB opens one writable connection on first use and caches it. When the stored
 * version is older than 2, onUpgrade drops ms_key and creates it again, so all saved rows are
 * lost.
 */
package com.lannolix.app.board.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Search key Save 
 */
public class SearchDB extends SQLiteOpenHelper {
	static final String TAG= "SearchDB";	
	static final String DB= "sc.db";
	static final int DB_VERSION= 2;
	public static SearchDB instance;
	private SQLiteDatabase mDB;
	static final String CREATE_TABLE = 
		"create table ms_key ("
		+ "_id integer primary key autoincrement, " 
		+ " s_key text null, "
		+ "k_typ text null, "
		+ "s_uid text null, "
		+ "create_at text null );";
		
	static final String DROP_TABLE = "drop table ms_key;";
		
	
	/**
	 * The constructor is public, so code can build a second helper outside getInstance, with its
	 * own connection.
	 */
	public SearchDB(Context c) {
		super(c, DB, null, DB_VERSION);
	}

	 /** Instance */
    public static SearchDB getInstance(Context context)
    {
        if (instance == null) {
            instance = new SearchDB(context);
        }
        return instance;
    }
    /** DBゲッター */
    public synchronized SQLiteDatabase getDB() {
        if (mDB == null)
            mDB = getWritableDatabase();
        return mDB;
    }    
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Version mismatch :" + oldVersion + " to " + newVersion);
		db.execSQL(DROP_TABLE);
		onCreate(db);
	}


    @Override
    protected void finalize() throws Throwable {
    	// Closes the cached connection, then the helper itself, when the object is
    	// garbage-collected.
    	if (mDB != null) {
    		mDB.close();
    	}
    	close();
    	super.finalize();
    }   
}
