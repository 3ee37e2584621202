/*
 * Lists the promotions of one store, chosen by the storeID argument, and opens
 * PromotionDetailsActivity for a tapped row. setDisplayList runs on every resume, collects the
 * PromotionManager indexes whose _promotable_id equals that id into displayList, and builds a new
 * adapter over them, so each row maps to a manager index through that list. A tap copies the
 * promotion's fields from the manager into a new Bundle, adds the store name and position from
 * this fragment's own arguments, and swaps the details fragment into the tab content with a
 * back-stack entry.
 */
package com.ixvano.vaughanmills;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PromotionList extends ListFragment {

	TECAppDelegate appDelegate;
	public PromotionManager pMgr;
	/**
	 * Manager indexes of the shown promotions, in manager order; row n maps to displayList.get(n).
	 */
	ArrayList<Integer> displayList;
	Intent _promoDetailsIntent;
	FragmentActivity act;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
	}// onCreate

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.promo_list, container, false);

		// The shared manager is looked up once per view creation, and its arrays are read through
		// it at each resume and tap.
		appDelegate = (TECAppDelegate) getActivity().getApplicationContext();
		pMgr = appDelegate.getPromotionManager();
		displayList = new ArrayList<Integer>();
		act = getActivity();

		TextView tV = (TextView) v.findViewById(R.id.textView1);
		Typeface tf = Typeface.createFromAsset(tV.getContext().getAssets(),
                "fonts/crawmodernregular.ttf");
        tV.setTypeface(tf);
		return v;
	}//onCreateView

	public void setDisplayList() {
		// Cleared first so repeated resumes do not append duplicates.
		displayList.clear();
		int _storeID = getArguments().getInt("storeID");
		// For example, with _promotable_id {7, 3, 7} and storeID 7, displayList becomes [0, 2].
		for (int i = 0; i < pMgr._promotable_id.length; i++) {
			if (_storeID == pMgr._promotable_id[i]) {
				displayList.add(i);
			}//if
		}//for

		TextView tv = (TextView) getView().findViewById(R.id.noPromotionsMessage);
		// The empty message also shows before any feed is parsed, since the id array then has
		// length zero.
		if (displayList.size()==0) {
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.INVISIBLE);
		}//if-else
		// A fresh adapter is built each time because it holds the array that displayList.toArray()
		// returned, a copy that does not see later changes.
		setListAdapter(new PromotionListAdapter());
	}//setDisplayList

	@Override
	public void onStart() {
		super.onStart();
	}//onStart

	@Override
	public void onResume() {
		setDisplayList();
		super.onResume();
	}//onResume

	private int getPositionInManager(int selectedPosition) {
		int newPos = 0;
		Bundle promoBundle = getArguments();
		int storeFoundPosition = 0;
		int _storeID = promoBundle.getInt("storeID");

		for (int i = 0; i < pMgr._promotable_id.length; i++) {
			if (_storeID == pMgr._promotable_id[i]) {
				storeFoundPosition++;
				if (storeFoundPosition == selectedPosition) {
					return newPos;
				}//if
			}//if
		}//for
		newPos = selectedPosition;

		return newPos;
	}//getPositionInManager

	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Bundle promoBundle = new Bundle();
		Bundle currentBundle = getArguments();

		// the list only shows this store's promotions; map the row to the manager index
		int promoIndex = displayList.get(position);

		// Dates go into the Bundle as MM-dd-yyyy strings, the format exportEvent parses back.
		SimpleDateFormat sd = new SimpleDateFormat("MM-dd-yyyy");
		int malleventid=0;
		int x;
		for(x=0; x < appDelegate.getMallEventManager()._id.length; x++)
		{
			if(appDelegate.pMgr._pid[promoIndex]==appDelegate.getMallEventManager()._id[x])
			{
				malleventid=appDelegate.getMallEventManager()._promotable_id[x];
				break;
			}
		}
		for(x=0; x < appDelegate.getStoreManager()._id.length; x++)
		{
			int storeId = Integer.valueOf(appDelegate.getStoreManager()._id[x]);
			if(malleventid==storeId)
			{
				break;
			}
		}
		// Name and description pass through escape, turning &amp; and &quot; into their characters
		// before display.
		String pName = appDelegate.pMgr.escape(appDelegate.pMgr._promoName[promoIndex]);

		promoBundle.putString("promoName", pName);
		promoBundle.putString("promoStart", sd.format(appDelegate.pMgr._startDate[promoIndex]));
		promoBundle.putString("promoEnd", sd.format(appDelegate.pMgr._endDate[promoIndex]));
		promoBundle.putString("promoDesc", appDelegate.pMgr.escape(appDelegate.pMgr._promoDescription[promoIndex]));
		promoBundle.putString("promoImage", appDelegate.pMgr._promotionImage[promoIndex]);
		promoBundle.putString("promoSite", appDelegate.pMgr._promoWebsite[promoIndex]);
		// promoPosition is the manager index the details screen uses to read the Date arrays
		// directly.
		promoBundle.putInt("promoPosition", promoIndex);
		promoBundle.putInt("promoId", appDelegate.pMgr._pid[promoIndex]);
		promoBundle.putString("storeName", currentBundle.getString("storeName"));	
		// storePosition is passed on unchanged; the details screen uses it to index the store
		// manager's menu and id arrays.
		promoBundle.putInt("storePosition", currentBundle.getInt("storePosition"));

		PromotionDetailsActivity details = new PromotionDetailsActivity();
		details.setArguments(promoBundle);
		
		FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        transaction.replace(R.id.realtabcontent, details);
        // The back-stack entry lets Back return to this list, which then resumes and rebuilds its
        // rows.
        transaction.addToBackStack(null);
        transaction.commit();

	}//onListitemClick

	class PromotionListAdapter extends ArrayAdapter<Object> {
		public PromotionListAdapter() {
			// The items are the boxed indexes, but getView reads displayList by position, so the
			// two must stay in step.
			super(act, R.layout.promo_list_cell, displayList.toArray());
		}//PromotionListAdapter

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PromotionListViewHolder viewHolder;
			// Rows are recycled: a new row is inflated and its child views cached in a holder only
			// when no row can be reused.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(R.layout.promo_list_cell,
						parent, false);

				viewHolder = new PromotionListViewHolder();
				viewHolder.label = (TextView) convertView.findViewById(R.id.cName);
				viewHolder.sDate = (TextView) convertView.findViewById(R.id.sDate);
				viewHolder.eDate = (TextView) convertView.findViewById(R.id.eDate);
				viewHolder.promoImg = (ImageView) convertView.findViewById(R.id.promoImage);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (PromotionListViewHolder) convertView.getTag();
			}//if-else

			int promoIndex = displayList.get(position);
			String promoName = pMgr.escape(pMgr._promoName[promoIndex]);
			SimpleDateFormat sd = new SimpleDateFormat("E MMM d");

			viewHolder.label.setText(promoName);
			viewHolder.label.setTextSize(16);

			String startDate = "Start:  "+ sd.format(appDelegate.pMgr._startDate[promoIndex]);
			viewHolder.sDate.setText(startDate);
			viewHolder.sDate.setTextSize(10);

			String endDate = "End:   "+ sd.format(appDelegate.pMgr._endDate[promoIndex]);
			viewHolder.eDate.setText(endDate);
			viewHolder.eDate.setTextSize(10);

			// The thumbnail loads only when there is a connection and a non-empty image path.
			if (appDelegate.hasInternetConnection() && appDelegate.pMgr._promotionImage[promoIndex].length() > 0) {
				String imageTempString = pMgr._promotionImage[promoIndex];
				int length = imageTempString.length();
				// Inserts _thumb before the last four characters, taken as a dot and three-letter
				// extension, so /img/sale.jpg becomes /img/sale_thumb.jpg; the path needs at least
				// four characters.
				String extension = imageTempString.substring(length-4, length);
				imageTempString = imageTempString.substring(0, length-4);
				imageTempString = imageTempString+"_thumb"+extension;
				String imgUrl = "http://www.promo-server.example"+ imageTempString;

				// A new download starts every time a row is bound, recycled rows included.
				AsyncImageTask posterTask = new AsyncImageTask();
				posterTask.setImageView(viewHolder.promoImg);
				posterTask.execute(imgUrl);
				viewHolder.promoImg.setVisibility(View.VISIBLE);
			} else {
				// a recycled row may still hold another promotion's thumbnail
				viewHolder.promoImg.setVisibility(View.INVISIBLE);
			}//if-else

			return convertView;
		}//getView

		private class PromotionListViewHolder {
			TextView label, sDate, eDate;
			ImageView promoImg;

		}//PromotionListViewHolder

	}//PromotionListAdapter

}//PromotionList
