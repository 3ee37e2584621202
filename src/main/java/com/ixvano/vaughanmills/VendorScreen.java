/*
 * Splash activity that shows a full-screen, untitled layout and closes itself after a fixed delay.
 * It does this by posting a finishing Runnable to a Handler created in onCreate, so the Runnable
 * runs on the main thread.
 */
package com.ixvano.vaughanmills;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class VendorScreen extends Activity {

	private final static int STOPSPLASH = 0;
	private final static long SPLASHTIME = 3000;
	private ImageView splash;
	private Handler splashHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.splash_layout);
		splashHandler = new Handler();
		splash = (ImageView) findViewById(R.id.SplashImageView);

		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();
		setupHandler();
	}

	private Runnable closeSplash = new Runnable() {

		public void run() {
			exitAct();
		}
	};

	private void setupHandler() {
		// Half of SPLASHTIME, so the splash closes 1500 ms after onCreate.
		splashHandler.postDelayed(closeSplash, SPLASHTIME / 2);
	}

	private void exitAct() {
		finish();
	}

}
