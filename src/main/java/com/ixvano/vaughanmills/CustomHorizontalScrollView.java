/*
 * Scroller that snaps to whole pages: after a release or cancel it scrolls to the nearest page,
 * and flings are dropped.
 */
package com.ixvano.vaughanmills;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller for pages of one screen width each: on release it settles on the nearest
 * page, so a swipe moves one page at a time.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

	private int numPages;
	private int pageWidth;

	public CustomHorizontalScrollView(Context context, int numPages, int pageWidth) {
		super(context);
		this.numPages = numPages;
		this.pageWidth = pageWidth;
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		boolean handled = super.onTouchEvent(ev);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Past half a page the next page is the nearest one.
			int page = Math.min((getScrollX() + pageWidth / 2) / pageWidth, numPages - 1);
			smoothScrollTo(page * pageWidth, 0);
			return true;
		}
		return handled;
	}

	/**
	 * A fling would run past the pages; the snap on release takes its place.
	 */
	@Override
	public void fling(int velocityX) {
	}
}
