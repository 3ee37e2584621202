/*
 * Steps through the tutorial images one tap at a time and finishes the activity after the last.
 */
package com.ixvano.vaughanmills;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Snap & Share tutorial: full-screen pages, each tap shows the next one and a tap on the last
 * page closes it.
 */
public class PhotoStreamTutorial extends MallActivity implements View.OnClickListener {

	static final int[] PAGES = { R.drawable.cam_page1, R.drawable.cam_page2, R.drawable.cam_page3 };

	private ImageView pageView;
	/**
	 * Index of the page shown; with three pages the third tap makes it 3 and closes the screen.
	 */
	private int page = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The image view is the whole content, so a tap anywhere advances.
		pageView = new ImageView(this);
		pageView.setBackgroundResource(PAGES[page]);
		pageView.setOnClickListener(this);
		setContentView(pageView);
	}

	@Override
	public void onClick(View v) {
		page++;
		if (page < PAGES.length) {
			pageView.setBackgroundResource(PAGES[page]);
		} else {
			finish();
		}
	}
}
