/*
 * Shows one centered text view with the app name and, on a second line, the version name from the
 * build configuration.
 */
package com.lannolix.app.board;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The app's name and version.
 */
public class AboutAct extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setText(getString(R.string.app_name) + "\nversion " + BuildConfig.VERSION_NAME);
		tv.setTextSize(20);
		tv.setGravity(Gravity.CENTER);
		setContentView(tv);
	}
}
