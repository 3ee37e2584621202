/*
 * Shows one mall store's detail screen as a support-library fragment whose values all come from
 * its arguments Bundle (name, number, website, social links, map coordinates, image URL, promotion
 * count). onResume rebuilds the screen in a fixed order: the phone number is read first because
 * setBackground uses it to pick a button panel, then the title, map pin, favourite state,
 * promotions and store image are filled in. Every registered button sends its taps to onClick,
 * which dispatches to calling, browsing, map and promotion handlers; the promotion handler pushes
 * a detail or list fragment onto the back stack. Favourites are kept as one comma-separated string
 * of store ids in the default shared preferences, read by getPrefs and rewritten by changeFav.
 */
package com.ixvano.vaughanmills;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * Fragment that is also the click listener for every button wired in onCreateView, so a single
 * switch in onClick routes all taps.
 */
public class StoreDetailsActivity extends Fragment implements View.OnClickListener {
	
	public static final String PREFS_NAME = "favStores";
	
	/**
	 * Application object cast to the delegate type; it gives access to the store, promotion and
	 * mall event managers used below. It is set in onCreate and again in onCreateView.
	 */
	TECAppDelegate appDelegate;

	/**
	 * Download of the store picture started by setStoreImage, kept so that a run still in progress
	 * can be cancelled when the screen is resumed again.
	 */
	AsyncImageTask storeImageTask = null;

	/**
	 * Store phone number copied from the arguments by setPhoneNumber at the start of every resume.
	 * setBackground and the call dialog read it, so an empty string hides call buttons and makes
	 * the dialog's OK do nothing.
	 */
	String _storeNumber;
	Intent _promoDetailsIntent = null;
	/**
	 * Created on first use, then reused by pressMap, pressWhereAmI and pressWhereToPark. Each of
	 * them overwrites only the extras it sets, so an extra it does not set keeps the value from an
	 * earlier press.
	 */
	Intent _mapIntent = null;
	Intent _promoListIntent = null;
	/**
	 * Promotion manager taken from the delegate the first time setPromotions finds a promotion;
	 * pressPromotions reads it without a null check.
	 */
	PromotionManager _pMgr;
	/**
	 * Favourite store ids joined with commas, e.g. "5,12,7", as read from and written to the
	 * default shared preferences.
	 */
	String favStores = "";
	/**
	 * favStores split on commas by getPrefs; checkFav searches this array.
	 */
	String[] _favStores;
	Vector<String> _favVector = new Vector<String>();
	/**
	 * Whether this store was among the favourites at the last setFav. changeFav adds the store
	 * when this is false and removes it when true.
	 */
	boolean isFav = false;
	/**
	 * Set by setBackground according to which social links are non-empty; viewSocialSite uses
	 * these flags to map a slot back to its link.
	 */
	boolean hasFB = false;
	boolean hasTw = false;
	boolean hasPin = false;
	/**
	 * True when any of the store's categories is COMING SOON; reset at the start of every
	 * setBackground.
	 */
	boolean comingSoon = false;
	Display display;
	/**
	 * Map holder from the layout. Its first child is the map image; addStoreToMap scrolls it and
	 * replaces everything after that child.
	 */
	private RelativeLayout container;

    public GoogleAnalytics mGaInstance;
    public Tracker mGaTracker;
    
	/**
	 * Gets the delegate, the default display and an analytics tracker once per fragment instance.
	 * The tracker must exist before onResume, which sends a screen view through it.
	 */
	@Override	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		appDelegate = (TECAppDelegate) getActivity().getApplicationContext();
		display = (((WindowManager)getActivity().getSystemService(getActivity().WINDOW_SERVICE)).getDefaultDisplay());
		mGaInstance = GoogleAnalytics.getInstance(getActivity());

