/*
 * Shows stored Tumblr posts from the local database as a horizontally paged view and offers
 * actions on the post currently on screen. onCreate reads the table id, image kind and display
 * type from the intent. Only when a table id is given does it add the ad layer and run init_proc,
 * which loads credentials and posts and builds the pager. Each button handler gets the current
 * page index from DatArray for this image kind and reads that item from m_LIST. Like and delete
 * copy the item's id and key into fields, ask for confirmation, then run a background task that
 * sends a signed POST.
 */
package com.lannolix.app.board;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lannolix.app.board.db.HscDB3;
import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComFunc2;
import com.lannolix.fw.ComUtil;
import com.lannolix.fw.HttpUtil;
import com.lannolix.fw.StringUtil;
import com.lannolix.fw.TumbClient;

import java.util.ArrayList;
import java.util.List;

import net.oauth.OAuth;

//記事詳細画面
public class FBB009Act extends Activity {
	private static final String TAG = "FBB009Act";	
    View mViewFunc;

	/**
	 * Starts as the intent's post id but is overwritten by onClick_fav and onClick_del with the
	 * current item's id; proc_like and proc_del read this field, so the latest click decides which
	 * post is sent.
	 */
	private String m_ID= "";//trash post.id	
	private String m_TblId="";//m_Tbl_Id
	private String m_URL="";
	/**
	 * Overwritten by onClick_fav with the current item's key and read by proc_like.
	 */
	private String m_Reblog ="";
	private String m_TumbUser = "";
	private	String m_AccessToken = "";
	private	String m_AccessTokenSecret = "";
	private boolean mAd_enable=true;//広告ON/OFF
	private boolean bDispInfo =false;
	int mLAND_width1200 =1200;int mLAND_height740 =740;int mWidth600 =600;
    
    private ItemPT	m_ITEM = new ItemPT();
    private	String STR_DIR="";
    String m_LandKbn="";//横サイズ大-(Landscape)true
    String m_ShowTYP="";//(you) | (SC)
    String m_P_Kbn="";//画像区分
    
    /**
     * Filled once by init_proc; handlers index it with the pager position, and an out-of-range
     * index throws inside the handler, which only logs it.
     */
    private ArrayList<ItemPT>  m_LIST =new ArrayList<ItemPT>();

