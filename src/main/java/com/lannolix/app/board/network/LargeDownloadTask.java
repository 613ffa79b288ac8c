/*
 * Downloads the full-size image of each photo or video item into a private file whose name is a
 * prefix plus the item's file name. Each file is tracked by a ShowCacheDB row keyed by that name.
 * An item is skipped when its row already exists; otherwise a row is inserted, the file is
 * written, and the response content type is stored on the row. A failure deletes the inserted row
 * so the item is retried later.
 */
package com.lannolix.app.board.network;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.lannolix.app.board.ItemPT;
import com.lannolix.app.board.db.ShowCacheDB;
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

public class LargeDownloadTask extends AsyncTask<ArrayList<ItemPT>, Void, Void> {

	private static final String TAG = "LargeDownloadTask";
	static AppConst m_Const = new AppConst();

	private Context mContext;

	public LargeDownloadTask(Context context) {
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
			// Only the first list passed to execute is used.
			ArrayList<ItemPT> item_list = args[0];
			ShowCacheDB db = ShowCacheDB.getInstance(this.mContext);

			for(int i=0 ; i<item_list.size() ; i++){
				ItemPT item = item_list.get(i);
				String s_typ = item.getType().toString();
				if( s_typ.equals(m_Const.STR_FM001_TYP_PT)
				|| s_typ.equals(m_Const.STR_FM001_TYP_VIDEO)
					){
					String s_url = item.getUrl_img().toString();
					// The prefix keeps these full-size files and their rows apart from the plain
					// file names used for the smaller images.
					String s_fnm_large = m_Const.STR_HD_IMG + item.getFileName().toString();
					Cursor c = db.exists_byFilename(s_fnm_large);
					// An existing row means this image was already fetched or is in progress. The
					// cursor is closed here since continue skips the close below.
					if(c.moveToFirst()){ c.close(); continue; }
					
					try {
						//#--insert DB. (0 until it succeeds, so a failed insert deletes no row)
						nId = 0;
						// The row exists before the request so the catch block can remove it if
						// the download fails.
						nId = db.insert_byFilename(s_url,s_fnm_large );
				
						HttpGet request = new HttpGet(s_url);
						client = new DefaultHttpClient();
						response = client.execute(request);
						// An error reply, such as not found, is no image: it takes the failure path below.
						if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
							throw new IOException(response.getStatusLine().toString());
						}
						entity = response.getEntity();
	
						// Buffering the whole body first means the file is opened only once the
						// data has arrived.
						BufferedHttpEntity buffer = new BufferedHttpEntity(entity);
						String cflg= entity.getContentType().getValue();
	
						fileOutput = mContext.openFileOutput(s_fnm_large, Context.MODE_PRIVATE);
						inputStream = buffer.getContent();
	
						byte[] buffer2 = new byte[4096];
						int n = 0;
						while (0 < (n = inputStream.read(buffer2))) {
							fileOutput.write(buffer2, 0, n);
						}
					fileOutput.close();
					inputStream.close();
					// The content type is stored only after a complete write.
					db.update_byCflg(nId , cflg );
						
					} catch (Exception e) {
						Log.e(TAG, e.getClass().getSimpleName(), e);
						try{
						if(nId>0){
							// Deleting the row lets the existence check pick this image up again
							// on a later run.
							db.delete(nId);
						}}catch(Exception e1){
							Log.e(TAG, e1.getClass().getSimpleName(), e1);
						}
					} finally {
						if (null != client) {
							// Each item has its own client, shut down here whether or not the
							// download succeeded.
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
		  // Errors outside a single item, such as in the row lookup, end the whole batch.
		  e.printStackTrace();
		}
		return null;
	}

}
