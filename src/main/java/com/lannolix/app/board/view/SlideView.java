package com.lannolix.app.board.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lannolix.fw.AppConst;

/**
 * The slide menu: holds a list and slides in from the left edge, or back out, on toggle(). It
 * starts closed.
 */
public class SlideView extends LinearLayout {
	private boolean mOpen = false;
	private AppConst m_Const = new AppConst();

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void set_listView(ListView lv) {
		removeAllViews();
		addView(lv);
	}

	public void toggle() {
		mOpen = !mOpen;
		// Closed is the full width to the left, just off the edge; open is translation 0.
		animate().translationX(mOpen ? 0 : -getWidth()).setDuration(m_Const.NUM_SLIDE_DURATION_300);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!mOpen) {
			// Before the first layout getWidth() is 0, so a closed view is pushed off by its new
			// width here; an open one stays.
			setTranslationX(-w);
		}
	}
}
