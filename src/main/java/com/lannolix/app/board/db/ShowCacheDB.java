package com.lannolix.app.board.db;

import android.content.Context;
import android.database.Cursor;

import com.lannolix.app.board.ItemPT;
import com.lannolix.fw.AppConst;

import java.util.ArrayList;

/**
 * The thumbnail cache: AvatorDB's cache table in a database file of its own. A row per photo or
 * video file; DownloadTask marks it complete.
 */
public class ShowCacheDB extends AvatorDB {
	private static final String DB_FILE = "show.db";
	public static ShowCacheDB instance;
	private AppConst m_Const = new AppConst();

	private ShowCacheDB(Context context) {
		super(context, DB_FILE);
	}

	/**
	 * The first call's context makes the one instance; contexts passed on later calls are ignored.
	 */
	public static ShowCacheDB getInstance(Context context) {
		if (instance == null) {
			instance = new ShowCacheDB(context);
		}
		return instance;
	}

	/**
	 * Adds a row (url, fileName) for each photo or video item whose file name isn't held yet;
	 * the url is the one DownloadTask fetches.
	 */
	public void insert_byArrays(ArrayList<ItemPT> items) {
		for (ItemPT item : items) {
			String s_typ = item.getType().toString();
			String s_url = item.getUrl_img().toString();
			// A video caches its thumbnail URL in place of url_img; every type but photo and video
			// is skipped.
			if (s_typ.equals(m_Const.STR_FM001_TYP_VIDEO)) {
				s_url = item.getUrl_img_t().toString();
			} else if (!s_typ.equals(m_Const.STR_FM001_TYP_PT)) {
				continue;
			}
			String s_fnm = item.getFileName().toString();
			// The file-name check keeps one row per file when the same posts are inserted again.
			Cursor c = exists_byFilename(s_fnm);
			if (!c.moveToFirst()) {
				insert_byFilename(s_url, s_fnm);
			}
			// Closed whether or not a row was found.
			c.close();
		}
	}
}
