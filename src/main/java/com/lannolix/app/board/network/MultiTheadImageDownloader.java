/*
 * Splits a list of items into two lists by alternating position and starts a separate DownloadTask
 * for each list.
 */
package com.lannolix.app.board.network;

import android.content.Context;

import com.lannolix.app.board.ItemPT;

import java.util.ArrayList;
import java.util.Iterator;

public class MultiTheadImageDownloader {
	public static void execute(Context c , ArrayList<ItemPT> data) {

		ArrayList<ItemPT> mItems1 = new ArrayList<ItemPT>();
		ArrayList<ItemPT> mItems2 = new ArrayList<ItemPT>();

		Iterator<ItemPT> dataIt = data.iterator();
		for(int i=0; dataIt.hasNext(); i++) {
			ItemPT item = dataIt.next();

			// Even positions go to the first list and odd positions to the second; for five items,
			// positions 0, 2 and 4 go to the first task and 1 and 3 to the second.
			switch (i % 2) {
				case 0:
					mItems1.add(item);
					break;
				case 1:
					mItems2.add(item);
					break;
			}
		}

		//--download in two parallel tasks
		new DownloadTask(c).execute(mItems1);
		// Each list gets its own task instance, because an AsyncTask can be executed only once.
		new DownloadTask(c).execute(mItems2);

	}
}
