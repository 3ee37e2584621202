/*
 * Shows an about screen as a fragment. The view is inflated with custom fonts and fixed
 * description text, a button opens a video URL in a browser when the network is up, and each
 * resume reports a screen view to analytics. onCreate casts the application context to
 * TECAppDelegate, so the fragment only works inside that application.
 */
package com.ixvano.vaughanmills;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class AboutUs extends Fragment implements View.OnClickListener {

	ImageButton vidButton;
	TECAppDelegate appDelegate;
	
	public GoogleAnalytics mGaInstance;
	public Tracker mGaTracker;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The delegate supplies the network check and the no-internet error that onClick uses.
		appDelegate = (TECAppDelegate)getActivity().getApplicationContext();
		mGaInstance = GoogleAnalytics.getInstance(getActivity());
		
		// The tracker is created once per fragment instance, and onResume, which always runs after
		// onCreate, uses it.
		mGaTracker = mGaInstance.getTracker("UA-00000000-0");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.about_layout, container, false);

		TextView tV = (TextView)v.findViewById(R.id.textView1);
		// A new Typeface is loaded from assets each time the view is created, and createFromAsset
		// throws if the path does not match a file under assets.
		Typeface tf = Typeface.createFromAsset(tV.getContext().getAssets(), "fonts/crawmodernregular.ttf");
		tV.setTypeface(tf);

		vidButton = (ImageButton)v.findViewById(R.id.about_vid_button);
		vidButton.setOnClickListener(this);

		TextView desc = (TextView)v.findViewById(R.id.abt_desc);
		desc.setText("Northgate Commons is where fashion and outlets, plus dining and entertainment equals something you have to experience to believe.\n\n" +
				"Luxury shopping for less and bowling a strike on the same day? If you're not tired by the time you leave Northgate Commons, you might not be doing it right.\n\n " +
				"THE THRILL OF THE HUNT that draws savvy shoppers to Northgate Commons, where a carefully curated mix of factory outlets and concept stores make it a paradise for fashionistas and recessionistas alike. And for visitors who like to spice up their shopping with action-packed diversions, Northgate Commons includes tourist and entertainment attractions like Hollywood's Lucky Strike Lanes, the world's largest Pro Hockey Life, and Bass Pro Shops Outdoor World.\n\n" +
				"Northgate Commons is proudly Canadian and is owned and managed by Harbor Point Properties.");

		Typeface tf3 = Typeface.createFromAsset(desc.getContext().getAssets(), "fonts/minionproregular.ttf");
		desc.setTypeface(tf3);

		// The TextView scrolls the long description itself instead of clipping it.
		desc.setMovementMethod(new ScrollingMovementMethod());


		return v;
	}

	@Override
	public void onClick(View v) {
		/*Switch for all the buttons on the about*/
		switch (v.getId()) {

		case R.id.about_vid_button:
			// With no network the browser is not started, and the delegate shows its error against
			// the host activity instead.
			if(appDelegate.isNetworkAvailable()){
				callBrowser("http://www.youtube.com/watch?feature=player_embedded&v=lRnUL77uQkU");
			}else{
				appDelegate.noInternetError(getActivity());
			}
		break;
		}
	}

	public void callBrowser(String url) {
		// ACTION_VIEW lets the system choose the app, and startActivity throws if no app can
		// handle the URI.
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(myIntent);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		//GA specific
		mGaTracker.sendView("ABOUT US");
	}

}
