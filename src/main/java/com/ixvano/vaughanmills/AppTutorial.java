/*
 * Runs a swipeable tutorial. onCreate puts a row of screen-sized pages, three images and a share
 * page, inside a custom horizontal scroll view and sizes them from the display. The share page's
 * buttons go through onClick. Each social button checks whether that service is already linked on
 * the application's main object, then either shows a notice or closes this activity and starts the
 * login there. Any other click, including Done, just closes the tutorial. Each resume reports a
 * screen view to analytics.
 */
package com.ixvano.vaughanmills;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class AppTutorial  extends MallActivity implements View.OnClickListener{

	TECAppDelegate appDelegate;
	public GoogleAnalytics mGaInstance;
	public Tracker mGaTracker;
	
	private LinearLayout linearLayout;
	private CustomHorizontalScrollView horizontalScrollView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appDelegate = (TECAppDelegate)getApplicationContext(); 

		// These are the full display size, so each page fills one screen and the row of four pages
		// is four screens wide.
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		int height = this.getWindowManager().getDefaultDisplay().getHeight();

		horizontalScrollView = new CustomHorizontalScrollView(this, 5, width);
		
		
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker("UA-00000000-0");

		setContentView(R.layout.horizontal);

		linearLayout = (LinearLayout) findViewById(R.id.layer);

		linearLayout.addView(horizontalScrollView);

		LinearLayout row = new LinearLayout(this);
		// The row is as tall as the display, and the images use FILL_PARENT, so each image
		// stretches to the row's height.
		row.setLayoutParams(new ViewGroup.LayoutParams(width, height));

		ImageView v1 = new ImageView(this);
		v1.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.FILL_PARENT));
		v1.setBackgroundResource(R.drawable.page1); 
		row.addView(v1);

		ImageView v2 = new ImageView(this);
		v2.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.FILL_PARENT));
		v2.setBackgroundResource(R.drawable.page2);
		row.addView(v2);

		ImageView v3 = new ImageView(this);
		v3.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.FILL_PARENT));
		v3.setBackgroundResource(R.drawable.page3);
		row.addView(v3);
		
		// It is inflated with a null parent, so its layout params are set by hand below before it
		// joins the row.
		RelativeLayout sharePage = (RelativeLayout)((LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tutorial_share_layout, null);
		sharePage.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		ImageButton twitterButton = (ImageButton) sharePage.findViewById(R.id.tutorial_twitter_button);
		twitterButton.setOnClickListener(this);
		

		ImageButton fbButton = (ImageButton) sharePage.findViewById(R.id.tutorial_facebook_button);
		fbButton.setOnClickListener(this);
		
		Button shareButton = (Button) sharePage.findViewById(R.id.shareButton);
		shareButton.setText("Done");
		Typeface tf = Typeface.createFromAsset(shareButton.getContext().getAssets(), "fonts/crawmodernregular.ttf");
		shareButton.setTypeface(tf);
		shareButton.setOnClickListener(this);
		
		row.addView(sharePage);

		horizontalScrollView.addView(row);
	}
	
	public void checkTwitterLogin(View v){
		// With no network the tap does nothing at all, not even an error message.
		if(appDelegate.isNetworkAvailable()){
			if(appDelegate.appMain.canTweet == true)
			{

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("You're Ready to Use Twitter!");
				builder.setMessage("You have already activated this feature on Northgate Commons' Shop-Concierge app");
				builder.setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}

				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			else{
				// finish does not stop this method, so the login call on the next line still runs.
				finish();
				appDelegate.appMain.twitter_login();
			}
		}
	}

	public void checkFacebookLogin(View v){
		if(appDelegate.isNetworkAvailable()){
			// The same flow as checkTwitterLogin, but here a valid stored session counts as
			// already linked.
			if(appDelegate.appMain.facebook.isSessionValid())
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("You're Ready to Use Facebook!");
				builder.setMessage("You have already activated this feature on Northgate Commons' Shop-Concierge app");
				builder.setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}

				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			else{
				finish();
				appDelegate.appMain.authorizeFacebook();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tutorial_twitter_button){
			checkTwitterLogin(v);
		}else if(v.getId() == R.id.tutorial_facebook_button){
			checkFacebookLogin(v);
		}else{
			// This covers the Done button and any other view wired to this listener.
			finish();
		}
		
	}

	/**
	 * Closes the tutorial and ignores its View argument.
	 */
	public void pressClose(View v) {
		finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		//GA specific
		mGaTracker.sendView("TUTORIAL");
	}

}
