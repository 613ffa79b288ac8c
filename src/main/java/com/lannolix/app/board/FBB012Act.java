/*
 * Lets the user pick an image from the gallery, keeps a copy of it in the app's private files
 * directory under a time-based name, and uploads it with a caption as a photo post through an
 * OAuth-signed multipart request. onResume reloads the access token, token secret and user name
 * each time the screen comes to the front. onClick_add only starts AddTask after an image has been
 * picked. AddTask shows a spinner, runs proc_addPhoto off the UI thread, and on success deletes
 * the stored copy and closes the screen.
 */
package com.lannolix.app.board;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComUtil;
import com.lannolix.fw.StringUtil;
import com.lannolix.fw.TumbClient;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

import net.oauth.OAuth;

public class FBB012Act extends Activity {
	private static String TAG="FBB012Act";	
	/**
	 * Static, so start_progess and the AddTask callbacks share one dialog; each upload replaces
	 * the previous one.
	 */
	private static ProgressDialog mProgressDialog;	
	/**
	 * Matched in onActivityResult to recognise the gallery result.
	 */
	private static final int REQUEST_GALLERY  =0;

	ImageView mImgView;	
	private EditText m_Title;
	
	/**
	 * Copied from the title field on the UI thread in onClick_add, so the background upload never
	 * reads the view.
	 */
	private String m_STR_Title="";

	private String m_TumbUser="";
	private String m_AccessToken="";
	private String m_AccessTokenSecret="";
	/**
	 * Full path of the stored copy; while it is empty, onClick_add refuses to upload.
	 */
	String mPathImg="";
	/**
	 * File name only, because deleteFile resolves names against the files directory.
	 */
	String mFileName="";
	
	private AppConst m_Const = new AppConst();
	private ComUtil m_Util = new ComUtil();
	StringUtil m_String = new StringUtil();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fbb012);
		try{
			mPathImg="";
			this.setTitle( getString(R.string.menu_add_photo) );

			m_Title = (EditText)findViewById(R.id.txt_fm03_tit);
			mImgView=(ImageView)findViewById(R.id.imageView1);
		}
		catch(Exception e){
			e.printStackTrace();
			m_Util.errorDialog(this,e.toString() + e.getMessage());
		}
	}	
	@Override
	protected void onResume() {
		super.onResume();
		// Missing keys give empty strings, so an unsigned-in user reaches the upload with blank
		// credentials.
		try{
			//get pref			
			SharedPreferences prefs =Prefs.get(this);
			m_AccessToken = prefs.getString(m_Const.KEY_Oauth_token, "");
			m_AccessTokenSecret = prefs.getString(m_Const.KEY_Oauth_tokenSecret, "");
			m_TumbUser = prefs.getString(m_Const.KEY_tumbUser, "");	
		}
		catch(Exception e){
			e.printStackTrace();			
		}		
	}	
	//選択
	public void onClick_photo(View v) {
		// ギャラリーを開くIntentを発行
		Intent intent = new Intent();
		// Any image type is accepted; the chosen Uri comes back in onActivityResult under
		// REQUEST_GALLERY.
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, REQUEST_GALLERY);
	}
	//add
	public void onClick_add(View v) {
		try {
			if (!m_String.Is_notNullOrEmpty(mPathImg)) {
				m_Util.errorDialog(this, getString(R.string.error01) );
			}
			else{
				m_STR_Title=m_Title.getText().toString();
				m_STR_Title=m_STR_Title.trim();
				AddTask tsk = new AddTask();
				tsk.execute();			
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or another request code leaves the previous image and path untouched.
		if (requestCode == REQUEST_GALLERY) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					String spath=getFilesDir() + "/";
					Uri uri = data.getData();
					InputStream in = getContentResolver().openInputStream(uri);
					// The decoded bitmap, not the original file, is what gets saved and later
					// uploaded.
					Bitmap img = BitmapFactory.decodeStream(in);
					in.close();
					mImgView.setImageBitmap(img);
					//save
					Calendar cal = Calendar.getInstance();
					// Time string plus the jpg extension, so each pick is stored under a new name
					// and mFileName and mPathImg describe the same file.
					String s_tm=m_Util.com_makeTimeString(cal);
					s_tm=s_tm + m_Const.mExtJpg;
					mFileName=s_tm;
					mPathImg= spath + s_tm;
									
					if (m_Util.com_saveFile04(this, s_tm, img) ==false) {
						Log.e(TAG, "Error , com_saveFile04" );
					}
				}
				catch(Exception e) {
					e.printStackTrace();
					m_Util.errorDialog(this, e.toString());
				}
			}
		}
	}	
	private void proc_addPhoto() throws Exception{
		try{
			//caption
			String scap = URLEncoder.encode(m_STR_Title,"UTF-8");
			File file= new File(mPathImg);
			List<OAuth.Parameter> aParams= OAuth.newList(
		            "type", "photo",	            
		            "caption", scap
		        );
			String s_host = m_TumbUser+"."+m_Const.TUMB_DNS;
			// API base, then "<user>.<domain>", then "/post".
			String s_url =m_Const.URL_API_BLOG + s_host+"/post";	
			TumbClient client = new TumbClient();	            		
			client.invokeMultipart(m_AccessToken, m_AccessTokenSecret,
									"POST", s_url, aParams, file, 
									m_STR_Title);
		}
        catch (Exception e) {    
        		// Rethrown so AddTask's catch runs and mPosted stays false.
        		throw  e;
        }    
    }

	private  void start_progess(String msg){
		try{
			mProgressDialog = new ProgressDialog(FBB012Act.this);
			mProgressDialog.setMessage(msg);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Back dismisses the spinner but does not stop the running upload.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}
		catch(Exception e){
			 e.printStackTrace();
		}	
	}	
	public class AddTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Set only when proc_addPhoto returns without throwing; read in onPostExecute.
	 */
	private boolean mPosted = false;
	@Override
	protected void onPreExecute() {
		start_progess("Now Update..");
	}
	@Override
	protected Void doInBackground(Void... params) {
		try{
			proc_addPhoto();  	
			mPosted = true;
		}
		catch (Exception e) {   
			mProgressDialog.dismiss();   
			e.printStackTrace();
        }
		return null;
	}
	@Override
	protected void onPostExecute(Void result) {
		try{
			mProgressDialog.dismiss();
			// A failed upload keeps the screen and the picked file, so it can be posted again.
			if (!mPosted) {
				m_Util.errorDialog(FBB012Act.this, getString(R.string.msg_info_ng));
				return;
			}
			Toast.makeText(FBB012Act.this, "Successful posted.", Toast.LENGTH_SHORT).show();
			// The local copy is removed only after a successful post.
			deleteFile(mFileName);
			finish();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	}	
}
