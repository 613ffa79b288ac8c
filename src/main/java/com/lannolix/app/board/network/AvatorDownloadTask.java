/*
 * Fetches a small avatar image for the blog of each photo, video or text item and saves it as a
 * private app file, tracking each download with an AvatorDB row keyed by file name. For each such
 * item it builds the avatar URL from the blog name and skips the item when a row already exists.
 * Otherwise it inserts a row, downloads and writes the file, then records the response content
 * type on that row. If anything fails, the row is deleted so a later run tries again.
 */
package com.lannolix.app.board.network;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.lannolix.app.board.ItemPT;
import com.lannolix.app.board.db.AvatorDB;
import com.lannolix.fw.AppConst;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class AvatorDownloadTask extends AsyncTask<ArrayList<ItemPT>, Void, Void> {

	private static final String TAG = "AvatorDownloadTask";
	/**
	 * Shared constants for item type strings, URL parts and file name prefixes, used to pick items
	 * and build names.
	 */
	static AppConst m_Const = new AppConst();

	/**
	 * Used both to reach the database and to open the output files, so it must stay usable while
	 * the task runs in the background.
	 */
	private Context mContext;

	public AvatorDownloadTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected Void doInBackground(ArrayList<ItemPT>... args) {
		HttpClient client = null;
		FileOutputStream fileOutput = null;
		InputStream inputStream = null;
		HttpResponse response = null;
		HttpEntity entity = null;
		long nId = 0;

		try {
			// Only the first list passed to execute is processed; any further arguments are
			// ignored.
			ArrayList<ItemPT> item_list = args[0];
			AvatorDB db = AvatorDB.getInstance(this.mContext);

			for(int i=0 ; i<item_list.size() ; i++){
				ItemPT item = item_list.get(i);
				String s_typ = item.getType().toString();
				// Items of any other type get no avatar and are passed over.
				if( s_typ.equals(m_Const.STR_FM001_TYP_PT)
				|| s_typ.equals(m_Const.STR_FM001_TYP_VIDEO)
				|| s_typ.equals(m_Const.STR_FM001_TYP_TEXT)
					){
					String s_blogNm = item.getBlogName().toString();
					//Avator
					String s_url = m_Const.URL_API_BLOG + s_blogNm + "." + m_Const.TUMB_DNS;
					s_url = s_url + "/avatar/40";
					// The file name is also the database key, so each blog name gets at most one
					// avatar row and file.
					String s_fnm_ava = m_Const.STR_HD_AVAOR + s_blogNm;
					Cursor c = db.exists_byFilename(s_fnm_ava);
					// A row means an earlier run already downloaded this avatar or is still doing
					// so. The cursor is closed here because continue skips the close at the end of
					// the loop body.
					if(c.moveToFirst()){ c.close(); continue; }
					
					try {
						//#--insert DB. (0 until it succeeds, so a failed insert deletes no row)
						nId = 0;
						// Inserting before the request gives the catch block a row to remove. The
						// content type is recorded only after the file is fully written.
						nId = db.insert_byFilename(s_url,s_fnm_ava );
						HttpGet request = new HttpGet(s_url);
						client = new DefaultHttpClient();
						response = client.execute(request);
						// An error reply, such as not found, is no image: it takes the failure path below.
						if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
							throw new IOException(response.getStatusLine().toString());
						}
						entity = response.getEntity();
	
						// The whole body is read into memory before the file is opened, so a
						// network failure while reading leaves no partial file.
						BufferedHttpEntity buffer = new BufferedHttpEntity(entity);
						String cflg= entity.getContentType().getValue();
	
						// Private mode: the file is replaced on every write and only this app can
						// read it.
						fileOutput = mContext.openFileOutput(s_fnm_ava, Context.MODE_PRIVATE);
						inputStream = buffer.getContent();
	
						byte[] buffer2 = new byte[4096];
						int n = 0;
						// Copies up to 4096 bytes at a time until read returns -1 at end of
						// stream.
						while (0 < (n = inputStream.read(buffer2))) {
							fileOutput.write(buffer2, 0, n);
						}
					fileOutput.close();
					inputStream.close();
					db.update_byCflg(nId , cflg );
						
					} catch (Exception e) {
						Log.e(TAG, e.getClass().getSimpleName(), e);
						try{
						if(nId>0){
							// Removing the row lets the existence check above retry this blog on
							// the next run.
							db.delete(nId);
						}}catch(Exception e1){
							Log.e(TAG, e1.getClass().getSimpleName(), e1);
						}
					} finally {
						if (null != client) {
							// Each item creates its own client; shutting down its connection
							// manager releases its connections before the next item.
							client.getConnectionManager().shutdown();
						}
						// The streams are closed on the failure path too; closing twice does no harm.
						try {
							if (null != fileOutput) {
								fileOutput.close();
							}
							if (null != inputStream) {
								inputStream.close();
							}
						} catch (IOException e2) {
							Log.e(TAG, e2.getClass().getSimpleName(), e2);
						}
					}
					c.close();
				
				}
				
			}//end_for
		} catch (Exception e) {
		  // Reached for errors outside a single download, such as a database failure in the
		  // existence check; it ends the whole batch.
		  e.printStackTrace();
		}
		return null;
	}

}
