/*
 * Shows details of one blog named in the launching intent and lets the user follow or unfollow it.
 * onCreate reads the blog name and show type, and only the dashboard show type switches the button
 * to unfollow. init_proc loads OAuth tokens, labels the button and starts BlogInfoTask, which
 * fetches the blog info and renders it as HTML in a WebView. click_follow starts FollowTask, which
 * posts the follow or unfollow request and shows the outcome. The tasks hand data back through the
 * fields mItem and mFollowResult, which are written in the background and read in onPostExecute.
 */
package com.lannolix.app.board;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComFunc2;
import com.lannolix.fw.ComUtil;
import com.lannolix.fw.TumbClient;

import java.util.List;

import net.oauth.OAuth;

public class FBB011Act extends Activity   {
	private static final String TAG = "FBB011Act";

	String m_ShowTYP = "";
	String mBlogname = "";
	
	String m_AccessToken = "";
	String m_AccessTokenSecret = "";
	
	
	ItemBlogInfo mItem = new ItemBlogInfo();
	
	/**
	 * true sends a follow request and false an unfollow; set once in onCreate.
	 */
	boolean mFllowKbn = true;
	/**
	 * Written by proc_follow on the background thread and read by FollowTask.onPostExecute.
	 */
	boolean mFollowResult = false;
	private ComFunc2   m_Func2 = new ComFunc2();
	private ComUtil    m_Util = new ComUtil();
	private AppConst m_Const = new AppConst();
	
