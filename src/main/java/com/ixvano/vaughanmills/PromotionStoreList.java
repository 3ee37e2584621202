/*
 * Shows one row per store that has promotions, using promotion and store data from the application
 * object. onCreateView must run first, since it sets up the promotion manager, the list of store
 * IDs and the analytics tracker. onStart then builds displayList as the distinct store IDs and
 * attaches an adapter that labels each row with the store's name. A tap opens the promotion
 * details directly when the store has one promotion, or that store's promotion list when it has
 * several. The new fragment replaces the tab content and goes on the back stack.
 */
package com.ixvano.vaughanmills;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class PromotionStoreList extends ListFragment {
	public GoogleAnalytics mGaInstance;
	public Tracker mGaTracker;
	FragmentActivity act;
	public PromotionManager pMgr;
	/**
	 * Distinct store IDs in first-seen order; a row's position indexes this list in both the
	 * adapter and the click handler.
	 */
	ArrayList<Integer> displayList;
	/**
	 * Created on the first single-promotion tap and reused after that; each tap writes the same
	 * keys again, so old values are replaced.
	 */
	Intent _promoDetailsIntent;
	TECAppDelegate appDelegate;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.promo_list, container, false);
		displayList = new ArrayList<Integer>();
		appDelegate = (TECAppDelegate)getActivity().getApplication();
	    pMgr = appDelegate.getPromotionManager();
	    act = getActivity();
	    
	    mGaInstance = GoogleAnalytics.getInstance(getActivity());
 		mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");

		return v;
	}

	/**
	 * A linear contains check keeps only the first copy of each ID, so _promotable_id {7, 3, 7}
	 * gives displayList [7, 3].
	 */
	public void setDisplayList(){
		
		displayList.clear();

		if (pMgr != null) {

			// one entry per store that has promotions
			for(int i=0; i < pMgr._promotable_id.length; i ++){
				 
				 
				if(!displayList.contains(pMgr._promotable_id[i]))
				 displayList.add(pMgr._promotable_id[i]);
			}
			
			// The message sits in the activity's layout; INVISIBLE hides it but keeps its space.
			TextView tv = (TextView)getActivity().findViewById(R.id.noPromotionsMessage);
			 
			if(displayList.size() == 0){
				tv.setVisibility(View.VISIBLE);
			}
			else
			{
				tv.setVisibility(View.INVISIBLE);
			}
			 
			
		}
		// A new adapter is needed on every rebuild because the adapter keeps an array copied from
		// displayList.
		setListAdapter(new PromotionListAdapter());
	}
	
	@Override
	public void onStart() {
		
		// Rebuilt on every start so the list follows the manager's current data.
		setDisplayList();
		
		super.onStart();
	}
	 
	@Override
	public void onResume() {
		
		mGaTracker.sendView("EVENTS & PROMOS");
		
		super.onResume();
	}
 
 
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		super.onListItemClick(l, v, position, id);
		
		// A store with several promotions opens a list; otherwise the first matching promotion's
		// details are shown.
		if(!appDelegate.getStoreManager().hasMultiPromos(displayList.get(position))){

			// single promotion: open its details directly
			int _storeID = displayList.get(position);

			// The index i found here reads the parallel arrays (_promoName, _startDate, _pid and
			// the rest) at the same position.
			for (int i=0; i < pMgr._promotable_id.length; i++) {
				
				System.out.println("PROMO ID: "+pMgr._promotable_id[i]);

				if(_storeID == pMgr._promotable_id[i]){

					if(_promoDetailsIntent == null){
						_promoDetailsIntent = new Intent(this.getActivity(),PromotionDetailsActivity.class);
					}
					// Dates go out as month-day-year text, for example 03-15-2013.
					SimpleDateFormat sd = new SimpleDateFormat("MM-dd-yyyy");

					String pName = pMgr.escape(pMgr._promoName[i]);
 
					_promoDetailsIntent.putExtra("promoName", pName);
					_promoDetailsIntent.putExtra("promoStart", sd.format(pMgr._startDate[i]));
					_promoDetailsIntent.putExtra("promoEnd", sd.format(pMgr._endDate[i]));
					_promoDetailsIntent.putExtra("promoDesc", pMgr.escape(pMgr._promoDescription[i]));
					_promoDetailsIntent.putExtra("promoImage", pMgr._promotionImage[i]);
					_promoDetailsIntent.putExtra("promoId", pMgr._pid[i]);
					_promoDetailsIntent.putExtra("promoSite", pMgr._promoWebsite[i]);
					_promoDetailsIntent.putExtra("promoPosition", i);
					_promoDetailsIntent.putExtra("storeName", appDelegate.getStoreManager().getStoreNameByID(_storeID));
					// The store ID is matched against the string form held in the store manager's
					// _id; indexOf gives -1 when it is absent.
					_promoDetailsIntent.putExtra("storePosition", Arrays.asList(appDelegate.getStoreManager()._id).indexOf(String.valueOf(_storeID)));
					PromotionDetailsActivity details = new PromotionDetailsActivity();
					details.setArguments(_promoDetailsIntent.getExtras());
					// Only the extras are used; they become the fragment's arguments, and the back
					// stack returns the user to this list.
					getFragmentManager().beginTransaction().replace(R.id.realtabcontent, details).addToBackStack(null).commit();
					// Stops at the first promotion for this store.
					return;
				}
			}
		}
		else { 
			
			// several promotions: show the store's promotion list
			Intent _promotionListIntent = new Intent(this.getActivity(),PromotionList.class);
			// The chosen list gets the store ID, its name and its position in the store manager,
			// the same keys as the details case.
			_promotionListIntent.putExtra("storeID", displayList.get(position));
			_promotionListIntent.putExtra("storeName", appDelegate.getStoreManager().getStoreNameByID(displayList.get(position)));
			_promotionListIntent.putExtra("storePosition", Arrays.asList(appDelegate.getStoreManager()._id).indexOf(String.valueOf(displayList.get(position))));
			PromotionList list = new PromotionList();
			list.setArguments(_promotionListIntent.getExtras());
			getFragmentManager().beginTransaction().replace(R.id.realtabcontent, list).addToBackStack(null).commit();

		}
		

	}

	class PromotionListAdapter extends ArrayAdapter<Object> {

		public PromotionListAdapter(){
			// toArray copies the IDs, so later changes to displayList are not seen by this
			// adapter.
			super(act, R.layout.promo_store_list_cell, displayList.toArray());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			WindowManager wm = (WindowManager) act.getSystemService(android.content.Context.WINDOW_SERVICE);
			wm.getDefaultDisplay();
 
			LayoutInflater inflater = act.getLayoutInflater();
			View row = inflater.inflate(R.layout.promo_store_list_cell, parent, false); 
			
		 		TextView label = (TextView)row.findViewById(R.id.cName); 
				// The row text is the store name looked up from the ID at this position.
				label.setText(appDelegate.getStoreManager().getStoreNameByID(displayList.get(position)));
				label.setTextSize(16);
	  	 
			return row;
		}

	}
 


}
