/*
 * Lists the store short names held by the store manager and filters them as the user types. Empty
 * text shows every store; other text keeps stores whose short name or any tag contains it,
 * ignoring case. sortList rebuilds two parallel arrays, displayList with the names shown and
 * displayListPos with each row's index into the manager's arrays, then installs a fresh
 * StoreListAdapter that also builds the letter sections for fast scrolling. A row tap maps its
 * position back through displayListPos and opens that store's details fragment. sMgr is set in
 * onCreateView, before onResume runs the first sortList.
 */
package com.ixvano.vaughanmills;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class Search extends ListFragment {
	EditText searchBox;
	String searchString;
	FragmentActivity act;
	TECAppDelegate appDelegate;
	StoreManager sMgr;
	/**
	 * Parallel to displayListPos: row k shows displayList[k] and describes store displayListPos[k]
	 * in sMgr's arrays.
	 */
	String[] displayList=null;
	Integer[] displayListPos=null;
	/**
	 * Favourite store ids from shared preferences, filled only in getPrefs, so rows show the
	 * favourites read when the fragment was created.
	 */
	String[] _favStores;
	/**
	 * Scratch lists that sortList clears and refills before copying them into the two arrays.
	 */
	Vector<String> displayVector=new Vector<String>();
	Vector<Integer> displayPos=new Vector<Integer>();
	LinearLayout searchBarLayout;
	ImageButton cancel;
	public GoogleAnalytics mGaInstance;
	public Tracker mGaTracker;
	TextWatcher searchWatcher;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		act = this.getActivity();
		getPrefs();
		appDelegate = (TECAppDelegate)getActivity().getApplicationContext();
		mGaInstance = GoogleAnalytics.getInstance(getActivity());
		mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// inflate the view and set up the handlers
		
		View v = inflater.inflate(R.layout.search_layout, container, false);
		appDelegate = (TECAppDelegate)getActivity().getApplicationContext();
		// The manager is initialised from the store feed here so sMgr is ready before onResume
		// filters.
		appDelegate.initStoreManager("http://www.mallapi.example/propertyStores/mall.json");
		sMgr = appDelegate.getStoreManager();
		TextView tV = (TextView) v.findViewById(R.id.textView1);
		Typeface tf = Typeface.createFromAsset(tV.getContext().getAssets(),
    			"fonts/crawmodernregular.ttf");
		tV.setTypeface(tf);
		
		return v;
	}
	
	@Override
	public void onResume() {
        // set up the list and the search view
		displayList = new String[0];
		displayListPos = new Integer[0];
		searchBox = (EditText) getView().findViewById(R.id.input_search_query);
		
		View v = getView().findViewById(R.id.input_search_query);
		v.requestFocus();
		InputMethodManager manager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		IBinder binder = v.getApplicationWindowToken();
		// The window token is null while the view is not attached to a window, and the keyboard is
		// then not forced open.
		if (binder != null) {
		    manager.toggleSoftInputFromWindow(binder, InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		setupSearch();
		setListAdapter(new StoreListAdapter());
		sortList(0);
		// Fast scroll uses the adapter's SectionIndexer sections to show the letter being scrolled
		// past.
		getListView().setFastScrollEnabled(true);
		
		cancel = (ImageButton) getView().findViewById(R.id.button_go);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher with an empty string, which calls
				// sortList(0) and restores the full list.
				searchBox.setText("");
			}
		});
		mGaTracker.sendView("SEARCH");
		super.onResume();
	}
	
    @Override
     public void onStart() {
         super.onStart();
          
     }

	@Override
	public void onPause() {
		
		// Hides the keyboard opened in onResume so it does not stay up over the next screen.
		View view = getView().findViewById(R.id.input_search_query);
		InputMethodManager manager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		IBinder binder = view.getApplicationWindowToken();
		if (binder != null) {
		    manager.hideSoftInputFromWindow(binder, 0);
		}
		
		super.onPause();
	}

	public void setupSearch() {
		
		// Called on every resume: the watcher of the last resume goes first, so one keystroke filters once.
		searchBox.removeTextChangedListener(searchWatcher);
		searchBox.addTextChangedListener(searchWatcher = new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				searchString=s.toString();
				if(searchString.equals("")){
					sortList(0);
				} else {
					sortList(1);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	/**
	 * Type 0 copies every store; type 1 filters on searchString; any other value leaves both
	 * arrays empty. Manager order is kept, only membership changes. Example: short names
	 * {"Gap","Zara"}, with Zara tagged "clothing" and query "CLO", give displayList {"Zara"} and
	 * displayListPos {1}.
	 */
	private void sortList(int type) {
		
		displayVector.clear();
		displayPos.clear();
		if(type==0){
			for (int i = 0; i < sMgr._shortName.length; i++) {
				displayPos.add(i);
				displayVector.add(sMgr._shortName[i]);
			}
		} else if (type==1) {

			for (int i = 0; i < sMgr._shortName.length; i++) {
				Boolean found=false;
				// A name shorter than the query cannot contain it, so the name test is skipped and
				// only tags are tried.
				if(sMgr._shortName[i].length()>=searchString.length())
				{	
					if (sMgr._shortName[i].toLowerCase().contains(searchString.toLowerCase()))
					{
						found = true;
						displayPos.add(i);
						displayVector.add(sMgr._shortName[i]);
					}
				}
				
				// Tags are checked only when the name did not match, and the tag loop breaks at
				// its first match, so each store is added at most once.
				if(!found)
				{
					for (int j = 0; j < sMgr._tags[i].length; j++)
					{
						if (sMgr._tags[i][j].toLowerCase().contains(searchString.toLowerCase()))
						{
							displayPos.add(i);
							displayVector.add(sMgr._shortName[i]);
							break;
						}
					}					
				}					
			}
		}
		displayList=displayVector.toArray(new String[0]);
		displayListPos=displayPos.toArray(new Integer[0]);
		// The adapter is built from the array current at construction, so a new one is needed to
		// show the new result and rebuild the sections.
		setListAdapter(new StoreListAdapter());
		System.gc();
	}
	
	public void getPrefs() {
		try {
			String favStores = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("favStoreArray", "");
			// A stored value such as "12,40" splits into {"12","40"}; a value of one character or
			// less becomes a one-element array holding it unchanged.
			if(favStores.length() > 1)
			{
				_favStores = favStores.split(",");
			} else {
				_favStores = new String[] { favStores };
			}
		} catch(Exception e) {
			e.printStackTrace();
		}        	
		
	}
	
	/**
	 * Adapter over displayList that also indexes rows by the upper-cased first letter of each name
	 * for fast scrolling.
	 */
	class StoreListAdapter extends ArrayAdapter<Object> implements SectionIndexer {
		HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
		private String[] sections;

		public StoreListAdapter() {
			super(act, R.layout.store_list_cell, displayList);

			int size = displayList.length;
			// Walks from the end so later puts for the same letter overwrite earlier ones, leaving
			// each letter mapped to its lowest position: {"Apple","Avon","Bay"} gives A→0 and B→2.
			for (int i = size - 1; i >= 0; i--) {
				String element = displayList[i];
				alphaIndexer.put(element.toUpperCase().substring(0, 1), i);
			}

			Set<String> keys = alphaIndexer.keySet();

			// get the keys in a list and sort them.
			Iterator<String> it = keys.iterator();
			ArrayList<String> keyList = new ArrayList<String>();
			while (it.hasNext()) {
				String key = it.next();
				keyList.add(key);
			}
			// Sorting the keys numbers the sections in letter order; in the example above sections
			// is {"A","B"}.
			Collections.sort(keyList);
			sections = new String[keyList.size()];
			keyList.toArray(sections);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			StoreListViewHolder holder = null;
			
			// A recycled row already carries its holder in its tag, so child views are looked up
			// only when a new row is inflated.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.store_list_cell, parent, false);

				holder = new StoreListViewHolder();
				holder.label = (TextView) row.findViewById(R.id.cName);
				holder.catLabel = (TextView) row.findViewById(R.id.catText);
				holder.iv = (ImageView) row.findViewById(R.id.heartIcon);
				holder.ivPromo = (ImageView) row.findViewById(R.id.promoIcon);
				row.setTag(holder);
			} else {
				holder = (StoreListViewHolder) row.getTag();
			}
			
			holder.label.setText(displayList[position]);
			holder.label.setTextSize(16.0f);
			
			Typeface tf = Typeface.createFromAsset(holder.label.getContext().getAssets(),
	    			"fonts/minionprosemibold.ttf");
			holder.label.setTypeface(tf);
			
			// Row position maps to the store index used for every sMgr array below.
			int storeIndex = displayListPos[position];
			
			if (_favStores != null) {
				boolean favFound = false;
				// The heart shows when the store id equals any favourite id; setting y to the
				// length ends the loop after the first match. Until then each non-matching entry
				// sets it invisible, so a reused row does not keep a heart from another store.
				for (int y=0; y<_favStores.length;y++) {
					if (sMgr._id[storeIndex].equals(_favStores[y]))
					{
						holder.iv.setVisibility(View.VISIBLE);
						y = _favStores.length;
						favFound = true;
					}
					if (!favFound)
					{
						holder.iv.setVisibility(View.INVISIBLE);
					}
				}
	     	} else {
	     		holder.iv.setVisibility(View.INVISIBLE);
	     	}
			// A promo value above zero shows the promo icon; otherwise GONE removes it from the
			// row layout.
			if (sMgr._promoMessage[storeIndex] > 0) {
				holder.ivPromo.setVisibility(View.VISIBLE);
			} else {
			    holder.ivPromo.setVisibility(View.GONE);
			}
			
			return row;
		}

		private class StoreListViewHolder {
			TextView label;
			TextView catLabel;
			ImageView iv;
			ImageView ivPromo;
		}

		@Override
		public int getPositionForSection(int section) {
			String letter = sections[section];

			return alphaIndexer.get(letter);
		}

		@Override
		public int getSectionForPosition(int position) {

			// Returns the last section whose first position is at or below position, or 0 if
			// there is none.
			for (int i = sections.length - 1; i >= 0; i--) {
				// With A→0 and B→2, position 3 passes the test at i=1 since 3 ≥ 2, so section 1
				// ("B") is returned.
				if (position >= alphaIndexer.get(sections[i])) {
					return i;
				}
			}

			return 0;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}
	}
	
	 @Override      
	 public void onListItemClick(ListView l, View v, int position, long id) {
	 	
	 	super.onListItemClick(l, v, position, id);
	 	// The clicked row is translated to the store's index so details come from the right store
	 	// whether or not the list is filtered.
	 	int storeIndex = displayListPos[position];
	 	
	 	Bundle args = new Bundle();
    	args.putString("store_name", appDelegate.getStoreManager()._shortName[storeIndex]);
        args.putString("store_number", appDelegate.getStoreManager()._contactPhone[storeIndex]);
       	args.putString("store_id", appDelegate.getStoreManager()._id[storeIndex]);
        // The stored image path is appended to the site host to form a full URL.
        args.putString("store_image_url", "http://www.mallapi.example" + appDelegate.getStoreManager()._storeImage[storeIndex]);
        args.putInt("x_coord", appDelegate.getStoreManager()._x_coordinate[storeIndex]);
        args.putInt("y_coord", appDelegate.getStoreManager()._y_coordinate[storeIndex]);
        args.putInt("promo_message", appDelegate.getStoreManager()._promoMessage[storeIndex]);
        args.putString("store_hours", appDelegate.getStoreManager()._storeHours[storeIndex]);
        args.putString("store_description", appDelegate.getStoreManager()._description[storeIndex]);
        args.putString("store_category", appDelegate.getStoreManager().getCategoryString(storeIndex));
        args.putString("store_website", appDelegate.getStoreManager()._website[storeIndex]);   
        args.putString("storeMenu", appDelegate.getStoreManager()._storeMenu[storeIndex]); 
        args.putString("facebook", appDelegate.getStoreManager()._fbWeb[storeIndex]);
        args.putString("twitter", appDelegate.getStoreManager()._twWeb[storeIndex]);
        args.putString("pinterest", appDelegate.getStoreManager()._pinWeb[storeIndex]);
    	
		// Carries the store's index in sMgr, not the row position in the filtered list.
		args.putInt("position", storeIndex);
		
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before replacing the fragment so it does not cover the details
		// screen.
		imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        StoreDetailsActivity details = new StoreDetailsActivity();
        details.setArguments(args);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Replaces the tab content with the details fragment; adding to the back stack lets Back
        // return to this search list.
        transaction.replace(R.id.realtabcontent, details);
        transaction.addToBackStack(null);
        transaction.commit();		
     }
}
