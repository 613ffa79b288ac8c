/*
 * Shows a blog's avatar once its download has been recorded as complete, polling AvatorDB through
 * the view's own Handler. A caller sends an IMG_DOWNLOADING message to mHandler, with an ItemPT in
 * obj and a retry count in arg1. Each message builds a lookup key from a constant prefix and the
 * blog name, then queries for a finished download. The handler then does one of three things: it
 * shows the file, it shows the subclass's not-found image, or it sends itself the same message
 * again later with the count raised by one.
 */
package com.lannolix.app.board.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lannolix.app.board.ItemPT;
import com.lannolix.app.board.db.AvatorDB;
import com.lannolix.fw.AppConst;

public abstract class AvatorImageView extends ImageView {
	private static final String TAG = "AvatorImageView";
	public static final int IMG_DOWNLOADING =  1;
	/**
	 * Static, so every instance shares one AppConst, which supplies the key prefix, the retry
	 * limit and the retry delay.
	 */
	static AppConst m_Const = new AppConst();	

    public abstract void setImageNotFound();
    public abstract void setImageNowLoading();

    public AvatorImageView(Context context) {
        super(context);
    }

    public AvatorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatorImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //更新用ハンドラ
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == IMG_DOWNLOADING) {
            	Context cxt = AvatorImageView.this.getContext();
                ItemPT item = (ItemPT) msg.obj;
                
                String s_blog = item.getBlogName().toString();
                
                String s_fnm_ava = m_Const.STR_HD_AVAOR + s_blog;
                int count = msg.arg1;                
            	AvatorDB  db = AvatorDB.getInstance(cxt);
            	
                if( (s_fnm_ava==null)  || (s_fnm_ava.equals("")) ) {
                	setImageNotFound();
                } else {
                	Cursor c = db.Is_completeDL(s_fnm_ava);
                	// A first row means a completed download exists for this key, and only that
                	// row is read; no row means the file is not ready yet.
                	if (c.moveToFirst()) {
                	    String filename = c.getString(c.getColumnIndex("fileName"));
                	    String type = c.getString(c.getColumnIndex("type"));        	                   
                	    if( (type.equals("image/jpg") )   ||  (type.equals("image/jpeg") ) ||
                	    	(type.equals("image/png") )   ||  (type.equals("image/gif") )
                	    ) {	
                	    	// getFileStreamPath resolves the stored name inside the app's private
                	    	// files directory.
                	    	Drawable d  = Drawable.createFromPath(cxt.getFileStreamPath(filename).getAbsolutePath());
                			setImageDrawable(d); 
                	    	setScaleType(ImageView.ScaleType.FIT_CENTER);
        				} else {
        					setImageNotFound();
        				}
                	} else {
                		//リトライ
                		if( count <=  m_Const.NUM_MAX_THREAD_COUNT_30) {
        	                count++;
        	                Message message =
        	                            obtainMessage(IMG_DOWNLOADING, count, 0, item );                                       
        	                // Uses uptimeMillis because sendMessageAtTime measures on that clock,
        	                // so the value added is a delay in milliseconds.
        	                long futureTimeMillis = SystemClock.uptimeMillis() + m_Const.NUM_TIME_THREAD_500;
        	                sendMessageAtTime(message,  futureTimeMillis);       					
        				} else {
        					setImageNotFound();
        				}
                	}
                	// Closed after both branches; a reposted message carries only the item and
                	// count, not the cursor.
                	c.close();
                }
            }
        }
    };

}
