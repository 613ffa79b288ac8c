/*
 * Screen for composing and publishing a text post with a title and body. onResume reloads the
 * OAuth token, secret and user name from preferences, and onClick_add reads the trimmed fields and
 * starts AddTask. AddTask shows a spinner and sends the post from a background thread through
 * TumbClient. It then either reports failure and keeps the screen, or shows a toast and finishes
 * the activity.
 */
package com.lannolix.app.board;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComUtil;
import com.lannolix.fw.TumbClient;

import java.util.List;

import net.oauth.OAuth;

public class FBB003Activity extends Activity implements View.OnClickListener{
	private static String TAG = "FBB003Activity";
	private static final int REQUEST_CODE = 0;
	private String m_STR_Title = "";
	private String m_STR_Body = "";
    private String m_TumbUser = "";
	// share
	private String  m_AccessToken = "", m_AccessTokenSecret = "";

	private AppConst m_Const = new AppConst();

	private ComUtil m_Util = new ComUtil();
	
	/**
	 * This field is static and replaced by each start_progess call, so only the most recently
	 * created dialog can be dismissed through it.
	 */
	private static ProgressDialog mProgressDialog;

	// Layout Object
	private EditText m_Text,m_Title;

	@Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);

       setContentView(R.layout.fbb003);
       try{
	    	   // Layout
	   		m_Text =(EditText)findViewById(R.id.txt_fm03_text);
	   		m_Text.setMaxLines(3);
	   		// kbd
	   		m_Text.setSelection(0);

	   		// Text
	   		m_Title =(EditText)findViewById(R.id.txt_fm03_tit);

       }
       catch(Exception e){
    	   	e.printStackTrace();
    	   	m_Util.errorDialog(this ,  e.toString()  +  e.getMessage()  );
       	}
   }
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Read on every resume, so credentials changed elsewhere are picked up before the next
			// post.
			SharedPreferences prefs = Prefs.get(this);
			// Oauth
			m_AccessToken = prefs.getString(m_Const.KEY_Oauth_token, "");
			m_AccessTokenSecret = prefs.getString(m_Const.KEY_Oauth_tokenSecret, "");
            m_TumbUser = prefs.getString(m_Const.KEY_tumbUser, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    @Override
    public void onClick(View v) {

    }
    public void onClick_add(View v) {
    	try{
    		// Values are trimmed but not checked, so empty title or body strings are posted as
    		// they are.
    		m_STR_Title  = m_Title.getText().toString();
    		m_STR_Title = m_STR_Title.trim();
    		m_STR_Body  = m_Text.getText().toString();
    		m_STR_Body = m_STR_Body.trim();
				AddTask tsk = new AddTask();
		        tsk.execute();

    	}
    	catch( Exception e){
			e.printStackTrace();

    	}
    }
	private void proc_addText() throws Exception {
		try {

			// OAuth.newList pairs its arguments as name then value, so the post carries type text
			// plus the title and body.
			List<OAuth.Parameter> aParams = OAuth.newList(
					 "type", "text",
					 "title", m_STR_Title,
					 "body", m_STR_Body
					     );
			
		   // For a user "abc" the host becomes abc, a dot and TUMB_DNS, and the URL appends that
		   // host and "/post" to URL_API_BLOG.
		   String s_host = m_TumbUser + "." + m_Const.TUMB_DNS;
		   String s_url = m_Const.URL_API_BLOG + s_host + "/post" ;
			 
			
		   TumbClient client = new TumbClient();
			    // Uses whatever token and secret onResume loaded; if none were stored, empty
			    // strings are sent.
			    client.invoke(m_AccessToken, m_AccessTokenSecret, "POST", s_url	, aParams);

	 	} 
	 	catch(Exception e) {
	 		throw e;
	 	}
	}
	private void start_progess(String msg) {
		try{
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(msg);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(true);
			// show
			mProgressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class AddTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Set only after proc_addText returns without throwing; onPostExecute reads it on the UI
		 * thread to choose between error and success.
		 */
		private boolean mPosted = false;
		@Override
		protected void onPreExecute() {
			start_progess("Now Update..");
		}

		@Override
		protected Void doInBackground(Void... params) {			
			try {
			proc_addText();
			mPosted = true;
			}catch (Exception e) {
				// On failure the dialog is dismissed from the background thread, and onPostExecute
				// shows the failure and keeps the screen with what was typed.
				mProgressDialog.dismiss();
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			try {
				// Dismissed again here even when the failure path has already dismissed it.
				mProgressDialog.dismiss();
				if (!mPosted) {
					m_Util.errorDialog(FBB003Activity.this, getString(R.string.msg_info_ng));
					return;
				}
				Toast  toast = Toast.makeText(FBB003Activity.this,
				   		"Successful posted." , Toast.LENGTH_SHORT);
				   toast.show();
			    finish();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
