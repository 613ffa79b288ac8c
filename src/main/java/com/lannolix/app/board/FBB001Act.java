/*
 * Shows a scrolling list of posts from an OAuth web service in one of four modes: dashboard, one
 * blog, likes or tag search. m_ShowTYP holds the mode. Each mode's first-page task fetches a page
 * on a background thread and stores it in HscDB3 and ShowCacheDB. It then starts image and avatar
 * downloads and reads the first rows back from the database into m_LIST. checkHandler waits for
 * downloads, then proc_disp binds the adapter. Reaching the list end runs getNextDisp, which
 * appends stored rows after the cursor mMinBef and calls getNextData to fetch another web page
 * when few stored rows remain. m_Page, m_TotalPage, m_ResultCount, mMinBef and m_LIST are shared
 * by these tasks and the UI thread, and each mode switch calls delete_listView before starting its
 * task.
 */
package com.lannolix.app.board;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lannolix.app.board.db.HscDB3;
import com.lannolix.app.board.db.ShowCacheDB;
import com.lannolix.app.board.network.AvatorDownloadTask;
import com.lannolix.app.board.network.MultiTheadImageDownloader;
import com.lannolix.app.board.view.CustumProgress;
import com.lannolix.app.board.view.SlideView;
import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComFunc2;
import com.lannolix.fw.ComUtil;
import com.lannolix.fw.TumbClient;

import java.util.ArrayList;
import java.util.List;

import net.oauth.OAuth;

/**
 * Implements OnScrollListener so that reaching the end of its own list drives the paging.
 */
public class FBB001Act extends ListActivity implements AbsListView.OnScrollListener {
    private static final String TAG = "FBB001Act";
	/** アクセストークン */
	private String m_AccessToken = "";
	/** アクセストークンシークレット */
	private String m_AccessTokenSecret = "";
	/**
	 * Width threshold for the x value that get_pointByDensity returns in init_proc; at or above
	 * it, DatArray's TYP_PORT_600 flag becomes OK_CODE, which onListItemClick passes on to
	 * FBB009Act.
	 */
	private static final int m_WITH_600 = 600;

	/**
	 * Compared with the slide-menu position minus one, because row 0 of that menu is a title;
	 * position 1 gives MENU_Item01.
	 */
	private static final int MENU_Item01 = 0;
    private static final int MENU_Item02 = 1;
    private static final int MENU_Item03 = 2;
    private static final int MENU_Item04 = 3;
    private static final int MENU_Item05 = 4;
    private static final int MENU_Item06 = 5;
    private static final int MENU1_ID = 1;
    /**
     * True while the slide menu is open; proc_toggleSlide reads it to choose between opening and
     * closing.
     */
    private boolean mSlideOpened = false;
    SlideView mSlideView;
    /**
     * Full-screen layer holding mSlideView; it is visible only while the menu is open or closing.
     */
    View mViewSlide;
	
	/** リストビュー */
	private ListView m_ListView;
	/** 固定情報  **/
	private ComUtil m_Util = new ComUtil();
	private AppConst m_Const = new AppConst();
	private ComFunc2 m_Func2 = new ComFunc2();
	/**
	 * Web fetch started only by getNextData; it is kept so a second fetch is not started while one
	 * is RUNNING.
	 */
	private AsyncTask<Long, Integer, Integer> mTask;
	/**
	 * Database read started only by getNextDisp, with the same one-at-a-time guard.
	 */
	private AsyncTask<Long, Integer, Integer> mTaskDisp;
	private LayoutInflater mInflater;
	private View mFooter;
	/**
	 * The list's adapter, held by this screen only. It is rebound whenever the list is reset.
	 */
	private AdapterPT mAdapter;
	/**
	 * Row count of the last load; onScroll pages only while it is nonzero, and delete_listView
	 * resets it to 0.
	 */
	private int m_ResultCount = 0;
	/**
	 * Used both for the web offset in the proc_* methods and as the page argument of get_dbItems;
	 * each new list starts it at 1.
	 */
	private int m_Page = 1;
	/**
	 * Upper bound for m_Page. Once m_Page reaches it, getNextData fetches no further page; once
	 * m_Page passes it, getNextDisp hides the footer and stops too.
	 */
	private int m_TotalPage = 0;
	
    /**
     * Database cursor: the largest id among the rows read so far, from get_maxId_byarray;
     * getNextDisp reads the rows after it.
     */
    private long mMinBef = 0;
	/**
	 * Number of times checkHandler has re-posted itself; each first-page task resets it to 0
	 * before the first post.
	 */
	int     m_CountHdl = 0;

	String m_STR_APP = "";
	/**
	 * Chooses which proc_* method getNextData calls; task constructors set it on the calling
	 * thread before execute.
	 */
	String m_ShowTYP = "";
	/**
	 * Search tag returned by the search screen and sent as the tag parameter.
	 */
	String m_SC_KEY = "";
	/**
	 * Timestamp of the last item of the latest search page, sent as before when fetching the
	 * following search page.
	 */
	String mTimeStamp = "";
	/**
	 * Blog chosen in the picker; empty means dashboard. It forms the proc_blog URL and sets the
	 * picker's preselected row.
	 */
	private String m_BLOG_NM = "";
    Button m_BTN_cat;
	/**
	 * Rows the adapter shows; first-page tasks replace the object, and getNextDisp appends to it.
	 */
	private ArrayList<ItemPT> m_LIST = new ArrayList<ItemPT>();
	/**
	 * Request code that ties the search screen's result to onActivityResult.
	 */
	private static final int LAUNCHED_ACTIVITY = 1;
	/**
	 * Loading overlay; first-page tasks start it in onPreExecute and cancel it in onPostExecute.
	 */
	private CustumProgress mCProgress;
	
