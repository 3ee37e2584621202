/*
 * Shows a list of stores taken from the StoreManager held by the application object, and a tap on
 * a row opens MapActivity with that store's name, coordinates and id and the parking flag set.
 * sortList rebuilds displayList for one of five modes (all, favourites, promotions, category
 * prefix, name prefix). For the filtered modes it also builds the parallel displayListPos, which
 * maps each row back to its store index. segmentIndex records the active mode, so onListItemClick
 * and the row adapter know whether to translate row numbers. Favourite store ids come from default
 * shared preferences via getPrefs, StoreListAdapter supplies first-letter sections for fast
 * scrolling, and a second list with its own adapter offers category choices.
 */
package com.ixvano.vaughanmills;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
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

public class ParkingList extends ListFragment implements View.OnClickListener {
	LinearLayout searchBarLayout;
	EditText searchBox;
	ImageButton allIndex, promoIndex, favIndex;
	String searchString;
	
    private String storeData;
    TECAppDelegate appDelegate;
    private Intent storeDetailsIntent = null;
    private StoreManager sMgr = null;
    /**
     * Active list mode: 0 shows every store in StoreManager order, and values above 0 mean
     * displayList is filtered and rows must be mapped through displayListPos.
     */
    int segmentIndex = 0;
    String[] displayList = null;
    String[] categoryNames = null;
    /**
     * Store index for each row of a filtered displayList, so displayListPos[i] is the index into
     * the sMgr arrays for displayList[i]; it is left untouched by mode 0.
     */
    Integer[] displayListPos = null;
    /**
     * Scratch buffers reused by every filter pass; they are cleared at the start of each filtered
     * branch and converted to arrays at its end.
     */
    Vector<String> displayVector = new Vector<String>();
    Vector<Integer> displayPos = new Vector<Integer>();
    Intent _mapIntent;
    FragmentActivity act;
    public GoogleAnalytics mGaInstance;
	public Tracker mGaTracker;
	ListView lv;
	TextView nothingMessage;
	
	 public static final String PREFS_NAME = "favStores";
	 
	  /**
	   * Favourite store ids as last read by getPrefs; compared against sMgr._id in the favourites
	   * filter and when drawing the heart icon.
	   */
	  String[] _favStores;

