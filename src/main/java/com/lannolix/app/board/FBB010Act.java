/*
 * A list screen that lets the user pick or enter a search term and hands it back to the calling
 * activity as a result. A local ms_key table holds past terms. It is filled from
 * m_Func2.get_featArray() when empty, and it lists up to 200 rows of the selected type. Tapping a
 * row saves it and returns at once. A typed term first goes through a background remote check,
 * either blog posts or a tag search, and is returned only if that check reports results. finish()
 * turns any exit without a chosen term into RESULT_CANCELED.
 */
package com.lannolix.app.board;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.lannolix.app.board.db.SearchDB;
import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComFunc2;
import com.lannolix.fw.ComUtil;
import com.lannolix.fw.TumbClient;

import java.util.ArrayList;
import java.util.List;

import net.oauth.OAuth;

public class FBB010Act extends ListActivity  implements View.OnClickListener {
	private static final String TAG = "FBB010Act";
	//
	/**
	 * Intent extra keys of the result
	 */
	public static final String TEXT_RESULT = "TextResult";
	/**
	 * Only proc_complete puts this extra, as the decimal string of the term's length; a row picked
	 * from the list returns only type and term.
	 */
	public static final String TEXT_LENGTH = "TextLength";
	public static final String TEXT_TYPE   = "TextType";
	public static final String TEXT_NSID   = "TextNsid";
	
	
	private ImageButton m_BTN_sc;
	private Button m_BTN_TYP_sc, m_BTN_TYP_ps, m_BTN_TYP_blog;
	EditText m_EditText;
	private ProgressDialog m_Progress;
	/**
	 * Read from preferences by get_prefs, empty strings when nothing is stored, and passed with
	 * the secret to every TumbClient.invoke call.
	 */
	private String m_AccessToken = "";
	private String m_AccessTokenSecret = "";
	
	//
 	private String  m_TYP_Disp = "";
	/**
	 * The chosen or typed term; finish() relies on it being empty to report cancellation.
	 */
	private String m_Result = "";
	
	/**
	 * Item count from the last tag search, compared by CheckTask against NUM_FM010_ITEM_MAX.
	 */
	int mTotal_item = 0;
	/**
	 * Derived from the blog's post count in proc_blog; chkBlogTask treats any value above 0 as a
	 * hit.
	 */
	int m_TotalPage     = 0;
	
