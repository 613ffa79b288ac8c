/*
 * Shows one image full screen from a file already cached in the app's private files directory,
 * using the ID, URL, file name and caption passed as intent extras. onCreate reads the extras and
 * wires two gesture detectors. It then calls init_proc, which computes the screen midpoint and,
 * when both URL and file name are present, has get_tumb load the cached file into the image view.
 * A single-finger tap or a pinch-in closes the screen. No download happens on the path from
 * onCreate, so a file that is not yet cached leaves the view as the layout defines it.
 */
package com.lannolix.app.board;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComUtil;
import com.lannolix.fw.HttpUtil;

public class FBB112Act extends Activity implements Animation.AnimationListener {
	private static final String TAG = "FBB112Act";
	private String m_ID = "";
	private String m_URL = "";
	private String m_IMG_FNM = "";
	private String m_Caption = "";
	private ImageView m_Image;
	private ProgressDialog mProgressDialog;
	private ScaleGestureDetector scaleGestureDetector;
	private GestureDetector gestureDetector;
    View mViewInfo;
	int mMidWidth = 0;
	int mMidHeight = 0;
	int mLAND_width1200 = 1200;
	int mLAND_height740 = 740;
	private ItemPT m_ITEM = new ItemPT();
	private String STR_DIR = "";
	private HttpUtil m_Http = new HttpUtil();
	private ComUtil m_Util = new ComUtil();
	private AppConst m_Const = new AppConst();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    try {
		    // タイトルバー非表示.
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    // requestWindowFeature has to come before setContentView, because Android rejects
		    // feature requests once content has been added.
		    requestWindowFeature(Window.FEATURE_NO_TITLE);

		    this.setContentView(R.layout.fbb112);
		    // Load Intent Getter
		    m_ID = getIntent().getStringExtra(m_Const.STR_FM001_PT_ID);
		    m_URL = getIntent().getStringExtra(m_Const.STR_FM001_PT_URL);
		    m_IMG_FNM = getIntent().getStringExtra(m_Const.STR_FM001_PT_FNM);
		    m_Caption = getIntent().getStringExtra(m_Const.STR_FM001_PT_CAPTION);
		    // Only the caption is defaulted to an empty string; the URL and file name can stay
		    // null, and init_proc tests for that before loading.
		    if(m_Caption==null ){
		    	m_Caption = "";
		    }
		    m_Image = (ImageView) findViewById(R.id.img_fbb002);
		    //UI
		    scaleGestureDetector = new ScaleGestureDetector(this, new PhotoSimpleOnScaleGestureListener()); //Scale
			gestureDetector = new GestureDetector(this,new PhotoSimpleOnGestureListener());
	    	// init_proc needs m_Image from findViewById above, since get_tumb writes the bitmap
	    	// into it.
	    	init_proc();
	    } catch ( Exception e ) {
	    	e.printStackTrace();
	    }
	}
	//override
	@Override
	public boolean onTouchEvent( MotionEvent ev ) {
		// One finger goes to the tap detector and two or more go to the scale detector, so a pinch
		// never also counts as a tap; returning true consumes every event.
		if(ev.getPointerCount()==1){
			gestureDetector.onTouchEvent(ev) ;
		} else {
			scaleGestureDetector.onTouchEvent(ev) ;
		}
		return true;
	}
	@Override
	public void onAnimationEnd(Animation arg0) {
	}
	@Override
	public void onAnimationRepeat(Animation arg0) {
	}
	@Override
	public void onAnimationStart(Animation arg0) {
	}

    private class PhotoSimpleOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{
		@Override
		public boolean onScale( ScaleGestureDetector detector ) {
			 // A factor below 1.0 means the fingers moved closer: 0.97 closes the screen at once,
			 // while 1.05 is ignored, and no zoom is applied either way.
			 float factor = detector.getScaleFactor() ;
			 if( factor <1.0f ) {
				finish();	 
			 }
			return true ;
		}
	}

	private class PhotoSimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener{
	    @Override
		public boolean onSingleTapUp(MotionEvent e) {
	      try { 
			finish();
	      }
	      catch ( Exception ex ) {
	        ex.printStackTrace();
	      }
	      return true ;
	    }
	}

	private void proc_animation() {
		try {
			AnimationSet set = new AnimationSet(true);

			AlphaAnimation aa = new AlphaAnimation(0.1f,1.0f);
			ScaleAnimation sa = new ScaleAnimation( 
					0.1f  , 1.0f  , 0.1f  , 1.0f ,
					mMidWidth ,mMidHeight);

			set.addAnimation(aa);
			set.addAnimation(sa);
			set.setDuration(500);//msec
			set.setAnimationListener(this);
			set.setFillAfter(true);
			m_Image.startAnimation( set );
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	private void init_proc() throws Exception {
		try {
			// Integer division rounds down, so a 1080x1920 display gives a midpoint of 540 and
			// 960.
			mMidWidth = getWindowManager().getDefaultDisplay().getWidth() ;
			mMidWidth = (mMidWidth / 2);
			mMidHeight = getWindowManager().getDefaultDisplay().getHeight()  ;
			mMidHeight = (mMidHeight / 2);
			// getFilesDir has no trailing slash, so one is added before file names are appended.
			STR_DIR = getFilesDir() + "/";
			if((m_URL != null) && (m_IMG_FNM!= null)){
	    		get_tumb();
			}
		} catch (Exception e) {
			throw e;
		}
	}

	private void get_item() throws Exception {
		try {
			String s_fnm_dir = STR_DIR + m_IMG_FNM;
			String s_img = m_IMG_FNM;
			if(!m_Util.com_chkImageList(s_fnm_dir )){// Not have
					byte[] w = m_Http.getBmpFromURL(m_URL);
					Bitmap bmp = BitmapFactory.decodeByteArray(w, 0, w.length);
					m_ITEM.setImage_file(bmp);
					m_ITEM.setId(m_ID);

					if(!m_Util.com_saveFile2SD(this,s_img ,w)){
						Log.e(TAG,"NG-zave");
					}
			} else {// Have Image
				Bitmap bmp = m_Util.com_readBmp(s_fnm_dir);
				m_ITEM.setImage_file(bmp);
				m_ITEM.setId(m_ID);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	private void get_tumb() throws Exception {
		Bitmap bmp;
		try {
			String s_fnm_dir = STR_DIR + m_IMG_FNM;
			// com_chkImageList decides whether the cached file is used; when it reports false, the
			// image view is not touched and no error is raised.
			if(m_Util.com_chkImageList(s_fnm_dir )){
				bmp = m_Util.com_readBmp(s_fnm_dir);
				m_Image.setImageBitmap(bmp);
			}
		} catch (Exception e) {
			throw e;
		}
	}
}
