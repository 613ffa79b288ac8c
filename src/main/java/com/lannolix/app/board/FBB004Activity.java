/*
 * Lets the user reblog one Tumblr post with an optional comment. onCreate reads the post id and
 * reblog key from the launching intent, and onResume loads the OAuth token pair and blog user from
 * shared preferences. onClick_add validates the input, trims the typed comment and starts AddTask.
 * AddTask shows a spinner on the UI thread and sends the signed POST in the background. It then
 * shows an error dialog on failure, or a toast and closes the screen on success.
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

//
// tumblr reblog with comment
//
public class FBB004Activity extends Activity implements View.OnClickListener{
	private static String TAG = "FBB004Activity";
	/**
	 * Static, so it is held at class level rather than per screen; start_progess replaces it with
	 * a new dialog each time a task starts, and AddTask dismisses whichever one it holds.
	 */
	private static ProgressDialog mProgressDialog;
	// edit text
    private EditText m_Text;

    private String m_STR_Body = "";
    private String m_TumbUser = "";
    private String m_AccessToken = "";
	private String m_AccessTokenSecret = "";
	/**
	 * Post id and reblog key come from intent extras set by the caller; they stay null when the
	 * extra is absent, which IsCheck_Val rejects.
	 */
	private String m_ID ="";
	private String m_Reblog ="";
//
    private AppConst m_Const = new AppConst();
    private ComUtil m_Util = new ComUtil();
//    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fbb004);
              
        try{
    		//Title-bar
            setTitle("reblog-post");
        	//text
        	m_Text =(EditText) findViewById(R.id.txt_fm04_text);
        	m_Text.setMaxLines(3);
        	m_Text.setSelection(0);

        	m_ID =getIntent().getStringExtra(m_Const.STR_FM001_PT_ID);
        	m_Reblog =getIntent().getStringExtra(m_Const.STR_FM001_Reblog);
        	
         } catch (Exception e) {
            e.printStackTrace();
            m_Util.errorDialog(this,e.toString() + e.getMessage() );
        }
    }
    //
    @Override
    protected void onDestroy() {
        super.onDestroy();  
    }
	 //
    @Override
    protected void onResume() {
        super.onResume();     
       try {
			 final SharedPreferences prefs = Prefs.get(this);
		        // Reloaded on every resume, so a token pair saved while this screen was in the
		        // background is used by the next reblog; missing keys fall back to empty strings.
		        m_AccessToken = prefs.getString(m_Const.KEY_Oauth_token, "");
		        m_AccessTokenSecret = prefs.getString(m_Const.KEY_Oauth_tokenSecret, "");
		        m_TumbUser = prefs.getString(m_Const.KEY_tumbUser, "");
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
    }
    @Override
    protected void onPause() {
        super.onPause();  
    }

	@Override
	public void onClick(View v) {
	}
	//
    public void onClick_add(View v){
    	//reblog
    	try {
    		// The comment is read only after the id and key pass the check; an empty comment is
    		// still sent, because the check never looks at the text.
    		if(IsCheck_Val() ){
    			//Get Tumblr edit text
            	m_STR_Body = m_Text.getText().toString();        
            	//
            	m_STR_Body=m_STR_Body.trim();  
            	AddTask tsk = new AddTask();
            	tsk.execute();
    		}

    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    } 	
    //入力チェック
	private boolean IsCheck_Val() throws Exception {
		try {
			// Only null is rejected: an empty id or key passes, and each failure shows its own
			// error dialog and returns false so no task starts.
			boolean ret =false;
			if(m_Reblog==null){
				String smsg ="Reblog-key is nothig,(Sys-error)";
				 m_Util.errorDialog(this, smsg);
			}else if(m_ID==null){
				String smsg ="ID is nothig,(Sys-error)";
				 m_Util.errorDialog(this, smsg);				
			}else{
				ret =true;
			}
			return ret;
		} catch (Exception e) {
            throw e;
        }
	}  
	//
    //Reblog the post with a comment
    private void proc_reblog()throws Exception{
		 try {
	    		// Targets the signed-in user's own blog: for user "abc" the URL is URL_API_BLOG +
	    		// "abc." + TUMB_DNS + "/post/reblog".
	    		String s_host = this.m_TumbUser + "." + m_Const.TUMB_DNS; //host
	            String s_url = m_Const.URL_API_BLOG + s_host + "/post/reblog";
	            TumbClient client = new TumbClient();
	            
	            List<OAuth.Parameter> aParams= OAuth.newList(
	                    "id", m_ID,
	                    "reblog_key", m_Reblog,
	                    "comment", m_STR_Body            
	                    );
            
            	// Any failure is rethrown to doInBackground, which then leaves mPosted false.
            	client.invoke(m_AccessToken, m_AccessTokenSecret, "POST", s_url, aParams );   	
            } catch (Exception e) {
                throw e;
            }   	
      }

    //progress on
    private void start_progess(String msg){
    	try{
		        mProgressDialog = new ProgressDialog(this);
		        mProgressDialog.setMessage(msg);
		        mProgressDialog.setIndeterminate(false);
		        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        // Cancelable, so the back key closes the spinner without stopping the running
		        // task.
		        mProgressDialog.setCancelable(true);
		        mProgressDialog.show();
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
   }
  //Reblog task
 	public class AddTask extends AsyncTask<Void, Void, Void> {
			/**
			 * Set only after proc_reblog returns without throwing; onPostExecute reads it on the
			 * UI thread to choose between the error dialog and the success path.
			 */
			private boolean mPosted = false;
			@Override
			protected void onPreExecute() {
				String smsg ="Now Update..";
				start_progess(smsg);		
			}
            @Override
			protected Void doInBackground(Void... params) {
	    		try {					
					proc_reblog();
					mPosted = true;
				} catch (Exception e) {
					// On failure the dialog is dismissed here, and onPostExecute dismisses it
					// again, shows the failure and keeps the activity open.
					mProgressDialog.dismiss();
					e.printStackTrace();
				}
                return null;
            }
			//	 	
            @Override
            protected void onPostExecute(Void result) {
    	    	try {
    				mProgressDialog.dismiss();
    				if (!mPosted) {
    					m_Util.errorDialog(FBB004Activity.this, getString(R.string.msg_info_ng));
    					return;
    				}
    		    	Toast.makeText(FBB004Activity.this , 		"Successful posted.", Toast.LENGTH_SHORT).show();
    				//OK
    				FBB004Activity.this.finish();
    	    	} catch (Exception e) {
    	    		e.printStackTrace();
    	    	}
            }

 	}
}
