/*
 * Shows a scrollable directory of the stores held by the shared store manager and narrows it to
 * favourites, promotions, one category or a name prefix. sortList is the hub: every segment
 * button, category row and search keystroke sets segmentIndex and searchString, then calls it to
 * rebuild displayList and, in filtered modes, displayListPos, which maps each visible row back to
 * an index into the manager's parallel store arrays. A fresh StoreListAdapter is then built over
 * displayList and draws each row with its categories, heart and promo icon. onResume must look up
 * the views and build the category lists before the first sortList. A row tap reads the store's
 * fields by mapped index into a bundle for a details fragment pushed on the back stack.
 */
package com.ixvano.vaughanmills;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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

/**
 * Hosts three lists in one layout: the fragment's own store list, the category list lv and the
 * neighbourhood list lv2, the last two shown over the store list and hidden again once a row is
 * chosen. It also acts as the click listener for the segment buttons wired in onCreateView.
 */
public class StoreList extends ListFragment implements View.OnClickListener {
	
	//Google Analytics Tracking
	public GoogleAnalytics mGaInstance;
	/**
	 * Created in onCreate; onResume and the press handlers send screen views through it, so it
	 * must exist before any of them run.
	 */
	public Tracker mGaTracker;
	
	FragmentActivity act;

	/**
	 * Looked up in onResume; sortList and the press handlers swap their background drawables to
	 * mark the selected segment, so sortList must not run before onResume has set them.
	 */
	ImageButton promoIndex, allIndex, catIndex, favIndex;
	/**
	 * lv lists categoryNames and lv2 lists specialCats; both are found in onResume and filled by
	 * setupCategories.
	 */
	ListView lv, lv2;
	
	LinearLayout searchBarLayout;
	
	TECAppDelegate appDelegate;
	EditText searchBox;

	private Intent storeDetailsIntent = null;
	
	TextView nothingMessage;

	/**
	 * Store data source: parallel arrays such as _shortName, _id, _categoryName and _promoMessage,
	 * where one index means one store across all of them.
	 */
	private StoreManager sMgr = null;
		
	/**
	 * Current list mode passed to sortList: 0 all stores, 1 favourites, 2 promotions, 3 category
	 * match, 4 name search. Any value above 0 means rows are filtered and must be mapped through
	 * displayListPos.
	 */
	int segmentIndex = 0;
	
	/**
	 * Favourite store ids read by getPrefs and compared with sMgr._id, both when filtering mode 1
	 * and when drawing the heart icon.
	 */
	String _favStores[];
   
    /**
     * Names shown as rows; in mode 0 this is the manager's own _shortName array, otherwise a fresh
     * array built by sortList.
     */
    String[] displayList = null;
    /**
     * Category list rows: a CATEGORIES header, the regular categories, a NEIGHBOURHOODS header at
     * index catsize, then the special categories.
     */
    String[] categoryNames = null;
    String[] specialCats = null;
	/**
	 * Row-to-store map for filtered modes: displayListPos[row] is the index into sMgr's arrays for
	 * displayList[row]. It is not rebuilt in mode 0, so readers check segmentIndex first.
	 */
	Integer[] displayListPos = null;
    /**
     * Scratch buffers cleared and refilled by each filtering branch of sortList, then copied into
     * displayList and displayListPos.
     */
    Vector <String> displayVector = new Vector<String>();
    Vector <Integer> displayPos = new Vector<Integer>();
    
    /**
     * Text that mode 3 looks for inside category names and mode 4 matches as a case-insensitive
     * name prefix.
     */
    String searchString;
	/**
	 * Row index of the NEIGHBOURHOODS header in categoryNames, equal to the count of entries
	 * before it including the CATEGORIES header; rows 0 and catsize are headers that ignore taps
	 * and get header styling.
	 */
	private int catsize;
	
	/**
	 * Set while the category list is open so that onResume reopens it when the fragment comes
	 * back.
	 */
	boolean showCategoriesOpend = false;
    
    public static final String PREFS_NAME = "favStores";
        
    @Override
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.gc();
        // Stored once here; every adapter constructor uses it as its context.
        act =getActivity();  
        
