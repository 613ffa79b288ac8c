/*
 * Entry activity that sends the user either straight to the main screen or through an OAuth login
 * first. onCreate resets DatArray and checks the stored login status. If that status is not OK,
 * ReqTokenTask fetches a request token off the UI thread and start_Intent opens TwitterLogin with
 * the authorization URL. onActivityResult then hands the returned verifier to TokenTask, which
 * trades it for an access token, stores it and calls proc_startIntent. mTumbClient is created in
 * get_reqToken and reused by the later steps, so they must run in that order.
 */
package com.lannolix.app.board;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.WindowManager;

import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComUtil;
import com.lannolix.fw.TumbClient;

public class MainActivity extends FragmentActivity {
	private static final String TAG = "MainActivity";
	private static final int REQUEST_CODE =1;
	/**
	 * Null until ReqTokenTask runs; it carries the request token and secret from the first step to
	 * TokenTask.
	 */
	private TumbClient mTumbClient;
	private AppConst m_Const = new AppConst();
	private ComUtil m_Util = new ComUtil();
	/**
	 * Written on TokenTask's background thread and read in its onPostExecute; it equals OK_CODE
	 * only after every step of the exchange succeeded.
	 */
	String m_RetAcToken ="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    try {
		    DatArray.initialize();

			//check login
			if( ! Is_tumbAccount() ){
				//call server get request token
				new ReqTokenTask().execute();
			}
			else {
				proc_startIntent();
			}
	    } catch ( Exception e ) {
	    	e.printStackTrace();
	    }
	}

	private void proc_startIntent() throws Exception {
		try {
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			Display disp = wm.getDefaultDisplay();
			int dispw = disp.getWidth();
			// The landscape-mode key is always written with NG_CODE here; no branch sets another
			// value.
			String s_land = m_Const.NG_CODE;
			DatArray.setPORT_WIDTH(dispw);
			// Start Intent
			Intent intent = new Intent(getApplicationContext(), FBB001Act.class);	
			startActivity(intent);
			SharedPreferences prefs = Prefs.get(this);
			SharedPreferences.Editor data = prefs.edit();	
			data.putString(m_Const.KEY_MODE_LAND, s_land);
			data.commit();
			// Finishing removes this routing screen, so pressing back from FBB001Act does not
			// return to it.
			this.finish();
		} catch (Exception e) {
			throw e;
		}
	}

	void get_reqToken() throws Exception {
		try {	
			mTumbClient = new TumbClient();
			mTumbClient.getRequestToken();

		} catch (Exception e) {
			throw e;
		}		
	}

	/**
	 * Runs from onPostExecute after the request token is fetched; a failed fetch shows an error
	 * instead.
	 */
	private void start_Intent() throws Exception {
		try {
			//           このURLを開け                            
			String url= mTumbClient.getAuthorizationURL();

			String sReq = mTumbClient.getReq_token();
			//auth_urlの構成                                                                    
			String s_url = url + "?oauth_token=" + sReq;
			
			Intent intent = new Intent(this,TwitterLogin.class);
			intent.putExtra("auth_url",s_url);
			startActivityForResult(intent,REQUEST_CODE);
		} catch (Exception e) {
			throw e;
		}	
	}

	/**
	 * Only the stored status counts; the stored token and secret are not checked.
	 */
	private boolean Is_tumbAccount() throws Exception {
		boolean ret = false;
		try {	
			SharedPreferences prefs = Prefs.get( this );
			String s_stat = prefs.getString(m_Const.KEY_statusOauth, "");

			if (s_stat.length() > 0) {
				if (s_stat.equals(m_Const.STR_FM001_STAT_OK)) {
	               ret = true;
				}	
			}
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {

		// Only results from the login screen with RESULT_OK go on; a cancelled login does nothing
		// and leaves this activity open.
		if( requestCode == REQUEST_CODE ) {
			//             oauth_verifier       
			if( resultCode == RESULT_OK ) {
				super.onActivityResult(requestCode,resultCode,data);
				try {
					//call get AccessToken
					TokenTask tsk = new TokenTask();
					tsk.execute(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	// RequestToken
	public class ReqTokenTask extends AsyncTask<Void,Void,Void> {
		/**
		 * Set only after get_reqToken returns without throwing; onPostExecute reads it afterwards
		 * on the UI thread.
		 */
		private boolean mDone = false;
		@Override
		protected Void doInBackground(Void... params){
			try {

				get_reqToken();
				mDone = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			try {
				if (!mDone) {
					m_Util.errorDialog(MainActivity.this, "system error, fail get RequestToken .");
					return;
				}
		        //Application Screen Select
		        start_Intent();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	//AccessToken
	public class TokenTask extends AsyncTask<Intent,Void,Void> {
		@Override
		protected Void doInBackground( final Intent... data ) {
			try { 
				// Reset to NG first, so any exception below, such as a missing oauth_verifier
				// extra, leaves the failure code for onPostExecute.
				m_RetAcToken = m_Const.NG_CODE;
				//メインアクティビティに以降　OAuth_verifierを　RESULT_OK、intent経由で返す
				//getExtra AccessToken
				final String sve = data[0].getExtras().getString("oauth_verifier");
				//Token取得                                                            
				mTumbClient.getAccessToken(mTumbClient.getReq_token(),
										   mTumbClient.getReq_tokenSecret(),sve);
				//AccessTokenをファイルに保存
				SharedPreferences pref = getSharedPreferences(m_Const.KEY_PREF_USR, MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(m_Const.KEY_Oauth_token,mTumbClient.getAc_Token());
				editor.putString(m_Const.KEY_Oauth_tokenSecret,mTumbClient.getAc_TokenSecret());
				editor.putString(m_Const.KEY_statusOauth, m_Const.STR_FM001_STAT_OK);
				// The token, secret and OK status are committed together before the result
				// switches to OK_CODE.
				editor.commit();
				m_RetAcToken = m_Const.OK_CODE;
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute( final Void result ) {
			try {
				if ( m_RetAcToken.equals(m_Const.OK_CODE) ) {
					proc_startIntent();
				} else {
					m_Util.errorDialog(MainActivity.this, "system error, fail get AccessToken .");
				}	
			}catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	}
}
