/*
 * Shows the received notification messages in a list fragment. onCreateView gets the application
 * delegate, starts its store manager with a catalog address and takes the notification manager
 * from it. onResume records a screen view and binds the manager's message array to the list
 * through the inner adapter. The adapter builds each row from the message and creation-time arrays
 * at the same position. The adapter reads the fragment's act, displayList and nMgr fields, so
 * these must be set before setListAdapter runs.
 */
package com.ixvano.vaughanmills;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class MessageCentre extends ListFragment {
	
	/**
	 * Host activity captured in onCreate; the adapter uses it as its context and to get a layout
	 * inflater.
	 */
	FragmentActivity act;
	TECAppDelegate appDelegate;
	TextView nothingMessage;
	ListView lv;
	/**
	 * Set in onCreateView and read in onResume and by every adapter row, so both rely on
	 * onCreateView having run first, which the fragment lifecycle does before onResume.
	 */
	private NotificationManager nMgr = null;
	
	////////////GOOGLE ANALYTICS TRACKING INSTANCIATION////////////////
	public GoogleAnalytics mGaInstance;
	public Tracker mGaTracker;
		
	int segmentIndex = 0;
	/**
	 * Its length decides how many rows the list shows.
	 */
	String[] displayList = null;
	String[] categoryNames = null;

	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    System.gc();
	    act = this.getActivity();
	    
////////////GUSE GOOGLE ANALYTICS////////////
		mGaInstance = GoogleAnalytics.getInstance(getActivity());
		mGaTracker = mGaInstance.getTracker("UA-00000000-0");
	  }

	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
		  View v = inflater.inflate(R.layout.message_list, container, false);
		  
		  // The cast requires the application object to be a TECAppDelegate; any other class
		  // throws ClassCastException here.
		  appDelegate = (TECAppDelegate) this.getActivity().getApplicationContext();
			
			String remotePlaceCatalog = "http://www.stores-server.example/propertyStores/TEC.json";
			appDelegate.initStoreManager(remotePlaceCatalog);

		  nMgr = appDelegate.getNotificationManager();
		  TextView tV = (TextView) v.findViewById(R.id.textView1);
		  // The font path is relative to the app's assets folder.
		  Typeface tf = Typeface.createFromAsset(tV.getContext().getAssets(), "fonts/crawmodernregular.ttf");
		  tV.setTypeface(tf);
		  
		  return v;
	  }
	  
	  @Override
	  public void onStart() {
	    super.onStart();
	  }
	  
	  @Override
	  public void onResume() {
		  
////////////GUSE GOOGLE ANALYTICS////////////
		mGaTracker.sendView("MESSAGES");
		
		// This takes a reference, not a copy; parseJSON assigns fresh arrays, so this list keeps
		// the old messages until the next resume takes the new reference.
		displayList = nMgr._message;
		nothingMessage = (TextView) getActivity().findViewById(R.id.nothingMessage);
		
		// A new adapter on every resume makes the list pick up whatever array was taken just
		// above.
		setListAdapter(new StoreListAdapter());
		super.onResume();
		  
	  }	  
	  
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	class StoreListAdapter extends ArrayAdapter<Object>
	{
		public StoreListAdapter()
		{
			super(act, R.layout.river_cell, displayList);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = act.getLayoutInflater().inflate(R.layout.message_cell, parent, false);
			TextView label = (TextView) row.findViewById(R.id.cName);
			TextView dateLabel = (TextView) row.findViewById(R.id.dateText);
						
			// TextView.setTextSize(float) treats the value as scaled pixels.
			label.setTextSize(12);
			
			  Typeface tf = Typeface.createFromAsset(label.getContext().getAssets(), "fonts/minionprosemibold.ttf");
			  label.setTypeface(tf);
			
			
			// Message and date come from the same index of arrays that parseJSON gives the same
			// length, so position 2 shows _message[2] beside _createdAt[2].
			label.setText(nMgr._message[position]);
			dateLabel.setText(nMgr._createdAt[position]);
			
			Typeface tf2 = Typeface.createFromAsset(dateLabel.getContext().getAssets(), "fonts/FUTURAM.TTF");
			  
			  dateLabel.setTypeface(tf2);
			
			//Specify a small promo icon
			ImageView promoIcon = (ImageView)row.findViewById(R.id.promoIcon);
			// Every row gets the same icon, whatever its message.
			promoIcon.setImageResource(R.drawable.icon_social_img);

			return(row);
		}
	}	
	  
}
