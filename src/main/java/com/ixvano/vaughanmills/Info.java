/*
 * Shows a fixed five-entry menu list inside a tab. Tapping a row records a stat event through the
 * application object and then does one of three things: it launches an activity, swaps a fragment
 * into the tab content container, or opens a web page. The fields set in onCreate must exist
 * before the adapter and the click handler run. onResume reports a screen view to analytics.
 */
package com.ixvano.vaughanmills;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class Info extends ListFragment {
	
	/**
	 * Application object cast from getApplicationContext. It supplies statMgr, the network check,
	 * the no-internet error and the fragment stack used by the click handler.
	 */
	TECAppDelegate appDelegate;
	/**
	 * Activity captured in onCreate. InfoListAdapter's constructor and getView both use it, so the
	 * adapter is built only in onCreateView, after this is set.
	 */
	FragmentActivity act;
	public GoogleAnalytics mGaInstance;
	public Tracker mGaTracker;
	
	/**
	 * Created on the first tutorial tap and reused on every later tap.
	 */
	Intent tutIntent;
	
	/**
	 * The order here is the position order in onListItemClick. For example, position 2 is
	 * "CONTACTS" and shows ContactActivity, so reordering these labels requires reordering the
	 * switch cases too.
	 */
	String[] items  = {"TUTORIAL", "GUEST SERVICES", "CONTACTS", "LEAN & GREEN", "ABOUT US"};
	
    @Override 
    public void onCreate(Bundle icicle) { 
        super.onCreate(icicle);
        // Throws ClassCastException if the app's Application class is not TECAppDelegate.
        appDelegate = (TECAppDelegate)getActivity().getApplicationContext();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        act = getActivity();
        mGaInstance = GoogleAnalytics.getInstance(getActivity());
		mGaTracker = mGaInstance.getTracker("YOUR_GA_TRACKING_ID"); 
        
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.info_landing_layout, container, false);
    	
    	// Associate an adapter and use it to display rows in a layout
        setListAdapter(new InfoListAdapter());
		return v;
	}
    
    @Override
    public void onStart(){
    	super.onStart(); 
    }
    
    @Override
    public void onResume(){
		super.onResume();
		// Runs on every resume, so returning from the tutorial or guest services screen sends
		// another "INFORMATION" view.
		mGaTracker.sendView("INFORMATION");
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
          super.onListItemClick(l, v, position, id);
          
          switch (position) {
          case 0:
          	appDelegate.statMgr.recordEvent("SHOW_TUTORIAL");
        	if (tutIntent == null){
        		tutIntent = new Intent(getActivity(), AppTutorial.class);
        	}
        	startActivity(tutIntent);
        	
                  break;
          case 1:
        	  appDelegate.statMgr.recordEvent("GUEST_SERVICES");
        	  // Guest services open only when the network is available; otherwise the error is
        	  // shown and nothing is launched.
        	  if (appDelegate.isNetworkAvailable()){
        		  startActivity(new Intent(getActivity(), ServicesActivity.class));
        	  }else{
        		  appDelegate.noInternetError(getActivity());
        	  }
        	  
                   break;
          case 2:
        	  appDelegate.statMgr.recordEvent("CONTACT_SCREEN");
        	  
        	  // Only the contacts fragment is registered with appDelegate via addItemToStack; the
        	  // About Us fragment in case 4 is not.
        	  ContactActivity contact = new ContactActivity();
        	  appDelegate.addItemToStack(contact);
        	  FragmentTransaction transaction = getFragmentManager().beginTransaction();
        	  transaction.replace(R.id.realtabcontent, contact);
        	  // Putting the transaction on the back stack lets the back button restore this list
        	  // instead of leaving the tab.
        	  transaction.addToBackStack(null);
        	  transaction.commit();
        	  
                  	break;
          case 3:
        	  appDelegate.statMgr.recordEvent("LEAN_GREEN");
        	  // Uses the same network guard as case 1, so the browser is not opened while offline.
        	  if (appDelegate.isNetworkAvailable()){
        		  callBrowser("http://www.mall.example/About/Lean-Green.aspx");
        	  }else{
        		  appDelegate.noInternetError(getActivity());
        	  }
        	  
                  	break;
          case 4:
        	  appDelegate.statMgr.recordEvent("ABOUT_US");
        	  
        	  AboutUs abt = new AboutUs();
        	  FragmentTransaction transaction2 = getFragmentManager().beginTransaction();
        	  transaction2.replace(R.id.realtabcontent, abt);
        	  transaction2.addToBackStack(null);
        	  transaction2.commit();
        	  
                  	break;
          	}
    }
    
    public void callBrowser(String url){
    	
    	// The URL itself is sent as the analytics screen name before the browser starts.
    	mGaTracker.sendView(url);
    	
		// ACTION_VIEW with an http URI lets the system choose a browser; startActivity throws
		// ActivityNotFoundException if no app can handle it.
		Intent myIntent = new Intent(Intent.ACTION_VIEW, 
				Uri.parse(url));
		startActivity(myIntent);
    }
    
    /**
     * Adapter over items that inflates a new info_list_cell row on each getView call. It fills the
     * cName label with the item text, a fixed size and colour, and a typeface loaded from assets.
     */
    class InfoListAdapter extends ArrayAdapter<Object> {
		public InfoListAdapter(){
			
			// Passing items as the data gives a row count of items.length, which is five.
			super(act,R.layout.promo_store_list_cell, items);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			
			WindowManager manager = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
     		manager.getDefaultDisplay();
     			
			LayoutInflater inflater = act.getLayoutInflater();
			View row;
			row = inflater.inflate(R.layout.info_list_cell, parent,false);
			TextView labelTag = (TextView)row.findViewById(R.id.cName);
			labelTag.setText(items[position]);
			
			labelTag.setTextSize(17);
			
			labelTag.setTextColor(Color.parseColor("#DAEDF7")); //daedf7
			
			// The font file is read from assets for every row that is drawn.
			Typeface tf = Typeface.createFromAsset(labelTag.getContext().getAssets(), "fonts/crawmodernregular.ttf");

			labelTag.setTypeface(tf);
			
     		return(row);
         
		}
}
    
}
