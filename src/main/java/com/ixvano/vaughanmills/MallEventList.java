/*
 * Lists mall events taken from parallel arrays on the MallEventManager held by the application
 * object; one index refers to the same event in every array. Each row shows the name, start and
 * end dates formatted MM-dd-yyyy, and a poster loaded asynchronously from the media server base
 * plus the image path. Tapping a row copies that index's values into extras and opens
 * MallEventListDetail. onCreate must set appDelegate and displayList before the adapter is
 * created.
 */
package com.ixvano.vaughanmills;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

public class MallEventList extends MallListActivity {
	
	TECAppDelegate appDelegate;
	Intent campaignGridIntent;
	/**
	 * The same array reference as the manager's _promoName. Its length is the row count, so
	 * _startDate, _endDate, _promoDescription and _promoImage must be at least as long.
	 */
	String[] displayList;

	final String url = "http://www.mediaserver.example";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		System.gc();
		
		setContentView(R.layout.mall_event_list);
		
		appDelegate = (TECAppDelegate)getApplicationContext();
		displayList = appDelegate.getMallEventManager()._promoName;
		
		setListAdapter(new CampaignListAdapter());
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@Override
    protected void onStart(){
    	
    	// Recorded on every start, including when returning from the detail screen.
    	appDelegate.statMgr.recordEvent("FASHION_TAB");
  	   	super.onStart();
    	
    }
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		super.onListItemClick(l, v, position, id);
		
		// One intent is reused across taps. All five extras are put again on each tap, so values
		// from the previous row are overwritten.
		if (campaignGridIntent == null){
			campaignGridIntent = new Intent(this, MallEventListDetail.class);
		}
		
		// The name and description pass through escape, the dates go through as formatted strings,
		// and the image path is sent unchanged.
		String pName = appDelegate.getMallEventManager().escape(appDelegate.getMallEventManager()._promoName[position]);
		
		SimpleDateFormat sd = new SimpleDateFormat("MM-dd-yyyy");
		
		campaignGridIntent.putExtra("promoName", pName);
		campaignGridIntent.putExtra("promoStart", sd.format(appDelegate.getMallEventManager()._startDate[position]));
		campaignGridIntent.putExtra("promoEnd", sd.format(appDelegate.getMallEventManager()._endDate[position]));
		campaignGridIntent.putExtra("promoDesc", 
				appDelegate.getMallEventManager().escape(appDelegate.getMallEventManager()._promoDescription[position]));
		campaignGridIntent.putExtra("promoImage", appDelegate.getMallEventManager()._promoImage[position]);
		
		startActivity(campaignGridIntent);
		
	}
	
	class CampaignListAdapter extends ArrayAdapter<Object> {
		public CampaignListAdapter(){
			// Using displayList as the data makes getCount equal the number of promo names.
			super(MallEventList.this,R.layout.mall_event_list_cell, displayList);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			
			WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			manager.getDefaultDisplay(); 
			LayoutInflater inflater = getLayoutInflater();
			View row;
			
			SimpleDateFormat sd = new SimpleDateFormat("MM-dd-yyyy");
	
			row = inflater.inflate(R.layout.mall_event_list_cell, parent,
					false);
			TextView promoName = (TextView)row.findViewById(R.id.cName);
			
			promoName.setText(appDelegate.getMallEventManager()._promoName[position]);
			
			TextView sDate = (TextView)row.findViewById(R.id.sDate);
			
			sDate.setText(sd.format(appDelegate.getMallEventManager()._startDate[position]));
			
			TextView eDate = (TextView)row.findViewById(R.id.eDate);
			
			eDate.setText(sd.format(appDelegate.getMallEventManager()._endDate[position]));
			
			// Builds the full poster URL from the base and the relative path at this row's index.
			String imgUrl = url + appDelegate.getMallEventManager()._promoImage[position];
			ImageView campaignPoster = (ImageView) row.findViewById(R.id.promoImage);
			// A new task per row is given the row's ImageView before execute receives the full
			// URL.
			AsyncImageTask posterTask = new AsyncImageTask();
			posterTask.setImageView(campaignPoster);
			posterTask.execute(imgUrl);
			campaignPoster.setVisibility(View.VISIBLE);
			
			return (row);
		}
	}
}
