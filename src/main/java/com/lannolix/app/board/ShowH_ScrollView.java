/*
 * Shows a list of posts as a horizontal pager, one page per ItemPT, and builds each page's content
 * only when that page becomes current. The constructor creates one empty vertical slot per item
 * inside a horizontal container, then fills slot 0. Each slot holds a white ScrollView with an
 * optional reblog button, then a photo and/or an HTML WebView, and a tag list depending on the
 * post type. Touch handling measures a drag between the first move and the release. It then
 * changes activeItem, builds the new page, empties the one it left, and scrolls to activeItem *
 * itemWidth. Every page load also resets the shared bottom button bar (mViewFunc) for that item.
 */
package com.lannolix.app.board;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lannolix.app.board.view.LargeImageView;
import com.lannolix.app.board.view.TagLsitView;
import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComFunc2;
import com.lannolix.fw.ComUtil;
import com.lannolix.fw.HttpUtil;
import com.lannolix.fw.StringUtil;

import java.util.ArrayList;

public class ShowH_ScrollView extends HorizontalScrollView
	implements View.OnTouchListener, GestureDetector.OnGestureListener {
	static final String TAG 	 = "ShowH_ScrollView";

	//swipping
  private static final int SWIPE_MIN_DISTANCE = 300 ;
  /**
   * A drag must exceed itemWidth divided by this value to turn the page, so a 1000 px page needs
   * more than 200 px.
   */
  private static final int SWIPE_PAGE_ON_FACTOR = 5 ;
  /**
   * Used only by onFling, together with SWIPE_MIN_DISTANCE.
   */
  private static final int SWIPE_THRESHOLD_VELOCITY = 300 ;

	int mColMax 	 	= 4;
	int mColHeight 	= 3;
	/**
	 * Evaluated once at field initialisation from the defaults above (4 * 3 = 12); later changes
	 * to mColMax or mColHeight do not update it.
	 */
	int mOnePage_rec 	= mColMax * mColHeight;
	/**
	 * Created lazily by getHandlerAnimation, so it binds to the looper of the thread that first
	 * asks for it.
	 */
	private Handler _handlerAnimation = null;

	private int scrollTo 	= 0;
	private int maxItem 	= 0;	// LIST item count

	/**
	 * Index of the page currently shown; kept within 0 to maxItem - 1 by the swipe checks, and
	 * multiplied by itemWidth to get the scroll offset.
	 */
	private  int activeItem 	 	= 0;
	private float prevScrollX		= 0;
	private float currentScrollX = 0;
	/**
	 * True between gestures; the first ACTION_MOVE after a release clears it and re-anchors
	 * prevScrollX.
	 */
	private boolean start			= true;

	boolean bDispInfo = false;

	private int contWidth 		= 0;	/* width of container */
	private int itemWidth 		= 0;	/* width of item */
	private int itemHeight 	= 0;	/* height of item */
	private Activity mActivity;
	private GestureDetector gestureDetector;
	Context		 mContext;
	String		 STR_DIR = "";
	String		 mLandKbn = "";
	String		 m_P_Kbn = "";

	/**
	 * Nothing in this class changes this field, so while it stays true onFling returns false and
	 * all paging goes through the ACTION_UP branch of onTouch.
	 */
	private boolean flingDisable = true;
	ImageView	 	m_ImageView;
  ArrayList<ItemPT> m_LIST = new ArrayList<ItemPT>();
	ItemPT 		m_ITEM = new ItemPT();
  AppConst		m_Const = new AppConst();
  ComUtil		m_Util = new ComUtil();
  ComFunc2		m_Func2 = new ComFunc2();
  HttpUtil		m_Http = new HttpUtil();
  StringUtil    m_String = new StringUtil();
  
	/**
	 * One bar shared by all pages; disp_funcView rewrites its button visibility on every load.
	 */
	View mViewFunc;	// bottom function btns

	private final Runnable _runAnimationThread = new Runnable() {
		public void run() {
			updateAutoScroll();
		}
	};

	public ShowH_ScrollView(Context context) {
		super(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		setLayoutParams(lp);
	}

	/**
	 * maxItem is expected to be no larger than lst.size(), because loadView reads m_LIST at any
	 * slot index the pager can reach. Any exception here is only printed, which can leave the view
	 * partly built.
	 */
	public ShowH_ScrollView(Context context, int maxItem, int item_width, int item_height, ArrayList<ItemPT> lst
			,String s_dir, View info_view, String s_pKbn, String s_land, Activity act) {
		this(context);
		try {
			mLandKbn = s_land;
			m_P_Kbn = s_pKbn;
			this.mViewFunc = info_view;
			STR_DIR = s_dir;
			this.maxItem = maxItem;
			this.itemWidth = item_width;
			this.itemHeight = item_height;
			this.gestureDetector = new GestureDetector(this);
			this.setOnTouchListener(this);
			this.mContext = context;
			m_LIST = lst;
			// Page content is as wide as a page unless mLandKbn matches OK_CODE. In that case it
			// uses m_Const.NUM_WITH_600 dips converted to pixels for this display's density.
			contWidth = itemWidth;
			if( mLandKbn.equals(m_Const.OK_CODE) ) {
				Resources r = this.getResources(); 
				int i_600 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, m_Const.NUM_WITH_600, r.getDisplayMetrics());
				contWidth = i_600;
			}
			mActivity = act;

			init_proc();
			// Slots must exist before loading, since loadView reads child i_page of the container
			// that init_proc adds.
			loadView(0, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private Handler getHandlerAnimation() {
		if(this._handlerAnimation == null) {
			this._handlerAnimation = new Handler();
		}
		return this._handlerAnimation;
	}

	/**
	 * Scrolling is deferred by 100 ms through the handler rather than done now.
	 */
	public void startAutoScroll() {
		getHandlerAnimation().postDelayed(this._runAnimationThread,100);
	}

	/**
	 * Puts the current page at the left edge, keeping the present vertical offset.
	 */
	public void updateAutoScroll() {
		scrollTo(itemWidth * activeItem, getScrollY());
	}


	/**
	 * Empties one page slot so that, with the swipes handled in onTouch, only the current page
	 * keeps its WebView and bitmap. Indexes below 0 or at or above maxItem are ignored.
	 */
	void deleteView(int i_page) throws Exception {
		try {
		  if(i_page < 0) {
		  } else if (i_page >= maxItem) {
		  } else {
			  LinearLayout llmain = (LinearLayout) this.getChildAt(0);
			  LinearLayout onel = (LinearLayout) llmain.getChildAt(i_page);
			  if( onel.getChildCount() < 1) {
			  } else {
				  onel.removeAllViews();
			  }
		  }
		} catch(Exception e) {
			throw e;
		}
	}
	/**
	 * b_next is not read. The bottom bar is refreshed even when the slot already has content; only
	 * an empty slot is built.
	 */
	void loadView(int i_page, boolean b_next) throws Exception {
		try {
			LinearLayout llmain = (LinearLayout) this.getChildAt(0);
			LinearLayout onel = (LinearLayout) llmain.getChildAt(i_page);
			int i_one = onel.getChildCount();
			ItemPT item = m_LIST.get(i_page);
			disp_funcView(item);
			if(i_one < 1) {
				String s_typ = item.getType().toString();
				ScrollView scv = new ScrollView(mContext);
				scv.setBackgroundColor(Color.WHITE);
				// Both the ScrollView and its inner column use contWidth, so in the OK_CODE case
				// content is centred within a wider or narrower page.
				LinearLayout.LayoutParams lay_scv = new LinearLayout.LayoutParams(contWidth, LinearLayout.LayoutParams.MATCH_PARENT);
				lay_scv.gravity = Gravity.CENTER_HORIZONTAL;
				scv.setLayoutParams(lay_scv);

				LinearLayout ll_img = new LinearLayout(mContext);
				ll_img.setOrientation(LinearLayout.VERTICAL);
				ll_img.setGravity(Gravity.TOP);
				LinearLayout.LayoutParams param_img = new LinearLayout.LayoutParams(contWidth, LinearLayout.LayoutParams.MATCH_PARENT);
				ll_img.setLayoutParams(param_img);
				//ReBlog btn add
				String  s_reblogId = item.getReb_from_id().toString();
				String  s_reblogNm = item.getReb_from_name().toString();
				// The button is added only for reblogged posts; if inflating it fails, the error
				// is printed and the rest of the page is still built.
				if( m_String.Is_notNullOrEmpty(s_reblogId) ) {
					try {
						LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View vv = layoutInflater.inflate(R.layout.reb_btn, null);
						Button btn = (Button) vv.findViewById(R.id.btn_reb);
						btn.setText(s_reblogNm);
						btn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								// Opens FBB013Act for the source blog name and finishes the
								// current activity, so going back does not return to this pager.
								Intent intent = new Intent(mActivity.getApplicationContext(), FBB013Act.class);
								intent.putExtra(m_Const.STR_FM001_BlogNM, s_reblogNm);
	        			    	mActivity.startActivity(intent);	
	        			    	mActivity.finish();
							}});
						ll_img.addView(vv);
					} catch(Exception ed) {
						ed.printStackTrace();
					}
				}
				// set HTML
				WebView wv_txt = new WebView(mContext);
				LinearLayout.LayoutParams param_web = new LinearLayout.LayoutParams(contWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				wv_txt.setLayoutParams(param_web);
				wv_txt.setPadding(5, 5, 5, 5);
				wv_txt.getSettings().setJavaScriptEnabled(true);
				wv_txt.getSettings().setBuiltInZoomControls(true);

				// The type string picks one of three layouts; a type matching none of them leaves
				// the ScrollView empty, though it is still added to the slot.
				if(s_typ.equals(m_Const.STR_FM001_TYP_PT)) {
					//Photo
					String s_dirFnm = mContext.getFileStreamPath(item.getFileName().toString()).getAbsolutePath();
					final PhotoImageView siv = new PhotoImageView(mContext, item, this.STR_DIR, contWidth);
					siv.setDirFname(s_dirFnm);
					siv.seItem(item);
					siv.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							click_image(item);
						}
						});
					// Square placeholder of contWidth by contWidth; complete_disp later replaces
					// the height with one derived from the real image size.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(contWidth, contWidth);
					siv.setLayoutParams(layoutParams);
					siv.setScaleType(ImageView.ScaleType.FIT_CENTER);

					// May be null when com_chkImageList rejects the file, leaving the view without
					// an initial image.
					Bitmap bmp = get_tumb(item.getFileName().toString());
					siv.setImageBitmap(bmp);
					ll_img.addView(siv);

					String s_html = m_Func2.get_HtmlConv(s_typ, item);

					wv_txt = proc_dispWeb(wv_txt, s_html);
					ll_img.addView(wv_txt);
					scv.addView(ll_img);
					// Tag Layout
					if(m_P_Kbn.equals(m_Const.STR_P_KBN01)) {
						// tag info
		        	if( m_String.Is_notNullOrEmpty(item.getTag().toString())) {
						TagLsitView tav = new TagLsitView(mContext);
						tav.set_item(item);
						tav.set_adapter(mContext);
						ll_img.addView(tav);
		        	}
					}
				} else if(s_typ.equals(m_Const.STR_FM001_TYP_TEXT)) {
					//TEXT
					String s_html = m_Func2.get_HtmlConv(s_typ, item);
					wv_txt = proc_dispWeb(wv_txt, s_html);
					ll_img.addView(wv_txt);
					// tag info
					if(m_P_Kbn.equals(m_Const.STR_P_KBN01)) {
						// tag info
		        	if( m_String.Is_notNullOrEmpty(item.getTag().toString())) {
						TagLsitView tav = new TagLsitView(mContext);
						tav.set_item(item);
						tav.set_adapter(mContext);
						ll_img.addView(tav);
		        	}
					}
					scv.addView(ll_img);

				} else if(s_typ.equals(m_Const.STR_FM001_TYP_LINK)) {
					//LINK
					String s_html = m_Func2.get_HtmlConv(s_typ, item);
					wv_txt = proc_dispWeb(wv_txt, s_html);
					ll_img.addView(wv_txt);
					if(m_P_Kbn.equals(m_Const.STR_P_KBN01)) {
						// tag info
		        	if( m_String.Is_notNullOrEmpty(item.getTag().toString())) {
						TagLsitView tav = new TagLsitView(mContext);
						tav.set_item(item);
						tav.set_adapter(mContext);
						ll_img.addView(tav);
		        	}
					}
					scv.addView(ll_img);
				}
				// Adding the ScrollView is what makes the slot non-empty, so a later loadView of
				// this page skips the rebuild.
				onel.addView(scv);
			}
		} catch(Exception e) {
			throw e;
		}
	}

	/* next before image file EXIST-Yes : get array next image file */
	ArrayList<ItemPT> get_nextArrays(ArrayList<ItemPT> lst, int i_pos) throws Exception {
		// Looks at positions i_pos and i_pos + 1 only, returning those that exist in lst and are
		// photo posts, in order. For example, text at 3 and photo at 4 with i_pos 3 gives just
		// item 4.
		ArrayList<ItemPT> ret = new ArrayList<ItemPT>();
		for(int i = 0; i < 2; i++) {
			int i_ct = i_pos + i;
			try {
				if(lst.size() > i_ct) {
					ItemPT item = lst.get(i_ct);
					String s_typ = item.getType().toString();
					if(s_typ.equals(m_Const.STR_FM001_TYP_PT)) {
						ret.add(item);
					}
				}
			} catch(Exception e) {
				throw e;
			}
		}
		return ret;
	}

	public WebView proc_dispWeb(WebView a_web, String s_body)throws Exception {
		try {
			a_web.getSettings().setDefaultTextEncodingName("utf-8");
			// A null base URL and explicit UTF-8 are passed so the HTML string is decoded as UTF-8
			// text.
			a_web.loadDataWithBaseURL(null, s_body, "text/html", "utf-8", null);
			return a_web;
		} catch(Exception e) { throw e; }
	}
	
	/**
	 * Returns null rather than throwing when the file under STR_DIR fails the com_chkImageList
	 * check.
	 */
	Bitmap get_tumb(String s_fnm)  throws Exception {
		Bitmap ret = null;
		try {
		    // TODO : image tumbnail 等の処理がひつよう
		    String s_fnm_dir = STR_DIR + s_fnm;
		    if( m_Util.com_chkImageList(s_fnm_dir) ) {
		    	ret =  m_Util.com_readBmp(s_fnm_dir);
		    }
			return ret;
		} catch(Exception e) { throw e; }
	}

	/**
	 * Opens FBB112Act with the photo's id, image URL and file name, marking the post type as
	 * photo. Any failure is printed and the tap does nothing.
	 */
	void click_image(ItemPT item) {
		try {
			String s_id = item.getId().toString();
			String s_url = item.getUrl_img().toString();
			String s_fnm = item.getFileName().toString();
			Intent intent = new Intent(mContext, FBB112Act.class);
			intent.putExtra(m_Const.STR_FM001_PT_ID, s_id);
			intent.putExtra(m_Const.STR_FM001_PT_URL, s_url);
			intent.putExtra(m_Const.STR_FM001_PT_FNM, s_fnm);
			intent.putExtra(m_Const.STR_FM001_PostType, m_Const.STR_FM001_TYP_PT);
        	mContext.startActivity(intent);
		} catch (Exception e) {e.printStackTrace();}
	}
	// init proc
	void init_proc() {

		// Resets to the first page; the constructor loads slot 0 right after this.
		this.activeItem = 0;
		LinearLayout container = new LinearLayout(mContext);
		// Container and each slot get itemWidth by itemHeight, so slot i starts at i * itemWidth,
		// which is the offset the scroll calls use.
		container.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
		container.setOrientation(LinearLayout.HORIZONTAL);

		for (int i = 0; i < maxItem; i++) {
			LinearLayout onel = new LinearLayout(mContext);
			onel.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
			onel.setOrientation(LinearLayout.VERTICAL);
			onel.setGravity(Gravity.CENTER_HORIZONTAL);
			onel.setBackgroundColor(Color.rgb(230,230,230));
			container.addView(onel);
		}
		this.addView(container);
	}

	void disp_funcView(ItemPT item) throws Exception {
		try {
			ImageButton btn_rt = (ImageButton) mViewFunc.findViewById(R.id.btn_fm02_rt);
			ImageButton btn_fav = (ImageButton) mViewFunc.findViewById(R.id.btn_fm02_fav);
			ImageButton btn_del = (ImageButton) mViewFunc.findViewById(R.id.btn_fm02_del);
			ImageButton btn_blog = (ImageButton) mViewFunc.findViewById(R.id.btn_fm02_blog);
			ImageButton btn_share = (ImageButton) mViewFunc.findViewById(R.id.btn_fm02_share);
			ImageButton btn_info = (ImageButton) mViewFunc.findViewById(R.id.btn_info);
			// Everything is made visible first because the bar is shared across pages, and hiding
			// done for an earlier item would otherwise carry over.
			btn_rt.setVisibility(View.VISIBLE);
			btn_fav.setVisibility(View.VISIBLE);
			btn_blog.setVisibility(View.VISIBLE);
			btn_del.setVisibility(View.VISIBLE);
			btn_share.setVisibility(View.VISIBLE);
			btn_info.setVisibility(View.VISIBLE);
			String s_tumbUsr = DatArray.getTumbUser();
			String s_blog = item.getBlogName().toString();
			//FRIENDS BUTTON OFF
			if(m_P_Kbn.equals(m_Const.STR_P_KBN02)) {
				btn_blog.setVisibility(View.GONE);
				btn_info.setVisibility(View.GONE);
			}		
			// ログインユーザ の 状態で 削除ボタン表示...
			if(s_blog.equals(s_tumbUsr)) {
				btn_rt.setVisibility(View.GONE);
				btn_fav.setVisibility(View.GONE);
				btn_blog.setVisibility(View.GONE);
				btn_info.setVisibility(View.GONE);
			} else {
				btn_del.setVisibility(View.GONE);
				btn_share.setVisibility(View.GONE);
			}
		} catch (Exception e) {
				throw e;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A fling consumed by the gesture detector ends handling here; otherwise the raw-x drag
		// logic below runs.
		Boolean returnValue  = this.gestureDetector.onTouchEvent(event);
		try {
			//flling or swipe ---
			if (returnValue) {
				return true;
			}
			int x = (int) event.getRawX();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each gesture starts from where it touches down, not where an earlier one moved.
				prevScrollX = x;
				break;
			case MotionEvent.ACTION_UP:
				start = true;
				currentScrollX = x;

				// Example: itemWidth 1000 gives 200. A drag anchored at x = 700 and released at
				// 450 moves 250 to the left, so the next page loads; a 150 px drag snaps back to
				// the same page.
				int minFactor = itemWidth / SWIPE_PAGE_ON_FACTOR;

				    // swipe left
					if (prevScrollX - currentScrollX > minFactor) { // user swipe
																	// right to
																	// left
						if (activeItem < maxItem - 1) {
							activeItem++;
							DatArray.setPositonHsv_kbn(activeItem, m_P_Kbn);
							// The new page is built before the old one is cleared, and the
							// position is saved per P_KBN via DatArray.
							loadView(activeItem, true);
							deleteView(activeItem - 1);
							bDispInfo = false;
						}
					} else if (currentScrollX - prevScrollX > minFactor) { // user swipe
															    // left to right
						if (activeItem > 0) {
							activeItem--;
							DatArray.setPositonHsv_kbn(activeItem, m_P_Kbn);
							loadView(activeItem, false);
							deleteView(activeItem + 1);
							bDispInfo = false;
						}
					}
				
				System.out.println("horizontal : " + activeItem);
				// Runs on every release, even without a page change, so a short drag snaps back to
				// the current page boundary.
				scrollTo = activeItem * itemWidth;
				this.smoothScrollTo(scrollTo, 0);
				returnValue = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// Overrides the ACTION_DOWN anchor with the first move position, so the distance
				// is measured from where movement began.
				if (start) {
					prevScrollX = x;
					start = false;
				}
				break;
			default:
				break;
			}
		} catch(Exception e) {e.printStackTrace();}
		return returnValue;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// While disabled, this returns false, so onTouch falls through to its own drag logic.
		if(flingDisable) {
			return false;
		}
		boolean swiped = false ;

		if (e1 == null || e2 == null)
			return false;

		float ptx1 = e1.getX() ;
		float ptx2 = e2.getX() ;
		// A swipe needs both more than 300 px of travel and more than 300 px/s of speed; at the
		// first or last page it is still reported as swiped, but the page stays.
		if (ptx1 - ptx2 > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			if (activeItem < maxItem - 1) {
				activeItem++;

			}
			swiped = true;
		} else if (ptx2 - ptx1 > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			if (activeItem > 0) {
				activeItem--;

			}
			swiped = true;
		}
		// Unlike onTouch, this path changes activeItem without calling loadView or deleteView.
		scrollTo = activeItem * itemWidth;
		this.smoothScrollTo(scrollTo, 0);

		return swiped ;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	/**
	 * Photo view whose loading hooks show placeholder icons and a progress spinner. Its contWidth,
	 * mContext and m_ITEM fields shadow the outer ones, while m_Util and m_Func2 come from the
	 * enclosing view.
	 */
	public class PhotoImageView extends LargeImageView {
		protected ProgressDialog mProgress;
		protected String mDirFname 	= "";
		protected ItemPT m_ITEM = new ItemPT();
		protected int contWidth =0 ;
		protected Context mContext;

		public PhotoImageView(Context context, ItemPT item, String s_dir, int i_wMax) {
			super(context);
			mContext = context;
    	contWidth = i_wMax;
    	this.setItemWidth(i_wMax);
		}
		/**
		 * Method intended to be overriden by child classes as a cue to show some image for a scenario of error
		 */
		@Override
		public void setImageNotFound(){
			setImageResource(R.drawable.ic_delete);
		}
		@Override
		public void setImageNowLoading(){
			setImageResource(R.drawable.ic_menu_rotate);
		}

	  @Override
		public void start_progress(){
			mProgress = new ProgressDialog(mContext);
			mProgress.setMessage(mContext.getString(R.string.now_loading));
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER );
			mProgress.show();
		}
	  @Override
		public void stop_progress(){
			// Expects start_progress to have run first, since mProgress is only created there.
			mProgress.dismiss();
		}
	  @Override
		public void setDirFname(String s_fnm) {
			mDirFname = s_fnm;
		}
	  public void seItem(ItemPT item) {
		  m_ITEM = item;
	  }
	  @Override
	  	public void complete_disp() {
		    try {
		    	// Reads the full bitmap from mDirFname, stores it on the item, and measures it to
		    	// size the view. Errors are printed and the square placeholder size stays.
		    	Bitmap bmp = m_Util.com_readBmp(mDirFname);
		    	m_ITEM.setImage_file(bmp);
		    	ItemPT itemSize = m_Util.get_sizeBmp(mDirFname, m_ITEM);

		    	// The height is derived by m_Func2 from contWidth and the measured bitmap size; it
		    	// is truncated to int for the layout params.
		    	float f_h = m_Func2.get_heightBySize(contWidth, itemSize);
		    	LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(contWidth, (int)f_h);
				setLayoutParams(param);
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
	  	}
	}

}
