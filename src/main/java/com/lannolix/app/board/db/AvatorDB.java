/*
 * Keeps a single SQLite table, "cache", that records a URL and file name per row and whether that
 * entry has been marked complete. A row is added by insert_byFilename, which returns the row id;
 * update_byCflg later sets c_flg to 1 with a type, and Is_completeDL matches only such rows.
 * delete_downloadNG removes the rows that were never marked. getInstance hands out one shared
 * helper, and getDB opens the writable database lazily and reuses it until close; returned cursors
 * are left open for the caller.
 */
package com.lannolix.app.board.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.lannolix.fw.AppConst;
import com.lannolix.fw.StringUtil;

import java.util.Calendar;
import java.util.Date;

public class AvatorDB extends SQLiteOpenHelper {
    static String TAG = "AvatorDB";
    private static final String DB_FILE = "ava.db";
    private static final int DB_VERSION = 1;
    /** テーブル一覧 */
    public static final String TBL_CACHE = "cache";

    /**
     * Each constant matches a column created in onCreate; NAME is stored in the "fileName" column.
     */
    public interface CacheColumn {
        String ID = BaseColumns._ID;
        String REGIST_DATE = "registDate";
        String URL = "url";
        String TYPE = "type";
        String NAME = "fileName"; 
        String PID = "pid";
        String C_FLG = "c_flg";
        String CREATE_AT = "create_at";
    }

    static StringUtil m_String = new StringUtil();
    AppConst m_Const = new AppConst();


    /**
     * Set on the first getInstance call with that call's context; later contexts are not used.
     */
    public static AvatorDB instance;
    private SQLiteDatabase mDB;

    private AvatorDB(Context context) {
        this(context, DB_FILE);
    }

    /** For a cache of the same table in another database file. */
    protected AvatorDB(Context context, String dbFile) {
        super(context, dbFile, null, DB_VERSION);
    }

    public static AvatorDB getInstance(Context context) {
        if (instance == null) {
            instance = new AvatorDB(context);
        }
        return instance;
    }

    /**
     * Synchronized so concurrent first calls share one opened database instead of each storing its
     * own.
     */
    private synchronized SQLiteDatabase getDB() {
        if (mDB == null) {
            mDB = this.getWritableDatabase();
        }
        return mDB;
    }