	public void sortList(int type)
    {
    	// Hidden first so an empty-state message from an earlier mode does not stay on screen when
    	// the new list has rows.
    	nothingMessage.setVisibility(View.GONE);

	    //Do some sort of filtering or data substitution here
	    if(type == 0)//All Stores
	    {
	        // Mode 0 shows the StoreManager names array itself, so a row number is already the
	        // store index and displayListPos is not needed.
	        displayList = sMgr._shortName;

	    }
	    else if(type == 1)//Favourites
	    {
	        // Favourites are reloaded from preferences each time, so ids changed elsewhere are
	        // picked up before filtering.
	        getPrefs();
	        displayVector.clear();
	    	displayPos.clear();
	    	if(_favStores != null)
			{

				System.out.println("In the loop");
	    		// Stores are visited in StoreManager order, so favourites keep list order rather
	    		// than the order their ids were saved in; a store is added once for each saved id
	    		// equal to its id.
	    		for(int x = 0; x < sMgr._shortName.length; x++)
				{
					for(int y = 0; y < _favStores.length; y++)
					{
						if(sMgr._id[x].equals(_favStores[y]))
						{
							System.out.println("Adding Vector");
							displayVector.add(sMgr._shortName[x]);
							displayPos.add(x);
						}
					}
					
				}
				
			}
			
			// The two vectors were filled in step, so the arrays stay aligned: favourites ids
			// {"7"} matching store 3 give displayList [name of store 3] and displayListPos [3].
			displayList = displayVector.toArray(new String[0]);
			displayListPos = displayPos.toArray(new Integer[0]);
			System.out.println("display list count "+displayList.length);
			if(displayList.length == 0)
			{
				nothingMessage.setText("No favourites added yet");
				nothingMessage.setVisibility(View.VISIBLE);
			}
	    }
	    else if(type == 2)//Promotions
	    {
	    	

			displayVector.clear();
	    	displayPos.clear();
	    		for(int x = 0; x < sMgr._shortName.length; x++)
				{
					// A store counts as having a promotion when its promo value is positive; zero
					// or negative leaves it out.
					if(sMgr._promoMessage[x] > 0)
					{
						displayVector.add(sMgr._shortName[x]);
						displayPos.add(x);
					}
					
				}
			
			
			displayList = displayVector.toArray(new String[0]);
			displayListPos = displayPos.toArray(new Integer[0]);
			if(displayList.length == 0)
			{
				nothingMessage.setText("No promotions at this time");
				nothingMessage.setVisibility(View.VISIBLE);
			}
	    }
	    else if(type == 3)//Category Search
	    {
	    	displayVector.clear();
	    	displayPos.clear();
	    	System.out.println("search String is : " + searchString);
	        // Case-insensitive prefix match against every category of every store: searchString
	        // "foo" matches a category "Food Court". A store is added once per matching category.
	        for(int i = 0; i < sMgr._shortName.length; i++)
	        {
	        	int categoryNum = sMgr._categoryName[i].length;
	            for(int k = 0; k < categoryNum; k++)
	            {
	            	// Categories shorter than the search text are skipped, so substring never runs
	            	// past the end of the string.
	            	if(sMgr._categoryName[i][k].length() >= searchString.length())
		            {
	            		if(sMgr._categoryName[i][k].substring(0,searchString.length()).equalsIgnoreCase(searchString))
		            	{
		            		displayPos.add(i);
		            		displayVector.add(sMgr._shortName[i]);
		            		System.out.println("name found is "+sMgr._shortName[i]);
		            	}
		            }
	            	
	            }
	        }
	        
	        displayList = displayVector.toArray(new String[0]);
			displayListPos = displayPos.toArray(new Integer[0]);

	   	}
	    else if(type == 4)//Name Search
	    {
	    	displayVector.clear();
	    	displayPos.clear();
		        for(int i = 0; i < sMgr._shortName.length; i++)
		        {
		        	// Same prefix test as the category search but on the short name, so "ba" keeps
		        	// "Bay Shop" and drops "Abbey"; the length check guards substring.
		        	if(sMgr._shortName[i].length() >= searchString.length())
		            {
		            		if(sMgr._shortName[i].substring(0,searchString.length()).equalsIgnoreCase(searchString))
			            	{
			            		displayPos.add(i);
			            		displayVector.add(sMgr._shortName[i]);
			            	}
		            }
		        }
		        
		        displayList = displayVector.toArray(new String[0]);
				displayListPos = displayPos.toArray(new Integer[0]);
	    }
	        
	        
	    //just need to reload the data in the listview
	    setListAdapter(new StoreListAdapter());
	    System.gc();
    }
	 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.gc();
		act = getActivity();
		mGaInstance = GoogleAnalytics.getInstance(getActivity());
		// The tracker is kept for sending the screen view in onResume.
		mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");

    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.parking_list, container, false);
		
        // Store data is loaded through the application object before sMgr is read, so every later
        // use of sMgr depends on this step in onCreateView.
        getActivity().getIntent().getExtras();
        appDelegate = (TECAppDelegate) getActivity().getApplicationContext();
        appDelegate.initStoreManager("http://stores.example/propertyStores/TEC.json");
        sMgr = appDelegate.getStoreManager();
        TextView tV = (TextView)v.findViewById(R.id.textView1);
    	Typeface tf = Typeface.createFromAsset(tV.getContext()
                .getAssets(), "fonts/crawmodernregular.ttf");
    	tV.setTypeface(tf);
    	
    	 TextView insView = (TextView)v.findViewById(R.id.instructionMsg);
     	Typeface tf2 = Typeface.createFromAsset(tV.getContext()
                 .getAssets(), "fonts/minionprosemibold.ttf");
     	insView.setTypeface(tf2);
        
		return v;
	}

    

    @Override
    public void onStart() {
        super.onStart();
        
    }

    @Override
    public void onResume() {
    	mGaTracker.sendView("PARKING STORE LIST");
        getActivity().getIntent().getExtras();


        // displayList must be set before the adapter is built, because its constructor reads it.
        // The full list is shown again, so rows are store indexes again (segment 0).
        displayList = sMgr._shortName;
        segmentIndex = 0;
    	// These are looked up in the activity's view, so it must already be laid out;
    	// nothingMessage has to be set before any sortList call, which makes it visible or hides
    	// it.
    	lv = (ListView) getActivity().findViewById(R.id.theCatList);

    	nothingMessage = (TextView) getActivity().findViewById(R.id.nothingMessage);
        setListAdapter(new StoreListAdapter());
        getListView().setFastScrollEnabled(true);

    	// Loads favourite ids used by the heart icon in each row and by the favourites filter.
    	getPrefs();
        //Adapter for display all
        displayList = sMgr._shortName;

        super.onResume();
    }

    @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		

		
		// In filtered modes the tapped row is translated to a store index. For example, with
		// displayListPos [1, 3], tapping row 1 opens store 3.
		if(segmentIndex > 0)
	    {
	        position = displayListPos[position];
	    }
	    
	    // The intent is created once and reused, and each extra is overwritten on every tap, so no
	    // value from an earlier store carries over.
	    if (_mapIntent == null) {
	        _mapIntent = new Intent(getActivity(), MapActivity.class);
	    }
	    _mapIntent.putExtra("directCall", false);
	    _mapIntent.putExtra("whereAmIcall", false);
	    _mapIntent.putExtra("fromStoreDetails", false);
	    _mapIntent.putExtra("parking", true);
	    _mapIntent.putExtra("store_name", appDelegate.getStoreManager()._shortName[position]);
	    _mapIntent.putExtra("x_coord", appDelegate.getStoreManager()._x_coordinate[position]);
	    _mapIntent.putExtra("y_coord", appDelegate.getStoreManager()._y_coordinate[position]);
	    _mapIntent.putExtra("store_id", appDelegate.getStoreManager()._id[position]);
	   
	    startActivity(_mapIntent);
    }

    

    
    /**
     * Holds a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    class StoreListViewHolder
    {
    	TextView label;
        TextView catLabel;
        ImageView iv;
        ImageView ivPromo;
    }

    
    /**
     * Row adapter over the current displayList that also implements SectionIndexer for the
     * fast-scroll letters; it reads the fragment's displayList, displayListPos, segmentIndex,
     * _favStores and sMgr at draw time.
     */
    class StoreListAdapter extends ArrayAdapter<Object>implements SectionIndexer {
        HashMap<String, Integer> alphaIndexer;
        private String[] sections;

    	public StoreListAdapter() {
	        super(act, R.layout.store_list_cell, displayList);
	        
	        
	        alphaIndexer = new HashMap<String, Integer>();
	        
	        // Each name's first letter, upper-cased, maps to a row. Because later puts replace
	        // earlier ones and the loop runs backwards, each letter ends at its first row:
	        // ["Apple", "Avon", "Bay"] gives A=0 and B=2.
	        int size = displayList.length;
	        
	        // Count down, so that most of the letters will retain Initial (Top) element in the ListView
	        for (int i = size - 1; i >= 0; i--) 
	        {
	            String element = displayList[i];
	            
	            // We store the first letter of the word, and its index.
	            alphaIndexer.put(element.toUpperCase().substring(0, 1), i);
	        }
	        
	        Set<String> alphaSet = alphaIndexer.keySet();
	        Iterator<String> alphaIterator = alphaSet.iterator();
	        
	        ArrayList<String> alphabetList = new ArrayList<String>();
	        
	        while(alphaIterator.hasNext())
	        {
	        	String key = alphaIterator.next();
	        	alphabetList.add(key);
	        }
	        
	        
	        // now that we know what are the sections, we sort the list so that Sections[] is alphabetically sorted.
	        Collections.sort(alphabetList);
	        
	        sections = new String[alphabetList.size()];
	        
	        alphabetList.toArray(sections);
	        
	    }

       

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	StoreListViewHolder viewHolder;

            if (convertView == null) 
            {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.store_list_cell, parent, false);
                viewHolder = new StoreListViewHolder();
                viewHolder.label = (TextView) convertView.findViewById(R.id.cName);
                viewHolder.catLabel = (TextView) convertView.findViewById(R.id.catText);
                viewHolder.iv = (ImageView) convertView.findViewById(R.id.heartIcon);
                viewHolder.ivPromo = (ImageView) convertView.findViewById(R.id.promoIcon);
                convertView.setTag(viewHolder);
            }
            else
            {
            	viewHolder = (StoreListViewHolder)convertView.getTag();
            }

            
            // The label is set from the row number before the position is translated, because
            // displayList is indexed by row while the sMgr arrays are indexed by store.
            viewHolder.label.setText(displayList[position]);
            viewHolder.label.setTextSize(16);
			Typeface tf = Typeface.createFromAsset(viewHolder.label.getContext()
	                .getAssets(), "fonts/minionprosemibold.ttf");
			viewHolder.label.setTypeface(tf);

			 if(segmentIndex > 0)
	    	    {
	    	        position = displayListPos[position];
	    	    }
          
            boolean favFound = false;
            
            // The heart is shown when this store's id is one of the saved favourites. On a match,
            // y jumps to the end to stop the loop, and the rows must set visibility both ways
            // because recycled rows keep the previous state.
            if(_favStores != null)
            {
            	int y = 0;
            	while(y < _favStores.length)
				{
            		if(sMgr._id[position].equals(_favStores[y]))
					{
            			 viewHolder.iv.setVisibility(View.VISIBLE);
            			 y = _favStores.length;
						 favFound = true;
					}
            		
					if(!favFound)
					{
	               		viewHolder.iv.setVisibility(View.INVISIBLE);
					}
					
            		
            		y++;
				}
            	
            }
            else
            {
           		 viewHolder.iv.setVisibility(View.INVISIBLE);
            }
           
            // The promo icon uses GONE rather than INVISIBLE, so a row without a promotion gives
            // up the icon's space.
            if(sMgr._promoMessage[position] > 0)
            {
           		viewHolder.ivPromo.setVisibility(View.VISIBLE);
            }
            else
            {
            	viewHolder.ivPromo.setVisibility(View.GONE);
            }

            return convertView;

           
        }

		@Override
		public int getPositionForSection(int section)
		 {
	            // Returns the first row for the section's letter as stored in alphaIndexer; with
	            // A=0 and B=2, section 1 returns row 2.
	            String letter = this.sections[section];
	            
	            return alphaIndexer.get(letter);
	        
		}


		@Override
		public int getSectionForPosition(int position)
		{
	        
			// Returns the last section whose start row is at or below position. With starts A=0
			// and B=1, position 0 returns 0 and position 1 returns 1.
			for (int i=this.sections.length-1; i >= 0; i--) 
			{
	            if (position >= alphaIndexer.get(this.sections[i])) 
	            {
	            	return i;
	            }
	        }

	        return 0;
	         
		}


		@Override
		public Object[] getSections() 
		{
			return sections; 
		}

	    }

    /*
     * Method to set up the search function.
     * Every change in the search box filters the store list by name.
     */
      
    public void setupSearch()
    {
    	searchBox.addTextChangedListener(new TextWatcher() {

            

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
    			searchString =  s.toString();
		    	// Each keystroke switches to mode 4 and re-filters right away, so clicks are
		    	// mapped through the new displayListPos.
		    	segmentIndex = 4;
			    sortList(4);
            }
        });
    	
    }
    
    /*
     * Method to add the category selection.
     * 
     * This creates a custom cell for the category list (these do not use the store list cell)
     * 
     * There is a separate listview and adapter specific to this function.
     * 
     */
    
    public void setupCategories()
    {
    	
    	
    	// Copies the shared category collection into an array in the collection's own iteration
    	// order.
    	categoryNames = new String[StoreManager.category.size()];
    	
    	StoreManager.category.toArray(categoryNames);
    	
    	lv.setAdapter(new CategoryListAdapter());
    	
    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,
    				int pos, long id) {
    			allIndex.setBackgroundResource(R.drawable.all);
		    	favIndex.setBackgroundResource(R.drawable.favouritelist);
    			
		    	searchString =  categoryNames[pos];
		    	
		    	// The "All Stores" entry returns to the unfiltered list and highlights the All
		    	// button; any other entry is used as a category prefix for mode 3.
		    	if(searchString.equals("All Stores") )
		    	{
		    		sortList(0);
		    		segmentIndex = 0;
		    		allIndex.setBackgroundResource(R.drawable.all_selected);
		    	}
		    	else
		    	{
		    		sortList(3);
		    		segmentIndex = 3;
		    	}
		    	// The category list is hidden after a choice so the filtered store list beneath it
		    	// can be used.
		    	lv.setVisibility(View.INVISIBLE);
    			
    		}
    	});
    }
    
    /*
     * Adds the header view to the listview.
     */
    public void setupHeader()
    {
    	View v = View.inflate(getActivity(), R.layout.countrylist_header_layout, null);
    	ListView lView = getListView();
    	lView.addHeaderView(v);
    }

    /**
     * Toggles the search bar and the soft keyboard together; the keyboard is only shown or hidden
     * when the search field has a window token.
     */
    public void pressSearch(View v)
    {

        final InputMethodManager imm;

    	 if(searchBarLayout.getVisibility() == View.INVISIBLE)
    	 {
    		 // The search event is recorded only when the bar is opened, not when it is closed.
    		 appDelegate.statMgr.recordEvent("STORES_SEARCH");
    		 searchBarLayout.setVisibility(View.VISIBLE);
    		// Show keyboard
    			View view = getActivity().findViewById(R.id.input_search_query);
    			
    	    	imm = (InputMethodManager)getActivity().getSystemService(
    	    		      Context.INPUT_METHOD_SERVICE);
    	    	
    	    	IBinder binder = view.getApplicationWindowToken();
    	        if (binder != null) 
    	        { 
    	        	imm.toggleSoftInputFromWindow(binder, InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
    	        }
    	 }
    	 else
    	 {
    		 searchBarLayout.setVisibility(View.INVISIBLE);
    		 //Hide keyboard
    		 View view = getActivity().findViewById(R.id.input_search_query);
   			
 	    	
 	        final InputMethodManager imm1 = (InputMethodManager)getActivity().getSystemService(
 	        		      Context.INPUT_METHOD_SERVICE);
 	        final IBinder binder = view.getApplicationWindowToken();
 	        if (binder != null) 
 	        { 
 	        	imm1.hideSoftInputFromWindow(binder, 0);
 	        }
    	 }

    	
    }
    
    /**
     * A local lookup, separate from the lv field, that toggles the category list and records a
     * statistic only when it is shown.
     */
    public void showCategories(View v)
    {
  	
    	ListView lv = (ListView)getActivity().findViewById(R.id.theCatList);
    	if(lv.getVisibility() == View.VISIBLE)
    	{
    		lv.setVisibility(View.INVISIBLE);
    	}
    	else
    	{
    		lv.setVisibility(View.VISIBLE);
    		appDelegate.statMgr.recordEvent("STORES_CATEGORIES");
    	}
    }
    
    /**
     * Each press method sets segmentIndex before sortList, so the mode used for row mapping
     * matches the list just built, and highlights only its own button.
     */
    public void pressAll(View v)
    {
        segmentIndex = 0;
        allIndex.setBackgroundResource(R.drawable.all_selected);
    	favIndex.setBackgroundResource(R.drawable.favouritelist);
    	promoIndex.setBackgroundResource(R.drawable.promotionslist);

        sortList(segmentIndex);
    }
    
    public void pressFav(View v)
    {
        segmentIndex = 1;
        allIndex.setBackgroundResource(R.drawable.all);
    	favIndex.setBackgroundResource(R.drawable.favouritelist_selected);
    	promoIndex.setBackgroundResource(R.drawable.promotionslist);
    	appDelegate.statMgr.recordEvent("STORES_FAVOURITES");

        sortList(segmentIndex);
	}
    
    public void pressPromo(View v)
    {
        segmentIndex = 2;
        allIndex.setBackgroundResource(R.drawable.all);
    	favIndex.setBackgroundResource(R.drawable.favouritelist);
    	promoIndex.setBackgroundResource(R.drawable.promotionslist_selected);
    	appDelegate.statMgr.recordEvent("STORES_PROMOTIONS");
        sortList(segmentIndex);
    }
    
    
    
    /**
     * Adapter for the category list; it inflates a fresh cell for every row and does not reuse
     * convertView.
     */
    class CategoryListAdapter extends ArrayAdapter<Object>
    {
        public CategoryListAdapter() 
        {
            super(act, R.layout.cat_list_cell, categoryNames);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            WindowManager wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
    		wm.getDefaultDisplay();
    		
            	convertView = act.getLayoutInflater().inflate(R.layout.cat_list_cell, parent, false);

            	 TextView label = (TextView) convertView.findViewById(R.id.catName);
            	label.setText(categoryNames[position]);
            	label.setTextSize(12);

            return convertView;

           
        }
    }
    
    /**
     * Reads the comma-separated favourite ids, so "12,7" becomes ["12", "7"]. A string of one
     * character or less becomes a one-element array holding it unchanged, and any exception is
     * printed while _favStores keeps its previous value.
     */
    public void getPrefs() {
		
		try {
			String favIDString;
			// Restore preferences
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			favIDString = settings.getString("favStoreArray", "");
			
			if(favIDString.length() > 1)
			{
				_favStores = favIDString.split(",");
			}
			else
			{
				_favStores = new String[] { favIDString };
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


  @Override
	public void onClick(View v) {
		// Routes the All, Categories and Favourites buttons; other ids fall through and do
		// nothing.
		switch (v.getId()) {
		 	case R.id.allSegmentButton:
	            pressAll(v);
	            break;

	        case R.id.catSegmentButton:
	            showCategories(v);
	            break;

	        case R.id.favSegmentButton:
	        	pressFav(v);
		         break;
	        
		
		}
		
	}
  
}
