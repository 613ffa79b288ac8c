/*
 * Downloads the image for each photo or video item into a private file named after the item,
 * unless ShowCacheDB already reports that file as complete. Videos use their separate getUrl_img_t
 * address. Unlike the other download tasks it inserts no row: get_tblId finds an existing
 * ShowCacheDB row by file name. After a full write it stores the content type on that row and
 * marks the item through HscDB3. An already complete item is marked in HscDB3 without downloading,
 * and a failed download deletes the row found.
 */
package com.lannolix.app.board.network;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.lannolix.app.board.ItemPT;
import com.lannolix.app.board.db.HscDB3;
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

public class DownloadTask extends AsyncTask<ArrayList<ItemPT>, Void, Void> {

	private static final String TAG = "DownloadTask";
	/**
	 * Shared constants for item type strings used to select which items to download.
	 */
	static AppConst m_Const = new AppConst();
	
	private Context mContext;

	public DownloadTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected Void doInBackground(ArrayList<ItemPT>... args) {
		HttpClient client = null;
		FileOutputStream fileOutput = null;
		InputStream inputStream = null;
		HttpResponse response = null;
		HttpEntity entity = null;

		try {
			ArrayList<ItemPT> item_list = args[0];
			// ShowCacheDB tracks the download row for each file, and HscDB3 holds the item record
			// that update_cFlg marks.
			ShowCacheDB db = ShowCacheDB.getInstance(this.mContext);
			HscDB3 pdb = HscDB3.getInstance(this.mContext);

			for(int i=0 ; i<item_list.size() ; i++){
				ItemPT item = item_list.get(i);
				String s_typ = item.getType().toString();

				if( s_typ.equals(m_Const.STR_FM001_TYP_PT)
				|| s_typ.equals(m_Const.STR_FM001_TYP_VIDEO)
					){
					String s_url = item.getUrl_img().toString();
					if(s_typ.equals(m_Const.STR_FM001_TYP_VIDEO)){
						s_url = item.getUrl_img_t().toString();
					}
					
					String file_name = item.getFileName().toString();
					
					// Looked up before the download, so the success and failure paths act on the
					// same row. This is 0 when no row matches.
					long tbl_id = get_tblId(file_name);
					
					// An empty cursor means the file is not complete yet, so it is downloaded;
					// otherwise only the item flag is updated.
					Cursor c = db.Is_completeDL(file_name);
					if(!c.moveToFirst()){
						// download
							try {
								HttpGet request = new HttpGet(s_url);
								client = new DefaultHttpClient();
								response = client.execute(request);
								// An error reply, such as not found, is no image: it takes the failure path below.
								if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
									throw new IOException(response.getStatusLine().toString());
								}
								entity = response.getEntity();
			
								// The whole body is buffered in memory before the file is opened,
								// so a read failure does not leave a truncated file.
								BufferedHttpEntity buffer = new BufferedHttpEntity(entity);
								String cflg= entity.getContentType().getValue();
			
		
								fileOutput = mContext.openFileOutput(file_name, Context.MODE_PRIVATE);
								inputStream = buffer.getContent();
		
								byte[] buffer2 = new byte[4096];
								int n = 0;
								// Copies up to 4096 bytes at a time until read returns -1 at end
								// of stream.
								while (0 < (n = inputStream.read(buffer2))) {
									fileOutput.write(buffer2, 0, n);
								}
							fileOutput.close();
							inputStream.close();

							// Reached only after the file is written in full, so the row and the
							// item are marked only for complete downloads.
							db.update_byCflg(tbl_id , cflg );
							pdb.update_cFlg(item);
	
							} catch (Exception e) {
								Log.e(TAG, e.getClass().getSimpleName(), e);
								try{
								// With no matching row, the id is 0 and nothing is deleted.
								if(tbl_id>0){
									db.delete(tbl_id);
								}}catch(Exception e1){
									Log.e(TAG, e1.getClass().getSimpleName(), e1);
								}
							} finally {
								if (null != client) {
									// A fresh client is made per item; shutting down its
									// connection manager frees its connections.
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
					} else {
						//download is complete.
						pdb.update_cFlg(item);
					}
					// Closes the completion cursor on both the download and the already-complete
					// paths.
					c.close();
				
				}
				
			}//end_for
		} catch (Exception e) {
		  // A database error outside the per-item try, including one rethrown by get_tblId, stops
		  // the remaining items.
		  e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the first column of the last matching row, or 0 when none match; for example, rows
	 * with ids 3 and 7 give 7. Errors are passed on to the caller.
	 */
	long get_tblId(String f_nm) throws Exception {
		long iRet = 0;
		try {
			ShowCacheDB db = ShowCacheDB.getInstance(this.mContext);
			
			Cursor cursor = db.find_tblId(f_nm);
			if (cursor.moveToFirst()) {
				do {
					iRet= cursor.getInt(0);
			
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			throw e;
		}
		return iRet;
	}

}
