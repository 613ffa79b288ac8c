/*
 * Shows a cached image in a list row by polling ShowCacheDB with Runnables, in the same way as the
 * avatar list view, but keyed by the item's file name. The caller sets the item and the directory
 * with setItem and setSTR_DIR, then calls execute, which resets m_CountHdl and posts the first
 * checkHandler. Each run checks the counter first: once it reaches NUM_MAX_THREAD_COUNT_30, the
 * run shows not-found and stops. Otherwise the run shows the loading image and looks up the file.
 * If the file is found it decodes a sampled bitmap from mSTR_DIR plus the stored name; if it is
 * missing, the run raises the counter and reposts.
 */
package com.lannolix.app.board.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lannolix.app.board.ItemPT;
import com.lannolix.app.board.R;
import com.lannolix.app.board.db.ShowCacheDB;
import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComUtil;
import com.lannolix.fw.StringUtil;

public class ListImageView  extends ImageView {

    private static final String TAG = "ListImageView";

	ItemPT  mItem = new ItemPT();
    int    m_CountHdl = 0;
    public static final int IMG_DOWNLOADING =  1;
	private String  mSTR_DIR ="";
	AppConst    m_Const = new AppConst();
	StringUtil  m_String = new StringUtil();
    ComUtil m_Util = new ComUtil();

	Context mContext;

	public ListImageView(Context context) {
        super(context);
    }

    public ListImageView(Context con, AttributeSet attrs) {
        super(con, attrs);
        mContext = con;
    }

    public ListImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	public void setItem(ItemPT val) {
		mItem = val;
	}
	/**
	 * Must be called before a file can be read, because the decode path is mSTR_DIR followed by
	 * the stored file name. getFilesDir() turns into its absolute path here, and a slash is
	 * appended.
	 */
	public void setSTR_DIR(Context val) {
		mSTR_DIR = val.getFilesDir() + "/";
	}


    void setImageNotFound () {
    	setScaleType(ImageView.ScaleType.CENTER);
    	setImageResource(R.drawable.ic_delete);
    }

    void setImageNowLoading() {
        setScaleType(ImageView.ScaleType.CENTER);
        setImageResource(R.drawable.ic_menu_rotate);
    }

    /**
     * The Handler binds to the caller's Looper, so execute must run on a thread that has one. The
     * UI thread fits, because the runs change this view.
     */
    public void execute() throws Exception{
    	try {
			this.m_CountHdl  = 0;
    		Handler hdl = new Handler();
    		hdl.postDelayed(new checkHandler(), 1);
    	} catch (Exception e) {
    		throw e;
    	}
    }

    class checkHandler implements Runnable {
    	 @Override
         public void run() {
    		 try {
    			 String s_fnm = mItem.getFileName().toString();
    			 mItem.getId().toString();

    			 // The gate is checked at the start of a run. If the limit were 3, misses at
    			 // counts 0, 1 and 2 would each repost, and the fourth run would show not-found
    			 // without querying.
    			 if( m_CountHdl < m_Const.NUM_MAX_THREAD_COUNT_30 ) {
    				 setImageNowLoading();

                 	ShowCacheDB  db = ShowCacheDB.getInstance(mContext);
                	if (m_String.Is_notNullOrEmpty(s_fnm)) {
                	    	Cursor c = db.Is_completeDL(s_fnm);
                	    	if ( c.moveToFirst() ) {
                              String filename = c.getString(c.getColumnIndex("fileName"));
                              String type = c.getString(c.getColumnIndex("type"));
                              if( (type.equals("image/jpg") )   ||  (type.equals("image/jpeg") ) ||
                            		(type.equals("image/png") ) ||  (type.equals("image/gif") )
                              ) {
                            	  try {
                            		  // Decoding goes through ComUtil's sampled decoder, not
                            		  // Drawable.createFromPath.
                            		  Bitmap bmp = ComUtil.decodeSampledBitmapFromFile(mSTR_DIR+filename);
                            		  setImageBitmap(bmp);
                            		  setScaleType(ImageView.ScaleType.FIT_CENTER);
                            	  } catch (Exception e) {
                            		  e.printStackTrace();
                            	  }

                        		  // Applied even when decoding threw, so the view is made visible
                        		  // either way.
                        		  setScaleType(ImageView.ScaleType.FIT_CENTER);
                	              setVisibility(VISIBLE);
                              } else {
                            	  //未サポート
                            	  setImageNotFound();
                              }
                	    	} else {
                    			// Raised on every miss without a check of its own; the cap is
                    			// enforced by the gate at the start of the next run.
                    			m_CountHdl ++;
                    			Handler hdl = new Handler();
                        		hdl.postDelayed(new checkHandler(), m_Const.NUM_TIME_THREAD_500);
                	    	}
                	    	c.close();
                    }
    			 } else {
    				 //error
    				 setImageNotFound();
    			 }
         	} catch (Exception e) {
         		// An exception is printed and ends the chain, because nothing is reposted.
         		e.printStackTrace();

         	}

    	}
    }

}
