/*
 * Overlay that stacks a spinner above a white title on a translucent black panel. set_titie only
 * stores the title, and start() copies it into the text view as it shows the panel, so the title
 * must be set before start() to appear.
 */
package com.lannolix.app.board.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a title, hidden until start() and hidden again by cancel().
 */
public class CustumProgress extends LinearLayout {
	private String mTitle = "";
	private TextView mText;

	public CustumProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setPadding(24, 24, 24, 24);
		// Alpha 200 of 255 lets the screen behind show faintly through the panel.
		setBackgroundColor(Color.argb(200, 0, 0, 0));
		addView(new ProgressBar(context));
		mText = new TextView(context);
		mText.setTextColor(Color.WHITE);
		addView(mText);
		setVisibility(GONE);
	}

	public void set_titie(String title) {
		mTitle = title;
	}

	public void start() {
		mText.setText(mTitle);
		setVisibility(VISIBLE);
	}

	public void cancel() {
		setVisibility(GONE);
	}
}