        mGaInstance = GoogleAnalytics.getInstance(this.getActivity());
		mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
    }
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v= inflater.inflate(R.layout.store_list, container, false); 
		Bundle extras = getActivity().getIntent().getExtras();
        
        // The application object holds the shared store manager; initStoreManager is called first,
        // then the manager is read back into sMgr, which onResume and every filter use.
        appDelegate = (TECAppDelegate)getActivity().getApplicationContext();
		appDelegate.initStoreManager("http://www.storeserver.example/propertyStores/TEC.json");
	    sMgr = appDelegate.getStoreManager();
	    
	    TextView tV = (TextView) v.findViewById(R.id.textView1);
	    Typeface tf = Typeface.createFromAsset(tV.getContext().getAssets(), "fonts/crawmodernregular.ttf");
	    tV.setTypeface(tf);
	    
	    //for the segmented control
	    ImageButton all = (ImageButton)v.findViewById(R.id.allSegmentButton);
	    all.setOnClickListener(this);
	    
	    ImageButton cat = (ImageButton)v.findViewById(R.id.catSegmentButton);
	    cat.setOnClickListener(this);
	    
	    ImageButton fav = (ImageButton)v.findViewById(R.id.favSegmentButton);
	    fav.setOnClickListener(this);
	    
	    // The neighbourhood button is hidden and disabled, so it receives no taps; neighbourhoods
	    // are reached through the lower part of the category list.
	    ImageButton neighbour = (ImageButton)v.findViewById(R.id.neighbourButton);
	    neighbour.setVisibility(View.GONE);
	    neighbour.setEnabled(false);
	    
		return v;
	}

    @Override
    public void onStart(){
        super.onStart();
    }
    
    /**
     * Rebuilds state each time the fragment becomes visible, looking views up from the activity
     * since the layout from onCreateView is attached by now. Order matters: setupCategories needs
     * lv and lv2, sortList needs the segment buttons and nothingMessage, and rerunning the last
     * mode keeps a filter after returning from a store's details.
     */
    @Override
    public void onResume(){
    	
       	//Google Analytics Tracking
    	mGaTracker.sendView("STORES");
    	
    	Bundle extras = getActivity().getIntent().getExtras();
    	
        // Seeds displayList with all stores so the first StoreListAdapter has an array to index
        // before sortList replaces it.
        displayList = sMgr._shortName;
        
	    allIndex = (ImageButton)getActivity().findViewById(R.id.allSegmentButton);
	    catIndex = (ImageButton)getActivity().findViewById(R.id.catSegmentButton);
		favIndex = (ImageButton)getActivity().findViewById(R.id.favSegmentButton);
		
		lv =(ListView)getActivity().findViewById(R.id.theCatList);
		lv2 =(ListView)getActivity().findViewById(R.id.specialCatList);
		
		nothingMessage = (TextView)getActivity().findViewById(R.id.nothingMessage);
		
		searchBarLayout = (LinearLayout)getActivity().findViewById(R.id.searchLayout);
		searchBox = (EditText)getActivity().findViewById(R.id.input_search_query);
		
        setupCategories();
        
        setListAdapter(new StoreListAdapter());
        // Fast scroll draws its letter overlay from the adapter's SectionIndexer sections.
        getListView().setFastScrollEnabled(true);
        // Favourites are loaded before sortList so heart icons and mode 1 use the current
        // preference value.
        getPrefs();
        sortList(segmentIndex);

        if(showCategoriesOpend){
        	showCategories(null);
        }
        
        
		super.onResume();
    }
    
    /**
     * Maps the tapped row to a store index, copies that store's fields from the manager's parallel
     * arrays into a bundle, and shows a StoreDetailsActivity instance, used here as a fragment, in
     * place of the tab content.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (storeDetailsIntent == null) {
            storeDetailsIntent = new Intent(this.getActivity(), StoreDetailsActivity.class);
        }
    	// In filtered modes the row number differs from the store index: if favourites are stores
    	// 4 and 9, tapping row 1 reads displayListPos[1] = 9. In mode 0 rows already equal store
    	// indices.
    	if (segmentIndex > 0){
    		position = displayListPos[position];
    	}
    
        Bundle detailExtras = new Bundle();
        detailExtras.putString("store_name", appDelegate.getStoreManager()._shortName[position]);
        detailExtras.putString("store_number", appDelegate.getStoreManager()._contactPhone[position]);
        detailExtras.putString("store_id", appDelegate.getStoreManager()._id[position]);
        // The stored image path is appended to the site host to form the address passed on.
        detailExtras.putString("store_image_url","http://www.storeserver.example"+appDelegate.getStoreManager()._storeImage[position]);
        detailExtras.putInt("x_coord", appDelegate.getStoreManager()._x_coordinate[position]);
        detailExtras.putInt("y_coord", appDelegate.getStoreManager()._y_coordinate[position]);
        detailExtras.putInt("promo_message", appDelegate.getStoreManager()._promoMessage[position]);
        detailExtras.putString("store_hours", appDelegate.getStoreManager()._storeHours[position]);
        detailExtras.putString("store_description", appDelegate.getStoreManager()._description[position]);
        detailExtras.putString("store_category", appDelegate.getStoreManager().getCategoryString(position));
        detailExtras.putString("store_website", appDelegate.getStoreManager()._website[position]);
        detailExtras.putString("storeMenu", appDelegate.getStoreManager()._storeMenu[position]); 
        
        detailExtras.putString("facebook", appDelegate.getStoreManager()._fbWeb[position]);
        detailExtras.putString("twitter", appDelegate.getStoreManager()._twWeb[position]);
        detailExtras.putString("pinterest", appDelegate.getStoreManager()._pinWeb[position]);
        	
        // The mapped store index is passed, not the row number.
        detailExtras.putInt("position",position);

        FragmentTransaction transaction;
     	transaction = getFragmentManager().beginTransaction();
     	
     	StoreDetailsActivity details = new StoreDetailsActivity();
     	details.setArguments(detailExtras);
     	
     	// Registers the new fragment on the app delegate's stack before the transaction commits.
     	appDelegate.addItemToStack(details);
     	
     	transaction.replace(R.id.realtabcontent,details);
     	// Adding to the back stack lets Back return to this list, which then runs onResume again
     	// and restores the current mode.
     	transaction.addToBackStack(null);
     	transaction.commit();
    }
  
    /**
     * Attaches a watcher to the search box; every text change switches to mode 4 and refilters the
     * list as the user types.
     */
    public void setupSearch(){

    	
		searchBox.addTextChangedListener(new TextWatcher() {
			
			@Override
			 public void afterTextChanged(Editable s) {
			 }
			 public void  beforeTextChanged(CharSequence s, int start, int count, int after)
			 { /* Ignore */ }
			 public void  onTextChanged(CharSequence s, int start, int before, int count)
			 {		
				 //Search and populate the list while typing
				 searchString = s.toString();
				 // segmentIndex is set before sortList so the new adapter maps its rows through
				 // displayListPos.
				 segmentIndex = 4;
				 sortList(4);
			 }
			});
		
    }
    
    /**
     * Builds the two overlay lists from the manager's static category sets and wires their taps to
     * sortList. Categories whose name contains "neighbourhood" are dropped from the regular
     * section and only the special set follows the NEIGHBOURHOODS header.
     */
    public void setupCategories(){
    	Vector <String> tempvect = new Vector<String>(1,1);
    	
    	tempvect.add("CATEGORIES");
    	tempvect.addAll(StoreManager.category);
    	
    	// The loop walks a copy because removing from tempvect while iterating it directly would
    	// throw ConcurrentModificationException.
    	Vector <String> tempvect2 = new Vector<String>(tempvect);
    	
        Iterator<String> iter = tempvect2.iterator();
    	 while(iter.hasNext()){
    		 String element = iter.next();
    		 if (element.toLowerCase().contains("neighbourhood")){
    			 tempvect.remove(element);
    		 }
    		 if(element.toLowerCase().equals("roadside picnic food court")){
    			 tempvect.set(tempvect.indexOf(element), "FOOD COURT");
    		 }
    	
    	 }
    	 
    	 // Taken after removals and the rename, so it counts the header plus the remaining regular
    	 // categories and becomes the index of the NEIGHBOURHOODS header added next; a header plus
    	 // 12 remaining categories gives catsize 13.
    	 catsize = tempvect.size();
    	 
    	 tempvect.add("NEIGHBOURHOODS");
    	 tempvect.addAll(StoreManager.specialCategory);
    	 
    	categoryNames = new String[tempvect.size()];
    	// specialCats is filled separately for lv2, which lists the special categories without any
    	// header.
    	specialCats = new String[StoreManager.specialCategory.size()];
    	StoreManager.specialCategory.toArray(specialCats);
    	
    	tempvect.toArray(categoryNames);
    	
    	
		lv.setAdapter(new CategoryListAdapter());
		
		// Category tap: header rows 0 and catsize only reset the All and Favourites button art;
		// any other row filters by its name and hides the overlay.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {			
				
				allIndex.setBackgroundResource(R.drawable.all);
				favIndex.setBackgroundResource(R.drawable.favouritelist);
				searchString = categoryNames[pos];
				
	    		// Names ending in a digit lose their last two characters before matching, so
	    		// "Shoes 5" becomes "Shoes".
	    		if(Character.isDigit(searchString.charAt(searchString.length()-1))){
	    			searchString = searchString.substring(0, searchString.length()-2);
	    		}

				if (pos!=0 && pos != catsize){
					
					// An "All Stores" entry clears the filter instead of matching a category of
					// that name.
					if (searchString.equals("All Stores")){
						showCategoriesOpend = false;
						sortList(0);
						segmentIndex = 0;
						allIndex.setBackgroundResource(R.drawable.all_selected);
			
					} else {
						showCategoriesOpend = false;
						// sortList runs before segmentIndex changes; that is enough because the
						// new adapter reads segmentIndex only when drawing rows, which happens
						// after this handler returns.
						sortList(3);
						segmentIndex = 3;	
					}
					
					lv.setVisibility(View.INVISIBLE);

				}
				
			}
		});
    	
		lv2.setAdapter(new NeighbourListAdapter());
		
		// Neighbourhood tap: same rules as the category list but without header rows or digit
		// trimming, since lv2 has no headers.
		lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {			
				
				allIndex.setBackgroundResource(R.drawable.all);
				favIndex.setBackgroundResource(R.drawable.favouritelist);
				searchString = specialCats[pos];
				
				if (searchString.equals("All Stores")){
					showCategoriesOpend = false;
					sortList(0);
					segmentIndex = 0;
					allIndex.setBackgroundResource(R.drawable.all_selected);
		
				} else {
					showCategoriesOpend = false;
					sortList(3);
					segmentIndex = 3;	
				}
				
				lv2.setVisibility(View.INVISIBLE);

				
			}
		});
    }


    public void setupHeader(){
    	View v = View.inflate(getActivity(),R.layout.countrylist_header_layout, null);
		ListView lView = getListView();
		lView.addHeaderView(v);
    }
    
    /**
     * Toggles the search bar; showing it forces the soft keyboard up and hiding it dismisses the
     * keyboard.
     */
    public void pressSearch(View v){
    			
		if (searchBarLayout.getVisibility() == View.INVISIBLE){
			//if invisible - make visible
			
	    	appDelegate.statMgr.recordEvent("STORES_SEARCH");

			searchBarLayout.setVisibility(View.VISIBLE);
		
		    View view = (View)getActivity().findViewById(R.id.input_search_query);
		    
		    InputMethodManager manager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		    IBinder binder = view.getApplicationWindowToken();
		    // The window token is null while the box is not attached to a window, in which case
		    // the keyboard call is skipped.
		    if( binder != null){
		    	manager.toggleSoftInputFromWindow(binder, InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);  
		    }
		
		}
		else {
			//if visible make invisible  
			searchBarLayout.setVisibility(View.INVISIBLE);
			
			//hide keyboard
			View view = (View)getActivity().findViewById(R.id.input_search_query);
		    
			InputMethodManager manager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder binder = view.getApplicationWindowToken();
			if( binder != null){
				manager.hideSoftInputFromWindow(binder,0);  
			}

		}
		
    }
    
    
    /**
     * Opens the category overlay over the store list and hides the neighbourhood list; the flag
     * set first lets onResume reopen it. The store list and segmentIndex stay as they are until a
     * category is picked.
     */
    public void showCategories(View v){
		showCategoriesOpend = true;
    	
    	//Google Analytics Tracking
  		mGaTracker.sendView("CATEGORIES");
		
		allIndex.setBackgroundResource(R.drawable.all);
		favIndex.setBackgroundResource(R.drawable.favouritelist);
		catIndex.setBackgroundResource(R.drawable.cats_selected);
		ListView lv =(ListView)getActivity().findViewById(R.id.theCatList);
		lv.setVisibility(View.VISIBLE);
		lv2.setVisibility(View.INVISIBLE);
        appDelegate.statMgr.recordEvent("STORES_CATEGORIES");

    }
    
    /**
     * Opens the neighbourhood list without setting the flag that onResume checks, so it is not
     * reopened on return.
     */
    public void pressNeighbour(View v){
    	
    	//Google Analytics Tracking
  		mGaTracker.sendView("NEIGHBOURHOODS");
		
    			
    	allIndex.setBackgroundResource(R.drawable.all);
    	favIndex.setBackgroundResource(R.drawable.favouritelist);
    	catIndex.setBackgroundResource(R.drawable.cats_selected);
    	ListView lv2 =(ListView)getActivity().findViewById(R.id.specialCatList);
    	lv2.setVisibility(View.VISIBLE);
    
    }

    public void pressAll(View v){
    	
    	//Google Analytics Tracking
  		mGaTracker.sendView("DIRECTORY");

		// Resetting to mode 0 and hiding both overlays returns to the full directory.
		segmentIndex=0;
		showCategoriesOpend = false;
		allIndex.setBackgroundResource(R.drawable.all_selected);
		favIndex.setBackgroundResource(R.drawable.favouritelist);
		catIndex.setBackgroundResource(R.drawable.cats);
		ListView lv =(ListView)getActivity().findViewById(R.id.theCatList);
		lv.setVisibility(View.INVISIBLE);
		lv2.setVisibility(View.INVISIBLE);
		sortList(segmentIndex);
    }
    
    public void pressFav(View v){
    	
    	//Google Analytics Tracking
		mGaTracker.sendView("FAVOURITES");

    	// Switches to mode 1 and hides the category overlay; sortList rereads preferences so newly
    	// added favourites appear.
    	segmentIndex=1;
    	showCategoriesOpend = false;
    	allIndex.setBackgroundResource(R.drawable.all);
    	favIndex.setBackgroundResource(R.drawable.favouritelist_selected);
    	catIndex.setBackgroundResource(R.drawable.cats);
        appDelegate.statMgr.recordEvent("STORES_FAVOURITES");
    	
    	ListView lv =(ListView)getActivity().findViewById(R.id.theCatList);
		lv.setVisibility(View.INVISIBLE);
    	sortList(segmentIndex);

    }
    
   
    /**
     * Rebuilds displayList, and for modes 1 to 4 also displayListPos, from the manager arrays,
     * then installs a new StoreListAdapter over the result. Matches are collected in store order,
     * so they keep the same relative order as the full list. An unknown type leaves the previous
     * arrays in place but still rebuilds the adapter.
     */
    public void sortList(int type){
    	// Hidden first so a message from an earlier empty result does not linger; only modes 1 and
    	// 2 show it again.
    	nothingMessage.setVisibility(View.GONE);
   
        //return all stores
        if (type == 0){
        	
        	allIndex.setBackgroundResource(R.drawable.all_selected);
        	favIndex.setBackgroundResource(R.drawable.favouritelist);
        	catIndex.setBackgroundResource(R.drawable.cats);

            // No index map is built here because rows equal store indices in this mode.
            displayList = sMgr._shortName;
        }else if(type == 1){
        	
        	allIndex.setBackgroundResource(R.drawable.all);
        	favIndex.setBackgroundResource(R.drawable.favouritelist_selected);
        	catIndex.setBackgroundResource(R.drawable.cats);
        	
        	// Rereads preferences so favourites changed elsewhere are reflected.
        	getPrefs();
        	
        	displayVector.clear();
        	displayPos.clear();
        	
        	if (_favStores != null)
        	{
	            // The outer loop runs over stores to keep store order; a store id listed twice in
	            // _favStores is added twice.
	            for (int x=0; x< sMgr._shortName.length; x++) {
	
	                for (int y=0; y< _favStores.length; y++){
	                    if(sMgr._id[x].equals(_favStores[y])){
	                    	System.out.println("Adding Vector");
	                        displayVector.add(sMgr._shortName[x]);
	                        displayPos.add(x);
	                    }
	                }
	            }
        	}
            // toArray with an empty typed array returns a new array sized to the vector's
            // contents.
            displayList = displayVector.toArray(new String[0]);
        	displayListPos = displayPos.toArray(new Integer[0]);
        	System.out.println("display list count " + displayList.length);
        	
        	if (displayList.length == 0){
        		nothingMessage.setText("No favourites added yet");
        		nothingMessage.setVisibility(View.VISIBLE);
        	}
        }
        //Return Promo stores

        else if (type == 2){

            displayVector.clear();
            displayPos.clear();
        	
	        for (int x=0; x< sMgr._shortName.length; x++) {
	            // A store counts as a promotion when its promo value is above zero.
	            if((sMgr._promoMessage[x]) > 0){
	                displayVector.add(sMgr._shortName[x]);
	                displayPos.add(x);
	            }
	        }
	
        	displayList = displayVector.toArray(new String[0]);
        	displayListPos = displayPos.toArray(new Integer[0]);
        	
        	if (displayList.length == 0){
        		nothingMessage.setText("No promotions at this time");
        		nothingMessage.setVisibility(View.VISIBLE);
        	}
        	
        }else if (type == 3){

        	//Categories button
        	allIndex.setBackgroundResource(R.drawable.all);
        	favIndex.setBackgroundResource(R.drawable.favouritelist);
        	catIndex.setBackgroundResource(R.drawable.cats_selected);

            displayVector.clear();
            displayPos.clear();
        	
        	for (int i=0; i < sMgr._shortName.length; i++) {
            int categoryNum = sMgr._categoryName[i].length;
            
            for (int k = 0; k < categoryNum ; k++ ) {
                // Case-sensitive substring match: "Food" matches both "Fast Food" and "Food
                // Court". A store with two matching categories is added twice.
                if (sMgr._categoryName[i][k].contains(searchString)) {
                    displayPos.add(i);
                    displayVector.add(sMgr._shortName[i]);
                    System.out.println("name found is " + sMgr._shortName[i]);
                }
            }            
        }
        	
       	
        	displayList = displayVector.toArray(new String[0]);
        	displayListPos = displayPos.toArray(new Integer[0]);
        	
        	allIndex.setBackgroundResource(R.drawable.all);
        	catIndex.setBackgroundResource(R.drawable.cats_selected);
    	
        }
        else if (type == 4){

        	//Search button

            displayVector.clear();
            displayPos.clear();
        	
            for (int i=0; i < sMgr._shortName.length; i++) {
                // Case-insensitive prefix test; the length check comes first so substring stays in
                // range. "ap" matches "Apple Store" but not "Map Shop", and a name shorter than
                // the query is skipped.
                if (sMgr._shortName[i].length()>= searchString.length()&&sMgr._shortName[i].substring(0,searchString.length()).equalsIgnoreCase(searchString)) { 
                        displayPos.add(i);
                        displayVector.add(sMgr._shortName[i]);
                    }
            }
           
        	displayList = displayVector.toArray(new String[0]);
        	displayListPos = displayPos.toArray(new Integer[0]);
        	
        }

        // A new adapter is built because ArrayAdapter keeps the array it was constructed with, and
        // the fast-scroll sections are computed only in the constructor.
        setListAdapter(new StoreListAdapter());
        System.gc();
    }
   
    
    /**
     * Draws displayList rows with their categories, favourite heart and promo icon, and supplies
     * first-letter sections for fast scroll.
     */
    class StoreListAdapter extends ArrayAdapter<Object> implements SectionIndexer {
        /**
         * Maps each upper-cased first letter to the lowest row whose name starts with it.
         */
        HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
        private String[] sections;


        public StoreListAdapter() {
            super(act,R.layout.store_list_cell, displayList);

            int size = displayList.length;
            // Walking backwards lets earlier rows overwrite later ones, so each letter ends at its
            // first row: Apple, Avon, Bata give A at 0 and B at 2.
            for (int i = size - 1; i >= 0; i--) {
                String element = displayList[i];
                alphaIndexer.put(element.toUpperCase().substring(0, 1), i);

            }

            Set<String> keys = alphaIndexer.keySet();
            Iterator<String> it = keys.iterator();
            ArrayList<String> keyList = new ArrayList<String>();

            while (it.hasNext()) {
                String key = it.next();
                keyList.add(key);
            }


            // Sections are the distinct letters present, sorted, so section i is the i-th letter
            // found, not the i-th letter of the alphabet.
            Collections.sort(keyList);
            sections = new String[keyList.size()];
            keyList.toArray(sections);

        }
        
        /**
         * Views are recycled through a holder, so each widget's text and visibility are set
         * explicitly below rather than left from a previous row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	StoreListViewHolder viewHolder = null;
            
             if (convertView == null)
             {
            	 LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                 convertView = inflater.inflate(R.layout.store_list_cell, parent, false);
                 viewHolder = new StoreListViewHolder();
                    
                 viewHolder.label = (TextView) convertView.findViewById(R.id.cName);
                 viewHolder.catLabel = (TextView) convertView.findViewById(R.id.catText);
                 viewHolder.iv = (ImageView) convertView.findViewById(R.id.heartIcon);
                 viewHolder.ivPromo = (ImageView) convertView.findViewById(R.id.promoIcon);
                 
                 convertView.setTag(viewHolder);
                    
             }
             else
            	 viewHolder = (StoreListViewHolder) convertView.getTag();
             
             // The name comes from the row number, before position is remapped.
             viewHolder.label.setText(displayList[position]);
             viewHolder.label.setTextSize(16);
             
             //map the list row to the store index
             if (segmentIndex > 0){
            	 // From here on, position is a store index, used for the category, favourite and
            	 // promo lookups.
            	 position = displayListPos[position];
            	 }
             
             // Joins all category names with commas, so Fashion and Shoes give "Fashion, Shoes".
             StringBuffer result = new StringBuffer();
             for ( int i = 0 ; i < sMgr._categoryName[position].length ; i++){
            	 result.append(sMgr._categoryName[position][i]);
            	 
            	 if ( i < sMgr._categoryName[position].length -1 ) {
            		 result.append(", ");
            		 }
            	}
             
             viewHolder.catLabel.setText(result.toString());
             viewHolder.catLabel.setTextSize(12);
             
             Typeface tf = Typeface.createFromAsset(viewHolder.label.getContext().getAssets(), "fonts/minionprosemibold.ttf");
             viewHolder.label.setTypeface(tf);

            if (_favStores != null){
              	boolean favFound=false;
            	// Setting y to the length ends the loop after a match. Until a match is seen each
            	// non-matching id hides the heart, so a recycled row does not keep a stale heart;
            	// once found, favFound keeps it visible.
            	for (int y=0; y< _favStores.length; y++){
                    if(sMgr._id[position].equals(_favStores[y])){
                        viewHolder.iv.setVisibility(View.VISIBLE);
                        y = _favStores.length;
                        favFound=true;
                    }
                    if(favFound==false){
                        viewHolder.iv.setVisibility(View.INVISIBLE);
                    }
                }
            	
             } else {
            	 viewHolder.iv.setVisibility(View.INVISIBLE);
             }
            
            // The promo icon uses GONE and frees its space, while the heart uses INVISIBLE and
            // keeps its place.
            if(sMgr._promoMessage[position]>0){
                viewHolder.ivPromo.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivPromo.setVisibility(View.GONE);

            }
            
            return convertView;
        }

		@Override
		public int getPositionForSection(int section) {
			// Returns the first row of the chosen letter through alphaIndexer.
			String letter = this.sections[section];
			return alphaIndexer.get(letter);
		}
		
		@Override
		public int getSectionForPosition(int position) {

			// Scans from the last section down and returns the first one whose start row is at or
			// before position; with A at 0 and B at 2, position 1 gives section 0 and position 3
			// gives section 1.
			for (int i = this.sections.length - 1; i >= 0; i--) {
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
		 private class StoreListViewHolder
		    {
		       TextView label;
		       TextView catLabel;
		       ImageView iv;
		       ImageView ivPromo;	
		    }
    }

 /**
  * Draws categoryNames for lv and gives the two header rows a distinct style; its section methods
  * return 0 and no sections.
  */
 class CategoryListAdapter extends ArrayAdapter<Object> implements SectionIndexer {
HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
private String[] sections;


public CategoryListAdapter() {
    super(act,R.layout.store_list_cell, categoryNames);

    int size = displayList.length;
    for (int i = size - 1; i >= 0; i--) {
        String element = displayList[i];
        alphaIndexer.put(element.toUpperCase().substring(0, 1), i);

    }

    Set<String> keys = alphaIndexer.keySet();
    Iterator<String> it = keys.iterator();
    ArrayList<String> keyList = new ArrayList<String>();

    while (it.hasNext()) {
        String key = it.next();
        keyList.add(key);
    }


    Collections.sort(keyList);
    sections = new String[keyList.size()];
    keyList.toArray(sections);

}

public View getView(int position, View convertView, ViewGroup parent) {
	CategoryListViewHolder viewHolder = null;
    
     if (convertView == null)
     {
    	 LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         convertView = inflater.inflate(R.layout.store_list_cell, parent, false);
         viewHolder = new CategoryListViewHolder();
            
         viewHolder.label = (TextView) convertView.findViewById(R.id.cName);
         viewHolder.heartIcon = (ImageView) convertView.findViewById(R.id.heartIcon);
         
         convertView.setTag(viewHolder);
            
     }
     else
    	 viewHolder = (CategoryListViewHolder) convertView.getTag();
     
     // Header rows are 50dp and grey with bold white text; other rows are 78dp with margins and
     // black normal text. Recycled rows can move between the two kinds, so each branch sets
     // colour, typeface, size and height.
     if (position == 0 || position == catsize){
    	 convertView.setBackgroundColor(Color.parseColor("#919ca4"));
    	 ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) viewHolder.label.getLayoutParams();
    	 viewHolder.label.setLayoutParams(mlp);
    	 convertView.getLayoutParams().height=convertDpToPx(50);
    	 viewHolder.label.setGravity(Gravity.CENTER_VERTICAL);
    	 viewHolder.label.setTextColor(Color.WHITE);
    	 viewHolder.label.setTypeface(null, Typeface.BOLD);
    	 viewHolder.label.setTextSize(18);
     } else{
    	 convertView.setBackgroundResource(R.layout.store_list_cell_bg);
    	 ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) viewHolder.label.getLayoutParams();
    	 mlp.setMargins(convertDpToPx(25),convertDpToPx(12), convertDpToPx(10), 0);
    	 viewHolder.label.setLayoutParams(mlp);
    	 convertView.getLayoutParams().height=convertDpToPx(78);
    	 viewHolder.label.setTextColor(Color.BLACK);
    	 viewHolder.label.setTypeface(null, Typeface.NORMAL);
    	 viewHolder.label.setTextSize(16);
     }
     viewHolder.label.setText(categoryNames[position]);
    
   
     // Category rows reuse the store cell layout, so its heart icon is hidden.
     viewHolder.heartIcon.setVisibility(View.GONE);
    
    return convertView;
}


	@Override
	public int getPositionForSection(int section) {
		return 0;
	}
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
	@Override
	public Object[] getSections() {
		return null;
	}
	 private class CategoryListViewHolder
	    {
	       TextView label;
	       ImageView heartIcon;
	    }
	 
	 /**
	  * Converts dp to pixels rounding to nearest: density 1.5 and 25dp give 37.5 + 0.5, truncated
	  * to 38.
	  */
	 private int convertDpToPx(int sizeInDp){
			DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
			float fpixels = metrics.density * (float)sizeInDp;
			return (int) (metrics.density * (float)sizeInDp + 0.5f);
		}
 }
