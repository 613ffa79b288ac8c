/*
 * Shows a blog's avatar in a list row by polling AvatorDB with Runnables posted to a Handler,
 * rather than with messages. The caller gives the item through setItem, then calls execute, which
 * resets m_CountHdl and posts the first checkHandler. Each run shows the loading image and looks
 * up the prefix plus the blog name. If the download is complete and the type is an image, the run
 * decodes the file; if the download is missing, it posts a new checkHandler after
 * NUM_TIME_THREAD_500 ms. All runs for one view share and advance the same m_CountHdl, so one
 * execute call drives a single polling chain.
 */
package com.lannolix.app.board.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lannolix.app.board.ItemPT;
import com.lannolix.app.board.R;
import com.lannolix.app.board.db.AvatorDB;
import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComUtil;
import com.lannolix.fw.StringUtil;

public class AvatorListView  extends ImageView {
	
    private static final String TAG = "AvatorListView";

	ItemPT  mItem = new ItemPT();
	
    /**
     * Number of reposts made in the current chain; execute sets it back to zero before the first
     * run.
     */
    int    m_CountHdl = 0;
    public static final int IMG_DOWNLOADING =  1;
	private String  mSTR_DIR ="";

	AppConst    m_Const = new AppConst();
	StringUtil  m_String = new StringUtil();
    ComUtil m_Util = new ComUtil();

	Context   mContext;
	
    public AvatorListView(Context context) {
        super(context);
    }
    
    /**
     * Inflation from layout XML uses this constructor, and it is the only one that stores
     * mContext, which checkHandler needs for the database and file lookups.
     */
    public AvatorListView(Context con, AttributeSet attrs) {		
        super(con, attrs);
        mContext = con;
    }

    public AvatorListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
    }
	
	public void setItem(ItemPT val) {
		mItem = val;
	}
	public void setSTR_DIR(Context val) {
		mSTR_DIR = "/data/data/"+ val.getPackageName()+ "/files/"   ;
	}
    
    void setImageNotFound () {
    	setScaleType(ImageView.ScaleType.CENTER);
    	setImageResource(R.drawable.ic_delete);
    }

    void setImageNowLoading() {
        setScaleType(ImageView.ScaleType.CENTER);
        setImageResource(R.drawable.avator);
    }
    
    /**
     * new Handler() binds to the calling thread's Looper, so execute must be called on a thread
     * that has one. The UI thread fits, because each run changes this view. The 1 ms delay makes
     * the first check run on a later pass of the loop, not inside this call.
     */
    public void execute() throws Exception{    
    	try {
			this.m_CountHdl  =0;
    		Handler hdl = new Handler();    		
    		hdl.postDelayed(new checkHandler(), 1);    		
    	} catch (Exception e) {
    		throw e;
    	}
    }
    
    class checkHandler implements Runnable {
    	 @Override
         public void run() {
    		 String s_blog = "";
 			 String  s_fnm_ava = "";
 			Cursor c;
 			
    		 try {
    			 s_blog = mItem.getBlogName().toString();
   			 
                    s_fnm_ava = m_Const.STR_HD_AVAOR + s_blog;
    			 
    			 // Both this limit and the inner limit of NUM_MAX_THREAD_COUNT stop polling;
    			 // whichever is lower decides.
    			 if( m_CountHdl < m_Const.NUM_MAX_THREAD_COUNT_30 ) {
    				 // 読込み中設定
    				 setImageNowLoading();		
    				 
   				 
                 	AvatorDB  db = AvatorDB.getInstance(mContext);
                	if (m_String.Is_notNullOrEmpty(s_fnm_ava)) { 	
                	    	c = db.Is_completeDL(s_fnm_ava);             	    	
                	    	// For a type outside the four listed, no branch sets an image and no
                	    	// retry is posted, so the loading image stays.
                	    	if ( c.moveToFirst() ) {
                              String filename = c.getString(c.getColumnIndex("fileName"));
                              String type = c.getString(c.getColumnIndex("type"));        	                   
                              if( (type.equals("image/jpg") )   ||  (type.equals("image/jpeg") ) ||
                            		(type.equals("image/png") ) ||  (type.equals("image/gif") )
                              ) {	                   	    	       	                   
                            	  // If decoding throws, the error is only printed, and the scale
                            	  // type and visibility below are still applied.
                            	  try {
                            		  Drawable d  = Drawable.createFromPath(mContext.getFileStreamPath(filename).getAbsolutePath());
                            		  setImageDrawable(d); 
                            		  setScaleType(ImageView.ScaleType.FIT_CENTER); 
                            	  } catch (Exception e) {
                            		  e.printStackTrace();
                            	  }
                          
                        		  setScaleType(ImageView.ScaleType.FIT_CENTER);   
                	              setVisibility(VISIBLE); 
                              }
                	    	} else {      	    		
                	    		// After NUM_MAX_THREAD_COUNT retries no further run is posted and the
                	    		// loading image remains; no not-found image is set here.
                	    		if ( (m_CountHdl<m_Const.NUM_MAX_THREAD_COUNT) ) {
                	    			// The counter is raised before the new run is posted, and the
                	    			// next run reads the updated value. If the inner limit were 2,
                	    			// misses at counts 0 and 1 would each repost, and the third
                	    			// run's miss would stop the chain.
                	    			m_CountHdl ++;
                        			Handler hdl = new Handler();            			
                            		hdl.postDelayed(new checkHandler(), m_Const.NUM_TIME_THREAD_500);
                	    		}
                	    	}
                	    	c.close();
                    }
    			 }
         	} catch (Exception e) {
         		// Any exception, such as one from reading the blog name, is printed and ends the
         		// chain, because nothing is reposted from here.
         		e.printStackTrace();

         	}    	    			 
    	}
    	
    }
}