	//onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    // requestWindowFeature has to run before setContentView.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.fbb001);
	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		try{
			m_BTN_cat = (Button)this.findViewById(R.id.categorybutton);
	        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        m_ListView = (ListView) findViewById(android.R.id.list);
	        m_ListView = getListView();
	        // The footer is added before any adapter is set. Older ListView versions reject
	        // addFooterView after setAdapter. It is not an item, so it can't be tapped.
	        m_ListView.addFooterView(getFooter(), null, false);
	        m_ListView.setOnScrollListener(this);		
            // Must run after getFooter, because the MtShowTask constructor called from here hides
            // mFooter.
            init_proc();
		} catch (Exception e) {
			// Startup failures are only printed; the screen stays open without a list.
			e.printStackTrace();	
		}
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			if (requestCode == LAUNCHED_ACTIVITY) {
				if (resultCode == RESULT_OK) {
					String result = data.getExtras().getString(FBB010Act.TEXT_RESULT);					
					String sTyp = data.getExtras().getString(FBB010Act.TEXT_TYPE);
					Log.d(TAG, "result=" + result + ", sTyp=" + sTyp);
					if (result.length() > 0 ) {
						if (sTyp.equals(m_Const.STR_FM010_TYP_blog) == false ) {
							//既存のリストを削除	
		            		this.delete_listView();
							// Set after the list is cleared and before proc_scStart, whose task
							// reads m_SC_KEY.
							m_SC_KEY = result;
				        	//search
				        	this.proc_scStart();
						} else {
							Intent intent =
					        	    new Intent(getApplicationContext(), FBB013Act.class);
							intent.putExtra(m_Const.STR_FM001_BlogNM, result);
					        startActivity(intent);
						}
					}					
				} else {
					Toast.makeText(this, "Keyword is Nothing.", Toast.LENGTH_SHORT).show();	
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (m_ResultCount != 0) {
        	if (0 < totalItemCount ) {
	        	if (totalItemCount == (firstVisibleItem + visibleItemCount)) {
					Log.d(TAG, "#_ListView.VISIBLE");
					mFooter.setVisibility(View.VISIBLE);
					this.getNextDisp();
	        	}
        	}
        }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}	
	
    /**
     * Inflated once and reused, so onCreate and the paging code all work on the same footer view.
     */
    private View getFooter() {
        if (mFooter == null) {
          mFooter = getLayoutInflater().inflate(R.layout.listview_footer, null);
        }
        return mFooter;
      }    
    
    //検索開始処理
	private void proc_scStart() throws Exception {
		try{
	        HscDB3 db = HscDB3.getInstance(this);
	        db.delete_all();
	        
			Toast.makeText(this, this.m_SC_KEY + ", search now..", Toast.LENGTH_SHORT).show();
        	MtSearchTask task = new MtSearchTask(this);
        	task.execute();
		}
		catch(Exception e){
			throw e;
		}
	}
	

    /**
     * Resets paging and binds a new adapter to the emptied list so old rows vanish at once. It
     * then empties HscDB3 so database reads start from nothing. mMinBef is left as is, because the
     * next task sets it from a read starting at id 0. Each caller starts a task right after.
     */
    void delete_listView() throws Exception	{
		try{
			m_Page = 1;
			mFooter.setVisibility(View.INVISIBLE);
			m_ResultCount = 0;
			m_TotalPage = 0;

			m_LIST.clear();
	    	mAdapter = new AdapterPT(this, m_LIST);		
			setListAdapter(mAdapter);
	        HscDB3 db = HscDB3.getInstance(this);
	        db.delete_all();
		}
		catch(Exception e){
			throw e;
		}
   }

    /**
     * Fetches the next web page in the background and only stores it; getNextDisp shows it later.
     * With m_Page 2 and m_TotalPage 5 it fetches page 3; with m_Page 5 it only hides the footer.
     */
    private void getNextData() {
    	// The last page is already fetched
        if (m_Page >= m_TotalPage) {
        	mFooter.setVisibility(View.INVISIBLE);
            return;
        }
        if (mTask != null) {
            if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }
        }
        
        mTask = new AsyncTask<Long, Integer, Integer>() {
        	
            @Override
			protected void onPreExecute() {
            }
          
            @Override
            protected Integer doInBackground(Long... params) {
            	//ページをインクリメントして次のデータを取得する
            	try{                    
            		 // Incremented before the fetch, because the proc_* methods read m_Page to
            		 // build the offset.
            		 m_Page += 1;
            		 ArrayList<ItemPT> lst;
            		 if (m_ShowTYP.equals(m_Const.STR_FM001_ShowTYP_BLOG)) {
            			 lst = proc_blog();
            		 }
            		 else if (m_ShowTYP.equals(m_Const.STR_FM001_ShowTYP_LIKE)) {
            			 lst = proc_like();
            		 }
            		 else if (m_ShowTYP.equals(m_Const.STR_FM001_ShowTYP_SC)) {
            			 lst = proc_search(m_SC_KEY);
            			 // The next search page continues before this page's last timestamp; an
            			 // empty page makes lst.get(-1) throw, which leads into the catch.
            			 mTimeStamp = lst.get(lst.size() - 1).getTimeStamp().toString();
            		 } else {
            			 lst = proc_getTumb();
            		 }

                     HscDB3 hdb = HscDB3.getInstance(FBB001Act.this);
                     // Rows are stored with kind STR_P_KBN01, the same kind get_dbItems and
                     // get_countBy_minId pass, so they find these rows.
                     hdb.insert_byArrays(lst, m_Const.STR_P_KBN01);
                     
            		 ShowCacheDB db = ShowCacheDB.getInstance(FBB001Act.this);
            		 db.insert_byArrays(lst);
            		 //multi-----
            		 MultiTheadImageDownloader.execute(FBB001Act.this, lst);
            		 //avator
            		 AvatorDownloadTask avTask = new AvatorDownloadTask(FBB001Act.this);         		 
            		 avTask.execute(lst);             		 
            		 // A page with zero rows sets this to 0, which stops onScroll from paging any
            		 // further.
            		 m_ResultCount = lst.size();
             		 Log.d(TAG, "nxt.m_Page=" + String.valueOf(m_Page) + ",m_ResultCount=" + String.valueOf(m_ResultCount));              
             		 return lst.size();                  		 
            	}
                catch(Exception e){
               		 e.printStackTrace();
               		 // The page was not stored, so the next trigger asks for it again.
               		 m_Page -= 1;
               		 return m_LIST.size();
               	}
            }
            
            @Override
            protected void onPostExecute(Integer result) {
            }
          }.execute();
		 		
    }    

