/*
 * Shows a large cached image by polling ShowCacheDB through the view's Handler, and reports
 * progress and completion through abstract hooks. A caller sends an IMG_DOWNLOADING message with
 * an ItemPT in obj and a retry count in arg1. The lookup key is the item's file name itself, with
 * no prefix. When the download is complete and the type is an image, the handler shows the file,
 * makes the view visible, and calls complete_disp and then stop_progress. For an unsupported type
 * it shows not-found and stops progress. When retries run out it only stops progress and leaves
 * the current image in place.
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
import com.lannolix.app.board.db.ShowCacheDB;
import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComFunc2;
import com.lannolix.fw.ComUtil;

public abstract class LargeImageView extends ImageView {
    private static final String TAG = "LargeImageView";
    public static final int IMG_DOWNLOADING =  1;
    static AppConst m_Const = new AppConst();	
    static ComFunc2 m_Func2 = new ComFunc2();
    static ComUtil  m_Util = new ComUtil();
    
	public int itemWidth = 0;

    public abstract void setImageNotFound();
    public abstract void setImageNowLoading();
    public abstract void setDirFname(String val);
    /**
     * Called after a successful display, after an unsupported type, and after the last retry.
     */
    public abstract void stop_progress();
    public abstract void start_progress();
    public abstract void complete_disp();


    public LargeImageView(Context context) {
        super(context);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LargeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
	public void  setItemWidth(int i_wMax) {
		this.itemWidth = i_wMax;
	}
    

    //更新用ハンドラ
    public  final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == IMG_DOWNLOADING) {
            	Context cxt = LargeImageView.this.getContext();
                ItemPT item = (ItemPT) msg.obj;
                // The file name alone is the key into ShowCacheDB.
                String s_fnm = item.getFileName().toString();
                int count = msg.arg1;                
            	ShowCacheDB  db = ShowCacheDB.getInstance(cxt); 
                if( (s_fnm==null)  || (s_fnm.equals("")) ) {
                	setImageNotFound();
                } else {
                	Cursor c = db.Is_completeDL(s_fnm);
                	if (c.moveToFirst()) {
                	    String filename = c.getString(c.getColumnIndex("fileName"));
                	    String type = c.getString(c.getColumnIndex("type"));        	                   
                	    if( (type.equals("image/jpg") )   ||  (type.equals("image/jpeg") ) ||
                	    	(type.equals("image/png") )   ||  (type.equals("image/gif") )
                	    ) {	
                	    	Drawable d  = Drawable.createFromPath(cxt.getFileStreamPath(filename).getAbsolutePath());
        					setImageDrawable(d); 
        					setScaleType(ImageView.ScaleType.FIT_CENTER);   
        		            setVisibility(VISIBLE);	
                            // complete_disp runs before stop_progress, so the subclass learns that
                            // the image is shown before the progress indicator is ended.
                            complete_disp();
                            stop_progress();
        				} else {
        					setImageNotFound();
        					stop_progress();
        				}
                	} else {
                		//リトライ
                		if( count <=  40) {
        	                count++;
        	                Message message =
        	                            obtainMessage(IMG_DOWNLOADING, count, 0, item );                                       
        	                long futureTimeMillis = SystemClock.uptimeMillis() + m_Const.NUM_TIME_THREAD_500;
        	                sendMessageAtTime(message,  futureTimeMillis);       					
        				} else {
        					stop_progress();
        				}
                	}
                	// Closed on every branch that opened it; the reposted message holds only the
                	// item and count.
                	c.close();
                }    	

            }

        }
        	
    };

}
