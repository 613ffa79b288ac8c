/*
 * Shows the posts of one blog, named by an intent extra, as a list that loads more rows as the
 * user scrolls. init_proc measures the screen, loads the tokens and runs MtBlogTask, which clears
 * this list's stored rows, fetches the first API page into two databases, starts image and avatar
 * downloads and reads the first display page back from the database. checkHandler then polls every
 * NUM_TIME_THREAD_500 until enough images are downloaded or a retry limit is hit, and proc_disp
 * attaches the adapter. Reaching the bottom runs getNextDisp, which reads the next rows from the
 * database after a cursor and, when few unread rows remain, calls getNextData to fetch another API
 * page. m_Page is shared: getNextData raises it before each request and getNextDisp passes it to
 * get_dbItems.
 */
package com.lannolix.app.board;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannolix.app.board.db.HscDB3;
import com.lannolix.app.board.db.ShowCacheDB;
import com.lannolix.app.board.network.AvatorDownloadTask;
import com.lannolix.app.board.network.MultiTheadImageDownloader;
import com.lannolix.app.board.view.CustumProgress;
import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComFunc2;
import com.lannolix.fw.ComUtil;
import com.lannolix.fw.TumbClient;

import java.util.ArrayList;
import java.util.List;

import net.oauth.OAuth;

//Blog post list
public class FBB013Act extends ListActivity implements android.widget.AbsListView.OnScrollListener {
	/**
	 * Compared with the density-adjusted width from get_pointByDensity to set the wide-screen
	 * flag.
	 */
	private static final int m_WITH_600 =600;
	private AdapterPT mAdapter;
	private ListView m_ListView;
	/**
	 * Rows returned by the last database read; while it is 0, onScroll loads nothing more.
	 */
	private int m_ResultCount=0;
	private int m_Page=1;
	/**
	 * Stays 0 until proc_blog parses a post count, so both load paths hide the footer until then.
	 */
	private int m_TotalPage=0;
	private static final String TAG = "FBB013Act";
	/**
	 * Cursor for get_dbItems: 0 for the first read, then the largest id of the rows last read, so
	 * each read continues after the previous one.
	 */
	private long	mMinBef=0;
	
	private View mFooter;
	/**
	 * Times checkHandler has re-posted itself; capped by NUM_MAX_THREAD_COUNT.
	 */
	int				m_CountHdl =0;
	String			m_ShowTYP="";
	String			m_SC_KEY="";
	String	mTimeStamp="";
	private String m_AccessToken="";
	private String m_AccessTokenSecret="";
	private String	m_BLOG_NM="";
	private ArrayList<ItemPT>   m_LIST = new ArrayList<ItemPT>();
	TextView	mTextTitle;

	
	/**
	 * Kept so a new fetch starts only when the previous one is not RUNNING, since onScroll fires
	 * repeatedly at the bottom.
	 */
	private AsyncTask<Long, Integer, Integer> mTask;

	private AsyncTask<Long, Integer, Integer> mTaskDisp;
	
	private CustumProgress  		mCProgress;	
	
	private ComUtil m_Util = new ComUtil();
	private AppConst m_Const = new AppConst();
	private ComFunc2 m_Func2 = new ComFunc2();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // タイトルを非表示
		setContentView(R.layout.fbb013);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //動きを縦に固定
		try{
			m_BLOG_NM=  getIntent().getStringExtra(m_Const.STR_FM001_BlogNM);
			
			mTextTitle = (TextView)findViewById(R.id.lbl_title);
			mTextTitle.setText(m_BLOG_NM);
			
			m_ListView = (ListView) findViewById(android.R.id.list);
			// ListActivity owns the list with id android.R.id.list, so getListView returns the
			// same view.
			m_ListView = getListView();
			// The loading footer is not an item, so it is added as one that can't be tapped.
			m_ListView.addFooterView(getFooter(), null, false);
			m_ListView.setOnScrollListener(this);
			//Post func.
			init_proc();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// totalItemCount includes the footer: with 10 rows plus footer it is 11, and
		// firstVisibleItem 3 with 8 visible gives 11, which triggers the next display page.
		if ((m_ResultCount !=0) && totalItemCount >0) {
			if (totalItemCount == (firstVisibleItem+visibleItemCount)) {
				Log.d(TAG, "#_ListView.VISIBLE");
				mFooter.setVisibility(View.VISIBLE);
				getNextDisp();
			}
		}	
	}
	public void onScrollStateChanged(AbsListView view, int scrollState) {	}	
	private View getFooter() {
		// Inflated once and reused, because onScroll, the load paths and MtBlogTask all toggle its
		// visibility.
		if (mFooter == null) {
			mFooter = getLayoutInflater().inflate(R.layout.listview_footer, null);
		}
		return mFooter;
	}
	public void onClick_back(View v) {	
		try {
			finish();
		}
		catch(Exception e){
			 e.printStackTrace();
		}		
	}
	