    //user,define
    private	HttpUtil 	m_Http = new HttpUtil();
    private ComUtil 	m_Util = new ComUtil();	
	private AppConst	m_Const= new AppConst();
	private StringUtil m_String = new StringUtil();
	ComFunc2 m_Func2	 = new ComFunc2();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
	     	// The window flags and the no-title feature are requested before setContentView,
	     	// because Android rejects window feature requests made after content is added.
	     	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    	//フルスクリーン
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);   
	    	//Title-bar
	        requestWindowFeature(Window.FEATURE_NO_TITLE);

	        setContentView(R.layout.fbb009);
    		//intent Get		         
    		//Tbl.ID
	         m_TblId = getIntent().getStringExtra(m_Const.STR_FM001_TblId);
    		//ID
	         m_ID = getIntent().getStringExtra(m_Const.STR_FM001_PT_ID);    		     
	    	 //URL-Link
	         m_URL = getIntent().getStringExtra(m_Const.STR_FM001_PT_URL);
	         m_Reblog=getIntent().getStringExtra(m_Const.STR_FM001_Reblog);

	    	 //m_P_Kbn 0:画像区分(M/L)
	    	 m_P_Kbn=getIntent().getStringExtra(m_Const.STR_FM101_Pkbn);	
	    	 //M_ShowTYP 
	    	 m_ShowTYP= getIntent().getStringExtra(m_Const.STR_FM008_ShowTYP);
	         // Setup runs only when a table id was passed in; without one the screen is left
	         // without a list, ads or controls.
	         if(	m_String.Is_notNullOrEmpty( m_TblId)  ){
	        	 
	        	 m_LandKbn="";
	        	 //
		    	 String s_land= getIntent().getStringExtra(m_Const.STR_FM101_LandKbn);
		    	 // m_LandKbn takes the landscape flag from the intent when one is given and stays
		    	 // "" otherwise.
		    	 if(m_String.Is_notNullOrEmpty(s_land)){
		    		 m_LandKbn= s_land;
		    	 }		    	
	        		// mAd_enable starts true and is never changed in this class, so whenever setup
	        		// runs the ad layer is added before init_proc.
	        		if(mAd_enable){
	        			display_ad();
	        		}	   	        	 
    	        	//init
    	        	init_proc();  
	         }
        	} catch (Exception e) {
        		e.printStackTrace();
        		// Exceptions from setup, such as a non-numeric table id or image kind, land here
        		// and are shown in an error dialog while the screen stays open.
        		m_Util.errorDialog(this, e.toString());
        	}
    }
    //
    @Override
    protected void onPause() {
        super.onPause();       
    }  
     //
     @Override
     protected void onResume() {
         super.onResume();   
     }   
     @Override
     protected void onDestroy() {
         super.onDestroy();  

     }     
     //admob    
     void display_ad()throws Exception {
         try {
             // Inflate the ad layout
             View adLayout=getLayoutInflater().inflate(R.layout.theme_ad, null);
             // Add the adLayout to the activity
             addContentView(adLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
             //adLayout.
             LinearLayout footerLayout=(LinearLayout)adLayout.findViewById(R.id.footer);

         } catch (Exception e) {
             throw e;
         }
     }	
    //初期処理
    private void init_proc()throws Exception{
    	try {          
        	// Called with 0 for both image kinds before the pager is built; the handlers later
        	// read a position back per kind through getPositonHsv_kbn.
        	DatArray.setPositonHsv_kbn(0,m_Const.STR_P_KBN01);
        	DatArray.setPositonHsv_kbn(0,m_Const.STR_P_KBN02);       	
    		
        	//extras resource
	        STR_DIR = getFilesDir() + "/";    		

	        final SharedPreferences prefs = Prefs.get(this);
	        m_AccessToken = prefs.getString(m_Const.KEY_Oauth_token, "");
	        m_AccessTokenSecret = prefs.getString(m_Const.KEY_Oauth_tokenSecret, "");	       
	        m_TumbUser = prefs.getString(m_Const.KEY_tumbUser, "");
	        //DatArrayにtumbUserを設定
	        DatArray.setTumbUser(m_TumbUser);
	        //DB get 
	        int i_pid = Integer.parseInt(m_TblId);  //tblID
	        
           // The table id is the first query argument and page index 0 is passed to every item
           // built from the rows.
           m_LIST = get_dbItems(i_pid,0,Integer.parseInt(m_P_Kbn)  );
            LayoutInflater mInflater = LayoutInflater.from(this);
            // The same mViewFunc view is added to lay_func here and then handed to
            // ShowH_ScrollView in proc_dispHsv.
            View mView = mInflater.inflate(R.layout.fbb009_top, null);
            mViewFunc = mView.findViewById(R.id.lay_func2);
           
            //func
            LinearLayout lay_func=(LinearLayout) findViewById(R.id.lay_func);
        	lay_func.addView(mViewFunc);
        	//Show
    		proc_dispHsv();
    	} catch (Exception e) {
    		throw e;
    	}
    }
    //表示
    void proc_dispHsv()throws Exception{
    	try {
            //Screen size
            WindowManager wm =(WindowManager) this.getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay ();
            Point  size = new Point();
            m_Util.overrideGetSize(display,size);
		    int width = size.x;
		    int height = size.y;  
		    // The side width constant is in dp and is converted to pixels for this display; for
		    // example 48 dp at density 2.0 is 96 px, so a 1280 px tall screen leaves 1184 px for
		    // the pager.
		    int h_side=  (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,m_Const.NUM_FM110_SideWidth, this.getResources().getDisplayMetrics());
		    //Side-Width,,dp
		    height = height - h_side;
		    // Passed as the page count, so it is 0 when the query returned no rows.
		    int i_mxPage =m_LIST.size();
    		ShowH_ScrollView  horizontalScrollView = 
    				new ShowH_ScrollView(this,i_mxPage , width,height  ,m_LIST,STR_DIR,mViewFunc,m_P_Kbn,m_LandKbn,	 this);
    		
    		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.layer);
            linearLayout.addView(horizontalScrollView);

    	} catch (Exception e) {
    		throw e;
    	}
    }
    //get-db
    ArrayList<ItemPT> get_dbItems(int i_min,int i_page , int i_pKbn  ) throws Exception{
        ArrayList<ItemPT> ret = new  ArrayList<ItemPT>();
    	try {
    		HscDB3	m_hsc = HscDB3.getInstance(this);
    		// m_ShowTYP picks the query: the SC constant uses find_showSC and any other value uses
    		// find_showItem. Both queries get the table id, NUM_FM001_PAGE_One15 and the image
    		// kind.
    		Cursor c;
//
    		if( this.m_ShowTYP.equals( m_Const.STR_FM001_ShowTYP_SC)){
    			//show-SC
    			c = m_hsc.find_showSC(i_min, m_Const.NUM_FM001_PAGE_One15   ,i_pKbn     );
    		}else {
    			//show-YOU
    			c = m_hsc.find_showItem(i_min, m_Const.NUM_FM001_PAGE_One15   ,i_pKbn     );
    		}
    		// An empty cursor skips the loop and yields an empty list; otherwise rows become
    		// ItemPT objects in cursor order.
    		if (c.moveToFirst()) {
            	do{
            		ItemPT item = m_Func2.com_set_itemPT(  c,i_page);
            		ret.add(item);
            	} while (c.moveToNext());
			}
            c.close();
    	}catch( Exception e) {
    		throw e;
    	}
    	return ret;
    }