/**
 * Draws specialCats as plain rows in the store cell layout with the heart hidden; it reports no
 * sections for fast scroll.
 */
class NeighbourListAdapter extends ArrayAdapter<Object> implements SectionIndexer {
	HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
	private String[] sections;


	public NeighbourListAdapter() {
	    super(act,R.layout.store_list_cell, specialCats);

	    int size = displayList.length;
	    for (int i = size - 1; i >= 0; i--) {
	        String element = displayList[i];
	        alphaIndexer.put(element.toUpperCase().substring(0, 1), i);

	    }

	    Set<String> keys = alphaIndexer.keySet();
	    Iterator<String> it = keys.iterator();
	    ArrayList<String> keyList = new ArrayList<String>();

	    while (it.hasNext()) {
	        String key = it.next();
	        keyList.add(key);
	    }


	    Collections.sort(keyList);
	    sections = new String[keyList.size()];
	    keyList.toArray(sections);

	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		NeighbourListViewHolder viewHolder = null;
	    
	     if (convertView == null)
	     {
	    	 LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	         convertView = inflater.inflate(R.layout.store_list_cell, parent, false);
	         viewHolder = new NeighbourListViewHolder();
	            
	         viewHolder.label = (TextView) convertView.findViewById(R.id.cName);
	         viewHolder.heartIcon = (ImageView) convertView.findViewById(R.id.heartIcon);
	         
	         convertView.setTag(viewHolder);
	            
	     }
	     else
	    	 viewHolder = (NeighbourListViewHolder) convertView.getTag();
	     	
	     viewHolder.label.setText(specialCats[position]);
	   	 viewHolder.label.setTextSize(16);
	     viewHolder.heartIcon.setVisibility(View.GONE);
	    
	    return convertView;
	}


