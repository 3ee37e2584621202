/*
 * Lists mall events and promotions from the mall event manager held by the application object, and
 * opens a detail fragment when a row is tapped. onCreateView gets the managers and wires two
 * segment buttons. onResume then finds the list views in the host activity, and sortList rebuilds
 * the adapter from the manager's promotion names. The row views, the adapter's view type and the
 * tap handler all index the manager's parallel arrays by list position, so displayList must stay
 * in manager order. Tapping a row also advances a counter that shows a delayed share prompt
 * through the host activity.
 */
package com.ixvano.vaughanmills;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.joda.time.DateTime;
import org.joda.time.Days;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class EventList extends ListFragment implements View.OnClickListener {
	public static final String PREFS_NAME = "favStores";

	/**
	 * Filled by getPrefs from the comma-separated "favStoreArray" preference.
	 */
	String[] _favStores;
	private String storeData;
	private Intent storeDetailsIntent = null;
	private StoreManager sMgr = null;
    private MallEventManager mMgr = null;

    // The events layout has no promotions or favourites segment, so these two stay null.
    ImageButton promoIndex;
    ImageButton favIndex;
    ImageButton allIndex;
    ImageButton contIndex;
	
	/**
	 * Set to 0 (all), 1 (favourites), 2 (promotions), 3 (category) or 4 (search) by the press and
	 * setup methods; getView remaps row positions through displayListPos only while it is above
	 * zero.
	 */
	int segmentIndex = 0;
	
	String[] displayList  = null;
	
    /**
     * Rebuilt by every sortList call; maps each shown row to its index in the manager's arrays.
     */
    Integer[] displayListPos  = null;
    String[] categoryNames  = null;
	FragmentActivity act;
	
	Vector<String> displayVector = new Vector<String>();
    Vector<Integer> displayPos = new Vector<Integer>();
    EditText searchBox;
	LinearLayout searchBarLayout;
	TextView nothingMessage;
	String searchString;
	ListView lv;
	TECAppDelegate appDelegate;
	public GoogleAnalytics mGaInstance;
	public Tracker mGaTracker;
	
	public void onCreate(Bundle b) {
		super.onCreate(b);
		System.gc();
		act = getActivity();
		mGaInstance = GoogleAnalytics.getInstance(getActivity());
		// The tracker records the screen view in onResume and every URL opened by callBrowser.
		mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
	}

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This layout supplies the title and the two segment buttons; the list, search bar and
		// empty message are looked up later from the activity, in onResume.
		View v =inflater.inflate(R.layout.event_promo_list, container, false);

		Bundle b = getActivity().getIntent().getExtras();
		appDelegate = (TECAppDelegate)getActivity().getApplicationContext();
        
        // Runs on every view creation, before getStoreManager is read below.
        appDelegate.initStoreManager("http://stores.example/propertyStores/TEC.json");

		
		sMgr = appDelegate.getStoreManager();
		mMgr = appDelegate.getMallEventManager();
		
		TextView tV = (TextView) v.findViewById(R.id.textView1);
		// The font is loaded from assets again each time the view is created.
		Typeface tf = Typeface.createFromAsset(tV.getContext().getAssets(), "fonts/crawmodernregular.ttf");        
	    tV.setTypeface(tf);   
		
		allIndex = (ImageButton) v.findViewById(R.id.allSegmentButton);
		allIndex.setOnClickListener(this);
	    
	    contIndex = (ImageButton) v.findViewById(R.id.catSegmentButton);
	    contIndex.setOnClickListener(this);
        
		return v;
	}
	
	
	@Override
	public void onStart() {

		super.onStart();
	
	}
	
	
	@Override
	public void onResume() {
		Bundle b = getActivity().getIntent().getExtras();		
		mGaTracker.sendView("EVENTS & PROMOS");
		
		// A null name array becomes an empty one here, so the displayList.length read in sortList
		// cannot throw; with segmentIndex 0 the sortList call below reads the names again and
		// reports the error.
		displayList = mMgr._promoName;
		if(displayList == null){
			displayList = new String[0];
		}
		
		// These views come from the activity, not from this fragment's view, so they must exist in
		// the activity layout; sortList dereferences nothingMessage straight away.
		lv = (ListView)getActivity().findViewById(R.id.theCatList);
		nothingMessage = (TextView)getActivity().findViewById(R.id.nothingMessage);
		searchBarLayout = (LinearLayout)getActivity().findViewById(R.id.searchLayout);
		searchBox = (EditText) getActivity().findViewById(R.id.input_search_query);
		setListAdapter(new StoreListAdapter());
		
		
		sortList(segmentIndex);
		
		super.onResume();
	}
	
	
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Call Promo Details from here
		super.onListItemClick(l, v, position, id);
		
		MallEventListDetail detail =new MallEventListDetail();
			
		String name = "";
		int storePosition;
		storePosition = 0;
		// Integer.valueOf throws NumberFormatException when the promotable id is not numeric text.
		int currentId = Integer.valueOf(appDelegate.getMallEventManager()._promotable_id[position]);
		
		// Store promotions find their store by a linear id match. For example, promotable id "12"
		// against store ids ["5","12"] gives the short name at index 1 and storePosition 1. When
		// nothing matches, name stays empty and storePosition stays 0.
		if(!appDelegate.getMallEventManager()._promotable_type[position].equals("Property")){
			for (int x=0; x<appDelegate.getStoreManager()._id.length;x++) {
	            int storeId = Integer.valueOf(appDelegate.getStoreManager()._id[x]);
	            
	            if (currentId == storeId){
	                name = sMgr._shortName[x];
	                storePosition = x;
	                break;
	            }
			}
		}else{
			// Mall-wide promotions carry the mall's name, and storePosition stays 0.
			name = "Sample Mall";
		}
	
		// Two stats records per tap: the promotion's own id and the id of the store or property it
		// belongs to.
		appDelegate.statMgr.recordPromoEvent(appDelegate.getMallEventManager()._id[position] + "");
		appDelegate.statMgr.recordEvent(currentId + "");
		
		Bundle detailArgs = new Bundle();
		String pName = appDelegate.getMallEventManager().escape(appDelegate.getMallEventManager()._promoName[position]);
        // Month-day-year pattern with two-digit month and day, used for both the start and end
        // arguments.
        SimpleDateFormat sd = new SimpleDateFormat("MM-dd-yyyy");
		
		detailArgs.putString("promoName", pName);
		detailArgs.putString("promoStart", sd.format(appDelegate.getMallEventManager()._startDate[position]));
		detailArgs.putString("promoEnd", sd.format(appDelegate.getMallEventManager()._endDate[position]));
		detailArgs.putString("promoDesc", appDelegate.getMallEventManager().escape(appDelegate.getMallEventManager()._promoDescription[position]));
		detailArgs.putString("promoSite", appDelegate.getMallEventManager()._promoWebsite[position]);
		detailArgs.putString("promoImage", appDelegate.getMallEventManager()._promoImage[position]);
		detailArgs.putInt("promoId", appDelegate.getMallEventManager()._id[position]);
		detailArgs.putString("storeName", name);
		detailArgs.putInt("storePosition", storePosition);
		detailArgs.putInt("promoPosition", position);

		detail.setArguments(detailArgs);
		// The detail is pushed onto the app delegate's stack before the fragment transaction below
		// shows it.
		appDelegate.addItemToStack(detail);
		

		// The counter triggers the prompt once it equals numhitsprompt and then resets to 0. With
		// numhitsprompt 3, taps at counts 0, 1 and 2 only increment, and the fourth tap prompts,
		// so a prompt comes every numhitsprompt + 1 taps.
		if(appDelegate.currnumhitsprompt==appDelegate.numhitsprompt)
		{		
			final String emailmessage="Check this out:\n" + name + "\n" + pName + "\n" + appDelegate.getMallEventManager()._promoDescription[position] + "Sale Ends " + sd.format(appDelegate.getMallEventManager()._endDate[position]) + " @ Sample Mall";
			final String othermessage=appDelegate.getMallEventManager()._promoDescription[position] + "Sale Ends " + sd.format(appDelegate.getMallEventManager()._endDate[position]) + " @ Sample Mall";

	    	   final Bundle params = new Bundle();
	    	   params.putString("message", othermessage);
	    	   params.putString("link", "");
	    	   		    	   		    	   
	           appDelegate.currnumhitsprompt=0;     	                 
	   		
			// The Handler is created on the main thread, where list clicks arrive, so the prompt
			// runs there about two seconds later.
			Handler handler = new Handler();	   		
	   		
	   		handler.postDelayed(new Runnable() {
		    		@Override
		    		public void run() {	   			
		    			// The cast needs the host activity to be AppMain and throws
		    			// ClassCastException otherwise; act was captured in onCreate.
		    			AppMain app = (AppMain)act;
		 	               app.sharePromptDialog(emailmessage,params);	    			
		    		}
		    	}, 2000);
			
		}
		else
		{
			appDelegate.currnumhitsprompt++;
		}
		
     
		// The detail replaces the realtabcontent container, and the back stack entry lets Back
		// return to this list.
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.realtabcontent,detail);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	
	public void setupSearch() {
		// Each call adds another watcher. On every keystroke, sortList(4) takes the branch that
		// keeps the current displayList, so only the adapter is rebuilt.
		searchBox.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				searchString = s.toString();
				segmentIndex = 4;
				sortList(4);
				
			}
		});
	}
	
	public void setupCategories() {
		// Copies the static category collection into an array, so later changes to the collection
		// are not shown until this runs again.
		categoryNames = new String[StoreManager.category.size()];
		StoreManager.category.toArray(categoryNames);
		
		lv.setAdapter(new CategoryListAdapter());
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				allIndex.setBackgroundResource(R.drawable.all);
				if (favIndex != null)
					favIndex.setBackgroundResource(R.drawable.favouritelist);
				
				searchString = categoryNames[pos];

				// "All Stores" reloads the full list and highlights the All button. Any other
				// category takes sortList(3), which keeps the current list. Both paths then hide
				// the category list.
				if(searchString.equals("All Stores")) {
					sortList(0);
					segmentIndex = 0;
					allIndex.setBackgroundResource(R.drawable.all_selected);
				} else {
					
					sortList(3);
					segmentIndex = 3;
				}
				lv.setVisibility(View.INVISIBLE);
			}
			
		});
	}
	
	public void setupHeader() {
		// getListView throws IllegalStateException until the fragment's content view exists, so
		// this only works after onCreateView.
		View v = View.inflate(getActivity(), R.layout.countrylist_header_layout, null);
		
		ListView lView = getListView();
		lView.addHeaderView(v);
	}
	
	
	
	public void pressSearch(View v) {
		// Showing the bar records a stats event and forces the keyboard open; hiding the bar
		// closes the keyboard.
		if(searchBarLayout.getVisibility() == View.INVISIBLE) {
			appDelegate.statMgr.recordEvent("STORES_SEARCH");
			searchBarLayout.setVisibility(View.VISIBLE);
			View view = getActivity().findViewById(R.id.input_search_query);
	                InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	                IBinder binder = view.getApplicationWindowToken();
	                // The window token is null while the view is detached, and the keyboard call
	                // is skipped then.
	                if (binder != null) {
	                    manager.toggleSoftInputFromWindow(binder, InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
	                }
		} else {
			searchBarLayout.setVisibility(View.INVISIBLE);
			View view = getActivity().findViewById(R.id.input_search_query);
	                InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	                IBinder binder = view.getApplicationWindowToken();
	                if (binder != null) {
	                    manager.hideSoftInputFromWindow(binder, 0);
	                }
		}
        }
	
	/**
	 * Wired to the category segment button in onClick; it opens the contests page in a browser.
	 */
	public void showCategories(View v) {
		// Browse to website in browser
		callBrowser("http://www.mall.example/Events-and-Promotions/Contests.aspx");
	}
	
    /**
     * Segment 0 makes sortList reread the names from the manager.
     */
    public void pressAll(View v) {
        segmentIndex = 0;
        sortList(segmentIndex);
    }

    /**
     * favIndex is never assigned for this layout, so only the All button changes here; sortList(1)
     * then opens the contests page.
     */
    public void pressFav(View v) {
        segmentIndex = 1;
		allIndex.setBackgroundResource(R.drawable.all);
		if (favIndex != null)
			favIndex.setBackgroundResource(R.drawable.favouritelist_selected);
			
        appDelegate.statMgr.recordEvent("STORES_FAVOURITES");
        sortList(segmentIndex);
    }

	/**
	 * sortList(2) keeps the current list and only rebuilds the adapter.
	 */
	public void pressPromo(View v) {
        segmentIndex = 2;
        allIndex.setBackgroundResource(R.drawable.all);
		if (favIndex != null)
			favIndex.setBackgroundResource(R.drawable.favouritelist);
		if (promoIndex != null)
			promoIndex.setBackgroundResource(R.drawable.promotionslist_selected);
        appDelegate.statMgr.recordEvent("STORES_PROMOTIONS");
        sortList(segmentIndex);
    }
	
	/**
	 * Type 0 reloads names from the manager, and a null list there means the data never arrived.
	 * Type 1 opens the contests page instead. Any other type keeps the current displayList. Every
	 * type rebuilds the adapter; rows stay in manager order, so displayListPos maps each row to
	 * itself.
	 */
	public void sortList(int type) {
		
		// Nothing in sortList makes the empty message visible again.
		nothingMessage.setVisibility(View.GONE);
		
		if (type == 0) {
			displayList = mMgr._promoName;
			
			if(displayList == null){
				displayList = new String[0];
				// An empty array keeps the rest of sortList working when the feed produced no
				// names.
				appDelegate.noInternetError(this.getActivity());
			}
		
		} else if (type ==1){
			callBrowser("http://www.mall.example/Events-and-Promotions/Contests.aspx"); 
		}
		
		displayListPos = new Integer[displayList.length];
		for (int i = 0; i < displayListPos.length; i++)
			displayListPos[i] = i;
		// A new adapter is needed each time because ArrayAdapter keeps the array it was built
		// with, so swapping displayList alone would not change the rows.
		setListAdapter(new StoreListAdapter());
		System.gc();
        }
       	
        /**
         * Records the URL as a screen view, then hands it to any app that handles ACTION_VIEW;
         * startActivity throws ActivityNotFoundException if none does.
         */
        public void callBrowser(String url){
		mGaTracker.sendView(url);
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(myIntent);
		}
        
	/**
	 * A value longer than one character is split on commas, so "12,40" gives ["12","40"]. A
	 * shorter value is kept as a single element, so "7" gives ["7"]. Any exception is printed and
	 * leaves _favStores as it was.
	 */
	public void getPrefs() {
		try
		{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		String favStores = settings.getString("favStoreArray", "");

		  if (favStores.length() > 1) {
              _favStores = favStores.split(",");
		  } else {
			  _favStores = new String[] { favStores };
		  }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Integer division by 86,400,000 ms truncates toward zero. 36 hours gives 1, and the result is
	 * negative when d2 is before d1.
	 */
	public int daysBetween(Date d1, Date d2){
	    return (int)( (d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
	}
	
	
	/**
	 * Stored in each row's tag so that recycled rows skip the findViewById lookups.
	 */
	private class StoreListViewHolder {
		TextView label;
		TextView store;
                TextView dateLabel;
                ImageView promoIcon;
	}
	
	/**
	 * Inflates a new row on every call and ignores convertView; the category text is set at size
	 * 12 sp.
	 */
	class CategoryListAdapter extends ArrayAdapter<Object> {
        public CategoryListAdapter() {
                super(act, R.layout.cat_list_cell, categoryNames);
        }
        
        @SuppressWarnings("deprecation")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {

                WindowManager wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay();
                TextView label;

                View row = act.getLayoutInflater().inflate(R.layout.cat_list_cell, parent, false);

                label = (TextView) row.findViewById(R.id.catName);

                label.setText(categoryNames[position]);
                label.setTextSize(12);
                
                
                return row;
        }



}

	/**
	 * Two view types make ListView recycle a row only into a position of the same type, so each
	 * layout is reused only for its own kind of promotion.
	 */
	class StoreListAdapter extends ArrayAdapter<Object> {
		public StoreListAdapter() {
			super(act, R.layout.prop_promo_cell, displayList);
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		// Mall-wide ("Property") promotions use their own cell layout
		@Override
		public int getItemViewType(int position) {
			// Reads the manager's array by adapter position directly, which lines up only because
			// rows stay in manager order.
			return appDelegate.getMallEventManager()._promotable_type[position].equals("Property") ? 1 : 0;
		}
		
		@SuppressWarnings("deprecation")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{			
			// Check if an existing view is being reused, otherwise inflate the view
			StoreListViewHolder viewHolder; // view lookup cache stored in tag
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) this.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				// The layout is fixed when the row is inflated. A recycled convertView already has
				// the same view type, so the layout stays correct.
				if(appDelegate.getMallEventManager()._promotable_type[position].equals("Property"))
				{
					convertView = inflater.inflate(R.layout.prop_promo_cell, parent, false);
				}else{
					convertView = inflater.inflate(R.layout.event_promo_cell, parent, false);
				}
				
				viewHolder = new StoreListViewHolder();
				viewHolder.store = (TextView) convertView.findViewById(R.id.stName);
				viewHolder.label = (TextView) convertView.findViewById(R.id.cName);
				viewHolder.dateLabel = (TextView) convertView.findViewById(R.id.dateText);
				viewHolder.promoIcon = (ImageView)convertView.findViewById(R.id.promoIcon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (StoreListViewHolder) convertView.getTag();
			}
			
			viewHolder.label.setText(displayList[position]);
			viewHolder.label.setTextSize(16);
			
			// The same font is loaded from assets on every bind and applied to both the name and
			// the store line.
			Typeface tf = Typeface.createFromAsset(viewHolder.label.getContext().getAssets(), "fonts/minionprosemibold.ttf");        
		    viewHolder.label.setTypeface(tf);
		    viewHolder.store.setTypeface(tf);
		    
		    
		    // displayListPos maps each row to itself, so the manager lookups below use the same
		    // index in every segment.
		    if(segmentIndex > 0) {
		    	position = displayListPos[position];
		    }
		    
		    String name = "";
		    int image;
		    System.out.println("pType is " + appDelegate.getMallEventManager()._promotable_type[position]);
		    if(!appDelegate.getMallEventManager()._promotable_type[position].equals("Property"))
		    {
		    	image = R.drawable.icon_store_promo;
		    	
		    	// Uses the same id match as onListItemClick; a store promotion with no match shows
		    	// an empty store line.
		    	int currentId = Integer.valueOf(appDelegate.getMallEventManager()._promotable_id[position]);
		    	
				for (int x=0; x<appDelegate.getStoreManager()._id.length;x++) {
		            int storeId = Integer.valueOf(appDelegate.getStoreManager()._id[x]);
		            
		            if (currentId == storeId){
		                name = sMgr._shortName[x];
		                break;
		            }
		    	}
		    	
		    }else{
		    	// These are pixel sizes set on the icon's layout params. They stay on the recycled
		    	// row, which only ever serves mall-wide rows.
		    	viewHolder.promoIcon.getLayoutParams().height = 50;
		    	viewHolder.promoIcon.getLayoutParams().width = 50;
		    	image = R.drawable.icon_event;
		    	name = "Sample Mall";
		    }
		    
		    
		    
		    viewHolder.store.setText(name);
		    
		    viewHolder.promoIcon.setImageResource(image);

		  	
		  	Date today = new Date();
		  	Date promoDate = appDelegate.getMallEventManager()._endDate[position];
		  	
		  	// Joda counts whole days between now and the end time. An end 2.5 days ahead gives 2,
		  	// which is shown as "2 day(s) left!". Anything under a day either way gives 0, and
		  	// past ends give negative counts.
		  	int diff = Days.daysBetween(new DateTime(today),new DateTime(promoDate)).getDays();
		  	
		  	String diffString;
		  	if(diff == 0)
		  	{
		  		diffString = "ENDS TODAY!";
		  	}else{
		  		diffString = diff + " day(s) left!";
		  	}
		  	
		  	
		  	
		  	// The pattern gives a short weekday, a short month name and the day of the month
		  	// without padding.
		  	SimpleDateFormat sd = new SimpleDateFormat("E MMM d");
		  	String endString = sd.format(appDelegate.getMallEventManager()._endDate[position]);
		  	
		  	
		    viewHolder.dateLabel.setText(diffString + " (Ending " + endString + ")");
		    
		    tf = Typeface.createFromAsset(viewHolder.dateLabel.getContext().getAssets(), "fonts/FUTURAM.TTF");        
			viewHolder.dateLabel.setTypeface(tf);
		    
		    
		    
			return convertView;
		}
	}
	

    /**
     * Only the two segment buttons registered in onCreateView reach this method; any other id
     * falls through without effect.
     */
    public void onClick(View v) {
        switch(v.getId()) {

            case R.id.allSegmentButton:
                pressAll(v);
                break;
            
            case R.id.catSegmentButton:
                showCategories(v);
                break;
            
                
        }
    }
}
