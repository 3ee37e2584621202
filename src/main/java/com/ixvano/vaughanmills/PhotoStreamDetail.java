/*
 * Shows one snapshot full screen and lets the user attach a price and a store or neighbourhood
 * location, then save it to the photo stream, delete it or share it. onResume picks the image
 * source from the launching intent's extras: a file path under IMAGE, a gallery Uri under GALLERY,
 * or otherwise a stream index under POSITION, which also loads the stored description. price and
 * location are shared by the price dialog, the picker lists, saving and sharing, with a single
 * space meaning not yet set; updatePrice and updateLocation turn them into button labels. The
 * location picker is an overlay holding two lists, one per segment button, whose item listeners
 * write location and hide the overlay. Saving a stored photo deletes its old entry first, then
 * saves the bitmap with the current price and location.
 */
package com.ixvano.vaughanmills;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class PhotoStreamDetail extends MallListActivity implements View.OnClickListener
{
	/**
	 * Application object cast in onCreate; it supplies the store manager, the stat manager and the
	 * appMain and pS screens used by pressShare.
	 */
	TECAppDelegate appDelegate;
	
	private ImageView mImageView;
	private TextView priceButtonTitle;
	private TextView priceButtonSubtitle;
	private TextView locationButtonTitle;
	private TextView locationButtonSubtitle;
	
	/**
	 * A single space is the unset marker that updatePrice, pressPrice and pressShare test for.
	 */
	private String price = " ";
	/**
	 * Same single-space marker; pressSave refuses to save while location still holds it.
	 */
	private String location = " ";
	/**
	 * Tilde-separated venue, price and location; this default splits into three parts whose last
	 * two are a single space, matching the unset markers.
	 */
	private String description = "VaughanMills~ ~ ";
	private Bitmap mImageBitmap;
	
	/**
	 * Becomes false only when onResume opens a photo from the stream; pressSave and
	 * pressDeletePhoto remove the stored entry only in that case.
	 */
	private Boolean newPhoto = true;
	
	// Set once the description has been read, so a later resume keeps the price and location
	// picked since.
	private Boolean parsed = false;
	
	ImageButton storesSeg, nhoodSeg;
	
	private RelativeLayout storesLayout;
	private ListView storeslv;
	private ListView nhoodslv;
	
	/**
	 * Filled in setupLists before NeighbourListAdapter is built, since that adapter's constructor
	 * reads it.
	 */
	String[] nHoodNames = null;
	
	/**
	 * Last picker segment shown: 0 for stores, 1 for neighbourhoods.
	 */
	int segmentIndex = 0;
	
	public GoogleAnalytics mGaInstance;
	public Tracker mGaTracker;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//remove any title info that appears above app view
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window feature and fullscreen requests come before setContentView, because Android
		// refuses requestWindowFeature once content has been set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
	   
	

		// Throws ClassCastException unless the application class is TECAppDelegate.
		appDelegate = (TECAppDelegate)this.getApplicationContext();
	
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		this.setContentView(R.layout.photo_stream_detail);
		
		mImageView = (ImageView)findViewById(R.id.sharedImageView);
		
		priceButtonTitle = (TextView)findViewById(R.id.priceButtonTitle);
		priceButtonSubtitle = (TextView)findViewById(R.id.priceButtonSubtitle);
		locationButtonTitle = (TextView)findViewById(R.id.locationButtonTitle);
		locationButtonSubtitle = (TextView)findViewById(R.id.locationButtonSubtitle);
		
		storesSeg = (ImageButton)this.findViewById(R.id.storesSegmentButton);
		storesSeg.setOnClickListener(this);
		
		nhoodSeg = (ImageButton)this.findViewById(R.id.nhoodSegmentButton);
		nhoodSeg.setOnClickListener(this);
		
		
		storesLayout = (RelativeLayout)this.findViewById(R.id.snapStores);
		storeslv = (ListView)this.findViewById(R.id.theStoresList);
		nhoodslv  = (ListView)this.findViewById(R.id.theNHoodsList);
		// The activity's own list is hidden; store and neighbourhood picks go through storeslv and
		// nhoodslv instead.
		this.getListView().setVisibility(View.GONE);
		
		
		// Each label loads the font from assets afresh; all six labels use the same file.
		Typeface tf = Typeface.createFromAsset(priceButtonTitle.getContext().getAssets(), "fonts/crawmodernregular.ttf");
		priceButtonTitle.setTypeface(tf);
		
		tf = Typeface.createFromAsset(priceButtonSubtitle.getContext().getAssets(), "fonts/crawmodernregular.ttf");
		priceButtonSubtitle.setTypeface(tf);
		
		tf = Typeface.createFromAsset(locationButtonTitle.getContext().getAssets(), "fonts/crawmodernregular.ttf");
		locationButtonTitle.setTypeface(tf);
		
		tf = Typeface.createFromAsset(locationButtonSubtitle.getContext().getAssets(), "fonts/crawmodernregular.ttf");
		locationButtonSubtitle.setTypeface(tf);
		
		
		TextView tv = (TextView)findViewById(R.id.TextView01);		
		tf = Typeface.createFromAsset(tv.getContext().getAssets(), "fonts/crawmodernregular.ttf");
		tv.setTypeface(tf);
		
		TextView tv1 = (TextView)findViewById(R.id.campView1);
		tf = Typeface.createFromAsset(tv1.getContext().getAssets(), "fonts/crawmodernregular.ttf");
		tv1.setTypeface(tf);
		
		// The tracker fetched next receives the sendView hits from onResume, updateLocation and
		// pressPrice.
		mGaInstance = GoogleAnalytics.getInstance(this);
	    // Get a tracker object.
	    mGaTracker = mGaInstance.getTracker("UA-00000000-0");

		
	}
	