    @Override
    public void close() {
        if (mDB != null) {
            // mDB is non-null here, so getDB just returns it rather than reopening.
            getDB().close();
            // The next use opens the database again.
            mDB = null;
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	//以下はCREATE TABLEコマンドです。
        db.execSQL("CREATE TABLE IF NOT EXISTS "+TBL_CACHE
        		+" (_id INTEGER PRIMARY KEY AUTOINCREMENT"
                +",registDate INTEGER"
                +",url text"
                +",type VARCHAR(100)"
                +",fileName text"
                +",pid  text"
                +",c_flg  INTEGER"
                + ",create_at text" + " )" );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

//////////////////////
///// DB Insert
//////////////////////
    public long insert_byFilename(String url, String s_fnm){
		Calendar cal1 = Calendar.getInstance();
		
		// The same moment is stored twice: as readable text in create_at and, below, as epoch
		// milliseconds in registDate.
		String s_tm = conv_DateToString(cal1 );
        ContentValues values = new ContentValues();
        
        values.put(CacheColumn.REGIST_DATE, new Date().getTime());
        values.put(CacheColumn.URL, url);
        values.put(CacheColumn.NAME, s_fnm);
        values.put(CacheColumn.CREATE_AT, s_tm);

    	// Returns the new _id, which update_byCflg and delete take; insertOrThrow raises
    	// SQLException instead of returning -1 on failure.
    	return getDB().insertOrThrow(TBL_CACHE, null, values);

    }
//////////////////////
///// DB update
//////////////////////

    public int update_byCflg(long id, String type) {
        // Returns the number of rows changed, so 0 means no row has that id.
        ContentValues values = new ContentValues();
        values.put(CacheColumn.TYPE, type);
        values.put(CacheColumn.C_FLG, 1 );
        return getDB().update(TBL_CACHE, values, "_id = ?", new String[]{String.valueOf(id)});
    }

  
//////////////////////////
///// DB Delete
//////////////////////////
    public int delete(long id) {
        return getDB().delete(TBL_CACHE, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Matches rows still null or 0 in c_flg, i.e. ones inserted but never passed to update_byCflg;
     * any error is caught and printed, so the declared exception never reaches the caller.
     */
    public void delete_downloadNG() throws Exception {
    	try{
            String sql = "delete from "+TBL_CACHE+" where ";
            sql += " ((c_flg is null) or (c_flg=0));";
            getDB().execSQL(sql);
    		
    	}catch (Exception e) {
			e.printStackTrace();
		}
    }

    public void delete_all() throws Exception {
    	try{
            String sql = "delete from "+TBL_CACHE;
            getDB().execSQL(sql );
    		
    	}catch (Exception e) {
			e.printStackTrace();
		}
    }
//////////////////////
///// query 
///////////////////////
    public Cursor exists_byFilename(String s_fnm) {
        // fileName has no unique constraint, so the cursor can hold several rows for one name.
        return getDB().query(TBL_CACHE, null, CacheColumn.NAME + " = ?", new String[]{ s_fnm }, null, null, null);
    }

    /**
     * An empty cursor means either no row for the name or none yet marked with c_flg=1.
     */
    public Cursor Is_completeDL(String s_fnm) {
        return getDB().query(TBL_CACHE, null, 
        		CacheColumn.NAME + " = ?"
        		+ " AND " + CacheColumn.C_FLG + "=1"
        		, new String[]{ s_fnm }, null, null, null);
    }

    /**
     * Yields one row with one count column; insert_byFilename always writes fileName, so only rows
     * inserted with a null name are counted.
     */
    public Cursor find_countDL() throws Exception {
    	Cursor  cursor ;
    	try{
            String sql = "select count(*)  from "+TBL_CACHE;
            sql += " where "+ CacheColumn.NAME+ " is null";
        	cursor = getDB().rawQuery(sql, null);	
    		
    	}catch (Exception e) {
    		throw e;
		}
    	return cursor;
    }
	/**
	 * 86400000 ms is 24 × 60 × 60 × 1000, so the result is a cutoff one day before now in the same
	 * units as registDate.
	 */
	long get_aftTime() {
		long alLine;
		
		Date tmp_d = new Date();
		long l_dt = tmp_d.getTime();
		//24h前
		alLine=l_dt - (86400000);		
		return alLine;
	}

    public Cursor find_all() throws Exception {
    	Cursor  cursor ;
    	try{
            // Column order is fixed here: fileName at index 0, _id at index 1.
            String sql = "select "+CacheColumn.NAME+","+CacheColumn.ID+" from "+TBL_CACHE;
        	cursor = getDB().rawQuery(sql, null);	
    		
    	}catch (Exception e) {
    		throw e;
		}
    	return cursor;
    }

    public Cursor find_tblId(String s_fnm) throws Exception {
    	Cursor  cursor ;
    	try{
            String sql = "select "+CacheColumn.ID+" from "+TBL_CACHE+" where ";
            sql += CacheColumn.NAME + "=?;";
        	cursor = getDB().rawQuery(sql, new String[]{ s_fnm });	
    		
    	}catch (Exception e) {
    		throw e;
		}
    	return cursor;
    }

    
    public Cursor findAll() {
        return getDB().query(TBL_CACHE, null, null, null, null, null, null);
    }


    /**
     * Closes the cached connection, then the helper itself, when the object is collected.
     */
    protected void finalize() throws Throwable {
        if (mDB != null) {
            mDB.close();
        }
        this.close();
        super.finalize();
    }
    //-------------
    //日付文字列を作成
    //-------------
	String conv_DateToString(Calendar cal1 )
	{
		String sRet;
		int iYear,iMon,iDay,iHour,iMin,iSec;
		iYear = cal1.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so March gives 2 and the +1 makes it 3.
		iMon = cal1.get(Calendar.MONTH) + 1;
		iDay = cal1.get(Calendar.DAY_OF_MONTH);
		iHour = cal1.get(Calendar.HOUR_OF_DAY);
		iMin = cal1.get(Calendar.MINUTE);
		iSec = cal1.get(Calendar.SECOND);
		sRet = String.valueOf(iYear);
		// Parts are joined as year-month-day hour:minute:second, each after the year passed
		// through comConv_ZeroToStr with width 2.
		sRet +="-"+  m_String.comConv_ZeroToStr(String.valueOf(iMon), 2);
		sRet +="-"+  m_String.comConv_ZeroToStr(String.valueOf(iDay), 2);
		sRet +=" "+  m_String.comConv_ZeroToStr(String.valueOf(iHour), 2);
		sRet +=":"+  m_String.comConv_ZeroToStr(String.valueOf(iMin), 2);
		sRet +=":"+  m_String.comConv_ZeroToStr(String.valueOf(iSec), 2);
		return sRet;
	}
	
	
}
