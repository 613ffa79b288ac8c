/*
 * Holds process-wide state in static fields: the list of ItemPT posts, blog names, page totals,
 * screen-size flags, column sizes, scroll positions, reload statuses, and the current user, blog
 * and search key. Other classes read and write it through static getters and setters; for example,
 * AdapterPT reads the 600 flag when it is built. initialize() and init_val() reset separate groups
 * of fields, and destroy() drops the post list, so callers must run initialize() again before
 * using getItems().
 */
package com.lannolix.app.board;

import com.lannolix.fw.AppConst;
import com.lannolix.fw.HttpUtil;
import com.lannolix.fw.StringUtil;

import java.util.ArrayList;

public class DatArray {
	private static String TAG = "DatArray";
	private static final String m_STAT_OK = "ok";

    private static String m_TYP_PORT_800 = "";
    private static String m_TYP_PORT_600 = "";
    private static String m_TYP_PORT_320min = "";

    private static String m_TumbUser = "";;
    private static String mScKey = "";
    private static String mBlogName = "";
    
	/**
	 * getItems hands out this list itself, so callers that add to it or clear it change the shared
	 * state directly.
	 */
	private static ArrayList<ItemPT>mItems = new ArrayList<ItemPT>();
	private static ArrayList<String> m_Blog = new ArrayList<String>();
	private static int m_Total;
	private static int m_TotalPage = 0;
	private static int m_PORT_WIDTH = 0;
	
	private static int m_ColWidth = 0;
	private static int m_ColHeight = 0;
	
	private static int m_PositonHsv_Kbn1 = 0;
	private static int m_PositonHsv_Kbn2 = 0;
	private static int m_CountAd400 = 0;
    private static int mStat_reloadSc = 0;
    private static int mStat_reloadPs = 0;
    
    private static AppConst m_Const = new AppConst();
    private static StringUtil m_String =new StringUtil();
    private static HttpUtil m_Http = new HttpUtil();

	
    /**
     * Resets paging, list and ad-count state but leaves the screen flags, column sizes, user, blog
     * name, search key, scroll positions and reload statuses untouched.
     */
    static public void initialize() throws Exception{
    	try {
    		m_TotalPage = 0;
			mItems = new ArrayList<ItemPT>();
			m_Blog = new ArrayList<String>();
			m_Total = 0;
			m_PORT_WIDTH = 0;
			m_CountAd400 =0;
	 	} catch(Exception e) {
	 		throw e;
	 	}
    }
    /**
     * Resets the column sizes and the 800 and 320min flags; the 600 flag is not reset here, so it
     * keeps its value until setTYP_PORT_600 is called.
     */
    static public void init_val()  throws Exception {
    	try {
			m_ColWidth = 0;
			m_ColHeight = 0;
			m_TYP_PORT_800 ="";
			m_TYP_PORT_320min ="";
	 	} catch(Exception e) {
	 		throw e;
	 	}
    }
    
    static public void destroy()  throws Exception {
		try {
			// After this, getItems returns null until initialize() creates a new list.
			mItems.clear();
			mItems = null;
	 	} catch(Exception e) {
	 		throw e;
	 	}
	}
    static public void setCountAd400(int src){
		m_CountAd400 = src;
	}
	static public int getCountAd400(){
		return m_CountAd400;
	}
	static public void set_ColWidth(int src){
		m_ColWidth = src;
	}
	static public int get_ColWidth(){
		return m_ColWidth;
	}

    public static void  setStat_reloadPs( int src ){
        mStat_reloadPs = src;
    }

    public static  int  getStat_reloadPs(){
        return mStat_reloadPs;
    }
    public static void  setStat_reloadSc( int src ){
        mStat_reloadSc = src;
    }

    public static  int  getStat_reloadSc(){
        return mStat_reloadSc;
    }


	static public void set_ColHeight(int src){
		m_ColHeight = src;
	}
	static public int get_ColHeight(){
		return m_ColHeight;
	}
	
	static public ArrayList<ItemPT> getItems(){
		return mItems;
		}
	static public ArrayList<String> getBlog(){
		return m_Blog;
		}
	/**
	 * Stores the caller's list reference, so later changes the caller makes to that list show up
	 * here.
	 */
	static public void setBlog(ArrayList<String> src){
		m_Blog = src;
		}
	static public void setTotal(int src){
		m_Total = src;
		}
	static public int getTotal(){
		return m_Total;
		}
	static public int getTotalPage(){
		return m_TotalPage;
		}
	static public void setTotalPage(int src){
		m_TotalPage = src;
		}
	static public int getPORT_WIDTH(){
		return m_PORT_WIDTH;
		}
	static public void setPORT_WIDTH(int src){
		m_PORT_WIDTH = src;
		}

	
	static public void setBlogName(String src){
		mBlogName = src;
		}
	static public String getBlogName(){
		return mBlogName;
		}

	static public void setScKey(String src){
			mScKey = src;
		}
	static public String getScKey(){
			return mScKey;
		}
	static public void set_TYP_PORT_320min(String src){
			m_TYP_PORT_320min = src;
		}
	static public String get_TYP_PORT_320min(){
			return m_TYP_PORT_320min;
		}
	
	static public void setTYP_PORT_600(String src){
		m_TYP_PORT_600 = src;
		}
	static public String getTYP_PORT_600(){
		return m_TYP_PORT_600;
		}
	static public void setTYP_PORT_800(String src){
		m_TYP_PORT_800 = src;
		}
	static public String getTYP_PORT_800(){
		return m_TYP_PORT_800;
		}
	static public void setTumbUser(String src){
		m_TumbUser = src;
		}
	static public String getTumbUser(){
		return m_TumbUser;
		}

	/**
	 * The private slot accessors are reached only through the kbn-based methods below.
	 */
	private static int getPositonHsv_Kbn1(){
		return m_PositonHsv_Kbn1;
		}
		private static void setPositonHsv_Kbn1(int src){
			m_PositonHsv_Kbn1 = src;
			}
		private static int getPositonHsv_Kbn2(){
			return m_PositonHsv_Kbn2;
			}
		private static void setPositonHsv_Kbn2(int src){
			m_PositonHsv_Kbn2 = src;
			}
		// kbn
		static public int getPositonHsv_kbn(String kbn){
			// A kbn equal to STR_P_KBN01 reads slot 1, and any other string reads slot 2; a null
			// kbn throws NullPointerException from equals.
			int ret = 0;
			if( kbn.equals( m_Const.STR_P_KBN01)==true ){
				ret  = getPositonHsv_Kbn1();
			}
			else{
				ret  = getPositonHsv_Kbn2();
			}
			return ret;
		}
		static public void setPositonHsv_kbn(int src ,String kbn){
			// Uses the same rule as the getter, so a value saved with one kbn is read back only by
			// a kbn that falls in the same slot.
			if( kbn.equals( m_Const.STR_P_KBN01)==true ){
				setPositonHsv_Kbn1(src);
			}
			else{
				setPositonHsv_Kbn2(src);
			}
		}
    
	

}