    /**
     * Appends the next stored rows to the list. It compares with > rather than getNextData's >=,
     * so rows already stored keep showing once the last page has been fetched.
     */
    private void getNextDisp() {
    	//表示中のページが最後のページより大きい場合
        if (m_Page > m_TotalPage) {
        	mFooter.setVisibility(View.INVISIBLE);
            return;
        }
        if (mTaskDisp != null) {
        	if (mTaskDisp.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }
        }
        
        mTaskDisp = new AsyncTask<Long, Integer, Integer>() {
        	private ArrayList<ItemPT> lst_db = new ArrayList<ItemPT>();
        	
            @Override
			protected void onPreExecute() {
            }
          
            @Override
            protected Integer doInBackground(Long... params) {
            	//DBから次のデータを取得して表示リストに追加する
            	try{                    
                    // Reads the next rows after the cursor mMinBef, for the current mode and kind
                    // STR_P_KBN01.
                    lst_db = 
                    		m_Func2.get_dbItems(FBB001Act.this, mMinBef, 
                    			m_Page, m_ShowTYP, m_Const.NUM_FM101_PAGE_10, m_Const.STR_P_KBN01);
                    
                    Log.d(TAG, "ndisp.i_minBef=" + String.valueOf(mMinBef) + ", " +
                    		"page=" + String.valueOf(m_Page) + ",lst_db.size()=" + String.valueOf(lst_db.size()));
                    // Moves the cursor past the rows just read, so the next call does not read
                    // them again.
                    mMinBef = m_Func2.get_maxId_byarray(lst_db);
            		 Log.d(TAG, "af.i_minBef=" + String.valueOf(mMinBef));

            		 m_ResultCount = lst_db.size();
            		 // Delays onPostExecute, so the footer that onScroll made visible stays up at
            		 // least this long.
            		 Thread.sleep(m_Const.NUM_TIME_THREAD_300);            		 
            	}
                catch(Exception e){
               		 e.printStackTrace();
               	}
            	// If the read fails, lst_db stays empty and the previous m_ResultCount is
            	// returned.
            	return m_ResultCount;
            }
            
            @Override
            protected void onPostExecute(Integer result) {
            	try
            	{
                    mFooter.setVisibility(View.INVISIBLE);
            		 // m_LIST is the adapter's backing list. Rows are added here on the UI
            		 // thread, right before notifyDataSetChanged.
            		 for(int j=0; j < lst_db.size(); j++)
                     {
                         ItemPT item = lst_db.get(j);
                         m_LIST.add(item);
                     }
            		mAdapter.notifyDataSetChanged();

        			// When rows came back, counts the stored rows past the cursor. Below
        			// NUM_FM101_PAGE_30, the next web page is fetched, so the table keeps rows
        			// ahead of the display. For example, 12 left against a threshold of 30
        			// triggers getNextData.
        			if (result > 0 ) {
        				int izan = m_Func2.get_countBy_minId(mMinBef, m_Const.STR_P_KBN01, FBB001Act.this);
        				Log.d(TAG, "izan=" + String.valueOf(izan));
        				if (izan < m_Const.NUM_FM101_PAGE_30) {
        					getNextData();
        				}
        			}
        			// Shows the current m_Page as a short toast after each read.
        			String s_msg = "page=" + String.valueOf(m_Page);
        			Toast.makeText(FBB001Act.this, s_msg, Toast.LENGTH_SHORT).show();	
            	}
                catch(Exception e){
               		 e.printStackTrace();
               	}
            }
          }.execute();
    }    