	//fetch the next page from the API into the DB
	private void getNextData() {
		// The last API page is already fetched, so only the footer is hidden.
		if (m_Page >= m_TotalPage){
			mFooter.setVisibility(View.INVISIBLE);
		}else {
			// A fetch already running makes further triggers do nothing.
			if ( mTask == null ||  mTask.getStatus() != AsyncTask.Status.RUNNING ) {
				mTask= new AsyncTask<Long, Integer, Integer>() {
					@Override
					protected void onPreExecute() {}
					@Override
					protected Integer doInBackground(Long... params) {
						try {
							// Raised before proc_blog so the offset is computed for the next page.
							m_Page=m_Page + 1;
							ArrayList<ItemPT> 	lst =proc_blog();
							//DB insert
							HscDB3 hdb=HscDB3.getInstance(FBB013Act.this);
							// Rows are stored under kind STR_P_KBN02; getNextDisp reads from the
							// database, not from this response.
							hdb.insert_byArrays(lst,m_Const.STR_P_KBN02);
							//DB insert
							ShowCacheDB db=ShowCacheDB.getInstance(FBB013Act.this);
							db.insert_byArrays(lst);
							
							//wake up 
							MultiTheadImageDownloader.execute(FBB013Act.this, lst);
							
				            return lst.size();
				        } 
				        catch (Exception e) {    
				        	    e.printStackTrace();    
				        	    // The page was not stored, so the next trigger asks for it again.
				        	    m_Page=m_Page - 1;
				        }
						// The returned count is not used, since onPostExecute does nothing.
						return m_LIST.size();						
					}
					@Override
					protected void onPostExecute(Integer result) {		
					}
				}.execute();
			}
		}		
	}
	//show the next page from the DB
	private void getNextDisp() {
		// Stops reading once m_Page passes the known page count.
		if (m_Page > m_TotalPage){
			mFooter.setVisibility(View.INVISIBLE);
		}else {
			if ( mTaskDisp == null ||  mTaskDisp.getStatus() != AsyncTask.Status.RUNNING ) {
				mTaskDisp= new AsyncTask<Long, Integer, Integer>() {
					//DB取得
					ArrayList<ItemPT> 	lst_db =new ArrayList<ItemPT>();	
					@Override
					protected void onPreExecute() {}
					@Override
					protected Integer doInBackground(Long... params) {
						 try {
							lst_db = m_Func2.get_dbItems(FBB013Act.this,
														 mMinBef ,
														 m_Page,
														 m_ShowTYP,
														 m_Const.NUM_FM101_PAGE_10,
														m_Const.STR_P_KBN02
														);
							//add
							Log.d(TAG, "ndisp.i_minBef=" +  String.valueOf(mMinBef) 
									 + ", page=" +  String.valueOf(m_Page) 
							         + ",lst_db.size()=" +  String.valueOf( lst_db.size() ) );

							//mMinBef
							mMinBef=m_Func2.get_maxId_byarray(lst_db);
							Log.d(TAG, "af.i_minBef=" +  String.valueOf(mMinBef));
							m_ResultCount=lst_db.size();
							// Sleeps NUM_TIME_THREAD_300 milliseconds before the UI update.
							Thread.sleep(m_Const.NUM_TIME_THREAD_300);	
						}
						catch (Exception e) {    
							 e.printStackTrace();    
				        }	
						return m_ResultCount;						
					}
					@Override
					protected void onPostExecute(Integer result) {		
						try{
							mFooter.setVisibility(View.INVISIBLE);
							// The adapter holds m_LIST itself, so the rows read in the background
							// are added here on the UI thread, together with the notice.
							for(int i=0; i<lst_db.size(); i++) {
								ItemPT item = lst_db.get(i);
								m_LIST.add(item);
							}
							mAdapter.notifyDataSetChanged();
							
							// Only after a non-empty read: if the unread stored rows after the
							// cursor fall below NUM_FM101_PAGE_30, another API page is fetched so
							// the database stays ahead of the display.
							if (result >0) {								
								//次取得
								int izan=m_Func2.get_countBy_minId(mMinBef, m_Const.STR_P_KBN02,
																FBB013Act.this);
								Log.d(TAG, "izan=" +  String.valueOf(izan) );
								if (izan <m_Const.NUM_FM101_PAGE_30){
									getNextData();
								}
							}							
							
							String s_msg="page="+String.valueOf(m_Page);
							Toast.makeText(FBB013Act.this, s_msg, Toast.LENGTH_SHORT).show();
					    	}
						catch(Exception e){
							e.printStackTrace();
						}			
				    }
				}.execute();
			}
		}		
	}
	
	
	/**
	 * Only HscDB3 rows of kind STR_P_KBN02 are deleted; ShowCacheDB is not cleared here.
	 */
	void dest_proc() throws Exception{
		try{
			HscDB3 db=HscDB3.getInstance(this);
			//DB delete
			db.delete_byKbn(m_Const.STR_P_KBN02);
		}
		catch(Exception e){
			throw e;
		}
	}
	//item click
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		try {
			// The footer is added as not selectable, so every clickable position indexes m_LIST
			// directly.
			ItemPT item = m_LIST.get(position);
			//Row ID
			String s_tid=String.valueOf( item.getTblID()  );
			// Any null field throws here and ends in the error dialog below.
			String s_id=item.getId().toString();
			String s_url=item.getUrl_img().toString();
			String s_reblog=item.getReblog_key().toString();
			
			String s_blogNM=item.getBlogName().toString();
			String s_typ=item.getType().toString();	
			String s_txtTit=item.getTitle().toString();
			String s_txtBody=item.getBody().toString();	
			String s_lnkUrl=item.getLinkURL().toString();
			String s_lnkDesc=item.getLinkDesc().toString();
			//キャプション
			String s_cap=item.getCaption().toString();
			String s_postUrl=item.getPost_url().toString();
			String s_fnm=item.getFileName().toString();
			
			// Video posts open their URL in another app; every other type goes to FBB009Act with
			// all fields as string extras.
			if(s_typ.equals(m_Const.STR_FM001_TYP_VIDEO)) {	
				String s_video=item.getVideoURL().toString();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s_video));
		        startActivity(intent);
			}
			else{			
				//詳細表示
				Intent intent= new Intent (getApplicationContext(), FBB009Act.class);
				//ID
				intent.putExtra(m_Const.STR_FM001_TblId, s_tid);
				intent.putExtra(m_Const.STR_FM001_PT_ID, s_id);
				intent.putExtra(m_Const.STR_FM001_PT_URL,s_url);	
				intent.putExtra(m_Const.STR_FM001_PT_FNM,s_fnm);
				
				intent.putExtra(m_Const.STR_FM001_Reblog,s_reblog);	
				intent.putExtra(m_Const.STR_FM001_BlogNM,s_blogNM);	
				intent.putExtra(m_Const.STR_FM001_PostURL, s_postUrl );
				intent.putExtra(m_Const.STR_FM001_PostType,  s_typ );
				
				intent.putExtra(m_Const.STR_FM001_TextTitle, s_txtTit  );
				intent.putExtra(m_Const.STR_FM001_TextBody,	s_txtBody);
				intent.putExtra(m_Const.STR_FM001_LinkURL, s_lnkUrl  );
				intent.putExtra(m_Const.STR_FM001_LinkDesc, s_lnkDesc);
				//キャプ
				intent.putExtra(m_Const.STR_FM001_PT_CAPTION, s_cap);
				intent.putExtra(m_Const.STR_FM008_ShowTYP,	m_ShowTYP );
				intent.putExtra(m_Const.STR_FM101_Pkbn , m_Const.STR_P_KBN02);
				//横組み対策
				if (DatArray.getTYP_PORT_600().equals( m_Const.OK_CODE)){
					intent.putExtra(m_Const.STR_FM101_LandKbn , m_Const.OK_CODE);
				}
				else{
					intent.putExtra(m_Const.STR_FM101_LandKbn , m_Const.NG_CODE);		
				}
				//add
				startActivity(intent);
			}
		}
		catch (Exception e) {    
			 e.printStackTrace();    
			 m_Util.errorDialog(this, e.getMessage()  );
        }
	}

	//progress
	void progress_init() {
		View view = getLayoutInflater().inflate(R.layout.prog, null);
		mCProgress=(CustumProgress)view.findViewById(R.id.progress1); //View
		mCProgress.set_titie(getString(R.string.now_loading));
		// Laid over the content at full size; MtBlogTask starts and cancels it.
		addContentView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	}
	//Ini
	private void  init_proc() throws Exception{
		try{			
			//progress
			progress_init();
			// Reset first so the flag reflects this device's measured width; a width of 600 or
			// more switches it to OK_CODE.
			DatArray.setTYP_PORT_600(m_Const.NG_CODE);
	        WindowManager wm;
	        Display display;
	        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
	        display = wm.getDefaultDisplay();
			Point size = m_Util.get_pointByDensity(display,getResources() );
			Log.d(TAG,"size.x=" + String.valueOf(size.x));
	        if (size.x >=m_WITH_600) {
	        	DatArray.setTYP_PORT_600(m_Const.OK_CODE);
	        }
			//default blog-list
			m_ShowTYP = m_Const.STR_FM001_ShowTYP_BLOG;  //blog		
			// Tokens must be loaded before MtBlogTask calls proc_blog.
			get_prefs();
			m_Page=1;
			// The MtBlogTask constructor hides mFooter, so the footer must be added before
			// init_proc runs.
			MtBlogTask blogTask = new  MtBlogTask(this);
			blogTask.execute();
		}
		catch(Exception e){
			throw e;
		}
	}
	private ArrayList<ItemPT>  proc_blog() throws Exception {
		ArrayList<ItemPT>  LST_temp =new ArrayList<ItemPT>();
		try {
			String s_url =m_Const.URL_API_BLOG + m_BLOG_NM+"."+m_Const.TUMB_DNS+"/posts";	
			// With NUM_FM001_PAGE_One15 as the page size, page 3 starts at offset 2 × that size.
			int i_st=(m_Page-1)*m_Const.NUM_FM001_PAGE_One15;
			TumbClient client = new TumbClient();
			List<OAuth.Parameter> aParams;
			// Page 1 is requested without an offset.
			if (m_Page > 1) {
				aParams= OAuth.newList(
	           		     "limit", String.valueOf(m_Const.NUM_FM001_PAGE_One15),
	           		     "api_key",m_Const.Oauth_CONSUMER_KEY,
	           		     "offset", String.valueOf(i_st)
	           		);
			}
			else {
				aParams= OAuth.newList(
		           		     "limit", String.valueOf(m_Const.NUM_FM001_PAGE_One15),
		           		     "api_key",m_Const.Oauth_CONSUMER_KEY
		           		);
			}
			String res = client.invoke(m_AccessToken, m_AccessTokenSecret,
								 "GET", s_url, aParams);
			//Parse
			LST_temp = m_Func2.com_get_tumb(res ,m_ShowTYP,m_Page);
			
			//取得数保存
			String s_ct=m_Func2.getPosts();
			// When getPosts returns an empty string, m_TotalPage keeps its previous value.
			if (s_ct.length() > 0) {
				// A non-numeric count throws and reaches the caller's catch.
				int i_ct=Integer.parseInt(s_ct);
				//総ページ数
				m_TotalPage=m_Func2.com_getTotal(i_ct);
			}
        }
        catch (Exception e) {         	
        	throw  e;
        }
        return LST_temp;
	}
	//get pref
	private void get_prefs() throws Exception{
		try{
			SharedPreferences prefs =Prefs.get(this);
			m_AccessToken = prefs.getString(m_Const.KEY_Oauth_token, "");
			m_AccessTokenSecret = prefs.getString(m_Const.KEY_Oauth_tokenSecret, "");		
		}
		catch(Exception e){
			throw e;
		}		
	}
	void proc_disp() throws Exception{
		try{
			 // The adapter wraps m_LIST itself, so later additions need notifyDataSetChanged, as
			 // getNextDisp does.
			 mAdapter = new AdapterPT(this, m_LIST);
			 setListAdapter(mAdapter);
		    //add
			 getNextData();
		}
		catch(Exception e){
			throw e;
		}
	}
	//waits for the image downloads, then shows the list
	class checkHandler implements Runnable {
		public void run() {
		    try { 
		    	// With 10 rows and NUM_FM001_NEXT_ZAN at 3, it waits until get_dlNum_ByKbn reports
		    	// at least 7 downloads.
		    	int imax=m_LIST.size() - m_Const.NUM_FM001_NEXT_ZAN;
		    	//最大 スレッド回数
		    	if (m_CountHdl >=m_Const.NUM_MAX_THREAD_COUNT) {
		    		//表示する
		    		proc_disp();
		    	}
		    	else{
		    		//複数回対応
		    		if (m_Func2.get_dlNum_ByKbn(FBB013Act.this, Integer.parseInt(m_Const.STR_P_KBN02))
		    					< imax) {
		    			m_CountHdl ++;
		    			//0.5 sec
						Handler hdl = new Handler();
						hdl.postDelayed(new checkHandler(), m_Const.NUM_TIME_THREAD_500);    				    		
		    		}
		    		else {
		    			proc_disp();
		    		}
		    	}
		    }
		    catch(Exception e){
		    	e.printStackTrace();
		    }
		}
	}
	//AsyncTask
    private class MtBlogTask extends AsyncTask<Void, Void, Void> {
    	protected Context mContext;
    	//constracture
		public MtBlogTask(Context context) {
	        //コンテキスト
	        mContext = context;
			// Runs on the UI thread when the task is created, resetting list, page and footer
			// before any background work.
			m_ShowTYP = m_Const.STR_FM001_ShowTYP_BLOG;  //blog		
			m_LIST.clear();
			m_Page=1;
			mFooter.setVisibility(View.INVISIBLE); //footer
		}
		@Override
		protected  void onPreExecute() {
	        super.onPreExecute();
	        mCProgress.start();
		}
	    @Override
	    protected Void doInBackground(Void... params) {
			try {
				//DB delete
				dest_proc();
				//update 
				ArrayList<ItemPT> 	lst_update=proc_blog();
				//DB insert
				HscDB3 hdb=HscDB3.getInstance(FBB013Act.this);
				hdb.insert_byArrays(lst_update,m_Const.STR_P_KBN02);
				//DB insert
				ShowCacheDB db=ShowCacheDB.getInstance(mContext);
				db.insert_byArrays(lst_update);
				//wake up 
				MultiTheadImageDownloader.execute(FBB013Act.this, lst_update);
				// Avatar images are downloaded by a separate task alongside the post images.
				new AvatorDownloadTask(FBB013Act.this).execute(lst_update);
				
				//DB取得
				m_LIST = m_Func2.get_dbItems( FBB013Act.this, 0 ,
						m_Page, m_ShowTYP, m_Const.NUM_FM101_PAGE_10,
						 m_Const.STR_P_KBN02);
				//mMinBef
				mMinBef=m_Func2.get_maxId_byarray(m_LIST);
				Log.d(TAG, "mMinBef=" + String.valueOf(mMinBef) );
				// Non-zero enables scroll loading once the list is shown.
				m_ResultCount=m_LIST.size();
			}
	        catch (Exception e) {    
		        	    e.printStackTrace();    
		        }
			return null;
	    }
	    @Override
	    protected void onPostExecute(Void result) {
	        // A cancelled task neither stops the spinner nor starts polling.
	        if (isCancelled()) {
	            return;
	        }
	        try{
	        		mCProgress.cancel();
	        		//DataDW thread
		            m_CountHdl =0;
		        	//0.5 sec
					Handler hdl = new Handler();
					hdl.postDelayed(new checkHandler(), m_Const.NUM_TIME_THREAD_500);	
	        }
	        catch(Exception e){
	        		e.printStackTrace();
	        }
	        super.onPostExecute(null);
	    }
	}   
}