	    mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
	}
	
	
	
	/**
	 * Inflates the detail layout and makes this fragment the listener for the social icons, the
	 * favourite button, the map image and all five variants of the call, promotion and web
	 * buttons. The layout holds one variant per panel, and any of them may be the one shown.
	 * Nothing store-specific is filled in here; that waits for onResume, when getView() returns
	 * this view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.store_details, container, false);
	 appDelegate = (TECAppDelegate) getActivity().getApplicationContext();
	this.container = (RelativeLayout) v.findViewById(R.id.map_container2);
	ImageView but1 = (ImageView) v.findViewById(R.id.soc_web1);
	but1.setOnClickListener(this);
	
	ImageView but2 = (ImageView) v.findViewById(R.id.soc_web2);
	but2.setOnClickListener(this);
	
	ImageView but3 = (ImageView) v.findViewById(R.id.soc_web3);
	but3.setOnClickListener(this);
	
	ImageButton fav = (ImageButton) v.findViewById(R.id.favButton);
	fav.setOnClickListener(this);
	
	ImageButton call = (ImageButton) v.findViewById(R.id.callButton);
	call.setOnClickListener(this);
	ImageButton call2 = (ImageButton) v.findViewById(R.id.callButton2);
	call2.setOnClickListener(this);
	ImageButton promo = (ImageButton) v.findViewById(R.id.promoButton);
	promo.setOnClickListener(this);
	ImageButton promo2 = (ImageButton) v.findViewById(R.id.promoButton2);
	promo2.setOnClickListener(this);
	
	ImageButton promo3 = (ImageButton) v.findViewById(R.id.promoButton3);
	ImageButton promo4 = (ImageButton) v.findViewById(R.id.promoButton4);
	ImageButton promo5 = (ImageButton) v.findViewById(R.id.promoButton5);
	promo3.setOnClickListener(this);
	promo4.setOnClickListener(this);
	promo5.setOnClickListener(this);
	
	ImageButton call3 = (ImageButton) v.findViewById(R.id.callButton3);
	ImageButton call4 = (ImageButton) v.findViewById(R.id.callButton4);
	ImageButton call5 = (ImageButton) v.findViewById(R.id.callButton5);
	call3.setOnClickListener(this);
	call4.setOnClickListener(this);
	call5.setOnClickListener(this);
	
	ImageButton web = (ImageButton) v.findViewById(R.id.webButton);
	ImageButton web2 = (ImageButton) v.findViewById(R.id.webButton2);
	ImageButton web3 = (ImageButton) v.findViewById(R.id.webButton3);
	ImageButton web4 = (ImageButton) v.findViewById(R.id.webButton4);
	ImageButton web5 = (ImageButton) v.findViewById(R.id.webButton5);
	web.setOnClickListener(this);
	web2.setOnClickListener(this);
	web3.setOnClickListener(this);
	web4.setOnClickListener(this);
	web5.setOnClickListener(this);
	ImageView map = (ImageView) v.findViewById(R.id.mapImage2);
	map.setOnClickListener(this);
	
		return v;
	}

	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		// Must run before setBackground, which reads _storeNumber to choose the button panel; in
		// the other order setBackground would see the previous value, or null on the first resume.
		setPhoneNumber();
		setBackground();
		setTitle();
		// Each call replaces the flag and label in the map container.
		showStoreOnMap();
		setFav();
		setPromotions();
		setStoreImage();
		// Each resume sends the analytics tracker a screen view named after the store.
		String title = this.getArguments().getString("store_name");
        mGaTracker.sendView("STORE DETAIL "+title);
		super.onResume();
		
	}
	
	/**
	 * Styles the page from the arguments. It picks the frame colour and category label from the
	 * store's categories and fills up to three social icon slots. It builds the description text
	 * and chooses one of five button panels depending on whether a website, promotions and a phone
	 * number are present.
	 */
	private void setBackground() {
		comingSoon = false;
		Bundle storeBundle = this.getArguments();
		
		
		String website = storeBundle.getString("store_website");
		
		// position indexes the store manager's category table; each row holds every category name
		// of one store.
		int position = storeBundle.getInt("position");

		TextView catText = (TextView) this.getView().findViewById(R.id.catTxtFrame);
		
		ImageView storeFrame = (ImageView) this.getView().findViewById(
				R.id.storeFrameImg);
		// Each category is checked in turn and overwrites the frame, so the last category in the
		// row decides it. A category outside the seven neighbourhoods resets it to the coming-soon
		// frame, while the label keeps the last neighbourhood matched. For example, a row of LAKES
		// NEIGHBOURHOOD 1 followed by any other category ends with the coming-soon frame but the
		// LAKES label.
		for (int k = 0; k < appDelegate.getStoreManager()._categoryName[position].length; k++) {
			if (appDelegate.getStoreManager()._categoryName[position][k]
					.equals("COMING SOON")) {
					storeFrame.setImageResource(R.drawable.frame_csoon);
					comingSoon = true;
				
			}
			
			if (appDelegate.getStoreManager()._categoryName[position][k]
					.equals("LAKES NEIGHBOURHOOD 1")) {	
				storeFrame.setImageResource(R.drawable.frame_blue);
				catText.setText("LAKES NEIGHBOURHOOD 1");
			}
			else if (appDelegate.getStoreManager()._categoryName[position][k]
					.equals("NATURE NEIGHBOURHOOD 2")) {
				storeFrame.setImageResource(R.drawable.frame_red);
				catText.setText("NATURE NEIGHBOURHOOD 2");
			}
			else if (appDelegate.getStoreManager()._categoryName[position][k]
					.equals("RURAL NEIGHBOURHOOD 3")) {
				storeFrame.setImageResource(R.drawable.frame_orange);
				catText.setText("RURAL NEIGHBOURHOOD 3");
			}
			else if (appDelegate.getStoreManager()._categoryName[position][k]
					.equals("SMALL TOWNS NEIGHBOURHOOD 4")) {
				storeFrame.setImageResource(R.drawable.frame_brown);
				catText.setText("SMALL TOWNS NEIGHBOURHOOD 4");
			}
			else if (appDelegate.getStoreManager()._categoryName[position][k]
					.equals("CITY NEIGHBOURHOOD 5")) {
				storeFrame.setImageResource(R.drawable.frame_green);
				catText.setText("CITY NEIGHBOURHOOD 5");
			}
			else if (appDelegate.getStoreManager()._categoryName[position][k]
					.equals("FASHION NEIGHBOURHOOD 6")) {
				storeFrame.setImageResource(R.drawable.frame_grey);
				catText.setText("FASHION NEIGHBOURHOOD 6");
			}
			else if (appDelegate.getStoreManager()._categoryName[position][k]
					.equals("FOOD COURT NEIGHBOURHOOD 7")) {
				storeFrame.setImageResource(R.drawable.frame_purple);
				catText.setText("FOOD COURT NEIGHBOURHOOD 7");
			}
			else storeFrame.setImageResource(R.drawable.frame_csoon);

		}
		
		
		storeFrame.invalidate();

		Typeface tf2 = Typeface.createFromAsset(catText.getContext()
				.getAssets(), "fonts/FUTUR__L.TTF");
		catText.setTypeface(tf2);
		catText.setMovementMethod(new ScrollingMovementMethod());
		
		
		// Icons fill the slots from left to right in the order Facebook, Twitter, Pinterest, so a
		// link's slot number is one more than the count of earlier links present. viewSocialSite
		// reverses this mapping. With only Twitter and Pinterest, Twitter lands in slot 1 and
		// Pinterest in slot 2.
		int soc_counter = 0;
		//check for the social sites
		if (storeBundle.getString("facebook").length() > 0) {
			ImageView soc = (ImageView) this.getView().findViewById(
					R.id.soc_web1);
			soc.setImageResource(R.drawable.button_fb);
			soc.setVisibility(View.VISIBLE);
			soc.invalidate();
			soc_counter++;
			hasFB = true;
		}
		else hasFB = false;
		
		if (storeBundle.getString("twitter").length() > 0) {
			ImageView soc = null;
			if (soc_counter == 0) soc = (ImageView) this.getView().findViewById(R.id.soc_web1);
			else if (soc_counter == 1)  soc = (ImageView) this.getView().findViewById(R.id.soc_web2);
			soc.setImageResource(R.drawable.button_twit);
			soc.setVisibility(View.VISIBLE);
			soc.invalidate();
			soc_counter++;
			hasTw = true;
		}
		else hasTw = false;
		
		if (storeBundle.getString("pinterest").length() > 0) {
			ImageView soc = null;
			if (soc_counter == 0) soc = (ImageView) this.getView().findViewById(R.id.soc_web1);
			else if (soc_counter == 1)  soc = (ImageView) this.getView().findViewById(R.id.soc_web2);
			else if (soc_counter == 2)  soc = (ImageView) this.getView().findViewById(R.id.soc_web3);
			soc.setImageResource(R.drawable.button_pinterest);
			soc.setVisibility(View.VISIBLE);
			soc.invalidate();
			soc_counter++;
			hasPin = true;
		}
		else hasPin = false;
		
		
		TextView descText = (TextView) this.getView().findViewById(R.id.descTxtFrame);
		TextView descText2 = (TextView) this.getView().findViewById(R.id.descTxtFrame2);

		// An empty description becomes the store name plus a placeholder line. Otherwise the name
		// heads the text and one leading space, if present, is dropped: " Shoes and bags" becomes
		// the name, a blank line, then "Shoes and bags".
		String desc = storeBundle.getString("store_description");
		String thename = storeBundle.getString("store_name");
		String moreInfo = "";
		if (desc.length() == 0) {
			moreInfo = "\n\nMore information to come!";
			desc = thename + moreInfo;
		}
		else {
			if (desc.startsWith(" ")) {
				desc = thename + "\n\n" + desc.substring(1, desc.length());
			}
			else desc = thename + "\n\n" + desc;
		}
		
		
		descText.setText(desc);
		
		// Both description frames get the same text, because which frame is visible depends on the
		// panel chosen below.
		descText2.setText(desc);
		Typeface tf3 = Typeface.createFromAsset(catText.getContext()
				.getAssets(), "fonts/minionproregular.ttf");
		descText.setTypeface(tf3);
		descText.setMovementMethod(new ScrollingMovementMethod());

		// Promotion count as passed in the arguments; zero means the store has none.
		int promoMsg = storeBundle.getInt("promo_message");
		
		ImageButton promo = (ImageButton) this.getView().findViewById(R.id.promoButton);
		ImageButton promo2 = (ImageButton) this.getView().findViewById(R.id.promoButton2);
		ImageButton promo3 = (ImageButton) this.getView().findViewById(R.id.promoButton3);
		ImageButton promo4 = (ImageButton) this.getView().findViewById(R.id.promoButton4);
		ImageButton promo5 = (ImageButton) this.getView().findViewById(R.id.promoButton5);
		
		ImageButton call = (ImageButton) this.getView().findViewById(R.id.callButton);
		ImageButton call2 = (ImageButton) this.getView().findViewById(R.id.callButton2);	
		ImageButton call3 = (ImageButton) this.getView().findViewById(R.id.callButton3);
		ImageButton call4 = (ImageButton) this.getView().findViewById(R.id.callButton4);	
		ImageButton call5= (ImageButton) this.getView().findViewById(R.id.callButton5);
		
		ImageButton web = (ImageButton) this.getView().findViewById(R.id.webButton);
		ImageButton web2 = (ImageButton) this.getView().findViewById(R.id.webButton2);	
		ImageButton web3 = (ImageButton) this.getView().findViewById(R.id.webButton3);
		ImageButton web4 = (ImageButton) this.getView().findViewById(R.id.webButton4);	
		ImageButton web5= (ImageButton) this.getView().findViewById(R.id.webButton5);
		
		RelativeLayout panelnoweb = (RelativeLayout) this.getView().findViewById(R.id.panelFrameNoWeb);
		RelativeLayout panelnopromo = (RelativeLayout) this.getView().findViewById(R.id.panelFrameNoPromo);
		RelativeLayout panelnocall = (RelativeLayout) this.getView().findViewById(R.id.panelFrameNoCall);
		RelativeLayout panelall3 = (RelativeLayout) this.getView().findViewById(R.id.panelFrameAll3);
		RelativeLayout panelcsoon = (RelativeLayout) this.getView().findViewById(R.id.panelFrameCSOONONLY);
		RelativeLayout descF = (RelativeLayout) this.getView().findViewById(R.id.descFrame);
		RelativeLayout descF2 = (RelativeLayout) this.getView().findViewById(R.id.descFrame2);
		
		TextView v = (TextView) this.getView().findViewById(R.id.csoonText);
		
		v.setText("COMING SOON");
		Typeface tf = Typeface.createFromAsset(v.getContext()
				.getAssets(), "fonts/crawmodernregular.ttf");
		v.setTypeface(tf);

		
		// A store with no website uses the no-web panel, and one with a website but no promotions
		// uses the no-promo panel. One with a website and promotions uses the no-call panel when
		// the number is empty and the all-three panel otherwise. Within the no-web panel, a
		// missing promotion or number swaps the pair of buttons for the single wider call2 or
		// promo2.
		if (website.length() == 0) {
			
			panelnopromo.setVisibility(View.GONE);
			panelnocall.setVisibility(View.GONE);
			panelall3.setVisibility(View.GONE);
			panelcsoon.setVisibility(View.GONE);
			panelnoweb.setVisibility(View.VISIBLE);
			
			// With neither promotions nor a number there are no buttons at all. The coming-soon
			// panel shows for coming-soon stores; otherwise the second description frame takes the
			// space.
			if (promoMsg == 0 && _storeNumber.length() == 0) {
				
				panelnoweb.setVisibility(View.GONE);
				
				if (comingSoon)	panelcsoon.setVisibility(View.VISIBLE);
				else {
					descF.setVisibility(View.GONE);
					descF2.setVisibility(View.VISIBLE);
				}
			}
			else if (promoMsg == 0) {
				
				promo.setVisibility(View.GONE);
				call.setVisibility(View.GONE);
				call2.setVisibility(View.VISIBLE);
			}
			else if (_storeNumber.length() == 0) {
				
				call.setVisibility(View.GONE);
				promo.setVisibility(View.GONE);
				promo2.setVisibility(View.VISIBLE);
			}
			
			
		}
		else {
			
			if (promoMsg == 0) {
				
				panelnopromo.setVisibility(View.VISIBLE);
				panelnocall.setVisibility(View.GONE);
				panelall3.setVisibility(View.GONE);
				panelnoweb.setVisibility(View.GONE);
				panelcsoon.setVisibility(View.GONE);
				
				if (website.length() == 0 && _storeNumber.length() == 0) {
					//do nothing
				}
				else if (comingSoon) {
					//do nothing
				}
				else{
					
					if (website.length() == 0) {
						
						web.setVisibility(View.GONE);
						call3.setVisibility(View.GONE);
						call4.setVisibility(View.VISIBLE);
					}
					else if (_storeNumber.length() == 0) {
						
						// A store with a website but no number shows web2 alone in place of call3
						// and web.
						call3.setVisibility(View.GONE);
						web.setVisibility(View.GONE);
						web2.setVisibility(View.VISIBLE);
					}
				}
			}
			else {
				//promo
				if (_storeNumber.length() == 0) {
					
					panelnopromo.setVisibility(View.GONE);
					panelnocall.setVisibility(View.VISIBLE);
					panelall3.setVisibility(View.GONE);
					panelnoweb.setVisibility(View.GONE);
					panelcsoon.setVisibility(View.GONE);
					
					if (promoMsg == 0 && website.length() == 0) {
						//do nothing
					}
					else if (comingSoon){
						//do nothing
					}
					else {
						
						if (promoMsg == 0) {
							
							promo3.setVisibility(View.GONE);
							web3.setVisibility(View.GONE);
							web4.setVisibility(View.VISIBLE);
						}
						else if (website.length() == 0) {
							
							web3.setVisibility(View.GONE);
							promo3.setVisibility(View.GONE);
							promo4.setVisibility(View.VISIBLE);
						}
					}

				}
				else {
					//all there
					panelnopromo.setVisibility(View.GONE);
					panelnocall.setVisibility(View.GONE);
					panelcsoon.setVisibility(View.GONE);
					panelall3.setVisibility(View.VISIBLE);
					panelnoweb.setVisibility(View.GONE);
				}
			}
		}
	}

	private void setTitle() {
		Bundle storeBundle = this.getArguments();
		String title = storeBundle.getString("store_name");
		TextView v = (TextView) this.getView().findViewById(R.id.detailTitle);
		v.setText(title);
	}

	/**
	 * Chooses between a menu button and a website button in a linear layout. A menu path longer
	 * than three characters hides the website button. Otherwise the menu button goes, and the
	 * website button stays unless the website is the empty string; a null website counts as
	 * present. The weight sum is 3 while one of the two stays and 2 when both are gone, so the
	 * remaining buttons share the row.
	 */
	private void setWebsite() {
		LinearLayout buttonLayout = (LinearLayout) this.getView().findViewById(
				R.id.linearLayout2);
		ImageButton websiteButton = (ImageButton) this.getView().findViewById(R.id.websiteButton);
		ImageButton menuButton = (ImageButton) this.getView().findViewById(R.id.menuButton);
		Bundle storeBundle = this.getArguments();

		String menuLink = storeBundle.getString("storeMenu");
		if (menuLink != null && menuLink.length() > 3) {
			// get rid of the website
			websiteButton.setVisibility(View.GONE);
			buttonLayout.setWeightSum(3);
		} else {
			// get rid of the menu button
			menuButton.setVisibility(View.GONE);
			// check for website and conditionally remove it
			String website = storeBundle.getString("store_website");
			if (website != null && website.equalsIgnoreCase("")) {

				websiteButton.setVisibility(View.GONE);
				buttonLayout.setWeightSum(2);

			} else {

				websiteButton.setVisibility(View.VISIBLE);
				buttonLayout.setWeightSum(3);
			}
		}

	}

	/**
	 * Reads the website from the hosting activity's intent extras, not from the fragment
	 * arguments, then opens it through callBrowser.
	 */
	public void pressWebsite(View v) {

		callBrowser(this.getActivity().getIntent().getExtras()
				.getString("store_website"));
	}

	/**
	 * Appends the stored menu path to a document-viewer address on the mall server so the menu
	 * opens in the browser.
	 */
	public void pressMenu(View v) {

		String menuUrl = "http://docs.google.com/gview?embedded=true&url=http://www.mallserver.example"
				+ this.getActivity().getIntent().getExtras()
						.getString("storeMenu");
		callBrowser(menuUrl);
	}

	private void setPhoneNumber() {
		Bundle storeBundle = this.getArguments();
		_storeNumber = storeBundle.getString("store_number");
	}

	/**
	 * Loads the store picture in the background when the URL has a path beyond the bare server
	 * root. An empty URL, or the root alone, shows the default picture instead. A task still
	 * running from an earlier resume is cancelled before a new task is given the same view.
	 */
	private void setStoreImage() {
		Bundle storeBundle = this.getArguments();
		String storeUrl = storeBundle.getString("store_image_url");
		ImageView storeImageView = (ImageView) this.getView().findViewById(R.id.storeImage);
		System.out.println(storeUrl);

		if (storeUrl.length() > 0
				&& !storeUrl.equalsIgnoreCase("http://www.mallserver.example")) {
			if (storeImageTask != null && storeImageTask.getStatus() == AsyncTask.Status.RUNNING) {
				storeImageTask.cancel(true);
			}
			storeImageTask = new AsyncImageTask();
			storeImageTask.setImageView(storeImageView);
			storeImageTask.execute(storeUrl);
		} else {
			storeImageView.setImageResource(R.drawable.default_store_img);
		}
	}

	/**
	 * Reads the store's name and map coordinates, shortens long names and hands them to
	 * addStoreToMap. greater is true for names over ten characters.
	 */
	private void showStoreOnMap() {
		Bundle storeBundle = this.getArguments();
		String storeName = storeBundle.getString("store_name");

		// if store name is too long (more than 18 chars), truncate with "..."
		boolean greater = false;
		if (storeName.length() > 10) {
			greater = true;
		}
		// Keeps 19 characters and overwrites the last three with dots: a 25-character name becomes
		// its first 16 characters followed by "...", 19 characters in total.
		if (storeName.length() > 18) {
			char[] newName = storeName.substring(0, 19).toCharArray();
			newName[16] = '.';
			newName[17] = '.';
			newName[18] = '.';

			storeName = new String(newName);
		}
		// position store name
		addStoreToMap(storeBundle.getInt("x_coord"),
				storeBundle.getInt("y_coord"), storeName, greater);

	}
	
	/**
	 * Converts a pixel size measured at the density given as the first argument to this screen. It
	 * first converts to 160-dpi pixels, truncated to int, then multiplies by the display density.
	 * With 240 and 97 the first step gives 160 / 240 * 97 = 64.67, truncated to 64, and a density
	 * of 1.5 then gives 96.
	 */
	public int getPadding (float pixelBasedOnThisResolution,
			float pixelForHdpi) {
		int pixelForMDPI = (int) ((160 / pixelBasedOnThisResolution) * pixelForHdpi);
		final float scale = this.getResources().getDisplayMetrics().density;
	
		return (int) (pixelForMDPI * scale);
	}

	/**
	 * Places the pin-box image and the store label over the map by padding them from the
	 * container's top left to the store's coordinates. It then scrolls the container so the
	 * visible area starts a little above and to the left of the pin.
	 */
	public void addStoreToMap(int xcoord, int ycoord, String name,
			boolean greater) {

		 ImageView flag = new ImageView(getActivity());
		 flag.setImageResource(R.drawable.pin_and_box);
		 
		 // The flag is positioned with padding rather than margins, so its left and top padding
		 // equal the store position minus the box offset.
		 flag.setPadding(xcoord-getPadding(240,97), ycoord-getPadding(240,94), 0, 0);
		 TextView storeTxt = new TextView(getActivity());
		 storeTxt.setText(name);
		 storeTxt.setTextSize(12);
		 storeTxt.setGravity(Gravity.LEFT);
		 storeTxt.setTextColor(Color.WHITE);
		 
		 // Text width is estimated at 12 design pixels per character and centred in the 194-pixel
		 // box, clamped at zero, then moved 15 further right. At density 1.0 a ten-character name
		 // gives width 80 and a box of 129, so (129 - 80) / 2 = 24, plus 10, puts the text 34
		 // pixels into the box.
		 int textLength = getPadding(240, name.length() * 12);
		 
		 int pinBoxWidth = getPadding(240, 194);
		 int leftTextPadding = (pinBoxWidth - textLength) / 2;
		 
		 if (leftTextPadding < 0) leftTextPadding = 0;
		 leftTextPadding += getPadding(240, 15);
		 
		 storeTxt.setPadding(xcoord-getPadding(240, 97) + leftTextPadding , ycoord-getPadding(240, 82), 0, 0);
		 
		
		 container.scrollTo(xcoord-getPadding(240, 97), ycoord - getPadding(240, 120));
		 // The flag and label of an earlier resume go first; the map image stays as the first child.
		 container.removeViews(1, container.getChildCount() - 1);
		 container.addView(flag);
		 container.addView(storeTxt);
	}

	/**
	 * Store id as a string from the arguments. It is the favourites key and is parsed to int for
	 * promotion lookups, so a non-numeric id makes those lookups throw NumberFormatException.
	 */
	public String getStoreId() {
		Bundle storeBundle = this.getArguments();
		return storeBundle.getString("store_id");
	}

	/**
	 * Opens the map screen for this store. Unlike the other two map handlers, it leaves directCall
	 * and whereAmIcall as the reused intent already holds them.
	 */
	public void pressMap(View view) {

		if (_mapIntent == null) {
			_mapIntent = new Intent(getActivity(), MapActivity.class);
		}
		Bundle storeBundle = this.getArguments();
		_mapIntent.putExtra("store_name", storeBundle.getString("store_name"));
		_mapIntent.putExtra("x_coord", storeBundle.getInt("x_coord"));
		_mapIntent.putExtra("y_coord", storeBundle.getInt("y_coord"));
		_mapIntent.putExtra("store_id", storeBundle.getString("store_id"));

		_mapIntent.putExtra("fromStoreDetails", false);
		_mapIntent.putExtra("parking", false);

		startActivity(_mapIntent);
	}

	/**
	 * Records a where-am-I event and opens the map with fromStoreDetails true and parking false.
	 */
	public void pressWhereAmI(View v) {
		System.out.println("PRESSED WHEREAMI");
		appDelegate.statMgr.recordEvent("WHERE_AM_I");
		Bundle storeBundle = this.getArguments();
		
		if (_mapIntent == null) {
			_mapIntent = new Intent(getActivity(), MapActivity.class);
		}
		_mapIntent.putExtra("directCall", false);
		_mapIntent.putExtra("whereAmIcall", false);
		_mapIntent.putExtra("fromStoreDetails", true);

		_mapIntent.putExtra("parking", false);

		_mapIntent.putExtra("store_name", storeBundle.getString("store_name"));
		_mapIntent.putExtra("x_coord", storeBundle.getInt("x_coord"));
		_mapIntent.putExtra("y_coord", storeBundle.getInt("y_coord"));
		_mapIntent.putExtra("store_id", storeBundle.getString("store_id"));

		startActivity(_mapIntent);
	}

	/**
	 * Same as pressWhereAmI, but it asks the map screen for parking and sets fromStoreDetails to
	 * false.
	 */
	public void pressWhereToPark(View v) {
		Bundle storeBundle = this.getArguments();
		if (_mapIntent == null) {
			_mapIntent = new Intent(getActivity(), MapActivity.class);
		}
		_mapIntent.putExtra("directCall", false);
		_mapIntent.putExtra("whereAmIcall", false);
		_mapIntent.putExtra("fromStoreDetails", false);
		_mapIntent.putExtra("parking", true);

		_mapIntent.putExtra("store_name", storeBundle.getString("store_name"));
		_mapIntent.putExtra("x_coord", storeBundle.getInt("x_coord"));
		_mapIntent.putExtra("y_coord", storeBundle.getInt("y_coord"));
		_mapIntent.putExtra("store_id", storeBundle.getString("store_id"));

		startActivity(_mapIntent);
	}

	/**
	 * Switches the info area to hours: the promotion widgets are hidden, the tab buttons' selected
	 * states are swapped, and an empty hours string is replaced by a notice. A missing store_hours
	 * key gives null, which throws here.
	 */
	public void pressHoursTab(View view) {
		Bundle storeBundle = this.getArguments();
		TextView text = (TextView) getView().findViewById(R.id.tabDetails);
		
		hidePromotions();
		
		ImageButton hoursTabButton = (ImageButton) getView().findViewById(R.id.hoursButton);
		hoursTabButton.setSelected(true);
		ImageButton detailTabButton = (ImageButton) getView().findViewById(R.id.detailsButton);
		detailTabButton.setSelected(false);
		
		String hoursText = storeBundle.getString("store_hours");

		if (hoursText.equalsIgnoreCase("")) {
			text.setText("Information not available");
		} else {
			text.setText(hoursText);
		}

		
	}

	/**
	 * Shows the category alone when there is no description. Otherwise it shows a Description
	 * heading, the indented text, then the category after a blank line.
	 */
	public void pressDetailsTab(View view) {
		Bundle storeBundle = this.getArguments();
		TextView text = (TextView) getView().findViewById(R.id.tabDetails);
		String descriptionString = storeBundle.getString("store_description");
		if (descriptionString.equalsIgnoreCase("")) {
			text.setText(storeBundle.getString("store_category"));
		} else {
			text.setText("Description:" + "\n" + "     " + descriptionString + "\n\n"
					+ storeBundle.getString("store_category"));
		}

		hidePromotions();
		
		ImageButton hoursTabButton = (ImageButton) getView().findViewById(R.id.hoursButton);
		hoursTabButton.setSelected(false);
		ImageButton detailTabButton = (ImageButton) getView().findViewById(R.id.detailsButton);
		detailTabButton.setSelected(true);
		
	}

	/**
	 * Overload taking a View so it can be bound as a click handler; it forwards to the no-argument
	 * version.
	 */
	public void pressPromotionTab(View view) {
		pressPromotionTab();
	}
	
	/**
	 * Fills the promotion widgets for this store. The count comes from the store manager, not the
	 * arguments. When the count is positive, the promotion manager is created on first need and
	 * the first entry whose promotable id equals the store id is shown. If no entry matches,
	 * position stays 0 and the manager's first promotion is shown.
	 */
	public void setPromotions() {
		ImageView promoImg = (ImageView) getView().findViewById(R.id.promoImage);
		Bundle storeBundle = this.getArguments();
		int promoMsg = appDelegate.getStoreManager().getPromoCount(getStoreId());		
		System.out.println("PROMO MESSAGE: " +  promoMsg);
		
		if (promoMsg > 0) {
			if (_pMgr == null) {
				appDelegate.initPromotionManager("http://www.mallserver.example/Apps/TEC/promos.json");
				_pMgr = appDelegate.getPromotionManager();
				System.out.println("NO MANAGER");
			}
			
			int i = 0;
			int position = 0;
			while (i < _pMgr._promotable_id.length) {
				if (Integer.valueOf(storeBundle.getString("store_id")) == _pMgr._promotable_id[i]) {
					System.out.println("STORE FOUND");
					//IT IS PROMOTABLE ID, NOT PROMOTION ID
					
					position = i;
					break;
				}
				i++;
			}
			// Only the name array is checked; the description, date and image arrays are read at
			// the same index, so each must be at least as long as the name array.
			if (_pMgr._promoName.length > 0) {
				
				String pName = _pMgr.escape(_pMgr._promoName[position]);
				SimpleDateFormat sd = new SimpleDateFormat("MM-dd-yyyy");	
				
				
				TextView viewName = (TextView) getView().findViewById(R.id.cName);
				viewName.setText(pName);
				
				TextView viewDesc = (TextView) getView().findViewById(R.id.cDescription);
				viewDesc.setText(_pMgr.escape(_pMgr._promoDescription[position]));
				
				TextView viewStart = (TextView) getView().findViewById(R.id.sDate);
				viewStart.setText(sd.format(_pMgr._startDate[position]));			
				
				TextView viewEnd = (TextView) getView().findViewById(R.id.eDate);
				viewEnd.setText(sd.format(_pMgr._endDate[position]));	
				
				String promoImageString = _pMgr._promotionImage[position];
				
				// The last four characters are taken as the extension and _thumb is inserted
				// before them, so /img/sale.jpg becomes /img/sale_thumb.jpg. A path shorter than
				// four characters makes substring throw.
				if (promoImageString.length() > 0) {
					int length = promoImageString.length();
					String extension = promoImageString.substring(length-4, length);
					promoImageString = promoImageString.substring(0, length-4);
					promoImageString += "_thumb" + extension;
					String imgUrl = "http://www.mallserver.example" + promoImageString;
					
					System.out.println("PROMO URL: " + imgUrl);
					AsyncImageTask posterTask = new AsyncImageTask();
					posterTask.setImageView(promoImg);
					
					posterTask.execute(imgUrl);
					
					
				}
				
			}
			promoImg.setVisibility(View.VISIBLE);
			
			
		}
		else {
			// No promotions: the info text shows a notice, and the image and arrow are hidden.
			System.out.println("REACHED HERE");
			TextView text = (TextView) getView().findViewById(R.id.tabDetails);
			text.setText("No promotions at this time.");
			promoImg.setVisibility(View.GONE);
			
			text.setVisibility(View.VISIBLE);
			ImageView arrow = (ImageView) getView().findViewById(R.id.arrow);
			arrow.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Marks the promotions tab as selected and shows the promotion widgets that setPromotions
	 * filled in earlier.
	 */
	public void pressPromotionTab() {
		ImageButton promotionsTabButton = (ImageButton) getView().findViewById(R.id.promotionsButton);
		promotionsTabButton.setSelected(true);
		
		showPromotions();
	}
	
	/**
	 * Returns to the plain text area by hiding every promotion widget and deselecting the
	 * promotions tab. The hours and details handlers call it before writing their text.
	 */
	public void hidePromotions() {
		TextView text = (TextView) getView().findViewById(R.id.tabDetails);
		text.setVisibility(View.VISIBLE);
		
		TextView viewName = (TextView) getView().findViewById(R.id.cName);
		viewName.setVisibility(View.GONE);
		
		TextView viewDesc = (TextView) getView().findViewById(R.id.cDescription);
		viewDesc.setVisibility(View.GONE);
		
		TextView viewStart = (TextView) getView().findViewById(R.id.sDate);
		viewStart.setVisibility(View.GONE);		
		
		TextView viewEnd = (TextView) getView().findViewById(R.id.eDate);
		viewEnd.setVisibility(View.GONE);
		
		ImageView promoImg = (ImageView) getView().findViewById(R.id.promoImage);
		promoImg.setVisibility(View.GONE);
		
		ImageButton promotionsTabButon = (ImageButton) getView().findViewById(R.id.promotionsButton);
		promotionsTabButon.setSelected(false);
		ImageView arrow = (ImageView) getView().findViewById(R.id.arrow);
		arrow.setVisibility(View.GONE);
	}
	
	/**
	 * Inverse of hidePromotions; it also deselects the other two tabs. The count here comes from
	 * the arguments, and when it is zero the notice text replaces the image and the arrow.
	 */
	public void showPromotions() {
		Bundle storeBundle = this.getArguments();
		int promoMsg = storeBundle.getInt("promo_message");
		TextView text = (TextView) getView().findViewById(R.id.tabDetails);
		text.setVisibility(View.GONE);
		
		TextView viewName = (TextView) getView().findViewById(R.id.cName);
		viewName.setVisibility(View.VISIBLE);
		                          
		TextView viewDesc = (TextView) getView().findViewById(R.id.cDescription);
		viewDesc.setVisibility(View.VISIBLE);
		
		TextView viewStart = (TextView) getView().findViewById(R.id.sDate);
		viewStart.setVisibility(View.VISIBLE);
		
		
		TextView viewEnd = (TextView) getView().findViewById(R.id.eDate);
		viewEnd.setVisibility(View.VISIBLE);
		
		ImageView promoImg = (ImageView) getView().findViewById(R.id.promoImage);
		promoImg.setVisibility(View.VISIBLE);
		
		ImageButton promotionsTabButon = (ImageButton) getView().findViewById(R.id.promotionsButton);
		promotionsTabButon.setSelected(true);
		ImageButton hoursTabButton = (ImageButton) getView().findViewById(R.id.hoursButton);
		hoursTabButton.setSelected(false);
		ImageButton detailTabButton = (ImageButton) getView().findViewById(R.id.detailsButton);
		detailTabButton.setSelected(false);
		
		ImageView arrow = (ImageView) getView().findViewById(R.id.arrow);
		arrow.setVisibility(View.VISIBLE);
		
		if (promoMsg == 0) {
			text.setText("No promotions at this time.");
			text.setVisibility(View.VISIBLE);
			promoImg.setVisibility(View.GONE);
			text.setVisibility(View.VISIBLE);
			
			arrow.setVisibility(View.GONE);
			
		}
		
		
		
	}
	


	/**
	 * Opens promotions when the argument count is positive. One promotion goes to a detail
	 * fragment and more than one to a list fragment; either replaces the tab content and is added
	 * to the back stack so Back returns here. A zero count only shows an alert. It reads _pMgr,
	 * which setPromotions sets only when the store manager reports promotions.
	 */
	public void pressPromotions(View view) {
		TextView v = (TextView) getView().findViewById(R.id.tabDetails);
		
		Bundle storeBundle = this.getArguments();
		int promoMsg = storeBundle.getInt("promo_message");
		if (promoMsg > 0) {

			// Same lookup as setPromotions: the first promotable id equal to the store id gives
			// position, which defaults to 0.
			int i = 0;
			int position = 0;
			while (i < _pMgr._promotable_id.length) {
				if (Integer.valueOf(storeBundle.getString("store_id")) == _pMgr._promotable_id[i]) {
					//IT IS PROMOTABLE ID, NOT PROMOTION ID
					
					position = i;
					break;
				}
				i++;
			}

			// The promotion id is matched to a mall event to get that event's promotable store id
			// and website. That store id is then matched to an index in the store manager. If the
			// event is not found, eventStoreId stays 0 and promosite stays null. If the store is
			// not found, storeposition stays 0.
			int storeposition = 0;
			int eventStoreId = 0;
			String promosite = null;
			for (int x = 0; x < appDelegate.getMallEventManager()._id.length; x++) {
				int promoId = appDelegate.pMgr._pid[position];
				int mallId = appDelegate.getMallEventManager()._id[x];
				if (promoId == mallId) {
					eventStoreId = appDelegate.getMallEventManager()._promotable_id[x];
					promosite = appDelegate.getMallEventManager()._promoWebsite[x];
					break;
				}
			}
			for (int x = 0; x < appDelegate.getStoreManager()._id.length; x++) {
				int storeId = Integer.valueOf(appDelegate.getStoreManager()._id[x]);
				if (eventStoreId == storeId) {
					storeposition = x;
					break;
				}
			}
			
			
			
		
			// Everything the detail screen shows is copied into its arguments. This includes the
			// event website, null if no event matched, and the store's index in the store manager.
			if (promoMsg == 1) {
			
				
				String pName = _pMgr.escape(_pMgr._promoName[position]);
				SimpleDateFormat sd = new SimpleDateFormat("MM-dd-yyyy");	
				
				String s = _pMgr._promotionImage[position];
				
				Bundle promoBundle = new Bundle();
				Bundle currentBundle = this.getArguments();
				promoBundle.putString("promoName", pName);
				promoBundle.putString("promoStart", sd.format(_pMgr._startDate[position]));
				promoBundle.putString("promoEnd", sd.format(_pMgr._endDate[position]));
				promoBundle.putString("promoDesc", _pMgr.escape(_pMgr._promoDescription[position]));
				promoBundle.putString("promoImage", _pMgr._promotionImage[position]);
				promoBundle.putString("promoSite", promosite); 
				
				promoBundle.putInt("promoPosition", position);
				promoBundle.putInt("storePosition", storeposition);
				promoBundle.putInt("promoId", _pMgr._pid[position]);
				promoBundle.putString("storeName", currentBundle.getString("store_name"));
				
				PromotionDetailsActivity pDa = new PromotionDetailsActivity();
				pDa.setArguments(promoBundle);
				// The new fragment is also registered on the delegate's own stack before the
				// transaction replaces the tab content.
				appDelegate.addItemToStack(pDa);
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.realtabcontent, pDa);
				transaction.addToBackStack(null);
				transaction.commit();
			}
			else if (promoMsg > 1) {
				
				// The list gets only the store id, name and index; unlike the single-promotion
				// case, no promotion data is copied.
				Bundle promoBundle = new Bundle();
				Bundle currentBundle = this.getArguments();
				promoBundle.putInt("storeID", Integer.valueOf(getStoreId()));
				promoBundle.putString("storeName", currentBundle.getString("store_name"));
				promoBundle.putInt("storePosition", storeposition);
				PromotionList promoList = new PromotionList();
				promoList.setArguments(promoBundle);
				appDelegate.addItemToStack(promoList);
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.realtabcontent, promoList);
				transaction.addToBackStack(null);
				transaction.commit();				
				
			}
		}
		else {
			// show an alert message box
			AlertDialog.Builder  noPromoBuilder = new AlertDialog.Builder(getActivity());
			// Not cancelable, so the dialog closes only through OK, whose null listener just
			// dismisses it.
			noPromoBuilder.setMessage("No Promotions At This Time")
					.setCancelable(false)
					.setPositiveButton("OK", null);
			AlertDialog noPromo = noPromoBuilder.create();
			noPromo.show();

		}
	}

	/**
	 * Asks for confirmation before calling: OK places the call only when the number is non-empty,
	 * and Cancel shows a short toast. The tracker logs a CALL view as soon as the dialog opens,
	 * before the user decides.
	 */
	public void callPhoneNumber(View view) {
		mGaTracker.sendView("CALL");
		AlertDialog.Builder callDialogBuilder = new AlertDialog.Builder(getActivity());
		callDialogBuilder.setMessage("Do you want to make a call?")
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (_storeNumber.length() > 0) {
									placePhoneCall(_storeNumber);
								}
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Toast.makeText(getActivity(), "Cancelled",
										Toast.LENGTH_SHORT).show();
							}
						});
		AlertDialog callStore = callDialogBuilder.create();
		callStore.show();
	}

	/**
	 * ACTION_CALL dials at once instead of opening the dialer first, which requires the CALL_PHONE
	 * permission.
	 */
	public void placePhoneCall(String number) {
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + number));
		startActivity(callIntent);
	}

	/**
	 * Builds the store's JSON path on the mall server from its id and prints it.
	 */
	public String getPromotionURL() {
		String url = "";
		String store_id = getStoreId();
		url += "http://www.mallserver.example/stores/" + store_id + ".json";

		System.out.println("promo url" + url);
		return url;
	}
	/**
	 * Reloads favourites from the default shared preferences under favStoreArray. A value of one
	 * character or less is wrapped as a one-element array instead of being split, so an empty
	 * value gives [""], while "5,12,7" splits into ["5", "12", "7"]. On any exception favStores is
	 * cleared, but _favStores keeps its earlier value.
	 */
	public void getPrefs() {
		try {
			
			String KEY_FAV_ARRAY = "favStoreArray";
			favStores = (PreferenceManager.getDefaultSharedPreferences(getActivity())).getString(KEY_FAV_ARRAY, "");

			if (favStores.length() > 1) {
				_favStores = favStores.split(",");
			} else {
				_favStores = new String[] { favStores };
			}
		} catch (Exception e) {
			e.printStackTrace();
			favStores = "";
		}

	}
	/**
	 * Re-reads the preferences, then updates isFav and the favourite button's background. It runs
	 * on every resume and after each toggle, and every call sends a PRESS FAV view to the tracker.
	 */
	private void setFav() {
		mGaTracker.sendView("PRESS FAV");

		getPrefs();
		// check if current view exists in pref array
		if (favStores != null && favStores.length() > 0) {
			if (checkFav(getStoreId()) != -1) {
				isFav = true;
				ImageButton favButton =(ImageButton)  getView().findViewById(R.id.favButton);
				favButton.setBackgroundResource(R.layout.fav_button_layout_selected);
				favButton.invalidate();
			} else {
				isFav = false;
				ImageButton favButton =(ImageButton)  getView().findViewById(R.id.favButton);
				favButton.setBackgroundResource(R.layout.fav_button_layout);
				favButton.invalidate();
			}
		} else {
			isFav = false;
			ImageButton favButton =(ImageButton)  getView().findViewById(R.id.favButton);
			favButton.setBackgroundResource(R.layout.fav_button_layout);
			favButton.invalidate();
		}
	}

	/**
	 * Toggles this store in the favourites string, shows a toast, writes the string back with
	 * commit, then runs setFav so isFav, _favStores and the button match what was stored. Adding
	 * puts in a comma only when the string is already non-empty, so the first favourite is stored
	 * as the bare id.
	 */
	public void changeFav(View v) {
		if (!isFav) {

			
			appDelegate.statMgr.recordEvent("STORES_FAVOURITES");
			// add current view to favorites
			if (this.favStores.length() > 0) {
				System.out.println("added +");
				favStores =	favStores + "," + getStoreId();
			} else {
				System.out.println("added 0");
				favStores = this.favStores + getStoreId();
			}
			

			Toast favAdd = Toast.makeText(getActivity().getApplicationContext(),
					"Added to Favourites", 3);
			favAdd.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 42);
			favAdd.show();
			
		} else {
			// remove current view from favorites
			if (_favStores.length > 0) {
				System.out.println("> 0");
				// The id is matched as a whole entry between commas, so removing 1 leaves 12 alone;
				// entryStart is where that entry starts in favStores.
				int entryStart = ("," + favStores + ",").indexOf("," + getStoreId() + ",");
				if (entryStart > -1) {

					// need to replace, need delimiter
					if (entryStart > 0) {
						// In "5,12,7", id 12 starts at index 2; the end test 2 + 2 - 1 == 5 fails,
						// so the result is "5," plus "7", giving "5,7". For id 7 at index 5, the
						// test 5 + 1 - 1 == 5 holds and the preceding comma is dropped, giving
						// "5,12".
						if (entryStart + getStoreId().length() -1 == favStores.length() - 1) {
							// at end, remove the preceding ,
							favStores = favStores.substring(0, entryStart - 1);
						} else {
							// remove the following ,
							favStores = favStores.substring(0, entryStart) + favStores.substring(entryStart + getStoreId().length() + 1);
						}
					} else {
						// at beginning, no delimiters
						favStores = favStores.substring(getStoreId().length());
					}

					Toast favRem = Toast.makeText(getActivity().getApplicationContext(),
							"Removed From Favourites", 3);
					favRem.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 42);
					favRem.show();

				}

			}
		}

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
		SharedPreferences.Editor editor = settings.edit();
		String KEY_FAV_ARRAY = "favStoreArray";
		editor.putString(KEY_FAV_ARRAY, favStores);
		editor.commit();
		setFav();
	}

	/**
	 * Case-insensitive linear search of _favStores that returns the first matching index, or -1
	 * when nothing matches or the array is null. Setting x to the length ends the loop right after
	 * a match.
	 */
	private int checkFav(String id) {
		if (_favStores != null) {

			int pos = -1;
			int x = 0;
			while (x < _favStores.length) {
				if (_favStores[x].equalsIgnoreCase(id)) {
					pos = x;
					x = _favStores.length;
				}
				x++;
			}

			return pos;
		} else
			return -1;
	}

	/**
	 * Sends the URL to the tracker as a screen view, then opens it with an ACTION_VIEW intent.
	 */
	public void callBrowser(String url) {
		
		mGaTracker.sendView(url);
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(myIntent);
	}

	/**
	 * Routes each registered view by its id. The social slots first check the network through the
	 * delegate and show its error instead when offline. All call variants share the confirmation
	 * dialog, and all promotion variants share pressPromotions.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
           
		case R.id.favButton:
			changeFav(v);
			break;
		case R.id.soc_web1:
			if (!appDelegate.isNetworkAvailable()) {
				appDelegate.noInternetError(getActivity());
			}
			else {viewSocialSite(v);}
			
			break;
		case R.id.soc_web2:
			if (!appDelegate.isNetworkAvailable()) {
				appDelegate.noInternetError(getActivity());
			}
			else {viewSocialSite(v);}
			
			break;
		case R.id.soc_web3:
			if (!appDelegate.isNetworkAvailable()) {
				appDelegate.noInternetError(getActivity());
			}
			else {viewSocialSite(v);}
			
			break;
		case R.id.mapImage2:
			pressMap(v);
			
			break;
			
		case R.id.callButton:
		case R.id.callButton2:
		case R.id.callButton3:
		case R.id.callButton4:
		case R.id.callButton5:	
			callPhoneNumber(v);
			break;
			
			
		case R.id.promoButton:
		case R.id.promoButton2:
		case R.id.promoButton3:
		case R.id.promoButton4:
		case R.id.promoButton5:				
			System.out.println("PROMO PRESSED");
			pressPromotions(v);	
			break;
			
		case R.id.webButton:
		case R.id.webButton2:
		case R.id.webButton3:
		case R.id.webButton4:
		case R.id.webButton5:	
			
			String website = getArguments().getString("store_website");
			if (!website.contains("http")) {
				website = "http://" + website;
			}
			callBrowser(website);
			break;
			
			
				
		}
	}
	
	/**
	 * Maps a slot back to its link using the flags from setBackground. Slot 1 holds the first link
	 * present. Slot 2 holds Twitter only when both Facebook and Twitter are present, and otherwise
	 * Pinterest. Slot 3 holds only Pinterest. When nothing matches, url stays empty and no browser
	 * opens.
	 */
	public void viewSocialSite(View v) {
		String url = "";
		Bundle storeBundle = this.getArguments();
		if (v.getId() == R.id.soc_web1) {
			if (hasFB) {
				url = storeBundle.getString("facebook");
			}
			else if (hasTw) {
				url = storeBundle.getString("twitter");
			}
			else if (hasPin) {
				url = storeBundle.getString("pinterest");
			}
		}
		else if (v.getId() == R.id.soc_web2){
			if (hasFB && hasTw) {
				url = storeBundle.getString("twitter");
			}
			else if (hasPin) {
				url = storeBundle.getString("pinterest");
			}
		}
		else if (v.getId() == R.id.soc_web3){
			if (hasPin) {
				url = storeBundle.getString("pinterest");
			}
		}
		
		if (url.length() > 0) {
			System.out.println("url is " + url) ;
			callBrowser(url);
		}
	
	}
	
}
