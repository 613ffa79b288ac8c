/*
 * Holds one post's data for display: numeric counters and sizes, reblog source and root details,
 * many text fields stored as CharSequence, and one Bitmap. Callers fill it through setters. The
 * only work done inside is setImage, which downloads and decodes a picture from a URL. The image
 * slot is shared by setImage and setImage_file, and getIcon reads it back.
 */
package com.lannolix.app.board;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ItemPT {
	private static final String TAG = "ItemPT";
	private long mTblID = 0;
	private int mPnum = 0;
	private int mDnum = 0;
	private int mAnum = 0;
	private int mImageWidth = 0;
	private int mImageHeight = 0;
	/**
	 * The reblog, note, tag, show-type, tag-key and timestamp fields get their empty strings from
	 * these declarations; the constructor does not set them again.
	 */
	private CharSequence mReb_from_id = "";
	private CharSequence mReb_from_url = "";
	private CharSequence mReb_from_name = "";
	private CharSequence mReb_from_title = "";
	private CharSequence mReb_root_url = "";
	
	private CharSequence mReb_root_name = "";
	private CharSequence mReb_root_title = "";
	private CharSequence mNote_count = "";
	private CharSequence mTag = "";
	private CharSequence mShowTyp = "";

	private CharSequence mTagKey = "";
	private CharSequence mTimeStamp = "";
	/**
	 * m_TotalPage has no initializer and the constructor skips it, so getTotalPage returns null
	 * until setTotalPage is called.
	 */
	private CharSequence m_TotalPage;
	/**
	 * mPt_no keeps its declared 0; it is the one int counter the constructor does not reset.
	 */
	private int mPt_no = 0;
	private int mA_width = 0;
	private int mA_height = 0;
	
	private CharSequence m_ID ;
	private CharSequence m_BlogName ;
	private CharSequence m_Post_url ;
	private CharSequence m_Type ;
	private CharSequence m_Date ;
	private CharSequence m_Reblog_key ;
	private CharSequence m_Title ;
	private CharSequence m_Body ;
	private CharSequence m_Categ ;
	/**
	 * Null from the constructor until setImage or setImage_file stores a bitmap.
	 */
	private Bitmap m_Image;
	private CharSequence m_Size ;
	private CharSequence m_Url_img_t ;
	private CharSequence m_Url_img ;
	private CharSequence m_Caption ;
	private CharSequence m_FileName ;
	/**
	 * Thumbnail width and height are kept as text, unlike mImageWidth and mImageHeight, which are
	 * ints.
	 */
	private CharSequence m_TumbWidth ;
	private CharSequence m_TumbHeight ;
	private CharSequence m_LinkURL ;
	private CharSequence m_LinkDesc ;
	private CharSequence m_VideoURL ;

	/**
	 * m_Complete and m_StatNG are plain flags with no logic here; both start false.
	 */
	private boolean m_Complete = false ;
	private boolean m_StatNG = false;

	/**
	 * Most CharSequence fields have no initializer, so this constructor is what makes their
	 * getters return an empty string on a fresh item. The assignments to fields that already have
	 * initializers repeat the same values.
	 */
	public ItemPT() {
		mTblID = 0;
		mPnum = 0;
		mDnum = 0;
		mAnum = 0;
		mImageWidth = 0;
		mImageHeight = 0;
		m_ID = "";
		m_BlogName = "" ;
		m_Post_url = "" ;
		m_Type = "" ;
		m_Date = "" ;
		m_Reblog_key = "" ;
		m_Title = "" ;
		m_Body = "" ;
		m_Categ = "" ;
		m_Image = null ;
		m_Size = "" ;
		m_Url_img_t = "" ;
		m_Url_img = "" ;
		m_Caption = "" ;
		m_FileName = "" ;
		m_TumbWidth = "" ;
		m_TumbHeight = "" ;
		m_LinkURL = "" ;
		m_LinkDesc = "" ;
		m_VideoURL = "" ;
		m_Complete = false ;
		m_StatNG = false;
	}
	
	public long getTblID() {
		return mTblID;
	}
	public void setTblID(long src) {
		mTblID = src;
	}

	public int getPnum() {
		return mPnum;
	}
	public void setPnum(int src) {
		mPnum = src;
	}

	public int getDnum() {
		return mDnum;
	}
	public void setDnum(int src) {
		mDnum = src;
	}

	public int getAnum() {
		return mAnum;
	}
	public void setAnum(int src) {
		mAnum = src;
	}

	public int getImageWidth() {
		return mImageWidth;
	}
	public void setImageWidth(int src) {
		mImageWidth = src;
	}

	public int getImageHeight() {
		return mImageHeight;
	}
	public void setImageHeight(int src) {
		mImageHeight = src;
	}

	public int getPt_no() {
		return mPt_no;
	}
	public void setPt_no(int src) {
		mPt_no = src;
	}
	
	public CharSequence getId() {
		return m_ID;
	}
	/**
	 * Accepts any CharSequence, including null, which then replaces the empty default.
	 */
	public void setId(CharSequence id) {
		this.m_ID = id ;
	}

	public CharSequence getBlogName() {
		return m_BlogName;
	}
	public void setBlogName(CharSequence id) {
		this.m_BlogName = id ;
	}

	public CharSequence getPost_url() {
		return m_Post_url;
	}
	public void setPost_url(CharSequence src) {
		this.m_Post_url = src ;
	}

	public CharSequence getType() {
		return m_Type;
	}
	public void setType(CharSequence src) {
		this.m_Type = src ;
	}

	public CharSequence getDate() {
		return m_Date;
	}
	public void setDate(CharSequence src) {
		this.m_Date = src ;
	}

	public CharSequence getReblog_key() {
		return m_Reblog_key;
	}
	public void setReblog_key(CharSequence src) {
		this.m_Reblog_key = src ;
	}

	public CharSequence getBody() {
		return m_Body;
	}
	public void setBody(CharSequence src) {
		this.m_Body = src ;
	}

	public CharSequence getCateg() {
		return m_Categ;
	}
	public void setCateg(CharSequence src) {
		this.m_Categ = src ;
	}

	public CharSequence getTotalPage() {
		return m_TotalPage;
	}
	public void setTotalPage(CharSequence src) {
		this.m_TotalPage = src;
	}
	/**
	 * Downloads and decodes synchronously on the calling thread; URL.getContent opens a network
	 * connection, and Android forbids that on the main thread.
	 */
	public void setImage( String urlStr ) { 
		Bitmap image = null; 
		URL url;
		// A malformed URL or an I/O failure is logged and leaves image null, so the assignment
		// below clears any bitmap stored earlier.
		try {
			url = new URL(urlStr);
			// try-with-resources closes the stream even if decoding throws; decodeStream itself
			// returns null when the bytes are not a decodable image.
			try (InputStream in = (InputStream)url.getContent()) {
				image = BitmapFactory.decodeStream(in);
			}
		} catch (MalformedURLException e) {	
			Log.e(TAG, e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
		m_Image = image;
	}

	/**
	 * Stores an already decoded bitmap, such as one read from a local file, without any network
	 * access.
	 */
	public void setImage_file( Bitmap bmp) {
		m_Image = bmp;
	}
	
	/**
	 * Returns whatever setImage or setImage_file stored last, or null.
	 */
	public Bitmap getIcon(){
		return m_Image;
	}

	public Bitmap getIcon_file(String src){
		return m_Image;
	}

	public CharSequence getSize() {
		return m_Size;
	}
	public void setSize(CharSequence src) {
		this.m_Size = src ;
	}

	public CharSequence getTitle() {
		return m_Title;
	}
	public void setTitle(CharSequence src) {
		this.m_Title = src ;
	}

	public CharSequence getUrl_img() {
		return m_Url_img;
	}
	public void setUrl_img(CharSequence src) {
		this.m_Url_img = src ;
	}

	public CharSequence getUrl_img_t() {
		return m_Url_img_t;
	}
	public void setUrl_img_t(CharSequence src) {
		this.m_Url_img_t = src ;
	}
	
	public CharSequence getCaption() {
		return m_Caption;
	}
	public void setCaption(CharSequence src) {
		this.m_Caption = src ;
	}

	public CharSequence getLinkURL() {
		return m_LinkURL;
	}
	public void setLinkURL(CharSequence src) {
		this.m_LinkURL = src ;
	}

	public CharSequence getLinkDesc() {
		return m_LinkDesc;
	}
	public void setLinkDesc(CharSequence src) {
		this.m_LinkDesc = src ;
	}

	public CharSequence getFileName() {
		return m_FileName;
	}	
	public void setFileName(CharSequence src) {
		this.m_FileName = src ;
	}

	public CharSequence getTumbWidth() {
		return m_TumbWidth;
	}
	public void setTumbWidth(CharSequence src) {
		this.m_TumbWidth = src ;
	}

	public CharSequence getTumbHeight() {
		return m_TumbHeight;
	}
	public void setTumbHeight(CharSequence src) {
		this.m_TumbHeight = src ;
	}

	public boolean	getComplete() {
		return m_Complete;	
	}
	public void setComplete(boolean src ) {
		this.m_Complete = src;
	}

	public CharSequence getVideoURL() {
		return m_VideoURL;
	}
	public void setVideoURL(CharSequence src) {
		this.m_VideoURL = src ;
	}

	public CharSequence getReb_from_id() {
		return mReb_from_id;
	}
	public void setReb_from_id(CharSequence src) {
		mReb_from_id = src;
	}

	public CharSequence getReb_from_url() {
		return mReb_from_url;
	}
	public void setReb_from_url(CharSequence src) {
		mReb_from_url = src;
	}

	public CharSequence getReb_from_name() {
		return mReb_from_name;
	}
	public void setReb_from_name(CharSequence src) {
		mReb_from_name = src;
	}

	public CharSequence getReb_from_title() {
		return mReb_from_title;
	}
	public void setReb_from_title(CharSequence src) {
		mReb_from_title = src;
	}

	public CharSequence getReb_root_url() {
		return mReb_root_url;
	}
	public void setReb_root_url(CharSequence src) {
		mReb_root_url = src;
	}

	public CharSequence getReb_root_name() {
		return mReb_root_name;
	}
	public void setReb_root_name(CharSequence src) {
		mReb_root_name = src;
	}

	public CharSequence getReb_root_title() {
		return mReb_root_title;
	}
	public void setReb_root_title(CharSequence src) {
		mReb_root_title = src;
	}

	public CharSequence getNote_count() {
		return mNote_count;
	}
	public void setNote_count(CharSequence src) {
		mNote_count = src;
	}

	public CharSequence getTag() {
		return mTag;
	}
	public void setTag(CharSequence src) {
		mTag = src;
	}

	public CharSequence getShowTyp() {
		return mShowTyp;
	}
	public void setShowTyp(CharSequence src) {
		mShowTyp = src;
	}

	public CharSequence getTagKey() {
		return mTagKey;
	}
	public void setTagKey(CharSequence src) {
		mTagKey = src;
	}

	public CharSequence getTimeStamp() {
		return mTimeStamp;
	}
	public void setTimeStamp(CharSequence src) {
		mTimeStamp = src;
	}

	/**
	 * m_StatNG is independent of m_Complete; nothing here keeps the two flags consistent.
	 */
	public boolean getStatNG() {
		return m_StatNG;
	}
	public void setStatNG(boolean src) {
		m_StatNG = src;
	}
}