/**
 * Shows the neighbourhood list, hides the store list and marks the selected segment by background;
 * segmentIndex lets pressLocation reopen on this list.
 */
private void showNhoods(View v){
		
			segmentIndex = 1;
		
		storeslv.setVisibility(View.GONE);
		nhoodslv.setVisibility(View.VISIBLE);
		
		storesSeg.setBackgroundResource(R.drawable.btn_segm_stores);
		nhoodSeg.setBackgroundResource(R.drawable.btn_segm_neighbourhoods_selected); 
	}
	
	/**
	 * onResume calls this with null, so every resume resets the picker to the store segment.
	 */
	private void showStores(View v){
		
			segmentIndex = 0;
			
		nhoodslv.setVisibility(View.GONE);
		storeslv.setVisibility(View.VISIBLE);
		
		storesSeg.setBackgroundResource(R.drawable.btn_segm_stores_selected);
		nhoodSeg.setBackgroundResource(R.drawable.btn_segm_neighbourhoods);
	}
	
	/**
	 * Rebuilds both adapters and item listeners; since onResume calls it on every resume, the
	 * lists follow the store manager's current data.
	 */
	private void setupLists(){
		nHoodNames = new String[appDelegate.getStoreManager().specialCategory.size()];
    	appDelegate.getStoreManager().specialCategory.toArray(nHoodNames);
    	
    	// Store rows are the _shortName entries in order, so a clicked pos indexes _shortName
    	// directly.
    	storeslv.setAdapter(new PhotoStreamDetail.StoreListAdapter());
		storeslv.setOnItemClickListener( new ListView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			//gets the short name for the selected store
			location = appDelegate.getStoreManager()._shortName[pos];
			updateLocation();
			// Hides the overlay and the store list; showStores makes the list visible again when
			// pressLocation reopens the picker.
			storesLayout.setVisibility(View.INVISIBLE);
			storeslv.setVisibility(View.INVISIBLE);
		}

		});
    	
    	nhoodslv.setAdapter(new PhotoStreamDetail.NeighbourListAdapter());
		nhoodslv.setOnItemClickListener( new ListView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			location = nHoodNames[pos];
			updateLocation();
			// The neighbourhood list is hidden too; showNhoods or showStores restores whichever
			// list pressLocation reopens.
			storesLayout.setVisibility(View.INVISIBLE);
			storeslv.setVisibility(View.INVISIBLE);
			nhoodslv.setVisibility(View.INVISIBLE);
		}

		});
	}
	
	
	
	
	/**
	 * Handles clicks on the activity's own list, which onCreate hides; it maps position to
	 * _shortName like the store list and hides the picker with GONE.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		//gets the short name for the selected store
		location = appDelegate.getStoreManager()._shortName[position];
		updateLocation();
		storesLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Example: price "12.5" shows Price over $12.5, while the single-space marker shows Add over
	 * PRICE.
	 */
	private void updatePrice(){
		if (price.equals(" ")) {
			priceButtonTitle.setText("Add");
			priceButtonSubtitle.setText("PRICE");

		} else {
			priceButtonTitle.setText("Price");
			priceButtonSubtitle.setText("$"+price);
		}
	}
	
	private void parseDescription()
	{
		// [0]-Venue [1]-Price [2]-Store
		
		description.split("~");
		
		// Example: the default "VaughanMills~ ~ " yields ["VaughanMills", " ", " "]. split drops
		// trailing empty strings, so "a~5~" yields only two parts and reading index 2 throws
		// ArrayIndexOutOfBoundsException, as does any description with fewer than three fields.
		String[] descArray = description.split("~");
		
		location = descArray[2];
		price = descArray[1];
		
	}
	
	private void updateLocation() {
		
		// Sends a view hit on every call, including each resume, not only when the user picks a
		// location.
		mGaTracker.sendView("SNAP & SHARE SELECTED LOCATION");
		if (location.equals(" ")) {
			locationButtonTitle.setText("Add");
			locationButtonSubtitle.setText("LOCATION");
		} else {
			locationButtonTitle.setText("Location");
			locationButtonSubtitle.setText(location);
		}

	}
	
	/**
	 * Runs on every resume, so the image is reloaded and the lists rebuilt each time. The extras
	 * bundle must exist, because bundle.get is called on it unchecked. IMAGE wins over GALLERY,
	 * and POSITION is read only when neither is present; Bundle.getInt returns 0 if it is missing.
	 */
	public void onResume() {
		super.onResume();
		
		mGaTracker.sendView("SNAP & SHARE UPLOAD");
		
	    // 	Now that we are showing image, handle all issues
		// 	for displaying image.
		
		
		// 	Coming from either intent, or from PhotoStream
		//	Get data passed into this intent
		//	Gets (IMAGE) or (GALLERY) to tell us what intent this came from
		// 	Newphoto helps us not update if canceled or just viewing
		
		
		Bundle bundle = this.getIntent().getExtras();
		

		// From Image (path)
		if (bundle.get("IMAGE") != null) {

			// Take image, scale down and show
			// path
			handlePhotoData((String) bundle.get("IMAGE"));
			
			System.out.println((String) bundle.get("IMAGE") +" : FILENAME");

		}
		// From Gallery (uri)
		else if (bundle.get("GALLERY") != null) {
			// The extra must be a Uri or this cast throws ClassCastException.
			handleGalleryPhoto((Uri) bundle.get("GALLERY"));
		}
		// From PhotoStream
		else {
			
			newPhoto = false;
			
			// The description and the bitmap are both fetched from PhotoManager with the same
			// stream index.
			description = PhotoManager.getPhotoDescription(bundle.getInt("POSITION"), appDelegate);
			
			
			// Get bitmap from photomanager
			// Set image from Bitmap

			mImageBitmap = PhotoManager.getPhotoBitmap(bundle.getInt("POSITION"), appDelegate);
			mImageView.setImageBitmap(mImageBitmap);

		}
		
		setupLists();
		showStores(null);
		
		// This runs after the branch above has set description, so a stored photo's price and
		// location replace the defaults. For a new photo both stay " ". Only the first resume
		// parses.
		if (parsed == false) {
			parseDescription();
			parsed = true;
		}
		// Called on every resume so the labels match price and location even when parsing is
		// skipped.
		updateLocation();
		updatePrice();

	}

	// Util for Bitmaps from URI or image
	private void handlePhotoData(String selectedImagePath) {
		try {
			int boundary;
			Display display = getWindowManager().getDefaultDisplay();
			int w = display.getWidth();
			int h = display.getHeight();
			// The longer screen side is used for both size arguments: on a 720x1280 screen
			// boundary is 1280.
			boundary = ((w > h) ? w : h);
			mImageBitmap = Utility.getShrinkBitmap(selectedImagePath,getContentResolver(), boundary, boundary);
			mImageView.setImageBitmap(mImageBitmap);
		} catch (Exception e) {
			// On any failure the trace is printed and mImageBitmap keeps its earlier value, which
			// is null on a first load.
			e.printStackTrace();
		}
	}

	/**
	 * Resolves a content Uri to the path in its DATA column. Any exception, such as a missing
	 * column, a null cursor, or an empty cursor where getString fails after moveToFirst returns
	 * false, falls back to the Uri's own path. managedQuery leaves the cursor to the activity's
	 * lifecycle.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res;
	    try {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		res = cursor.getString(column_index);
	    }
	    catch (Exception ex){
	    	res = contentUri.getPath();
	    }
	    return res;
	}
	
	private void handleGalleryPhoto(Uri selectedImage) {
		
		// Get path
		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		// Unlike the decoding below, the query and cursor reads sit outside the try, so a null
		// cursor or a missing row throws up through onResume.
		Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		cursor.moveToFirst();

		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String filePath = cursor.getString(columnIndex);
		cursor.close();

		try {
			int boundary;
			Display display = getWindowManager().getDefaultDisplay();
			int w = display.getWidth();
			int h = display.getHeight();
			boundary = ((w > h) ? w : h);
			// Same bound as handlePhotoData: the longer screen side for both size arguments.
			mImageBitmap = Utility.getShrinkBitmap(filePath, getContentResolver(), boundary, boundary);
			mImageView.setImageBitmap(mImageBitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public void pressSave(View view) {
		
		// The event is recorded before the location check, so refused saves are counted too.
		appDelegate.statMgr.recordEvent("SNAP_SHARE_SAVE_IMAGE");
		
		if (location.equals(" ")){
			Toast.makeText(this, "A location must be added to save the image.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// if selected image was from intent from PhotoStream, then first
		// delete old
		// if image was new from gallery, or came from instruction from
		// instant camera, then just save, dont worry aobut delete
		Boolean didDelete = true;
		// Only a photo opened from the stream has an old entry to replace; for new photos
		// didDelete stays true so the save goes ahead.
		if (newPhoto == false) {
			Bundle bundle = this.getIntent().getExtras();
			
			if (bundle.get("GALLERY") == null){
				didDelete = PhotoManager.deletePhoto(bundle.getInt("POSITION"), appDelegate);
							}
			
		}
		
		Boolean didSave = false;
		if (didDelete) {
			// Runs only after a successful delete; the activity closes only when both steps report
			// success, otherwise it stays open and shows a toast.
			didSave = PhotoManager.getInstance().savePhoto(mImageBitmap, appDelegate, price, location);
		}
		if (didSave && didDelete) {
			this.finish();
		} else {
			Toast.makeText(this, "Unable to save photo.", Toast.LENGTH_SHORT).show();
		}

	}

	
	/**
	 * OK stores whatever text was typed, even an empty string, and refreshes the labels; Cancel
	 * leaves price unchanged.
	 */
	public void pressPrice(View view) {
		
		mGaTracker.sendView("SNAP & SHARE SELECTED PRICE");
				
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Enter price:");
		alert.setMessage("What is the price of this item?");

		// Set an EditText view to get user input
		final EditText priceInput = new EditText(this);
		// Limits the keyboard to digits, sign and decimal point; the text is stored as typed and
		// never parsed as a number.
		priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// The marker is not prefilled, so an unset price opens an empty field.
		if (!price.equals(" ")) {
			priceInput.setText(price);
		}
		priceInput.requestFocus();
		alert.setView(priceInput);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				price = priceInput.getText().toString();
				updatePrice();
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});


		alert.show();
		
	}

	public void pressLocation(View view) {
				// Opens the location picker on the segment last shown. A pick from either list hides
				// it again through the item listeners in setupLists.
				storesLayout.setVisibility(View.VISIBLE);
				if (segmentIndex == 1) showNhoods(view); else showStores(view);
		}
	
	public void pressDeletePhoto(View v) {
		// POSITION is the photo's index in the stream, which PhotoManager uses to find the photo
		// to delete. A new photo has none and is only closed.
		final int finalPOS = this.getIntent().getExtras().getInt("POSITION");

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Delete?");
		alert.setMessage("Would you like to delete this image from your gallery?");

		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The screen closes whether or not a stored entry was removed.
				if (newPhoto == false) PhotoManager.deletePhoto(finalPOS, PhotoStreamDetail.this);

				PhotoStreamDetail.this.finish();

			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.show();
	}
	
	/**
	 * Hides the overlay with GONE; pressLocation makes it visible again.
	 */
	public void dismissLocation(View view) {
		storesLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Packs the image and a caption into a Bundle, hands them to appMain.sharePhotoDialog, then
	 * closes the screen held in pS as well as this one. location is not checked here, unlike in
	 * pressSave.
	 */
	public  void pressShare(View v)
    {
		appDelegate.statMgr.recordEvent("SNAP_SHARE_SHARING");

    	Bundle params = new Bundle();

		String req = "me/photos";

    	ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Encodes the bitmap as JPEG at quality 100; mImageBitmap must already be loaded.
		mImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		byte[] jpegBytes = stream.toByteArray();

    	String msg = "Check out my Snap & Share from " + location;
    	
    	// a price of " " means no price was entered
    	if(price.trim().length() > 0){
    		msg += " @ Vaughan Mills, I found for $" + price;
    	} else {
    		msg += " @ Vaughan Mills";
    	}
    	
    	// The same caption fills both message and description; the bitmap goes to sharePhotoDialog
    	// alongside its JPEG bytes.
    	params.putString("message", msg);
    	params.putString("description", msg);
    	params.putString("name", "Check out my Snap & Share from Vaughan Mills");
    	params.putString("link","http://www.vaughanmills.com");
    	
    	params.putByteArray("picture", jpegBytes);
    	
    	appDelegate.appMain.sharePhotoDialog("Share Snap & Share", msg, params, req, mImageBitmap, appDelegate.appMain);
    	appDelegate.pS.finish();
    	this.finish();
	   }
	
	/**
	 * Lists the _shortName entries with each store's categories and gives the list a first-letter
	 * section index.
	 */
	class StoreListAdapter extends ArrayAdapter<Object> implements SectionIndexer
	{
		HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
		private String[] sections;

		private class StoreListViewHolder
		{
			TextView label;
			TextView catLabel;
			ImageView iv;
			ImageView ivPromo;
		}
		
		public StoreListAdapter()
		{
			super(PhotoStreamDetail.this, R.layout.store_list_cell, 
					appDelegate.getStoreManager()._shortName);
			int size = appDelegate.getStoreManager()._shortName.length;

			// Walks backwards so earlier rows overwrite later ones and each letter ends mapped to
			// its first row. Example: ["Apple", "avon", "Bee"] maps A to 0 and B to 2. An empty
			// name makes substring throw.
			for(int i = size - 1; i >= 0 ; i--) 
			{
				String element = appDelegate.getStoreManager()._shortName[i];
	    		alphaIndexer.put(element.toUpperCase().substring(0, 1), i);
	    	}

			Set<String> keys = alphaIndexer.keySet();
		    Iterator<String> it = keys.iterator();
		    ArrayList<String> keyList = new ArrayList<String>();
		    while (it.hasNext()) 
		    {
		    	String key = it.next();
		    	keyList.add(key);
		    }
		    // HashMap keys come out in no set order, so the letters are sorted before being stored
		    // as sections.
		    Collections.sort(keyList);
	    	sections = new String[keyList.size()];
	    	keyList.toArray(sections);
		}
		
		/**
		 * Recycled rows reuse the holder kept in their tag; every holder field is reset on each
		 * call, so a recycled row shows nothing from its last position.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			StoreListViewHolder viewHolder;
			
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.store_list_cell, parent, false);
				viewHolder  = new StoreListViewHolder();
				viewHolder.label = (TextView)convertView.findViewById(R.id.cName);
				viewHolder.catLabel = (TextView)convertView.findViewById(R.id.catText);
				viewHolder.iv = (ImageView)convertView.findViewById(R.id.heartIcon);
				viewHolder.ivPromo = (ImageView)convertView.findViewById(R.id.promoIcon);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder  = (StoreListViewHolder)convertView.getTag();
			}
			viewHolder.label.setText(appDelegate.getStoreManager()._shortName[position]);
			viewHolder.label.setTextSize(16);
			// Typefaces are created from assets on each call, once per row shown.
			Typeface tf = Typeface.createFromAsset(viewHolder.label.getContext().getAssets(), "fonts/minionprosemibold.ttf");          
			viewHolder.label.setTypeface(tf);
			
			// The heart keeps its space in the row.
			viewHolder.iv.setVisibility(View.INVISIBLE);
			viewHolder.ivPromo.setVisibility(View.GONE);
			// Categories are looked up by the same row position as the name.
			viewHolder.catLabel.setText(appDelegate.getStoreManager().getCategories(position));
			
			Typeface tf2 = Typeface.createFromAsset(viewHolder.catLabel.getContext().getAssets(), "fonts/FUTURAM.TTF");          
			viewHolder.catLabel.setTypeface(tf2);
			return convertView;	
		}

		@Override
	    public int getPositionForSection(int section) 
		{
			// section indexes the sorted letters, and the map gives that letter's first row.
			String letter = sections[section];
			return alphaIndexer.get(letter);
		}

		@Override
		public int getSectionForPosition(int position) 
		{
		    // Scans from the last section down and returns the first one whose start row is at or
		    // before position. If no section qualifies, it returns 0.
		    for (int i = sections.length - 1; i >= 0; i--) 
		    {
		    	// Example: with A starting at 0 and B at 2, position 1 fails the check for B and
		    	// passes for A, giving section 0.
		    	if (position >= alphaIndexer.get(sections[i])) 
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

	
	/**
	 * Lists nHoodNames in the store row layout with the heart icon hidden; its section methods
	 * return 0 or null.
	 */
	class NeighbourListAdapter extends ArrayAdapter<Object> implements SectionIndexer
	{
		HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
		private String[] sections;

		private class NeighbourListViewHolder
		{
			TextView label;
			ImageView heartIcon;
			
		}
		
		public NeighbourListAdapter()
		{
			super(PhotoStreamDetail.this, R.layout.store_list_cell, nHoodNames);
			int size = nHoodNames.length;

			// Builds the first-letter map and sorted letters the same way StoreListAdapter does.
			for(int i = size - 1; i >= 0 ; i--) 
			{
				String element = nHoodNames[i];
	    		alphaIndexer.put(element.toUpperCase().substring(0, 1), i);
	    	}

			Set<String> keys = alphaIndexer.keySet();
		    Iterator<String> it = keys.iterator();
		    ArrayList<String> keyList = new ArrayList<String>();
		    while (it.hasNext()) 
		    {
		    	String key = it.next();
		    	keyList.add(key);
		    }
		    Collections.sort(keyList);
	    	sections = new String[keyList.size()];
	    	keyList.toArray(sections);
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			NeighbourListViewHolder viewHolder;
			
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.store_list_cell, parent, false);
				viewHolder  = new NeighbourListViewHolder();
				viewHolder.label = (TextView)convertView.findViewById(R.id.cName);
			
				viewHolder.heartIcon = (ImageView)convertView.findViewById(R.id.heartIcon);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder  = (NeighbourListViewHolder)convertView.getTag();
			}
			
			// Only the name and heart are set; the category label keeps its inflated text.
			viewHolder.label.setText(nHoodNames[position]);
			viewHolder.label.setTextSize(16);
			
			viewHolder.heartIcon.setVisibility(View.GONE);

			return convertView;
		}

		@Override
	    public int getPositionForSection(int section) 
		{
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) 
		{
		  return 0;
		}

		@Override
		public Object[] getSections() 
		{
			return null;
		}
	}


/**
 * Only the two segment buttons register this listener; the neighbourhood case falls into default,
 * which just breaks.
 */
@Override
public void onClick(View v) {
	switch (v.getId()) {
		case R.id.storesSegmentButton:
		{
			showStores(v);
			break;
		}
		case R.id.nhoodSegmentButton:
		{
			showNhoods(v);
		}
		default:
		{
			break;
		}
	}	
}
}
