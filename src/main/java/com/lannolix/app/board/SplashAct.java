package com.lannolix.app.board;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shown over the home list while its first load runs; closes itself after a short while.
 */
public class SplashAct extends Activity {
	private static final int SHOW_MS = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setText(R.string.app_name);
		tv.setTextSize(32);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(Color.rgb(52, 73, 94));
		tv.setGravity(Gravity.CENTER);
		setContentView(tv);
		// The Handler is made on the main thread in onCreate, so finish() runs there after
		// SHOW_MS, 2 seconds; leaving earlier finishes it sooner.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, SHOW_MS);
	}
}
