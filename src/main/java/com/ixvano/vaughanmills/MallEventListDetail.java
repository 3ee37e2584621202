/*
 * Shows one promotion taken from the fragment's arguments. onStart and onResume fill in the
 * heading, store and promo names, dates, description, image and button states. onClick sends taps
 * to share, open the store page, fetch a coupon PDF or open the promo site. Dates come from the
 * shared event manager at the promoPosition index, and store data from the store manager at
 * storePosition, so both indexes must match those managers' current arrays. The coupon path shows
 * a loading indicator and downloads the PDF on a background task; that task's success and failure
 * callbacks, and onResume, hide the indicator again.
 */
package com.ixvano.vaughanmills;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MallEventListDetail extends Fragment implements View.OnClickListener {
	
	TECAppDelegate appDelegate;
	Button viewStoreBtn;
	Bundle storeBundle;
	/**
	 * Read once in onCreate. An empty value sends setPromoImage to its placeholder branch and
	 * keeps openPromoImage from showing the large view.
	 */
	String promoImage;
	Button shareBtn;
	ImageButton couponButton; 
	ImageButton moreOnlineButton;
	ImageButton exportButton;
	/**
	 * Holds only the latest image download; each setPromoImage call replaces it with a new task.
	 */
	AsyncImageTask promoTask =  null;
	/**
	 * Full-size copy of the promo image, filled by the download in setPromoImage and shown or
	 * hidden by openPromoImage and closePromoImage.
	 */
	ImageView promoDetailImageLarge;
	/**
	 * Prefix joined to the relative image and coupon paths that come from the arguments and the
	 * store manager.
	 */
	String serverUrl = "http://www.mallserver.example";
	/**
	 * Shown by pressCoupon and hidden by stopLoadingAnimation.
	 */
	private ShowLoading mShowLoading;
		public GoogleAnalytics mGaInstance;
		public Tracker mGaTracker;
	
	/**
	 * Arguments are read here and must hold promoImage, whose length later picks the image branch.
	 * Also locks the host activity to portrait and creates the tracker used for screen-view
	 * events.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShowLoading = new ShowLoading(getActivity());
		this.appDelegate = (TECAppDelegate) getActivity().getApplicationContext();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		storeBundle = this.getArguments();
		promoImage = storeBundle.getString("promoImage");
		mGaInstance = GoogleAnalytics.getInstance(getActivity());	
	   	mGaTracker = mGaInstance.getTracker("UA-00000000-0");
	}
	
	/**
	 * Only looks up views and wires the four buttons to onClick; text and images are filled in
	 * onStart, once getView() returns this layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.promotion_details, container, false);
		appDelegate = (TECAppDelegate) getActivity().getApplicationContext();
		viewStoreBtn = (Button)v.findViewById(R.id.viewStButton);
		viewStoreBtn.setOnClickListener(this);

		shareBtn = (Button)v.findViewById(R.id.shareButton);
		shareBtn.setOnClickListener(this);
		
		moreOnlineButton = (ImageButton)v.findViewById(R.id.moreonlinebutton);
		moreOnlineButton.setOnClickListener(this);
		
		couponButton = (ImageButton)v.findViewById(R.id.couponbutton);
		couponButton.setOnClickListener(this);
		promoDetailImageLarge = (ImageView)v.findViewById(R.id.PromoDetailImageLarge);
		return v;
	}
	
	/**
	 * Opens the calendar event editor prefilled with the promo as an all-day event. promoStart and
	 * promoEnd must be month-day-year strings such as "03-15-2014", or ParseException is thrown
	 * before any intent is built; each parsed date is local midnight, which becomes the begin and
	 * end millisecond values.
	 */
	public void exportEvent(View v) throws ParseException {
		storeBundle = this.getArguments();
		SimpleDateFormat sd = new SimpleDateFormat("MM-dd-yyyy");
		Date promoStartDate = sd.parse(storeBundle.getString("promoStart"));
		Date promoEndDate = sd.parse(storeBundle.getString("promoEnd"));
	
		Calendar cal = Calendar.getInstance();
	    
	    Intent intent = new Intent(Intent.ACTION_EDIT);
  
	    intent.setType("vnd.android.cursor.item/event");
	    cal.setTime(promoStartDate);
	    intent.putExtra("beginTime", cal.getTimeInMillis());
		intent.putExtra("allDay", true);
		cal.setTime(promoEndDate);
		intent.putExtra("endTime", cal.getTimeInMillis());
	    intent.putExtra("title", storeBundle.getString("promoName"));
		intent.putExtra("description", storeBundle.getString("promoDesc"));
	    intent.putExtra("eventLocation", "100 Example Street, Sample City");
	    
	    startActivity(intent);
	}
	/**
	 * setPromoImage runs only here, so coming back through onResume alone does not download the
	 * image again.
	 */
	@Override
	public void onStart() {
		
		setTitle();
		setPromoTitle();
		setPromoDate();
		setPromoImage();
		setViewStore();
		setCouponButtons();
		super.onStart();
	}
	
	/**
	 * Clears any loading indicator left by a coupon download, refreshes text and buttons, then
	 * records a view tagged with the promoId argument.
	 */
	@Override
	public void onResume() {
		stopLoadingAnimation();
		setTitle();
		setViewStore();
		setPromoTitle();
		setPromoDate();
		
		setViewStore();
		setCouponButtons();
		storeBundle = this.getArguments();
		mGaTracker.sendView("PROMOTION DETAIL "+storeBundle.getInt("promoId"));
		super.onResume();
	}
	/**
	 * Both buttons start hidden. For the entry named "Sample Mall" they stay hidden and disabled.
	 * Otherwise the online button appears only for a non-empty promoSite, and the coupon button
	 * only when the store manager has a non-empty menu path at storePosition. This runs after
	 * setViewStore has enabled both, so a button can be enabled yet GONE, and then it takes no
	 * taps.
	 */
	private void setCouponButtons() {
		storeBundle = this.getArguments();
		couponButton.setVisibility(View.GONE);
		moreOnlineButton.setVisibility(View.GONE);
		if(storeBundle.getString("storeName").equals("Sample Mall")) {
			couponButton.setEnabled(false);
			moreOnlineButton.setEnabled(false);	
			couponButton.setVisibility(View.GONE);
			moreOnlineButton.setVisibility(View.GONE);
		}
		else {
			if(!(storeBundle.getString("promoSite") == null || storeBundle.getString("promoSite").equals(""))) {
				moreOnlineButton.setEnabled(true);
				moreOnlineButton.setVisibility(View.VISIBLE);
			}
			// A storePosition outside the store manager's array length throws here.
			if(!(appDelegate.getStoreManager()._storeMenu[storeBundle.getInt("storePosition")] == null || appDelegate.getStoreManager()._storeMenu[storeBundle.getInt("storePosition")].equals(""))) {
				couponButton.setEnabled(true);
				couponButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * INVISIBLE hides the store link but keeps its space in the layout. The enabled states set
	 * here are reset for the mall entry by setCouponButtons, which runs after this in onStart and
	 * onResume.
	 */
	private void setViewStore() {
		storeBundle = this.getArguments();
		if(storeBundle.getString("storeName").equals("Sample Mall")) {
			viewStoreBtn.setVisibility(View.INVISIBLE);	
			couponButton.setEnabled(false);
			moreOnlineButton.setEnabled(false);
		}
		else {
			viewStoreBtn.setVisibility(View.VISIBLE);	
			couponButton.setEnabled(true);
			moreOnlineButton.setEnabled(true);
		}
	}

	/**
	 * The typeface is loaded from assets again on every call, once per onStart and once per
	 * onResume.
	 */
	private void setTitle() {
		TextView v = (TextView) getView().findViewById(R.id.detailTitle);
		v.setText("Details");
		v.setVisibility(View.VISIBLE);
		Typeface tf = Typeface.createFromAsset(v.getContext().getAssets(), "fonts/crawmodernregular.ttf");
		v.setTypeface(tf);
	}
	
	/**
	 * Two-line heading with the store name above the promo name, e.g. "Shoe Shop\nSpring Sale".
	 */
	private void setPromoTitle(){
		storeBundle = this.getArguments();
		String pTitle = storeBundle.getString("promoName");
		pTitle = storeBundle.getString("storeName") + "\n" + pTitle;
		TextView v = (TextView) getView().findViewById(R.id.promoTitle);
		v.setText(pTitle);
		Typeface tf = Typeface.createFromAsset(v.getContext().getAssets(), "fonts/FUTURAM.TTF");
		v.setTypeface(tf);
	}
	
	/**
	 * Dates come from the event manager at promoPosition, not from the promoStart and promoEnd
	 * argument strings, so that position must point to the same promo. The pattern prints weekday,
	 * short month and day, e.g. "Sat Mar 15", without the year. One typeface serves start, end and
	 * description.
	 */
	private void setPromoDate(){
		storeBundle = this.getArguments();
		SimpleDateFormat sd = new SimpleDateFormat("E MMM d");
		
		Date start = appDelegate.getMallEventManager()._startDate[storeBundle.getInt("promoPosition")];
		Date end = appDelegate.getMallEventManager()._endDate[storeBundle.getInt("promoPosition")];
		
		String pStart ="Start: " + sd.format(start);
		TextView startView = (TextView) getView().findViewById(R.id.promoStart);
		startView.setText(pStart);
		Typeface tf = Typeface.createFromAsset(startView.getContext().getAssets(), "fonts/minionprosemibold.ttf");
		startView.setTypeface(tf);
		
		// The spaces pad "End:" to the length of the "Start: " prefix.
		String pEnd = "End:   " + sd.format(end);
		TextView endView = (TextView) getView().findViewById(R.id.promoEnd);
		endView.setText(pEnd);
		endView.setTypeface(tf);

		TextView descView = (TextView) getView().findViewById(R.id.promoDesc);
		descView.setText(storeBundle.getString("promoDesc"));
		descView.setTypeface(tf);

	}
	
	/**
	 * With a non-empty promoImage and a connection, the download fills the small view through
	 * setImageView and the large view in onPostExecute. With no connection the small view is left
	 * as it is. With an empty promoImage the view is shown, and the mall entry gets the event icon
	 * scaled to fit inside.
	 */
	private void setPromoImage() {
		storeBundle = this.getArguments();
		//getting the promo image view
        ImageView promoImageView = (ImageView)getView().findViewById(R.id.promoDetailImage);
        // Built from the argument on each call, while the length check below uses the field read
        // in onCreate.
        String imageUrl = serverUrl+storeBundle.getString("promoImage");
		if (promoImage.length()> 0 ) {
			 if (appDelegate.hasInternetConnection()) {
				// Downloaded off the UI thread. The same bitmap fills the large view, which stays
				// hidden until openPromoImage.
				promoTask = new AsyncImageTask() {
					@Override
					protected void onPostExecute(Bitmap bm) {
						super.onPostExecute(bm);
						//adding the promo small image to promo large image.
						promoDetailImageLarge.setImageBitmap(bm);
					}
				};
				// A new task is built on each call because an AsyncTask instance can be executed
				// only once.
				promoTask.setImageView(promoImageView);
				promoTask.execute(imageUrl);
		        promoImageView.setVisibility(View.VISIBLE);
		        promoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} 
		}
		else {
			storeBundle = this.getArguments();
			if(storeBundle.getString("storeName").equals("Sample Mall")) {
				promoImageView.setImageResource(R.drawable.icon_event);
				promoImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			promoImageView.setVisibility(View.VISIBLE);
		}
			
	}
	
	/**
	 * These are the same conditions as the download branch in setPromoImage, which fills
	 * promoDetailImageLarge.
	 */
	public void openPromoImage(View view){
		// The connection is checked at the moment of the tap, not when the download ran.
		if (appDelegate.hasInternetConnection() && promoImage.length()> 0 )
			promoDetailImageLarge.setVisibility(View.VISIBLE);
	}
	
	/**
	 * INVISIBLE keeps the large view's layout space while hiding it.
	 */
	public void closePromoImage(View view){
		promoDetailImageLarge.setVisibility(View.INVISIBLE);
	}
	/**
	 * Copies the store at storePosition from the store manager into a new Bundle and passes it as
	 * the arguments of a new store details fragment. That fragment then replaces the tab
	 * container's content. Only the image path gets the server prefix. The back-stack entry lets
	 * Back return to this promo.
	 */
	public void pressViewStore(View v) {
		storeBundle = this.getArguments();
		int position = storeBundle.getInt("storePosition");

		Bundle detailExtras = new Bundle();
		detailExtras.putString("store_name", appDelegate.getStoreManager()._shortName[position]);
		detailExtras.putString("store_number", appDelegate.getStoreManager()._contactPhone[position]);
		detailExtras.putString("store_id", appDelegate.getStoreManager()._id[position]);
		detailExtras.putString("store_image_url", "http://www.mallserver.example"+appDelegate.getStoreManager()._storeImage[position]);
		detailExtras.putInt("x_coord", appDelegate.getStoreManager()._x_coordinate[position]);
		detailExtras.putInt("y_coord", appDelegate.getStoreManager()._y_coordinate[position]);
		detailExtras.putInt("promo_message",  appDelegate.getStoreManager()._promoMessage[position]);
		detailExtras.putString("store_hours",  appDelegate.getStoreManager()._storeHours[position]);
		detailExtras.putString("store_description",  appDelegate.getStoreManager()._description[position]);
		detailExtras.putString("store_category",  appDelegate.getStoreManager().getCategoryString(position));
		detailExtras.putString("store_website",  appDelegate.getStoreManager()._website[position]);
		detailExtras.putString("storeMenu", appDelegate.getStoreManager()._storeMenu[position]);
		detailExtras.putString("facebook", appDelegate.getStoreManager()._fbWeb[position]);
		detailExtras.putString("twitter", appDelegate.getStoreManager()._twWeb[position]);
		detailExtras.putString("pinterest", appDelegate.getStoreManager()._pinWeb[position]);
		detailExtras.putInt("position", position);
		StoreDetailsActivity details = new StoreDetailsActivity();
		details.setArguments(detailExtras);
		appDelegate.addItemToStack(details);
		//setting up fragment transaction
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack so the user can navigate back
        transaction.replace(R.id.realtabcontent, details);
        transaction.addToBackStack(null);
        // Commit the transaction
        transaction.commit();
	}
	/**
	 * The menu path at storePosition must be non-null; setCouponButtons shows this button only
	 * when that path is non-empty. The final URL is serverUrl plus the trimmed path.
	 */
	public void pressCoupon(View view) {
					mGaTracker.sendView("DOWNLOAD COUPON");

		storeBundle = this.getArguments();
		String fileurl = appDelegate.getStoreManager()._storeMenu[storeBundle.getInt("storePosition")];
		// This indicator is hidden again in onPostExecute, onCancelled or onResume.
		mShowLoading.showProgress(true);
		// Keeps the path up to and including ".pdf", so "/m/a.pdf?v=2" becomes "/m/a.pdf". A path
		// with no ".pdf" is kept whole.
		if (fileurl.indexOf(".pdf") >= 0)
			fileurl = fileurl.substring(0, fileurl.indexOf(".pdf")+4);
		// The task gets this fragment so its callbacks can check isAdded and hide the indicator.
		DownloadPDFAsyncTask pdfTask = new DownloadPDFAsyncTask(this);
		pdfTask.execute(serverUrl+fileurl);
		
	}
	/**
	 * storeBundle is not fetched again here; it holds the arguments as last read by the lifecycle
	 * methods. With no network the app object shows its no-connection error instead.
	 */
	public void pressMoreOnline(View view) {
		if(appDelegate.isNetworkAvailable()){
						mGaTracker.sendView("VIEW COUPON");
			callBrowser(storeBundle.getString("promoSite"));
		}
		else {
			this.appDelegate.noInternetError(getActivity());
		}
	}
	
	public void callBrowser(String url)
	{
		mGaTracker.sendView(url);
		
		if(!url.contains("http")){
			url = "http://"+url;
		}
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));	
		startActivity(myIntent);
	}
	
	/**
	 * Records a stat event, then builds a message from the promo name, description and end date.
	 * The message and a caption go to the host activity's share dialog for the "me/feed" path. The
	 * host must be AppMain, or the cast throws ClassCastException.
	 */
	public void pressShare(View v) {		
		appDelegate.statMgr.recordEvent("EVENTS_PROMOS_SHARE");
		
		storeBundle = this.getArguments();
		// START sending share via Facebook 
		AppMain app = (AppMain) getActivity();
	    final String msg = 	storeBundle.getString("promoName")+"\n"+
	    		storeBundle.getString("promoDesc")+"\n"+
						"Sale Ends "+storeBundle.getString("promoEnd")+
						 "@ Sample Mall";       
	        		final Bundle params = new Bundle();
	        		params.putString("message", msg);
	        		params.putString("caption", "Sample Mall - Facebook");
	        		 app.shareDialog("Share Event", msg, params, "me/feed");              
	        		        		
	    // END sending share via Facebook                
	}
	/**
	 * Inner task that reads appDelegate and storeBundle from the fragment on a background thread.
	 * It downloads the coupon to pdf/<store id>.pdf on external storage, then opens it in a PDF
	 * viewer if one is installed.
	 */
	public class DownloadPDFAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * Used from the UI-thread callbacks to call isAdded and stopLoadingAnimation.
		 */
		private MallEventListDetail fragment;
		/**
		 * Set in doInBackground and read by showPdf during onPostExecute; AsyncTask runs those two
		 * in that order.
		 */
		private String filename = null;
	    public DownloadPDFAsyncTask(MallEventListDetail fragment){
	        this.fragment = fragment;       
	    }
	    /**
	     * If the folder or file cannot be made, the FileOutputStream in DownloadFile fails, that
	     * returns "bad" and the task is cancelled. An earlier coupon for the same store is
	     * overwritten, since FileOutputStream truncates the file.
	     */
	    @Override
	    protected String doInBackground(String... urls) {
	        String extStorageDirectory = Environment.getExternalStorageDirectory()
	                .toString();

	        File folder = new File(extStorageDirectory, "pdf");
	        folder.mkdir();
	        // One file per store id, so id 42 gives "42.pdf".
	        filename = appDelegate.getStoreManager()._id[storeBundle.getInt("storePosition")]+".pdf";
	        File file = new File(folder, filename);
	        try {
	            file.createNewFile();

	        } catch (IOException e) {
	            e.printStackTrace();
	        }

	        String url = urls[0];

	        // A failed download cancels the task, so onCancelled reports it instead of opening the file.
	        if (DownloadFile(url, file).equals("bad"))
	        	cancel(false);

	        // The result is not used; the outcome is signalled by whether the task was cancelled.
	        return null;
	    }

	    /**
	     * AsyncTask calls this only when the task was not cancelled, which here means the download
	     * returned "good".
	     */
	    @Override
	    protected void onPostExecute(String result) {
	    	
	    	// The viewer opens only while this screen is still shown.
	    	if (fragment.isAdded())
	    		showPdf();	    			
	    	fragment.stopLoadingAnimation();
	    }

	    /**
	     * The toast's context is the application object, which does not depend on the fragment
	     * still being attached.
	     */
	    @Override
	    protected void onCancelled() {
	    	Toast.makeText(appDelegate, "Error downloading coupon.",
	    			Toast.LENGTH_LONG).show();
	    	fragment.stopLoadingAnimation();
	    }

	    /**
	     * Streams the response body to the file in 1024-byte chunks and returns "good". Any
	     * exception returns "bad", including a failed connection or an HTTP error status that
	     * makes getInputStream throw. The try-with-resources blocks close both streams, and
	     * finally disconnects.
	     */
	    private String DownloadFile(String fileURL, File file) {
	        HttpURLConnection c = null;
	        try (FileOutputStream f = new FileOutputStream(file)) {
	            URL u = new URL(fileURL);
	            c = (HttpURLConnection) u.openConnection();
	            c.setRequestMethod("GET");
	            c.setDoOutput(false);
	            c.connect();

	            try (InputStream in = c.getInputStream()) {

	                byte[] buffer = new byte[1024];
	                int len = 0;
	                // read returns -1 at end of stream; the loop stops on that and also on a
	                // zero-length read.
	                while ((len = in.read(buffer)) > 0) {

	                    f.write(buffer, 0, len);
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	            return "bad";
	        } finally {
	            if (c != null)
	                c.disconnect();
	        }
	        return "good";
	    }

	    /**
	     * Rebuilds the path from the same storage folder and filename doInBackground used. It
	     * first asks the package manager for an activity that handles PDFs; if none is found,
	     * nothing opens and no message is shown.
	     */
	    private void showPdf() {
	        File file = new File(Environment.getExternalStorageDirectory() + "/pdf/"
	                + filename);
	        PackageManager packageManager = appDelegate.getPackageManager();
	        Intent testIntent = new Intent(Intent.ACTION_VIEW);
	        testIntent.setType("application/pdf");
	        if (packageManager.queryIntentActivities(testIntent,
	                PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
	            Intent intent = new Intent();
	            intent.setAction(android.content.Intent.ACTION_VIEW);
	            Uri uri = Uri.fromFile(file);
	             intent.setDataAndType(uri, "application/pdf");
	             // This is the outer fragment's startActivity; onPostExecute calls showPdf only
	             // while isAdded is true.
	             startActivity(intent);
	        }
	    }

	}
		 
	/**
	 * Dispatches by view id to the four buttons wired in onCreateView; any other id is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shareButton:
			pressShare(v);
			break;

		case R.id.viewStButton:
			pressViewStore(v);
			break;
		case R.id.couponbutton:
			pressCoupon(v);
			break;
		case R.id.moreonlinebutton:
			pressMoreOnline(v);
			break;
		default:
			return;
			
		}
	}	
	/**
	 * Called from onResume and from both task completion callbacks.
	 */
	public void stopLoadingAnimation(){
		mShowLoading.showProgress(false);
	}
}