	//===========
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fbb011);
        try {
            Intent intent = getIntent();
        	
        	mBlogname = intent.getStringExtra(m_Const.STR_FM001_BlogNM);
        	m_ShowTYP = intent.getStringExtra(m_Const.STR_FM008_ShowTYP);
        	
        	mFllowKbn = true;
        	// Only the dashboard show type selects unfollow; every other value keeps follow.
        	if (m_ShowTYP.equals(m_Const.STR_FM001_ShowTYP_DASH)) {
        		//unfollow
        		mFllowKbn = false;
        	}
			init_proc();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    //===========
    void init_proc() throws Exception
    {
    	try {
    		// The tokens must be loaded before BlogInfoTask starts, since get_blogInfo reads them.
    		SharedPreferences prefs = Prefs.get(this);
    		m_AccessToken = prefs.getString(m_Const.KEY_Oauth_token, "");
    		m_AccessTokenSecret = prefs.getString(m_Const.KEY_Oauth_tokenSecret, "");
    		
    		String s_f  = getResources().getString(R.string.str_info_follow);
    		String s_uf = getResources().getString(R.string.str_info_Unfollow);
    		
    		setTitle("Blog Info");
    		
    		Button btn = (Button) findViewById(R.id.btn_follow);
    		// The label follows the mode chosen in onCreate, so the button always names the action
    		// proc_follow will send.
    		if (mFllowKbn) {
    			btn.setText(s_f);
    		} else {
    			btn.setText(s_uf);
    		}
    		
    		BlogInfoTask tsk = new BlogInfoTask(FBB011Act.this);
    		tsk.execute();
    	} catch (Exception e) {
    		throw e;
    	}
    }
    //===========
    public void click_follow(View v)
    {
    	FollowTask tsk;
		try {
			// Reset before each run so a success from an earlier tap is not reported again.
			mFollowResult = false;
			tsk = new FollowTask(FBB011Act.this);
			tsk.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    //===========
	ItemBlogInfo get_blogInfo(String s_blog) throws Exception
    {
		ItemBlogInfo ret = new ItemBlogInfo();
		try {
			// The api_key travels in the query string, so invoke gets no parameter list.
			String url = m_Const.URL_API_BLOG  + s_blog + "." + m_Const.TUMB_DNS + "/info?api_key=" + m_Const.Oauth_CONSUMER_KEY;

			TumbClient client = new TumbClient();
			
			String res = client.invoke(m_AccessToken,
					m_AccessTokenSecret, "GET", url,
					null);
	        //
	        ret = m_Func2.parse_blogInfo(res);
		} catch (Exception e) {
			throw e;
		}
	    return ret;
    }
	private void proc_follow(boolean b_folllow) throws Exception
	{
		try {
			String s_url = m_Const.URL_FOLLOW;
			// Chooses the unfollow endpoint when the mode is false and keeps URL_FOLLOW otherwise.
			if (b_folllow == false) {
				s_url = m_Const.URL_UNFOLLOW;
			}
			TumbClient client = new TumbClient();
	    	// The target blog is sent as a "url" parameter of the form name.TUMB_DNS.
	    	String url = mBlogname + "." + m_Const.TUMB_DNS;
	    	//
			List<OAuth.Parameter> aParams =
					OAuth.newList("url", url);
			mFollowResult = false;
			// A failed request is only printed, which leaves mFollowResult false so the task shows
			// the failure message.
			try {
				client.invoke(m_AccessToken,
						m_AccessTokenSecret, "POST", s_url,
						aParams);
				// Reached only when invoke returns without throwing.
				mFollowResult = true;		
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			throw e;
		}	
	}
	//==========
	void proc_dispWeb(ItemBlogInfo item) throws Exception
	{
		try {
			WebView web = (WebView)findViewById(R.id.webView1);
			String s_body = get_infoHtml(item);
			 
			web.getSettings().setDefaultTextEncodingName("utf-8");
			// Loads the markup from a string with no base URL, as UTF-8 HTML.
			web.loadDataWithBaseURL(null, s_body, "text/html", "utf-8", null);

		} catch (Exception e) {
			throw e;
		}
	}
	//===========
	String get_infoHtml(ItemBlogInfo item) throws Exception
	{
		try {
			// Avatar image address: the blog host followed by "/avatar/128".
			String sUrl = m_Const.URL_API_BLOG  + item.getName() + "." + m_Const.TUMB_DNS;
			sUrl = sUrl + "/avatar/128";
			String s = "<img src='" + sUrl + "' style='padding-left : 10px;'></img>" + "<br /><br />";
			
			String s1 = "<b>blog :</b> " + item.getName() + " <br /><br />";
			String s2 = "<b>post:</b> " + item.getPostnum() + "<br /><br />";
			String s3 = item.getDesc() + "<br /><br />";
			// Layout: avatar, then name, post count and description in gray, ending with a rule.
			return "<html><body><br />" + s +
					"<font color='gray'>" + 
					s1 + 
					s2 +
					"<b>description:</b><br />" + s3 +
					"</font>" + "<hr /></body></html>";
		} catch (Exception e) {
			throw e;
		}
	}
	//
	private class FollowTask extends AsyncTask<Void, Void, Void> {
		protected ProgressDialog mProgress;

		protected Context mContext;

		public FollowTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgress = new ProgressDialog(mContext);
			mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			mProgress.setMessage(mContext.getString(R.string.now_loading));
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgress.show();
		}
		@Override
		protected Void doInBackground(Void... ary) {
			try {
				proc_follow(mFllowKbn);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void res) {
			try {	
				// Both message strings are read before the cancel check, on the UI thread.
				String s_ok = getResources().getString(R.string.msg_info_ok);
				String s_ng = getResources().getString(R.string.msg_info_ng);
	    		//
	            if (isCancelled()) {
	                return;
	            }
	            //
	            mProgress.dismiss();
	            //
	            if (mFollowResult) {
	            	// Success message shown only when the request returned without throwing.
	            	m_Util.showDialog(FBB011Act.this, "complete", s_ok);
	            } else {
	            	m_Util.errorDialog(FBB011Act.this, s_ng);
	            }
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(null);
		}
	}
	//
	private class BlogInfoTask extends AsyncTask<Void, Void, Void> {
		protected ProgressDialog mProgress;

		protected Context mContext;

		public BlogInfoTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgress = new ProgressDialog(mContext);
			mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			mProgress.setMessage(mContext.getString(R.string.now_loading));
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgress.show();
		}

		@Override
		protected Void doInBackground(Void... ary) {
			try {
				// If the fetch throws, mItem keeps its previous value, initially an empty
				// ItemBlogInfo, and that is what gets rendered.
				mItem = get_blogInfo(mBlogname);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void res) {
			try {			
	            if (isCancelled()) {
	                return;
	            }
	            mProgress.dismiss();
	            // Renders on the UI thread after the background fetch has stored mItem.
	            proc_dispWeb(mItem);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(null);
		}
	}
	//
}