		@Override
		public int getPositionForSection(int section) {
			return 0;
		}
		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}
		@Override
		public Object[] getSections() {
			return null;
		}
		 private class NeighbourListViewHolder
		    {
		       TextView label;
		       ImageView heartIcon;
		    }
	}



    /**
     * Reads the comma-separated favourite ids stored under "favStoreArray" in the default shared
     * preferences. A value of length 0 or 1 is kept whole as a one-element array, so "7" gives
     * {"7"}; longer values are split on commas, so "12,40" gives {"12","40"}. On an exception the
     * previous _favStores is kept.
     */
    public void getPrefs() {
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getActivity());

            String _storeIDString = settings.getString("favStoreArray", "");
            if (_storeIDString.length() > 1){
            	_favStores = _storeIDString.split(",");
            } else {
            	_favStores = new String[] { _storeIDString };
            }
        }
        
        catch (Exception e) {
            
            e.printStackTrace();
        }
    }


	@Override
	public void onClick(View v) {
		// Dispatches on the button id; any id not listed does nothing.
		switch (v.getId()){
		case R.id.allSegmentButton:
			pressAll(v);
			break;
		case R.id.catSegmentButton:
			showCategories(v);
			break;
		case R.id.neighbourButton:
			pressNeighbour(v);
			break;
		case R.id.favSegmentButton:
			pressFav(v);
			break;
		}

	}
    
}