	// UI
	private AdapterSC mAdapter;
	/**
	 * onListItemClick reads this list by row position, so it relies on the adapter showing the
	 * same list it was given in onCreate.
	 */
	private ArrayList<ItemSearch> mItems = new ArrayList<ItemSearch>();
	//
	private ComFunc2   m_Func2 = new ComFunc2();
	private ComUtil    m_Util = new ComUtil();
	private AppConst m_Const = new AppConst();
	//

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.fbb010);
	    //
	    try {
	    	setTitle("TAG Search");
	    	
			// Replaces the field's initial list; the adapter built on the next line is bound to
			// this instance.
			mItems = new ArrayList<ItemSearch>();
			mAdapter = new AdapterSC(this, mItems);
			//
			m_BTN_TYP_sc = (Button) findViewById(R.id.btn_typ_sc);
			m_BTN_TYP_ps = (Button) findViewById(R.id.btn_typ_ps);
			m_BTN_TYP_blog = (Button) findViewById(R.id.btn_typ_blog);
			
			m_BTN_sc = (ImageButton)findViewById(R.id.btn_sc);
			m_EditText= (EditText) findViewById(R.id.txt_sc);
			m_BTN_sc.setOnClickListener(this);
			init_proc();
	    } catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void init_proc() throws Exception
	{
		try {
			//
			m_TotalPage = 0;
			mTotal_item = 0;
			// Tokens must be loaded before any search task runs, because the tasks read the fields
			// directly.
			get_prefs();
			m_TYP_Disp = m_Const.STR_FM010_TYP_Key;
			m_Result = "";
			
			//ms_key
			int i_num = get_MsCount();
			// An empty table is seeded with the featured terms before the first listing.
			if (i_num < 1) {
				init_keyAdd();
				Thread.sleep(100);
			}
			//
			exec_dispray(m_TYP_Disp);
			// The adapter is attached only after exec_dispray has filled it.
			setListAdapter(mAdapter);
		} catch (Exception e) {
			throw e;
		}
	}
	//
	private void get_prefs() throws Exception
	{
		try {
			SharedPreferences prefs = Prefs.get(this);
			m_AccessToken = prefs.getString(m_Const.KEY_Oauth_token, "");
			m_AccessTokenSecret = prefs.getString(m_Const.KEY_Oauth_tokenSecret, "");			
		} catch (Exception e) {
			throw e;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();		 
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
	
		// position indexes mItems directly, which holds only while the adapter list and mItems are
		// the same object.
		ItemSearch item = mItems.get(position);
		m_Result = item.getKey().toString();
		try {
			// A database failure is only logged; the term is still returned to the caller.
			proc_add(m_Result, m_TYP_Disp);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		
		//
		Intent i = new Intent();
		i.putExtra(TEXT_TYPE   , m_TYP_Disp);
		i.putExtra(TEXT_RESULT , m_Result );
		setResult(RESULT_OK, i);
		finish();
	}
	/**
	 * Switches among three modes: key disables its own button and shows the input with a keyword
	 * hint, featured hides the input, and any other value is treated as blog mode with a blog-name
	 * hint.
	 */
	private void set_btnEnable(String s_typ) throws Exception
	{
		try {
			if (s_typ.equals(m_Const.STR_FM010_TYP_Key)) {
				m_BTN_TYP_sc.setEnabled(false);
				m_BTN_TYP_ps.setEnabled(true);
				m_BTN_TYP_blog.setEnabled(true);
				// visible
				m_BTN_sc.setVisibility(View.VISIBLE);
				m_EditText.setVisibility(View.VISIBLE);
				m_EditText.setHint("keyword input");
			} else if (s_typ.equals(m_Const.STR_FM010_TYP_Feature)) {
				m_BTN_TYP_sc.setEnabled(true );
				m_BTN_TYP_ps.setEnabled(false);
				m_BTN_TYP_blog.setEnabled(true);
				//
				m_BTN_sc.setVisibility(View.INVISIBLE);
				m_EditText.setVisibility(View.INVISIBLE);
			} else {
				m_BTN_TYP_sc.setEnabled(true );
				m_BTN_TYP_ps.setEnabled(true);
				m_BTN_TYP_blog.setEnabled(false);
				m_BTN_sc.setVisibility(View.VISIBLE);
				m_EditText.setVisibility(View.VISIBLE);
				m_EditText.setHint("blogName input");
			}
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * Public with a single View argument, the signature a layout android:onClick handler needs;
	 * onCreate registers no listener for these buttons.
	 */
	public void onClick_typ_blog(View view) {
		try {
			m_TYP_Disp = m_Const.STR_FM010_TYP_blog;
			set_btnEnable(m_TYP_Disp);
			
			exec_dispray(m_TYP_Disp);
			// Tells the list to redraw after exec_dispray has cleared and refilled the adapter.
			mAdapter.notifyDataSetChanged();
			
			Toast.makeText(this, "blog, selected", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			m_Util.errorDialog(this, e.toString());
		}				
	}
	public void onClick_typ_ps(View view) {
		try {
			m_TYP_Disp = m_Const.STR_FM010_TYP_Feature;
			set_btnEnable(m_TYP_Disp);
			
			exec_dispray(m_TYP_Disp);
			mAdapter.notifyDataSetChanged();
			
			Toast.makeText(this, "featured, selected", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			m_Util.errorDialog(this, e.toString());
		}		
	}
	public void onClick_typ_sc (View view) {
		try {
			
			m_TYP_Disp = m_Const.STR_FM010_TYP_Key;
			set_btnEnable(m_TYP_Disp);
			
			exec_dispray(m_TYP_Disp);
			mAdapter.notifyDataSetChanged();
			
			Toast.makeText(this, "keyword, selected", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			m_Util.errorDialog(this, e.toString());
		}
	}

	@Override
	public void onClick(View view) {
		try {
			if (view.getId() == R.id.btn_sc) {
				//
                m_TotalPage = 0;
				// Looks up the same view already held in m_EditText.
				EditText edit = (EditText) findViewById(R.id.txt_sc);

				m_Result = edit.getText().toString();
				// Trimming means input made only of spaces leaves m_Result empty.
				m_Result = m_Result.trim();
				// Blog mode checks the name for posts, and every other mode runs a tag search;
				// featured mode hides the search button.
				if (m_TYP_Disp.equals(m_Const.STR_FM010_TYP_blog)) {
					//Blog
					chkBlogTask tsk_b = new chkBlogTask();				
					tsk_b.execute();			
				} else {
					//key
					CheckTask tsk = new CheckTask();
					tsk.execute();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void finish()
	{
		// no result selected: canceled
		if (m_Result.length() < 1 ) {
			// An intent with no extras, sent only when no term was chosen.
			Intent i = new Intent();
			setResult(RESULT_CANCELED, i);
		}
		super.finish();
	}
	/**
	 * Every caller passes m_TYP_Disp, so the type check below and s_typ agree.
	 */
	private void exec_dispray(String s_typ) throws Exception
	{
		try {
			//DB
			SearchDB dbh = SearchDB.getInstance(this);
			// Cleared before the query, so an empty result leaves an empty list.
			mAdapter.clear();
			//
			String sql = "select s_key, s_uid from ms_key where k_typ='" + s_typ +"'";
			sql = sql + " order by create_at DESC limit 200;";
			// Featured terms are sorted alphabetically, and other types newest first by create_at,
			// capped at 200 rows.
			if (m_TYP_Disp.equals(m_Const.STR_FM010_TYP_Feature)) {
				//
				sql = "select s_key, s_uid from ms_key where k_typ='" + s_typ +"'";
				sql = sql + " order by s_key ASC limit 200;";
			}
			//
			Cursor c = dbh.getDB().rawQuery(sql, null);

			if (c.moveToFirst()) {
				do {
					ItemSearch item = new ItemSearch();
					
					String s_key = c.getString(0);
					String s_uid = c.getString(1);

					item.setKey (s_key);
					item.setUID (s_uid);
					mAdapter.add(item);
					
				} while (c.moveToNext());
			}
			// Closed only on the success path.
			c.close();
		} catch (Exception e) {
			throw e;
		}
	}

	
	/**
	 * Deleting by s_key alone before inserting keeps one row per term across all types and
	 * refreshes its timestamp. Picking "cats" in key mode after it was stored as a blog name moves
	 * it to the key type and the top of that list.
	 */
	private void proc_add(String s_key, String s_typKey) throws Exception {
		try {
			//
			SearchDB dbh = SearchDB.getInstance(this);
			//delete
			dbh.getDB().delete("ms_key", "s_key = ?", new String[]{ s_key });
			Thread.sleep(100);
			//
			String sql = "INSERT INTO ms_key(s_key, k_typ, create_at, s_uid) values";
			sql = sql + " (?";
			sql = sql + ", ?";
			sql = sql + ", datetime('now')";
			// s_uid is always stored as an empty string.
			sql = sql + ", '' );";
			// 
			dbh.getDB().execSQL(sql, new Object[]{ s_key, s_typKey });
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * count(*) yields exactly one row, so the loop body runs once.
	 */
	private int get_MsCount() throws Exception
	{
		int i_ret = 0;
		try {
			//DB
			SearchDB dbh = SearchDB.getInstance(this);
			//
			String sql = "select count(*) as ct_num from ms_key;";
			//
			Cursor c = dbh.getDB().rawQuery(sql, null);

			if (c.moveToFirst()) {
				do {
					i_ret = c.getInt(0);
					
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			throw e;
		}
		return i_ret;
	}
	/**
	 * Each featured entry is stored with the featured type; repeated entries collapse because
	 * proc_add deletes first.
	 */
	private void init_keyAdd() throws Exception {
		try {
			ArrayList<String> lst = m_Func2.get_featArray();
				//
				for (int i = 0; i < lst.size(); i++) {
					String s_key =  lst.get(i);
					proc_add(s_key, m_Const.STR_FM010_TYP_Feature);
				}
		} catch (Exception e) {
			throw e;
		}
	}
//
	private void proc_complete() throws Exception
	{
		// Called from a task's onPostExecute on the UI thread. It saves the term and returns it
		// with its type and length, for example "cats" gives "4".
		try {
			//DB
			proc_add(m_Result, m_TYP_Disp);
				//
			Intent i = new Intent();
			i.putExtra(TEXT_RESULT  , m_Result );
			i.putExtra(TEXT_LENGTH  , String.valueOf(m_Result.length()) );
			i.putExtra(TEXT_TYPE    , m_TYP_Disp );
			setResult(RESULT_OK, i);
			finish();			
		} catch (Exception e) {
			throw e;
		}		
	}
//
	private ArrayList<ItemPT> proc_blog(String s_blogName) throws Exception
	{
		ArrayList<ItemPT> ret = new ArrayList<ItemPT>();
		try {
			// Builds the blog's posts endpoint from URL_API_BLOG, the name, TUMB_DNS and "/posts".
			String s_url = m_Const.URL_API_BLOG + s_blogName + "." + m_Const.TUMB_DNS + "/posts";
			TumbClient client = new TumbClient();
			List<OAuth.Parameter> aParams =
			OAuth.newList("limit", String.valueOf(m_Const.NUM_FM001_PAGE_One15), "api_key", m_Const.Oauth_CONSUMER_KEY);
			//
	        String res = client.invoke(m_AccessToken, m_AccessTokenSecret, 
	            "GET",
	            s_url, 
	            aParams);
			//
			ret = m_Func2.com_get_tumb(res, m_Const.STR_FM001_ShowTYP_BLOG, 1);
			//
			String s_ct = m_Func2.getPosts();
			// An empty count leaves m_TotalPage at its reset value 0, which chkBlogTask reports as
			// no result; a non-numeric count throws and is caught in doInBackground.
			if (s_ct.length() > 0) {			
		    	int i_ct = Integer.parseInt(s_ct);
		    	m_TotalPage = m_Func2.com_getTotal(i_ct);
			}
			Log.d(TAG, "proc_blog.m_TotalPage=" + String.valueOf(m_TotalPage));			
		} catch (Exception e) {
			throw e;
		}
		// chkBlogTask ignores this list and reads only m_TotalPage.
		return ret;
	}
	private void proc_search(String s_key) throws Exception
	{
		try {
			TumbClient client = new TumbClient();
			//
			List<OAuth.Parameter> aParams =
			OAuth.newList("tag", s_key,
					"api_key", m_Const.Oauth_CONSUMER_KEY,
					"limit", String.valueOf(m_Const.NUM_FM001_PAGE_One15));
			//
	        String res = client.invoke(m_AccessToken, m_AccessTokenSecret, 
	            "GET",
	            m_Const.URL_SC, 
	            aParams);
			//
			ArrayList<ItemPT> lst = m_Func2.com_get_tumb(res, m_Const.STR_FM001_ShowTYP_SC, 1);
			// Only the size of the parsed list is kept; CheckTask reads it in onPostExecute.
			mTotal_item = lst.size();
		} catch (Exception e) {
			throw e;
		}
	}
	//===========
	//
	public class chkBlogTask extends AsyncTask<Void, Void, Void>  {
		/**
		 * Runs on the UI thread, creating the dialog that onPostExecute dismisses.
		 */
		@Override
		protected void onPreExecute() {	
			//
			start_progess("Checking, keyWord...");
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Runs off the UI thread; its only effect here is setting m_TotalPage.
				proc_blog(m_Result);
				//
			} catch (Exception e) {
				m_Progress.dismiss();
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			try {
				m_Progress.dismiss();
				//
				if ( m_TotalPage > 0) {
					// Succeeds only when the blog reported a post count above zero.
					proc_complete();
				} else {
					m_Util.errorDialog(FBB010Act.this, "Failure , Nothig result.");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Tag-search counterpart of chkBlogTask; it succeeds only when the result count is strictly
	 * greater than NUM_FM010_ITEM_MAX.
	 */
	public class CheckTask extends AsyncTask<Void, Void, Void>  {
		@Override
		protected void onPreExecute() {	
			//
			start_progess("Checking, keyWord...");
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				proc_search(m_Result);
			} catch (Exception e) {
				m_Progress.dismiss();
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			try {
				m_Progress.dismiss();
				//
				if ( mTotal_item > m_Const.NUM_FM010_ITEM_MAX) {
					proc_complete();
				} else {
					m_Util.errorDialog(FBB010Act.this, "Failure , Nothig result.");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	//
	private void start_progess(String msg) {
		// Each call replaces m_Progress with a new dialog, and the tasks dismiss that latest one.
		m_Progress = new ProgressDialog(this);	
		m_Progress.setMessage(msg);
		m_Progress.show();
	}
	

}