    /**
     * Empties HscDB3, the text cache and the avatar cache; MtShowTask runs it on a background
     * thread at startup.
     */
    void dest_proc() throws Exception	{
		try{
	    	//Databaseクリア		
	        HscDB3 db = HscDB3.getInstance(this);
	        db.delete_all();
	        //文字キャッシュ
	        m_Func2.com_deleteShowDB(this, m_Const.STR_FM001_Del_01);
	        ///アバターのキャッシュ
	        m_Func2.com_deleteDb_avator(this);
		}
		catch(Exception e){
			throw e;
		}
  }
    
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		try {
			ItemPT item = m_LIST.get(position);
			
			// Each field goes through toString, so a null field throws and lands in the catch,
			// which shows an error dialog.
			String s_tid = String.valueOf(item.getTblID());
	        String s_id = item.getId().toString();
	        String s_url = item.getUrl_img().toString();
	        String s_reblog = item.getReblog_key().toString();
	        String s_blogNM = item.getBlogName().toString();
	        
	        String s_typ = item.getType().toString();
	        String s_txtTit = item.getTitle().toString();
	        String s_txtBody = item.getBody().toString();
	        String s_lnkUrl = item.getLinkURL().toString();
	        String s_lnkDesc = item.getLinkDesc().toString();
	        String s_cap = item.getCaption().toString();
	        String s_postUrl = item.getPost_url().toString();
	        String s_fnm = item.getFileName().toString();
	        
			if (s_typ.equals(m_Const.STR_FM001_TYP_VIDEO) ) {
		        String s_video = item.getVideoURL().toString();
		        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s_video));
		        startActivity(intent);
			} else {
				//TYPE
				Intent intent =
				        new Intent(getApplicationContext(), FBB009Act.class);
				intent.putExtra(m_Const.STR_FM001_TblId, s_tid);
				intent.putExtra(m_Const.STR_FM001_PT_ID, s_id);
				intent.putExtra(m_Const.STR_FM001_PT_URL, s_url);
				intent.putExtra(m_Const.STR_FM001_PT_FNM, s_fnm);
				intent.putExtra(m_Const.STR_FM001_Reblog, s_reblog);
				intent.putExtra(m_Const.STR_FM001_BlogNM, s_blogNM);
				intent.putExtra(m_Const.STR_FM001_PostURL, s_postUrl);
				intent.putExtra(m_Const.STR_FM001_PostType, s_typ);
				intent.putExtra(m_Const.STR_FM001_TextTitle, s_txtTit);
				intent.putExtra(m_Const.STR_FM001_TextBody, s_txtBody);
				intent.putExtra(m_Const.STR_FM001_LinkURL, s_lnkUrl);
				intent.putExtra(m_Const.STR_FM001_LinkDesc, s_lnkDesc);
				intent.putExtra(m_Const.STR_FM001_PT_CAPTION, s_cap);
				intent.putExtra(m_Const.STR_FM008_ShowTYP, m_ShowTYP);
				intent.putExtra(m_Const.STR_FM101_Pkbn, m_Const.STR_P_KBN01);
				// Passes the wide-screen result from init_proc on as the landscape flag.
				if (DatArray.getTYP_PORT_600().equals(m_Const.OK_CODE)) {
					intent.putExtra(m_Const.STR_FM101_LandKbn, m_Const.OK_CODE);
				} else {
					intent.putExtra(m_Const.STR_FM101_LandKbn, m_Const.NG_CODE);
				}
		        startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			m_Util.errorDialog(this, e.getMessage());
		}	
		
	}

    //progress初期化
    void progress_init()
    {
	    LayoutInflater inflater = getLayoutInflater();
	    View lv2 = inflater.inflate(R.layout.prog, null);
	    mCProgress = (CustumProgress)lv2.findViewById(R.id.progress1);
    	mCProgress.set_titie(getString(R.string.now_loading));
        addContentView(lv2,  new LinearLayout.LayoutParams(
		    	  LinearLayout.LayoutParams.FILL_PARENT,
		    	  LinearLayout.LayoutParams.FILL_PARENT ));    	
    	
    }

	//初期処理
	private void init_proc() throws Exception {
		try{
			init_slide();    		
			//Progress-------
			this.progress_init();
			
			//portLandCheck
			DatArray.setTYP_PORT_600(m_Const.NG_CODE);
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			Display dispw = wm.getDefaultDisplay();
	    	Point size = m_Util.get_pointByDensity(dispw, this.getResources());
	    	Log.d(TAG, "size.x=" + String.valueOf(size.x));
	    	if (size.x >= m_WITH_600) {
				DatArray.setTYP_PORT_600(m_Const.OK_CODE);
	    	}
		    //---------------
	        m_ShowTYP = m_Const.STR_FM001_ShowTYP_DASH;
			
			m_STR_APP = getResources().getString(R.string.app_name);
	    	// Tokens must be loaded before MtShowTask runs, because every TumbClient call sends
	    	// them.
	    	this.get_prefs();
    		m_Page = 1; 			    		
        	// m_Page 1 makes proc_getTumb send no offset and the first database read start at page
        	// 1.
        	MtShowTask task = new MtShowTask(this);
        	task.execute();
        	Intent intent =
        	        new Intent(getApplicationContext(), SplashAct.class);
        	startActivity(intent);		    				
		}
		catch(Exception e){
			throw e;
		}
	}

	/**
	 * Returns to page 1 of the dashboard; MtReloadTask does not reset m_Page or m_LIST itself and
	 * relies on delete_listView.
	 */
	public void onClick_reload(View v) {
		try {
			//既存のリストを削除
    		this.delete_listView();			
        	MtReloadTask task = new MtReloadTask(this);
        	task.execute();
        	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClick_cat(View v) {
		// Puts the dashboard title at index 0, so blog i of DatArray.getBlog sits at index i+1.
		// MtShowTask fills that list through proc_userInfo.
		try {
			ArrayList<String> lst = DatArray.getBlog();
			ArrayList<String> lst_hd = new ArrayList<String>();
			lst_hd.add(this.getResources().getString(R.string.fm01_tit_dash));
			for(int i=0; i < lst.size(); i++)
			{
				String s = lst.get(i);
				lst_hd.add(s);
			}
		    show_blogSet(this, m_BLOG_NM, lst_hd);			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//メニューボタン
	public void onClick_menu(View v) {
		try {
			proc_toggleSlide();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
    //Slideモード用ListView処理
	void init_listView() throws Exception
	{
		try{
			List<ItemSet> data = new ArrayList<ItemSet>();
	        ItemSet itm0 = new ItemSet();
	        itm0.setTYP_TITLE(true);
	        itm0. setText("Menu");
	        data.add(itm0);
	        ItemSet itm1 = new ItemSet();
	        itm1.setTYP_TITLE(false);
	        itm1. setText(getString(R.string.str_menu_fav));
	        data.add(itm1);	 
	        ItemSet itm2 = new ItemSet();
	        itm2.setTYP_TITLE(false);
	        itm2. setText(getString(R.string.str_menu_sc));
	        data.add(itm2);	        
	        ItemSet itm3 = new ItemSet();
	        itm3.setTYP_TITLE(true);
	        itm3. setText(getString(R.string.menu_add));
	        data.add(itm3);	        
	        ItemSet itm4 = new ItemSet();
	        itm4.setTYP_TITLE(false);
	        itm4. setText(getString(R.string.menu_add_text));
	        data.add(itm4);
	        ItemSet itm5 = new ItemSet();
	        itm5.setTYP_TITLE(false);
	        itm5. setText(getString(R.string.menu_add_photo));
	        data.add(itm5);
	        ItemSet itm6 = new ItemSet();
	        itm6.setTYP_TITLE(false);
	        itm6. setText(getString(R.string.str_menu_about));
	        data.add(itm6);
	 	    
	        AdapterMenu adapter =
	         	      new AdapterMenu(this, 0 , data);

	         ListView lv = new ListView(this);
	         lv.setAdapter(adapter);
	         lv.setLayoutParams(
	     		    new LinearLayout.LayoutParams(
	     	    	    LinearLayout.LayoutParams.FILL_PARENT,
	     	    	    LinearLayout.LayoutParams.FILL_PARENT ));
	         
	         lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        	 
	        	 @Override
	        	 public void onItemClick(
	        			 AdapterView<?> parent, View view, int position, long id) 
	         	{
	        		try {
	        			setMenuItem(position);
	        			proc_toggleSlide();
					} catch (Exception e) {
						e.printStackTrace();
					}
	        	}   
	         });
	         // Hands the list to mSlideView, which init_slide has already found.
	         mSlideView.set_listView(lv);	         
		}
		catch(Exception e){
			throw e;
		}			
	}

	/**
	 * Opening shows the overlay before toggling, so the slide is visible while it moves. Closing
	 * toggles first and hides the overlay only after NUM_SLIDE_DURATION_300, which leaves time for
	 * mSlideView's toggle to finish.
	 */
	void proc_toggleSlide() throws Exception
	{
		try{
			if (mSlideOpened == false) {
				mViewSlide.setVisibility(View.VISIBLE);			    
				mSlideView.toggle();
				mSlideOpened = true;
			}
			else {
				mSlideOpened = false;
				mSlideView.toggle();
				Handler hdl = new Handler();
				hdl.postDelayed(new closeMenuHandler(), m_Const.NUM_SLIDE_DURATION_300);
			}
			
		}
		catch(Exception e){
			throw e;
		}			
	}
	//Slideビュー初期化
    void init_slide() throws Exception
    {
		try{
			 mViewSlide = getLayoutInflater().inflate(
				        R.layout.slidemenu, null);
			 addContentView(mViewSlide,
	        	 new LinearLayout.LayoutParams(
	        	    LinearLayout.LayoutParams.FILL_PARENT,
	        	    LinearLayout.LayoutParams.FILL_PARENT ));
			//HALF-------
	        RelativeLayout lay_body = 
	        		(RelativeLayout)mViewSlide.findViewById(R.id.lay_base);
	        // Alpha 128 of 255 makes the black layer about half opaque.
	        lay_body.setBackgroundColor( Color.argb(128, 0, 0, 0));
	        
	        // Tapping the dimmed area outside the menu closes it.
	        lay_body.setOnClickListener(new View.OnClickListener() {
	        @Override
	        	public void onClick(View arg0) {
	        		try {
		   				proc_toggleSlide();
					} catch (Exception e) {
						e.printStackTrace();
					}
	        	}
	        });	        
	        //---------
	        mViewSlide.setVisibility(View.INVISIBLE);	
	        mSlideView = (SlideView)mViewSlide.findViewById(R.id.slideView1);
	        //ListView
	        init_listView();	        	
		}
		catch(Exception e){
			throw e;
		}    	    	   	    	
    }
	
	//MenuItem選択時
	void setMenuItem(int iNum)
	{
		try{
			switch(iNum - 1)
			{
				case MENU_Item01:
					//STR_FM001_ShowTYP_LIKE
					//既存のリストを削除	
	        		this.delete_listView();
	        		
   			    	MtLikeTask task = new MtLikeTask(this);
    			    task.execute();
					break;
				case MENU_Item02:
					//FBB010Act
					Intent intent =
				        new Intent(getApplicationContext(), FBB010Act.class);
					
					// The reply comes back through onActivityResult with request code
					// LAUNCHED_ACTIVITY.
					startActivityForResult(intent, LAUNCHED_ACTIVITY);
					
					break;
				case MENU_Item03:

					break;
				case MENU_Item04:
					        	 
					Intent intent2 =
					        new Intent(getApplicationContext(), FBB003Activity.class);
					startActivity(intent2);
					break;
				case MENU_Item05:
	        		Intent intent3 =
					        new Intent(getApplicationContext(), FBB012Act.class);					
			        startActivity(intent3);					
					break;
					
				case MENU_Item06:
		        	
					Intent intent4 =
					        new Intent(getApplicationContext(), AboutAct.class);
					startActivity(intent4);		
					break;
				default:
					break; 				
	       }
		}
		catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	/**
	 * Hides the menu layer; proc_toggleSlide posts it with a delay after closing.
	 */
	class closeMenuHandler implements Runnable {
		public void run() {
			mViewSlide.setVisibility(View.INVISIBLE);
		}
	}	

	/**
	 * Shows the blog picker with the row matching s_val preselected; if no row matches, row 0
	 * (dashboard) is preselected, and with duplicate names the last match wins. Row 0 reloads the
	 * dashboard. Any other row clears the list, saves the chosen name as a preference and loads
	 * that blog.
	 */
	public void show_blogSet(Activity ac , String s_val , final ArrayList<String> lst ) throws Exception {
		try{
			String s_tit = getResources().getString(R.string.fm01_dlg_blog);
			int i = 0;
			int def_index = 0;
			for(i=0; i < lst.size(); i++)
			{
				String name = lst.get(i);
				if (name.equals(s_val) ) {
					def_index = i;
				}
			}			
			
			final String[] str_items = m_Func2.get_blogList(lst);

			new AlertDialog.Builder(ac)
			.setTitle(s_tit)
			.setSingleChoiceItems(str_items, def_index, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					m_BLOG_NM = str_items[which];
					dialog.dismiss();
					try {
						if ( which < 1 ) {
	        				//Dashに戻す
		        			m_BLOG_NM = "";
		        			//既存のリストを削除	
		        			delete_listView();
				        	MtReloadTask task = new MtReloadTask(FBB001Act.this);
				        	task.execute();
	        			}
	        			else {
	        				// An empty name leaves the current list in place.
	        				if ( m_BLOG_NM.length() > 0 ) {
	        					//既存のリストを削除	
	        					delete_listView();
	        					//保存
	        					m_Func2.set_prefBlogName(FBB001Act.this, m_BLOG_NM);
	        					//続き
	        					MtBlogTask task = new MtBlogTask(FBB001Act.this);
	        					task.execute();	        		 
	        				}
	        			}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
						}
              })
				.show();
		}
		catch(Exception e){
			throw e;
		}		
	}
	
	//BlogName取得
	private void proc_userInfo() throws Exception	{
		try{
			TumbClient client = new TumbClient();
			String res = client.invoke( m_AccessToken, m_AccessTokenSecret,
		            "GET", m_Const.URL_INFO, null);
			// JSONデータ取得
			String s_usr = m_Func2.com_get_userInfo(res);
			ArrayList<String> lst = m_Func2.com_get_blogs(res);
			DatArray.setBlog(lst);
			//userName保存
			m_Func2.set_prefBlogName(FBB001Act.this, s_usr);
		}
		catch(Exception e){
			throw e;
		}		
	}
	//Tumbの処理
	private ArrayList<ItemPT> proc_getTumb() throws Exception	{
		ArrayList<ItemPT> ret_LIST = new ArrayList<ItemPT>();		
		try{
			int i_st = ( m_Page - 1 ) * m_Const.NUM_FM001_PAGE_One15;
			TumbClient client = new TumbClient();
			List<OAuth.Parameter> aParams;
			if ( m_Page > 1 ) {
				aParams = 
						OAuth.newList(
							"limit", String.valueOf(m_Const.NUM_FM001_PAGE_One15) , 
							"reblog_info" , "true" , 
							"offset", String.valueOf(i_st));				
			} else {
				aParams = 
						OAuth.newList(
								"limit", String.valueOf(m_Const.NUM_FM001_PAGE_One15) , 
								"reblog_info" , "true");
			}

			String res = client.invoke( m_AccessToken, m_AccessTokenSecret,
			            "GET", m_Const.URL_DASH, aParams);
			// JSONデータ取得
			ret_LIST = m_Func2.com_get_tumb(res, m_ShowTYP, m_Page);

		}
		catch(Exception e){
			throw e;
		}
		return ret_LIST;
	}

	//BLOG PT
	private ArrayList<ItemPT> proc_blog() throws Exception	{
		ArrayList<ItemPT> ret_LIST = new ArrayList<ItemPT>();		
		
		try{
			// URL is URL_API_BLOG, then the blog name, a dot, TUMB_DNS and "/posts"; an empty
			// m_BLOG_NM makes a URL without a blog name.
			String s_url = m_Const.URL_API_BLOG + this.m_BLOG_NM + "." +
							m_Const.TUMB_DNS + "/posts";

			int i_st = ( m_Page - 1 ) * m_Const.NUM_FM001_PAGE_One15;
			
			TumbClient client = new TumbClient();
			List<OAuth.Parameter> aParams;
			if ( m_Page > 1 ) {
				aParams = OAuth.newList(
							"limit", String.valueOf(m_Const.NUM_FM001_PAGE_One15) , 
							"api_key" , m_Const.Oauth_CONSUMER_KEY , 
							"offset", String.valueOf(i_st));				
			} else {
				aParams = OAuth.newList(
						"limit", String.valueOf(m_Const.NUM_FM001_PAGE_One15) , 
						"api_key" , m_Const.Oauth_CONSUMER_KEY);
			}
			String res = client.invoke( m_AccessToken, m_AccessTokenSecret,
			            "GET", s_url , aParams);

			ret_LIST = m_Func2.com_get_tumb(res, m_ShowTYP, m_Page);

			String s_ct = m_Func2.getPosts();
			// m_TotalPage is updated only when a post count came back; com_getTotal turns the
			// count into a page count.
			if (s_ct.length() > 0){
				//Page数セット
				int i_ct = Integer.parseInt(s_ct);
				m_TotalPage = m_Func2.com_getTotal(i_ct);
			}
		}
		catch(Exception e){
			throw e;
		}
		return ret_LIST;
	}	

	//Like
	private ArrayList<ItemPT> proc_like() throws Exception	{
		ArrayList<ItemPT> ret_LIST = new ArrayList<ItemPT>();		
		try{
			int i_st = ( m_Page - 1 ) * m_Const.NUM_FM001_PAGE_One15;
			TumbClient client = new TumbClient();
			List<OAuth.Parameter> aParams;
			if ( m_Page > 1 ) {
				aParams = OAuth.newList("limit", 
						String.valueOf(m_Const.NUM_FM001_PAGE_One15) , 
						"reblog_info" , "true" , "offset", String.valueOf(i_st));				
			} else {
				aParams = OAuth.newList("limit", 
					String.valueOf(m_Const.NUM_FM001_PAGE_One15) , 
					"reblog_info" , "true"); 
			}
			
			String res = client.invoke( m_AccessToken, m_AccessTokenSecret,
			            "GET", m_Const.URL_LIKES, aParams);
			// JSONデータ取得
			ret_LIST = m_Func2.com_get_tumb(res, m_ShowTYP, m_Page);
			String s_ct = m_Func2.getLikedPosts();
			if (s_ct.length() > 0){
				//Page数セット
				int i_ct = Integer.parseInt(s_ct);
				m_TotalPage = m_Func2.com_getTotal(i_ct);
			}
		}
		catch(Exception e){
			throw e;
		}
		return ret_LIST;
	}

	//Search
	private ArrayList<ItemPT> proc_search(String s_key) throws Exception	{
		ArrayList<ItemPT> ret_LIST = new ArrayList<ItemPT>();		
		try{
			 TumbClient client = new TumbClient();
	         List<OAuth.Parameter> aParams;
	         if ( m_Page > 1 ) {
	             aParams = OAuth.newList("tag" , s_key ,
	                      "api_key" , m_Const.Oauth_CONSUMER_KEY,		     
		         "limit", String.valueOf(m_Const.NUM_FM001_PAGE_One15), 
		         "reblog_info" , "true" , "before", mTimeStamp);
	         }
	         else {
		         aParams = OAuth.newList("tag" , s_key ,
		                 "api_key" , m_Const.Oauth_CONSUMER_KEY,		     
		         "limit", String.valueOf(m_Const.NUM_FM001_PAGE_One15), "reblog_info" , "true");
	         }
	         String res = client.invoke( m_AccessToken, m_AccessTokenSecret,
	        		 "GET", m_Const.URL_SC, aParams);			

			// JSONデータ取得
	         ret_LIST = m_Func2.com_get_tumb(res, m_ShowTYP, m_Page);
	        
	         m_TotalPage = m_Const.NUM_FM001_SC_MAX;
		}
		catch(Exception e){
			throw e;
		}
		return ret_LIST;
	}

	
	/**
	 * Loads the saved OAuth token and secret; if none are saved, both become empty strings.
	 */
	private void get_prefs() throws Exception	{
		try{
			SharedPreferences prefs = Prefs.get(this);
			//listview画面Activity用-------
			// 保存したアクセストークンを取得
			m_AccessToken = prefs.getString(m_Const.KEY_Oauth_token , "");
			m_AccessTokenSecret = prefs.getString(m_Const.KEY_Oauth_tokenSecret, "");
		}
		catch(Exception e){
			throw e;
		}
	}

	/**
	 * Binds a new adapter, because the tasks replaced the m_LIST object that the old adapter held.
	 * It then starts fetching the next web page, so rows are stored before the user scrolls.
	 */
	void proc_disp() throws Exception
	{
		try{
	    	mAdapter = new AdapterPT(this, m_LIST);		
			setListAdapter(mAdapter);
	    	getNextData();			
		}
		catch(Exception e){

			throw e;
		}
	}

	/**
	 * Waits for image downloads before showing the list. It re-posts itself every
	 * NUM_TIME_THREAD_500 while the number of downloads of kind STR_P_KBN01 is below imax. It
	 * shows the list once that number is reached or after NUM_MAX_THREAD_COUNT re-posts.
	 */
	class checkHandler implements Runnable {
		public void run() {
			try {
				// With 10 rows in m_LIST and NUM_FM001_NEXT_ZAN of 3, the list shows once 7
				// downloads are counted.
				int imax = m_LIST.size() - m_Const.NUM_FM001_NEXT_ZAN;
				if (m_CountHdl < m_Const.NUM_MAX_THREAD_COUNT) {
					if ( m_Func2.get_dlNum_ByKbn(FBB001Act.this, Integer.parseInt(m_Const.STR_P_KBN01)) < imax ) {
						m_CountHdl += 1;
						Handler hdl = new Handler();
			            hdl.postDelayed(new checkHandler(), m_Const.NUM_TIME_THREAD_500);					        	
					} else {
						proc_disp();
					}
				} else {
					proc_disp();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
	}	

	/**
	 * Loads page 1 of a tag search; the constructor runs on the UI thread and sets mode, list and
	 * page before execute.
	 */
	private class MtSearchTask extends AsyncTask<Void, Void, Void> {
		protected Context mContext;
		public MtSearchTask(Context context) {
			this.mContext=context;
			m_ShowTYP = m_Const.STR_FM001_ShowTYP_SC;
			m_LIST.clear();
			m_Page = 1;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mCProgress.start();
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				ArrayList<ItemPT> lst = proc_search(m_SC_KEY);
				// An empty result throws here, so nothing is stored and m_LIST stays as cleared.
				mTimeStamp = lst.get(lst.size() - 1).getTimeStamp().toString();
				
				HscDB3 hdb = HscDB3.getInstance(FBB001Act.this);
				hdb.insert_byArrays(lst, m_Const.STR_P_KBN01);
				
				ShowCacheDB db = ShowCacheDB.getInstance(mContext);
				db.insert_byArrays(lst);
				MultiTheadImageDownloader.execute(FBB001Act.this, lst);
				 //avator
				AvatorDownloadTask avTask = new AvatorDownloadTask(FBB001Act.this);         		 
				avTask.execute(lst);             		 
				
				// The first database read starts at id 0, which restarts the cursor for this new
				// list.
				m_LIST = m_Func2.get_dbItems(FBB001Act.this, 0, m_Page,
						m_ShowTYP, m_Const.NUM_FM101_PAGE_10, m_Const.STR_P_KBN01);
				m_ResultCount = m_LIST.size();
				mMinBef = m_Func2.get_maxId_byarray(m_LIST);				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) { //UIスレッド 非同期処理の結果を反映
			try {
				if (isCancelled()) {
					return;
				}
				mCProgress.cancel();
				// Each first-page task restarts the poll count before checkHandler's first run.
				m_CountHdl = 0;
				Handler hdl = new Handler();
	            hdl.postDelayed(new checkHandler(), m_Const.NUM_TIME_THREAD_500);	        	
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(null);
		}
	}	
    
	private class MtLikeTask extends AsyncTask<Void, Void, Void> {
		protected Context mContext;
		/**
		 * Loads page 1 of likes; it depends on delete_listView having reset m_Page and m_LIST.
		 */
		public MtLikeTask(Context context) {
			this.mContext=context;
			m_ShowTYP = m_Const.STR_FM001_ShowTYP_LIKE;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mCProgress.start();
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				ArrayList<ItemPT> lst = proc_like();
				
				HscDB3 hdb = HscDB3.getInstance(FBB001Act.this);
				hdb.insert_byArrays(lst, m_Const.STR_P_KBN01);
				
				ShowCacheDB db = ShowCacheDB.getInstance(mContext);
				db.insert_byArrays(lst);
				MultiTheadImageDownloader.execute(FBB001Act.this, lst);
				 //avator
				AvatorDownloadTask avTask = new AvatorDownloadTask(FBB001Act.this);         		 
				avTask.execute(lst);             		 
				
				m_LIST = m_Func2.get_dbItems(FBB001Act.this, 0, m_Page,
						m_ShowTYP, m_Const.NUM_FM101_PAGE_10, m_Const.STR_P_KBN01);
				m_ResultCount = m_LIST.size();
				mMinBef = m_Func2.get_maxId_byarray(m_LIST);				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) { //UIスレッド 非同期処理の結果を反映
			try {
				if (isCancelled()) {
					return;
				}
				mCProgress.cancel();
				m_CountHdl = 0;
				Handler hdl = new Handler();
	            hdl.postDelayed(new checkHandler(), m_Const.NUM_TIME_THREAD_500);	        	
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(null);
		}
	}	
	
	
	//Reload
	private class MtReloadTask extends AsyncTask<Void, Void, Void> {
		protected Context mContext;
		/**
		 * Loads page 1 of the dashboard after a reload or a return to the dashboard, with
		 * m_TotalPage set in the background.
		 */
		public MtReloadTask(Context context) {
			this.mContext=context;
			m_ShowTYP = m_Const.STR_FM001_ShowTYP_DASH;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mCProgress.start();
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				//Page数セット 
				m_TotalPage = m_Const.NUM_FM101_PAGE_40;

				ArrayList<ItemPT> lst = proc_getTumb();
	             
				HscDB3 hdb = HscDB3.getInstance(FBB001Act.this);
				hdb.insert_byArrays(lst, m_Const.STR_P_KBN01);
				
				ShowCacheDB db = ShowCacheDB.getInstance(mContext);
				db.insert_byArrays(lst);
				MultiTheadImageDownloader.execute(FBB001Act.this, lst);
				 //avator
				AvatorDownloadTask avTask = new AvatorDownloadTask(FBB001Act.this);         		 
				avTask.execute(lst);             		 
				
				m_LIST = m_Func2.get_dbItems(FBB001Act.this, 0, m_Page,
						m_ShowTYP, m_Const.NUM_FM101_PAGE_10, m_Const.STR_P_KBN01);
				m_ResultCount = m_LIST.size();
				mMinBef = m_Func2.get_maxId_byarray(m_LIST);				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) { //UIスレッド 非同期処理の結果を反映
			try {
				// The overlay is cancelled before the cancel check, so it also closes for a
				// cancelled task.
				mCProgress.cancel(); //キャンセルの実行
				if (isCancelled()) {
					return;
				}
				m_CountHdl = 0;
				Handler hdl = new Handler();
	            hdl.postDelayed(new checkHandler(), m_Const.NUM_TIME_THREAD_500);	        	
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(null);
		}
	}
	
	private class MtBlogTask extends AsyncTask<Void, Void, Void> {
		protected Context mContext;
		/**
		 * Loads page 1 of the chosen blog; m_TotalPage is set by proc_blog from the post count.
		 */
		public MtBlogTask(Context context) {
			this.mContext=context;
			m_ShowTYP= m_Const.STR_FM001_ShowTYP_BLOG;
			m_LIST.clear();

			m_Page = 1; 
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mCProgress.start();
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				ArrayList<ItemPT> lst = proc_blog();

				HscDB3 hdb = HscDB3.getInstance(FBB001Act.this);
				hdb.insert_byArrays(lst, m_Const.STR_P_KBN01);
				
				ShowCacheDB db = ShowCacheDB.getInstance(mContext);
				db.insert_byArrays(lst);
				MultiTheadImageDownloader.execute(FBB001Act.this, lst);
				 //avator
				AvatorDownloadTask avTask = new AvatorDownloadTask(FBB001Act.this);         		 
				avTask.execute(lst);             		 
				
				m_LIST = m_Func2.get_dbItems(FBB001Act.this, 0, m_Page,
						m_ShowTYP, m_Const.NUM_FM101_PAGE_10, m_Const.STR_P_KBN01);
				m_ResultCount = m_LIST.size();
				mMinBef = m_Func2.get_maxId_byarray(m_LIST);				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) { //UIスレッド 非同期処理の結果を反映
			try {
				if (isCancelled()) {
					return;
				}
				mCProgress.cancel();
				m_CountHdl = 0;
				Handler hdl = new Handler();
	            hdl.postDelayed(new checkHandler(), m_Const.NUM_TIME_THREAD_500);	        	
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(null);
		}
	}
	
	//Show都度
	private class MtShowTask extends AsyncTask<Void, Void, Void> {
		protected Context mContext;
		/**
		 * Startup load of the dashboard; the constructor hides the footer, so mFooter must already
		 * exist.
		 */
		public MtShowTask(Context context) {
			this.mContext=context;
			mFooter.setVisibility(View.INVISIBLE);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mCProgress.start();
		}
		@Override
		protected Void doInBackground(Void... params) {
			m_TotalPage = m_Const.NUM_FM101_PAGE_40;

			//allDelete
			try {
				// A failure while clearing the caches is only printed, and the fetch still runs.
				dest_proc();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			
			try {
				ArrayList<ItemPT> lst = proc_getTumb();
				Thread.sleep(100);

				//blogName
				proc_userInfo();
				
				HscDB3 hdb = HscDB3.getInstance(FBB001Act.this);
				hdb.insert_byArrays(lst, m_Const.STR_P_KBN01);
				
				ShowCacheDB db = ShowCacheDB.getInstance(mContext);
				db.insert_byArrays(lst);
				MultiTheadImageDownloader.execute(FBB001Act.this, lst);
				 //avator
				AvatorDownloadTask avTask = new AvatorDownloadTask(FBB001Act.this);         		 
				avTask.execute(lst);             		 
				
				m_LIST = m_Func2.get_dbItems(FBB001Act.this, 0, m_Page,
						m_ShowTYP, m_Const.NUM_FM101_PAGE_10, m_Const.STR_P_KBN01);
				mMinBef = m_Func2.get_maxId_byarray(m_LIST);				
				Log.d(TAG, "mMinBef=" + String.valueOf(mMinBef));
				m_ResultCount = m_LIST.size();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) { //UIスレッド 非同期処理の結果を反映
			try {
				// Closes the overlay before the cancel check, as MtReloadTask does.
				mCProgress.cancel();
				if (isCancelled()) {
					return;
				}
				m_CountHdl = 0;
				Handler hdl = new Handler();
	            hdl.postDelayed(new checkHandler(), m_Const.NUM_TIME_THREAD_500);	        	
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(null);
		}
	}
}
