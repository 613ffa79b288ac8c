/*
 * Keeps downloaded post items as rows of one SQLite table, photo, in hsc5.db, and hands them back
 * as Cursors. insert_byArrays writes a batch of ItemPT objects under one p_kbn value and stamps
 * each row with a local create_at time. The update methods set the file name and type, the
 * completion flag c_flg, or d_num. The find and count methods filter by p_kbn and page by _id.
 * Every method reaches the database through getDB, which opens one writable connection on first
 * use and keeps it in mDB until close clears it. Returned Cursors stay open, and the caller must
 * close them.
 */
package com.lannolix.app.board.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lannolix.app.board.ItemPT;
import com.lannolix.fw.AppConst;
import com.lannolix.fw.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HscDB3 extends SQLiteOpenHelper {
	static String TAG = "HscDB3";
	private static final String DB_FILE = "hsc5.db";	 
	private static final int DB_VERSION = 1;// DB version
	public static final String  TBL_PHOTO ="photo";
	/**
	 * The single connection that getDB opens lazily and shares with every query; close sets it
	 * back to null.
	 */
	private SQLiteDatabase mDB;

	/**
	 * The column names here must match the literal names in the onCreate SQL and in the hand-built
	 * queries below. Those queries spell names out directly, so renaming a constant alone does not
	 * rename the column they use.
	 */
	public interface PhotoColumn {
		public static final String ID = "_id";
		public static final String REGIST_DATE = "registDate";
		public static final String URL = "url";
		public static final String TYPE = "type";
		public static final String NAME = "fileName";

		public static final String PID = "pid";
	  	public static final String S_TITLE= "s_title";
	  	public static final String S_OWN  = "s_own";
	  	public static final String S_OWN_CD  = "s_own_cd";
	  	public static final String S_URL  = "s_url";
	  	public static final String S_URL_T  = "s_url_t";	  	
	  	public static final String P_NUM  = "p_num";
	  	public static final String D_NUM  = "d_num";
	  	public static final String BLOG_NAME  = "blogName";
	  	public static final String  POST_URL= "postUrl";
	  	public static final String POST_TYP= "postType";
	  	public static final String POST_DATE = "postDate";
	  	public static final String REBLOG_KEY = "reblogKey";
	  	public static final String S_BODY = "s_body";
	  	public static final String S_CAPTION = "s_caption";
	  	public static final String LINK_URL  = "linkUrl";
	  	public static final String LINK_DESC= "linkDesc";
	  	public static final String VIDEO_URL  = "videoUrl";
	  	public static final String P_KBN  = "p_kbn";
	  	public static final String C_FLG  = "c_flg";
	  	public static final String A_NUM  = "a_num";

	  	public static final String REB_FROM_ID  = "s_reb_from_id";
	  	public static final String REB_FROM_URL  = "s_reb_from_url";
	  	public static final String REB_FROM_NAME  = "s_reb_from_name";
	  	public static final String REB_FROM_TITLE  = "s_reb_from_title";

	  	public static final String REB_ROOT_URL  = "s_reb_root_url";
	  	public static final String REB_ROOT_NAME  = "s_reb_root_name";
	  	public static final String REB_ROOT_TITLE  = "s_reb_root_title";

	  	public static final String NOTE_COUNT  = "s_note_count";
	  	public static final String S_TAG  = "s_tag";
	  	public static final String S_SHOW_TYP  = "s_show_typ";
	  	public static final String S_TAG_KEY  = "s_tag_key";
	  	public static final String TIME_STAMP  = "timestamp";
	  	public static final String PT_NO  = "pt_no";
	  	public static final String A_WIDTH  = "a_width";
	  	public static final String A_HEIGHT  = "a_height";
	  	public static final String CREATE_AT  = "create_at";	  	
	    
	}
	/** Instance */
	public static HscDB3 instance;
	/**
	 * Static helpers shared by all instances: m_String pads the fields in conv_DateToString, and
	 * m_Const supplies the postType strings pasted into several queries.
	 */
	static StringUtil  m_String = new  StringUtil();
	static AppConst m_Const = new AppConst();
    /** Instance */
    public static HscDB3 getInstance(Context context)
    {
        // The first call builds the helper with its Context. Later calls return that same helper
        // and ignore their argument.
        if (instance == null) {
            instance = new HscDB3(context);
        }
        return instance;
    }

	private HscDB3(Context context) {
		super(context, DB_FILE, null, DB_VERSION);
	}

	/**
	 * Synchronized so that concurrent first callers share one connection. On a new file,
	 * getWritableDatabase runs onCreate before returning.
	 */
	private synchronized SQLiteDatabase getDB() {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}
		return mDB;
	}

	@Override
	public void close() {
		// Does nothing to mDB if no query has opened it yet. The base helper's close still runs.
		if (mDB != null) {
			getDB().close();
			// The next use opens the database again.
			mDB = null;
		}
		super.close();
	}

    @Override
    public void onCreate(SQLiteDatabase db) {
    	// AUTOINCREMENT makes _id increase and prevents reuse of ids from deleted rows, which the
    	// "_id > i_min" paging in the find and count methods depends on. c_flg and d_num have no
    	// default, so they stay NULL until an update sets them.
    	StringBuilder sb = new StringBuilder();
    	sb.append("CREATE TABLE IF NOT EXISTS photo")
    	.append(" (")
    	.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
    	.append("registDate INTEGER,")
    	.append("url text,")
    	.append("type VARCHAR(100),")
    	.append("fileName text,")
    	
    	.append("pid  text,")
        .append("s_title  text,")
        .append("s_own  text,")   		
        .append("s_own_cd  text,")
    	.append("s_url  text,")
    	.append("s_url_t  text,")   		
    	   		
    	.append("p_num  INTEGER,")
    	.append("d_num  INTEGER,")
    	.append("blogName  text,")
   		.append("postUrl  text,")
   		
   		.append("postType  text,")
   		.append("postDate  text,")
   		.append("reblogKey  text,")
   		.append("s_body  text,")
   		.append("s_caption  text,")
   		.append("linkUrl  text,")
   		.append("linkDesc  text,")
   		.append("videoUrl  text,")
   		.append("p_kbn  INTEGER,")
   		.append("c_flg  INTEGER,")
   		.append("a_num  INTEGER,")
   		
   		.append("s_reb_from_id  text,")
   		.append("s_reb_from_url  text,")
   		.append("s_reb_from_name  text,")
   		.append("s_reb_from_title  text,")
   		
   		
   		.append("s_reb_root_url  text,")
   		.append("s_reb_root_name  text,")
   		.append("s_reb_root_title  text,")

   		.append("s_note_count  text,")
   		.append("s_tag  text,")
   		.append("s_show_typ  text,")
   		.append("s_tag_key  text,")
   		.append("timestamp  text,")
   		.append("pt_no  INTEGER,")
   		.append("a_width  INTEGER,")
   		.append("a_height  INTEGER,")
   		.append("create_at text")
    	.append(" )");

    	// IF NOT EXISTS keeps this statement harmless if the table is already present in the file.
    	db.execSQL(sb.toString());

    }

    /**
     * Left empty, so raising DB_VERSION would keep the existing table and its columns unchanged.
     */
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
 
    /* DB insert */
    public void insert_byArrays(ArrayList<ItemPT> items , String p_kbn)  throws Exception {
    	try{
        	// Read once before the loop, so every row of one batch gets the same create_at text.
        	Calendar cal1 = Calendar.getInstance();

	  	    // There is no explicit transaction, so each insert commits on its own. If one item
	  	    // fails, the rows already written stay in the table and the exception ends the loop.
	  	    // Every getter used below is dereferenced with toString, so a null field stops the
	  	    // batch there.
	  	    for (int i=0; i < items.size();i++) {
	  	    	ItemPT item = items.get(i);
	  	    	// create_at is local wall-clock time, e.g. "2024-03-05 09:07:02", as is the cutoff
	  	    	// that delete_byDay and find_old_byDay compare it with.
	  	    	String s_tm = conv_DateToString(cal1);
	  	    	
	  	    	// a_num is stored as text into an INTEGER column. SQLite's integer affinity turns
	  	    	// "3" into 3, so the unquoted "a_num=3" in the count queries still matches.
	  	    	String s_anum = String.valueOf( item.getAnum() );
	  	    	
		    	ContentValues values = new ContentValues();
		    	// registDate holds epoch milliseconds. create_at holds the formatted text that the
		    	// day-based queries compare.
		    	values.put(PhotoColumn.REGIST_DATE, new Date().getTime());
		    	values.put(PhotoColumn.PID, item.getId().toString());

		    	values.put(PhotoColumn.S_TITLE, item.getTitle().toString());
		    	values.put(PhotoColumn.S_URL_T, item.getUrl_img_t().toString());
		    	values.put(PhotoColumn.S_URL, item.getUrl_img().toString());
		    	values.put(PhotoColumn.P_NUM, item.getPnum() );
		    	
		    	values.put(PhotoColumn.NAME, item.getFileName().toString());		    	
		    	values.put(PhotoColumn.BLOG_NAME, item.getBlogName().toString());
		   		values.put(PhotoColumn.POST_URL, item.getPost_url().toString() );
		   		
		   		values.put(PhotoColumn.POST_TYP, item.getType().toString());
		   		values.put(PhotoColumn.POST_DATE, item.getDate().toString());
		   		values.put(PhotoColumn.REBLOG_KEY, item.getReblog_key().toString());
		   		values.put(PhotoColumn.S_BODY, item.getBody().toString());
		   		values.put(PhotoColumn.S_CAPTION,  item.getCaption().toString());		   		
		   		values.put(PhotoColumn.LINK_URL,  item.getLinkURL().toString() );
		   		values.put(PhotoColumn.LINK_DESC,  item.getLinkDesc().toString());
		   		values.put(PhotoColumn.VIDEO_URL,  item.getVideoURL().toString());
		   		
		   		// p_kbn is also text going into an INTEGER column. The queries compare it
		   		// unquoted, so for "1" they test p_kbn=1.
		   		values.put(PhotoColumn.P_KBN,  p_kbn);
		   		values.put(PhotoColumn.A_NUM,  s_anum);
		   		
		   		values.put(PhotoColumn.REB_FROM_ID,  item.getReb_from_id().toString() );
		   		values.put(PhotoColumn.REB_FROM_URL,  item.getReb_from_url().toString());
		   		values.put(PhotoColumn.REB_FROM_NAME, item.getReb_from_name().toString() );
		   		values.put(PhotoColumn.REB_FROM_TITLE, item.getReb_from_title().toString() );
		   		
		   		values.put(PhotoColumn.REB_ROOT_URL,  item.getReb_root_url().toString() );
		   		values.put(PhotoColumn.REB_ROOT_NAME, item.getReb_root_name().toString() );
		   		values.put(PhotoColumn.REB_ROOT_TITLE, item.getReb_root_title().toString() );		   		
		   		
		   		values.put(PhotoColumn.NOTE_COUNT, item.getNote_count().toString() );
		   		values.put(PhotoColumn.S_TAG,  item.getTag().toString());
		   		values.put(PhotoColumn.S_SHOW_TYP, item.getShowTyp().toString());
		   		values.put(PhotoColumn.S_TAG_KEY,  item.getTagKey().toString());
		   		values.put(PhotoColumn.TIME_STAMP,  item.getTimeStamp().toString());
		   		
		   		values.put(PhotoColumn.PT_NO,  item.getPt_no() );		   		
		   		
		   		values.put(PhotoColumn.CREATE_AT,  s_tm );
			    // insertOrThrow raises an SQLException where insert would return -1, and that
			    // exception reaches the caller through the rethrow below.
			    getDB().insertOrThrow(TBL_PHOTO, null, values);
	  	    }//end_for

	    }catch(Exception e){
	    	throw e;
	    }

    }
    
    /**
     * Matches on the primary key and returns the number of rows changed, which is 0 when no row
     * has that id.
     */
    public int update(long id, String filename, String type) {
    	ContentValues values = new ContentValues();
    	values.put(HscDB3.PhotoColumn.TYPE, type);
    	values.put(HscDB3.PhotoColumn.NAME, filename);
    	return getDB().update(TBL_PHOTO, values,
    	PhotoColumn.ID + " = ?", new String[]{String.valueOf(id)});
    }
    
    /**
     *  update c_flg
     * @param item
     * @return updated rows
     */
    public int update_cFlg(ItemPT item) {
    	// Matches on fileName, not _id, so every row with that file name gets c_flg=1. The
    	// count_Complete methods count exactly these rows.
    	ContentValues values = new ContentValues();
    	values.put(HscDB3.PhotoColumn.C_FLG, 1);
    	return getDB().update(TBL_PHOTO, values,
    	PhotoColumn.NAME + " = ?", new String[]{item.getFileName().toString()});    	
    }

    /**
     *  update d_num
     * @param item
     * @return updated rows
     */
    public int update_dNum(ItemPT item) {
    	// Keyed by the item's table id. find_byDnum later selects rows by the d_num written here.
    	ContentValues values = new ContentValues();
    	values.put(HscDB3.PhotoColumn.D_NUM, item.getDnum() );
    	return getDB().update(TBL_PHOTO, values,
    			PhotoColumn.ID + " = ?", new String[]{String.valueOf(item.getTblID())});    	
    }

    
    /* DB delete */
    public int delete(long id) {
    	// Returns the number of rows removed: 0 or 1, since _id is unique.
    	return getDB().delete(TBL_PHOTO,
    		PhotoColumn.ID + " = ?",
    		new String[]{String.valueOf(id)});

    }
    /**
     * delete old_byDay
     * @param s_num
     */
    public void delete_byDay(String s_num) throws Exception{
        // find_old_byDay uses the same create_at condition, so querying it first lists the
        // fileName and _id of the rows this call will remove, provided nothing is inserted in
        // between.
        String sql = null;
    	try{
	    	sql = "delete from photo where ";
	    	// s_num is pasted into the SQL text as a day count; for "7" the condition is create_at
	    	// < datetime('now','localtime','-7 days'), a text comparison of local times that
	    	// relies on both sides using "YYYY-MM-DD HH:MM:SS".
	    	sql = sql + "create_at< datetime('now', 'localtime', '" + "-"+ s_num  +" days')";

	        // execSQL returns nothing, so the number of deleted rows is not reported.
	        this.getDB().execSQL(sql);
    	}catch(Exception e){
    		throw e;
    	}
    }
    /**
     * delete all data
     */
    public void delete_all() throws Exception{
        String sql = null;
    	try{
	    	// Removes every row but keeps the table. The AUTOINCREMENT counter is not reset, so
	    	// new _ids continue above the old largest one.
	    	sql = "delete from photo;";
	        this.getDB().execSQL(sql);
    	}catch(Exception e){
    		// The exception is printed and not rethrown, so the caller is not told that the delete
    		// failed.
    		e.printStackTrace();
    	}
    }
    
    /**
     * delete by kbn
     * @param p_kbn
     */
    public void delete_byKbn(String p_kbn) throws Exception{
        String sql = null;
    	try{
	    	sql = "delete from photo";
	    	// p_kbn is pasted unquoted, so "2" produces "where p_kbn=2;".
	    	sql = sql + " where p_kbn=" +p_kbn+";";

	        this.getDB().execSQL(sql);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }    
    
    /**
     * Exists id
     * @param s_id
     * @return cur 
     */
    public Cursor exists_byId(String s_id) {
    	// Returns all columns of every row whose pid equals s_id. Existence shows as a non-zero
    	// row count.
    	Cursor c = getDB().query(TBL_PHOTO, null, PhotoColumn.PID + " = ?", new String[]{s_id}, null, null, null);
    	return c;
    }
    /**
     * Exists file by id
     * @param s_id
     * @return cur 
     */
    public Cursor existsFile_byId(String s_id) {
    	// Like exists_byId, but only rows whose fileName column is not NULL count.
    	Cursor c = getDB().query(TBL_PHOTO, null, PhotoColumn.PID + " = ? AND " + PhotoColumn.NAME + " IS NOT NULL", new String[]{s_id}, null, null, null);
    	return c;
    }    
    /**
     * find old byDay
     * @param s_num
     */
    public Cursor find_old_byDay(String s_num) throws Exception{
    	Cursor c = null;
    	String sql = null;
    	    try{
    	       	// Only fileName and _id are selected, which is enough to locate the stored files
    	       	// and rows that delete_byDay would remove.
    	       	sql = "select fileName,_id from photo where ";
    	    	sql = sql + "create_at< datetime('now', 'localtime', '" + "-"+ s_num  +" days')";
       		    c = this.getDB().rawQuery(sql, null);	       		    
    	    }catch(Exception e){
	    		throw e;
	    	}
    		
    		return c;
    }
    /**
     * find timeStamp
     * @param i_min
     * @param limit
     */
    public Cursor find_timeStamp(int i_min, int limit, String p_kbn) throws Exception{
    	Cursor c = null;
    	String sql = null;
    	    try{
    	       	// limit is bound through the "?" parameter. p_kbn and i_min are pasted into the
    	       	// text.
    	       	sql = "select timestamp,_id";   	    	
    	       	sql = sql + " from photo where ";
		    	sql = sql + "p_kbn= " + p_kbn + " and ";
    	       	// At most limit rows after i_min are returned.
    	       	sql = sql + "_id> " + String.valueOf(i_min) + " limit ?";
       		    c = this.getDB().rawQuery(sql, new String[]{ String.valueOf(limit) });
    	    }catch(Exception e){
	    		throw e;
	    	}
    		
    		return c;
    }

    /**
     * find minId
     * @param i_min
     * @param limit
     */
    public Cursor find_minId(long i_min, int limit, String p_kbn, String s_typ) throws Exception{
    	// Returns up to limit rows of one p_kbn and one s_show_typ whose _id is strictly greater
    	// than i_min. Passing the largest _id of one page as i_min therefore yields the next page
    	// without repeats.
    	Cursor c = null;
    	String sql = null;

    	    try{
    	       	sql = "select fileName,_id,";
    	       	sql = sql + "pid,";
    	       	sql = sql + "s_own,";
    	       	sql = sql + "s_own_cd,";
    	       	sql = sql + "s_url,";
    	       	sql = sql + "s_url_t,";
    	       	sql = sql + "s_title,";
    	       	sql = sql + "blogName,";

    	       	sql = sql + "postUrl,";
    	       	sql = sql + "postType,";
    	       	sql = sql + "postDate,";
    	       	sql = sql + "reblogKey,";
    	       	sql = sql + "s_body,";
    	       	sql = sql + "s_caption,";
    	       	sql = sql + "linkUrl,";
    	       	sql = sql + "linkDesc,";
    	       	sql = sql + "videoUrl,";
    	       	sql = sql + "s_reb_from_id,";
    	       	sql = sql + "s_reb_from_name,";
    	       	sql = sql + "s_note_count,";

    	       	sql = sql + "s_tag,";
    	       	// This 23-column list is repeated in find_minSc, find_byDnum, find_showSC and
    	       	// find_showItem. fileName is index 0, _id is 1 and create_at is 22, so readers
    	       	// that use column indexes depend on this exact order.
    	       	sql = sql + "create_at";
    	       	sql = sql + " from photo where ";

		    	sql = sql + "p_kbn= " + p_kbn + " and ";
		    	// Only s_typ is bound as a parameter. p_kbn, i_min and limit become part of the
		    	// SQL text.
		    	sql = sql + "s_show_typ= ? and ";    	       	
    	       	sql = sql + "_id > " + String.valueOf(i_min) + " limit " + String.valueOf(limit) ;
    	       	
    	       	// Logs the full statement at debug level, with the bound s_typ still shown as "?".
    	       	Log.d(TAG , "sql=" + sql );

       		    c = this.getDB().rawQuery(sql, new String[]{s_typ});
    	    }catch(Exception e){
	    		throw e;
	    	}
    		return c;
    }
    /**
     * find minId Search
     * @param i_min
     * @param limit
     */
    public Cursor find_minSc(long i_min, int limit, String p_kbn ,String s_typ) throws Exception{
    	// Same page query as find_minId, but it also requires pt_no=0, so rows with any other
    	// pt_no are skipped.
    	Cursor c = null;
    	String sql = null;
    	    try{
    	       	sql = "select fileName,_id,";
    	       	sql = sql + "pid,";
    	       	sql = sql + "s_own,";
    	       	sql = sql + "s_own_cd,";
    	       	sql = sql + "s_url,";
    	       	sql = sql + "s_url_t,";
    	       	sql = sql + "s_title,";
    	       	sql = sql + "blogName,";

    	       	sql = sql + "postUrl,";
    	       	sql = sql + "postType,";
    	       	sql = sql + "postDate,";
    	       	sql = sql + "reblogKey,";
    	       	sql = sql + "s_body,";
    	       	sql = sql + "s_caption,";
    	       	sql = sql + "linkUrl,";
    	       	sql = sql + "linkDesc,";
    	       	sql = sql + "videoUrl,";
    	       	sql = sql + "s_reb_from_id,"; 	       	 	       	
    	       	sql = sql + "s_reb_from_name,";
    	       	sql = sql + "s_note_count,";

    	       	sql = sql + "s_tag,";
    	       	sql = sql + "create_at";
    	       	sql = sql + " from photo where ";
    	       	sql = sql + "pt_no=0 and ";
		    	sql = sql + "s_show_typ= ? and ";
    	       	sql = sql + "p_kbn= " + p_kbn + " and ";  	       	
    	       	sql = sql + "_id> " + String.valueOf(i_min) + " limit " + String.valueOf(limit);
    	       	Log.d(TAG , "sc.sql=" + sql );
       		    c = this.getDB().rawQuery(sql, new String[]{s_typ});
    	    }catch(Exception e){
	    		throw e;
	    	}
    		
    		return c;
    }
    
    /**
     * find by dNum
     * @param dNum
     * @param p_kbn
     * @param s_typ
     */
    public Cursor find_byDnum(int dNum, String p_kbn , String s_typ) throws Exception{
    	// Has no limit, so every row of that p_kbn and s_typ whose d_num equals dNum is returned.
    	// Rows whose d_num was never set are NULL and never match.
    	Cursor c = null;
    	String sql = null;
    	    try{
    	       	sql = "select fileName,_id,";
    	       	sql = sql + "pid,";
    	       	sql = sql + "s_own,";
    	       	sql = sql + "s_own_cd,";
    	       	sql = sql + "s_url,";
    	       	sql = sql + "s_url_t,";
    	       	sql = sql + "s_title,";
    	       	sql = sql + "blogName,";

    	       	sql = sql + "postUrl,";
    	       	sql = sql + "postType,";
    	       	sql = sql + "postDate,";
    	       	sql = sql + "reblogKey,";
    	       	sql = sql + "s_body,";
    	       	sql = sql + "s_caption,";
    	       	sql = sql + "linkUrl,";
    	       	sql = sql + "linkDesc,";
    	       	sql = sql + "videoUrl,";
    	       	sql = sql + "s_reb_from_id,";
    	       	sql = sql + "s_reb_from_name,";
    	       	sql = sql + "s_note_count,";

    	       	sql = sql + "s_tag,";
    	       	sql = sql + "create_at";
    	       	sql = sql + " from photo where ";
    	       	sql = sql + "p_kbn=" + p_kbn + " and ";
    	       	sql = sql + "s_show_typ=? and ";
    	       	sql = sql + "d_num= " + String.valueOf(dNum);
       		    c = this.getDB().rawQuery(sql, new String[]{s_typ});
    	    }catch(Exception e){
	    		throw e;
	    	}
    		
    		return c;
    }    
  
    
    /**
     * find table _id
     * @param s_fnm
     * @return cur 
     */
    public Cursor find_tblId(String s_fnm) {
    	// "limit 1" returns at most one _id even if several rows share the file name; with no
    	// ORDER BY, which one is not specified.
    	String sql = null;
    	sql ="select _id " ;
    	sql = sql + " from photo where ";
    	sql = sql + "fileName=? ";
    	sql = sql + "limit 1;";
    	Cursor c = this.getDB().rawQuery(sql, new String[]{s_fnm});
    	return c;    	
    }     
    /**
     * find max_id
     * @param p_kbn
     * @return cur 
     */
    public Cursor find_maxId(String p_kbn) {
    	// An aggregate always yields one row. When p_kbn has no rows, that row holds NULL, so
    	// check isNull before reading it as a number.
    	String sql = null;
    	sql ="select max(_id) " ;
    	sql = sql + " from photo where ";
    	sql = sql +  "p_kbn=" +p_kbn;
    	Cursor c = this.getDB().rawQuery(sql, null);
    	return c;    	
    }
    /**
     * find id by file name
     * @param s_fnm
     * @return cur 
     */
    public Cursor find_idByPid(String s_fnm) {
    	// Runs the same query as find_tblId: despite its name, it matches on fileName, not pid.
    	String sql = null;
    	sql ="select _id " ;
    	sql = sql + " from photo where ";
    	sql = sql + "fileName=? ";
    	sql = sql + "limit 1;";
    	Cursor c = this.getDB().rawQuery(sql, new String[]{s_fnm});
    	return c;    	
    }
 
    /**
     * find showSC
     * @param i_min
     * @param limit
     * @return cur 
     */
    public Cursor find_showSC(int i_min, int limit ,int i_kbn) throws Exception{
    	// Unlike find_minId, it uses "_id>=", so i_min itself is included. With i_min=40 and
    	// limit=10, row 40 can appear. It keeps only pt_no=0 rows whose postType differs from the
    	// video constant.
    	Cursor c = null;
    	String sql = null;
    	    try{
    	       	sql = "select fileName,_id,";
    	       	sql = sql + "pid,";
    	       	sql = sql + "s_own,";
    	       	sql = sql + "s_own_cd,";
    	       	sql = sql + "s_url,";
    	       	sql = sql + "s_url_t,";
    	       	sql = sql + "s_title,";
    	       	sql = sql + "blogName,";

    	       	sql = sql + "postUrl,";
    	       	sql = sql + "postType,";
    	       	sql = sql + "postDate,";
    	       	sql = sql + "reblogKey,";
    	       	sql = sql + "s_body,";
    	       	sql = sql + "s_caption,";
    	       	sql = sql + "linkUrl,";
    	       	sql = sql + "linkDesc,";
    	       	sql = sql + "videoUrl,";
    	       	sql = sql + "s_reb_from_id,"; 	       	
    	       	sql = sql + "s_reb_from_name,";
    	       	sql = sql + "s_note_count,";
    	       	sql = sql + "s_tag,";
    	       	sql = sql + "create_at";
    	       	sql = sql + " from photo where ";
    	       	sql = sql + "pt_no=0 and ";
    	       	sql = sql + "postType<>'" + m_Const.STR_FM001_TYP_VIDEO + "' and ";    	       	
		    	sql = sql + "p_kbn=" + String.valueOf(i_kbn) + " AND ";
		    	sql = sql + "_id>= " + String.valueOf(i_min) + " limit " + String.valueOf(limit) ;

       		    c = this.getDB().rawQuery(sql, null);
    	    }catch(Exception e){
	    		throw e;
	    	}
    		
    		return c;
    }
    /**
     * find showItem
     * @param i_min
     * @param limit
     * @return cur 
     */    
    public Cursor find_showItem(int i_min, int limit ,int i_kbn) throws Exception{
    	// Same as find_showSC, including the inclusive "_id>=", but without the pt_no=0 filter.
    	Cursor c = null;
    	String sql = null;

    	    try{
    	       	sql = "select fileName,_id,";
    	       	sql = sql + "pid,";
    	       	sql = sql + "s_own,";
    	       	sql = sql + "s_own_cd,";
    	       	sql = sql + "s_url,";
    	       	sql = sql + "s_url_t,";
    	       	sql = sql + "s_title,";
    	       	sql = sql + "blogName,";

    	       	sql = sql + "postUrl,";
    	       	sql = sql + "postType,";
    	       	sql = sql + "postDate,";
    	       	sql = sql + "reblogKey,";
    	       	sql = sql + "s_body,";
    	       	sql = sql + "s_caption,";
    	       	sql = sql + "linkUrl,";
    	       	sql = sql + "linkDesc,";
    	       	sql = sql + "videoUrl,";
    	       	sql = sql + "s_reb_from_id,";
    	       	sql = sql + "s_reb_from_name,";
    	       	sql = sql + "s_note_count,";
    	       	sql = sql + "s_tag,";
    	       	sql = sql + "create_at";
    	       	sql = sql + " from photo where ";
    	       	sql = sql + "postType<>'" + m_Const.STR_FM001_TYP_VIDEO + "' and ";    	       	
		    	sql = sql + "p_kbn=" + String.valueOf(i_kbn) + " AND ";
		    	sql = sql + "_id>= " + String.valueOf(i_min) + " limit " + String.valueOf(limit) ;
       		    c = this.getDB().rawQuery(sql, null);
    	    }catch(Exception e){
	    		throw e;
	    	}
    		return c;
    }
    
    /**
     * count by minId
     * @param i_min
     * @param p_kbn
     */
    public Cursor count_minId(long i_min, String p_kbn) throws Exception{
    	// The result is one row with a single count column. The filter uses the same strict "_id>"
    	// as find_timeStamp.
    	Cursor c = null;
    	String sql = null;
    	    try{
    	       	sql = "select count(*) ";    	       	
    	       	sql = sql + " from photo where ";
		    	sql = sql + "p_kbn=" + p_kbn + " and ";
    	       	// Counts the rows after i_min that find_timeStamp pages through.
    	       	sql = sql + "_id> " + String.valueOf(i_min);

       		    c = this.getDB().rawQuery(sql, null);
    	    }catch(Exception e){
	    		throw e;
	    	}
    		return c;
    }    
    /**
     * count_CompleteByKbn
     * @param i_kbn
     */
    public Cursor count_CompleteByKbn(int i_kbn) throws Exception{
    	// Counts rows marked by update_cFlg. Freshly inserted rows have c_flg NULL, so they do not
    	// count until marked.
    	Cursor c = null;
    	String sql = null;
    	    try{
    	       	sql = "select count(*) ";    	       	
    	       	sql = sql + " from photo where ";
		    	sql = sql + "p_kbn=" + String.valueOf(i_kbn) + " AND ";
    	       	sql = sql + "c_flg=1";
       		    c = this.getDB().rawQuery(sql, null);
    	    }catch(Exception e){
	    		throw e;
	    	}
    		return c;
    }
 
    /**
     * count CompleteByPage
     * @param i_page
     * @param i_kbn
     */
    public Cursor count_CompleteByPage(int i_page, int i_kbn) throws Exception{
    	// Narrows count_CompleteByKbn to one a_num value. With i_page=3 and i_kbn=1 the filter is
    	// p_kbn=1 AND a_num=3 AND c_flg=1.
    	Cursor c = null;
    	String sql = null;
    	    try{
    	       	sql = "select count(*) ";    	       	
    	       	sql = sql + " from photo where ";
		    	sql = sql + "p_kbn=" + String.valueOf(i_kbn) + " AND ";
		    	sql = sql + "a_num=" + String.valueOf(i_page) + " AND ";
    	       	sql = sql + "c_flg=1";
       		    c = this.getDB().rawQuery(sql, null);
    	    }catch(Exception e){
	    		throw e;
	    	}
    		return c;
    }
    /**
     * count_pageByApi
     * @param i_page
     * @param i_kbn
     */
    public Cursor count_pageByApi(int i_page, int i_kbn) throws Exception{
    	// Counts rows of one a_num and p_kbn whose postType equals either of two constants,
    	// whatever their c_flg value.
    	Cursor c = null;
    	String sql = null;
    	    try{
    	       	sql = "select count(*) ";
    	       	sql = sql + " from photo where ";
    	       	sql = sql + "p_kbn=" + String.valueOf(i_kbn) + " AND ";
    	       	sql = sql + "a_num=" + String.valueOf(i_page) + " AND ";

    	       	// The parentheses are needed because AND binds tighter than OR. Without them, rows
    	       	// of the second postType would match regardless of p_kbn and a_num.
    	       	sql = sql + " (postType='"+ m_Const.STR_FM001_TYP_PT +"' or postType='"+ m_Const.STR_FM001_TYP_VIDEO +"');";

       		    c = this.getDB().rawQuery(sql, null);
    	    }catch(Exception e){
	    		throw e;
	    	}
    		return c;
    }    
    /**
     * Find all
     * @return cur
     */
    public Cursor findAll() {
    	
    	// Passing null for the selection and columns returns every row with every column, in no
    	// stated order.
    	Cursor c = getDB().query(TBL_PHOTO, null,
    	null, null, null, null, null);

    	return c;
    }

    @Override
    protected void finalize() throws Throwable {
    	// Releases the cached connection when the helper is garbage-collected, then runs close.
    	if (mDB != null) {
    		mDB.close();
    	}

    	close();
    	super.finalize();
    }    
    /**
     * conv_DateToString
     * @param cal1
     * @return sRet 
     *
     */
    String conv_DateToString(Calendar cal1){
      // Builds "YYYY-MM-DD HH:MM:SS" from the Calendar's local fields. Calendar counts months from
      // 0, so a MONTH value of 2 becomes 3 and is written "03".
      int year=cal1.get(Calendar.YEAR);
      int month=cal1.get(Calendar.MONTH)+1;// 0-11
      int day=cal1.get(Calendar.DAY_OF_MONTH);// 1-31
      int hour=cal1.get(Calendar.HOUR_OF_DAY);
      int minute=cal1.get(Calendar.MINUTE);
      int second=cal1.get(Calendar.SECOND);
      
      String sRet;
 	  sRet= String.valueOf( year );
	  // comConv_ZeroToStr is called with width 2 for every field after the year. Two digits are
	  // needed because create_at is compared as text: "09" sorts before "10", but an unpadded "9"
	  // would sort after it.
	  sRet= sRet + "-" +  m_String.comConv_ZeroToStr(String.valueOf( month),2);
	  sRet= sRet + "-" +  m_String.comConv_ZeroToStr(String.valueOf( day),2);
	  sRet= sRet + " " +  m_String.comConv_ZeroToStr(String.valueOf( hour),2);
	  sRet= sRet + ":" +  m_String.comConv_ZeroToStr(String.valueOf( minute),2);
	  sRet= sRet + ":" +  m_String.comConv_ZeroToStr(String.valueOf( second),2);
     
	  return sRet;
    }
    
}