//------------------------------------------
//	Button-Method
//------------------------------------------    
	//info-------------------------------
	public void onClick_info(View v){
		try{					
			// The position stored in DatArray for this image kind selects the item on screen; the
			// info screen receives its blog name and the display type.
			int i_pos =DatArray.getPositonHsv_kbn(m_P_Kbn);
   		 	ItemPT item = m_LIST.get(i_pos );
    		//Intent生成
    		Intent intent = new Intent(this.getApplicationContext(), FBB011Act.class );
    		intent.putExtra(m_Const.STR_FM001_BlogNM, item.getBlogName().toString() );
    		//Type=User | SC
    		intent.putExtra(m_Const.STR_FM008_ShowTYP, m_ShowTYP  );   			
    		//Activity_life
    		startActivity(intent);					
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
  //閉じる
    public void onClick_close(View v){
    	 finish();
    }    
	//ReTweet
	public void onClick_rt(View v){
		try{	
			   		String s_reb ="";
			   		String s_id ="";
			   		String s_blog ="";
			  		
					int i_pos =DatArray.getPositonHsv_kbn(m_P_Kbn);
			   		 ItemPT item=m_LIST.get(i_pos);
			   		 s_reb =item.getReblog_key().toString();
			   		 s_id =item.getId().toString();
			   		 s_blog =item.getBlogName().toString();
			   		// The reblog screen opens only when the reblog key, id and blog name are all
			   		// non-empty; otherwise the tap does nothing.
			   		if( (s_reb==null) || (s_id==null)||(s_blog==null) || 
			   				(s_reb.length()<=0) || (s_id.length()<=0)|| (s_blog.length()<=0)){
					
			   		}else{
			   	   		//Intent生成
		    			Intent intent = new Intent(this.getApplicationContext(), FBB004Activity.class );
		    			intent.putExtra(m_Const.STR_FM001_Reblog,s_reb );
		    			intent.putExtra(m_Const.STR_FM001_BlogNM,s_blog );
		    			intent.putExtra(m_Const.STR_FM001_PT_ID,s_id );		    			
		    			//Activity_life
		    			startActivity(intent);
			   		}
		   		 
				} catch (Exception e) {
					e.printStackTrace();
				}			
	}
	
	//Like
	public void onClick_fav(View v){
		try{					
			int i_pos =DatArray.getPositonHsv_kbn(m_P_Kbn);
	   		 ItemPT item = m_LIST.get(i_pos);
	   		  
	   		// Copied into the fields that proc_like reads; LikeTask runs only if the user answers
	   		// Yes in the dialog.
	   		m_Reblog = item.getReblog_key().toString();
	   		m_ID = item.getId().toString();
	   		//Check
			if((m_Reblog!=null ) && (m_ID!=null)){
				//[Like] add?
				String s_msg="[Like] add?";
				warn_likeDialog(s_msg);			   			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	//削除
	public void onClick_del(View v){
		try{					
			int i_pos =DatArray.getPositonHsv_kbn(m_P_Kbn);
	   		 ItemPT item = m_LIST.get(i_pos);
	   		// Only the id is sent; proc_del builds the host from m_TumbUser, not from the item's
	   		// blog name.
	   		m_ID = item.getId().toString();
	   		//Check
			if(m_ID !=null ){
				String s_msg="Delete post?";
				warn_delDialog(s_msg);			   			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}	
 	//Open post URL
 	public void onClick_lnk(View v){
 		try{					
			int i_pos =DatArray.getPositonHsv_kbn(m_P_Kbn);
	   		 ItemPT item = m_LIST.get(i_pos);
	   		 String s_postUrl = item.getPost_url().toString();
	   		 
	   		 // Opens the post URL in whatever app handles ACTION_VIEW for it.
	   		 Intent intent = new  Intent( Intent.ACTION_VIEW, Uri.parse( s_postUrl));
              //GoIntent
              startActivity(intent);	   			
		} catch (Exception e) {
			e.printStackTrace();
		}			
 	}
	//Share--Post-URL
	public void onClick_share(View v){
		try{			
			int i_pos =DatArray.getPositonHsv_kbn(m_P_Kbn);
	   		 ItemPT item = m_LIST.get(i_pos);
	   		 String s_postUrl = item.getPost_url().toString();
	   		 
	   		   // Sends the post URL as plain text to any app that accepts ACTION_SEND.
	   		   Intent intent = new Intent();
	           intent.setAction(Intent.ACTION_SEND);
	           intent.setType("text/plain");
	           intent.putExtra(Intent.EXTRA_TEXT,s_postUrl);
	           startActivity(intent);	   			
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	//users,page-jump
	public void onClick_blog(View v){
		try{					
			int i_pos =DatArray.getPositonHsv_kbn(m_P_Kbn);
	   		 ItemPT item = m_LIST.get(i_pos);
	   		  
	   		String s_blog = item.getBlogName().toString();
	   		//Intent生成
				Intent intent = new Intent(this.getApplicationContext(), FBB013Act.class   );
				intent.putExtra(m_Const.STR_FM001_BlogNM, s_blog  );	   				
				//Activity_life
				startActivity(intent);
				// This screen closes after starting the blog screen, so back does not return to
				// it.
				this.finish();	
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	//
	  //Likeダイアログ
	  private void warn_likeDialog( String s_msg) throws Exception {
	      try{
		      	 String s_tit =getResources().getString(R.string.app_name) ;
		      	AlertDialog.Builder b = new AlertDialog.Builder(this);
		      	b.setTitle(s_tit);
		      	b.setMessage(s_msg);
		      	// Each Yes starts a new LikeTask; No only cancels the dialog.
		      	b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	      	        public void onClick(DialogInterface dialog, int which) {	
	      	        	LikeTask tsk = new LikeTask();
	      	        	tsk.execute();
	      	        }
		      	});
		      	b.setNegativeButton("No" ,   new DialogInterface.OnClickListener() {
	      	        public void onClick(DialogInterface dialog, int which) {
	      	            // cancel按下時の処理
	      	        	dialog.cancel();
	      	        }
		      	});
		      	b.show();   
	      }catch( Exception e) {
	      	 throw e;
	      }
	  }
	  //削除ダイアログ
	  private void warn_delDialog( String s_msg) throws Exception {
	      try{
		      	 String s_tit =getResources().getString(R.string.app_name) ;
		      	AlertDialog.Builder b = new AlertDialog.Builder(this);
		      	b.setTitle(s_tit);
		      	b.setMessage(s_msg);
		      	b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	      	        public void onClick(DialogInterface dialog, int which) {	
		    			DeleteTask tsk = new DeleteTask();
		    			tsk.execute();	
	      	        }
		      	});
		      	b.setNegativeButton("No" ,   new DialogInterface.OnClickListener() {
	      	        public void onClick(DialogInterface dialog, int which) {
	      	            // cancel按下時の処理
	      	        	dialog.cancel();
	      	        }
		      	});
		      	b.show();   
	      }catch( Exception e) {
	      	 throw e;
	      }
	  }	
	  
	//like
       private void proc_like()throws Exception{
   		try {
	           	List<OAuth.Parameter> aParams= OAuth.newList(
	                       "id", m_ID	,
	                       "reblog_key", m_Reblog 
	                       );
	           	TumbClient client = new TumbClient();
	           	// URL_LIKE is a fixed endpoint, while delete and reblog build a URL for the user's
	           	// blog.
	           	client.invoke(m_AccessToken, m_AccessTokenSecret, "POST", m_Const.URL_LIKE, aParams );                  
   		} catch (Exception e) {
   			 throw e;
   		}
       }	  
	  //del
    private void proc_del()throws Exception{
		try {			
    		TumbClient client = new TumbClient();
	           	List<OAuth.Parameter> aParams= OAuth.newList(
	                       "id", m_ID	
	                       );
	           	//host.control
	            String s_host = m_TumbUser + "." + m_Const.TUMB_DNS; //host
	            // For user "abc" the URL is URL_API_BLOG + "abc." + TUMB_DNS + "/post/delete".
	            String s_url = m_Const.URL_API_BLOG + s_host + "/post/delete";

	           	client.invoke(m_AccessToken, m_AccessTokenSecret, "POST", s_url, aParams );                  
		} catch (Exception e) {
			 throw e;
		}
    }	
    //event du-del
    public class DeleteTask extends AsyncTask<Void, Void, Void> {
    	protected ProgressDialog mProgressDialog;
    	/**
    	 * Set only when proc_del returns normally; onPostExecute uses it to choose between the
    	 * error dialog and closing the screen.
    	 */
    	private boolean mDone = false;
		@Override
		protected void onPreExecute() {
	        mProgressDialog = new ProgressDialog(FBB009Act.this);
	        mProgressDialog.setMessage("Now Delete...");
	        mProgressDialog.show();				
		}
        @Override
		protected Void doInBackground(Void... params) {
    		try {
				proc_del();
				mDone = true;
			} catch (Exception e) {
			    e.printStackTrace();
		    	// After a failure onPostExecute dismisses the dialog again, shows the failure and
		    	// keeps the screen open.
		    	mProgressDialog.dismiss();
			}
            return null;
        }
		//	 	
        @Override
        protected void onPostExecute(Void result) {
	    	try {
 		    	mProgressDialog.dismiss();
		    	if (!mDone) {
		    		m_Util.errorDialog(FBB009Act.this, getString(R.string.msg_info_ng));
		    		return;
		    	}
		    	// A successful delete closes this screen, while a successful like in LikeTask
		    	// leaves it open.
		    	Toast.makeText(FBB009Act.this , 		"Successful delete.", Toast.LENGTH_SHORT).show();
				//OK
		    	FBB009Act.this.finish();
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
        }

    }
    //event like
    public class LikeTask extends AsyncTask<Void, Void, Void> {
    	protected ProgressDialog mProgressDialog;
    	/**
    	 * Plays the same role as mDone in DeleteTask, but success here only shows a toast.
    	 */
    	private boolean mDone = false;
		@Override
		protected void onPreExecute() {
	        mProgressDialog = new ProgressDialog(FBB009Act.this);
	        mProgressDialog.setMessage("Now Update...");
	        mProgressDialog.show();				
		}
        @Override
		protected Void doInBackground(Void... params) {
    		try {
				proc_like();
				mDone = true;
			} catch (Exception e) {
			    e.printStackTrace();
		    	mProgressDialog.dismiss();
			}
            return null;
        }
		//	 	
        @Override
        protected void onPostExecute(Void result) {
	    	try {
 		    	mProgressDialog.dismiss();
		    	if (!mDone) {
		    		m_Util.errorDialog(FBB009Act.this, getString(R.string.msg_info_ng));
		    		return;
		    	}
		    	Toast.makeText(FBB009Act.this , 	
		    			"Successful posted.", 
		    			Toast.LENGTH_SHORT).show();
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
        }

    }    
}
