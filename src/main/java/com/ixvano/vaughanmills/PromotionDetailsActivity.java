/*
 * Shows one promotion's details from the Bundle arguments set by PromotionList, filling the title,
 * store name, dates, description and image each time the fragment starts or resumes. The coupon
 * button downloads the store's menu file in DownloadPDFAsyncTask to a pdf folder on external
 * storage and opens it in an installed PDF viewer. The loading indicator that pressCoupon shows is
 * cleared when that task ends or is cancelled. The more-online button opens the promotion's site
 * in a browser. Dates come from PromotionManager by the promoPosition index and the coupon path
 * from the store manager by storePosition, so both indexes must match those managers' current
 * arrays.
 */
package com.ixvano.vaughanmills;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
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

public class PromotionDetailsActivity extends Fragment implements View.OnClickListener {
	/**
	 * Application object cast to TECAppDelegate; it supplies the promotion and store managers and
	 * the connectivity checks, and the cast throws if the application is of another type.
	 */
	TECAppDelegate appDelegate;
	private ShowLoading mShowLoading;//use it when load data from server
	/**
	 * promoImageView shows the downloaded image inline; promoDetailImageLarge receives the same
	 * bitmap and is shown by openPromoImage and hidden by closePromoImage.
	 */
	ImageView promoImageView, promoDetailImageLarge = null;
	ImageButton moreOnlineButton, couponButton;
	AsyncImageTask promoTask = null;
	/**
	 * Image path read from the arguments in onCreateView; an empty value means no image, which
	 * turns off both the download and the enlarged view.
	 */
	String promoImage;
	/**
	 * Prefix joined to image paths and store menu paths to build download addresses.
	 */
	String serverUrl = "http://www.promo-server.example";
	/**
	 * Cached arguments; most methods re-read getArguments() into it before use.
	 */
	Bundle promoBundle;
	public GoogleAnalytics mGaInstance;
	public Tracker mGaTracker;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		appDelegate = (TECAppDelegate) getActivity().getApplicationContext();
		mShowLoading = new ShowLoading(getActivity());
		
		mGaInstance = GoogleAnalytics.getInstance(getActivity());
		// Tracker used by onResume, pressCoupon, pressMoreOnline and callBrowser to record screen
		// views.
		mGaTracker = mGaInstance.getTracker("UA-00000000-0");
	}//onCreate

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.promotion_details, container, false);
		promoBundle = getArguments();
		// Requires arguments: with none, getArguments() returns null and this line throws.
		promoImage = promoBundle.getString("promoImage");

		appDelegate = (TECAppDelegate) getActivity().getApplicationContext();
		Button viewStoreBtn = (Button) v.findViewById(R.id.viewStButton);
		promoImageView = (ImageView) v.findViewById(R.id.promoDetailImage);
		// Tapping the inline image reveals the large copy, subject to the checks in
		// openPromoImage.
		promoImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openPromoImage();
			}//onclick
		});//setOnClickListener

		// The store and share buttons from the layout stay hidden on this screen.
		viewStoreBtn.setVisibility(View.INVISIBLE);
		Button shareBtn = (Button) v.findViewById(R.id.shareButton);
		shareBtn.setVisibility(View.INVISIBLE);
		moreOnlineButton = (ImageButton) v.findViewById(R.id.moreonlinebutton);
		// Both image buttons route through onClick, which dispatches on the view id.
		moreOnlineButton.setOnClickListener(this);
		couponButton = (ImageButton) v.findViewById(R.id.couponbutton);
		couponButton.setOnClickListener(this);
		promoDetailImageLarge = (ImageView) v.findViewById(R.id.PromoDetailImageLarge);

		return v;
	}//onCreateView

	@Override
	public void onStart() {
		// These setters call getView(), so they need the layout from onCreateView, which is why
		// they run here and not in onCreate.
		setTitle();
		setCouponButtons();
		setPromoTitle();
		setPromoDate();
		setPromoImage();
		super.onStart();
	}//onStart

	@Override
	public void onResume() {
		// Clears any loading indicator left from a coupon download, then refreshes every field and
		// reports the view with the promotion id.
		stopLoadingAnimation();
		setTitle();
		setCouponButtons();
		setPromoTitle();
		setPromoDate();
		setPromoImage();
		promoBundle = getArguments();

		//google analytics send view
		mGaTracker.sendView("PROMOTION DETAIL "+promoBundle.getInt("promoId"));

		super.onResume();
	}//onResume

	private void setCouponButtons() {
		promoBundle = getArguments();
		// Both buttons start hidden and each is shown only when its source is non-empty, so a
		// promotion with no site and a store with no menu leave neither visible.
		couponButton.setVisibility(View.GONE);
		moreOnlineButton.setVisibility(View.GONE);
		if (promoBundle.getString("promoSite") != null && !promoBundle.getString("promoSite").equals("")) {
			moreOnlineButton.setEnabled(true);
			moreOnlineButton.setVisibility(View.VISIBLE);
		}//if
		
		// The coupon path is the store manager's _storeMenu entry at storePosition, the same entry
		// pressCoupon downloads.
		if (appDelegate.getStoreManager()._storeMenu[promoBundle.getInt("storePosition")] != null && !appDelegate.getStoreManager()._storeMenu[promoBundle.getInt("storePosition")].equals("")) {
			couponButton.setEnabled(true);
			couponButton.setVisibility(View.VISIBLE);
		}//if
	}//setCouponButtons

	/**
	 * Sets the title text view
	 */
	private void setTitle() {
		TextView v = (TextView) getView().findViewById(R.id.detailTitle);
		v.setText("Details");
		v.setVisibility(TextView.VISIBLE);
		Typeface tf = Typeface.createFromAsset(v.getContext().getAssets(),
                "fonts/crawmodernregular.ttf");
        v.setTypeface(tf);
	}//setTitle

	private void setPromoTitle() {
		promoBundle = getArguments();
		String pTitle = promoBundle.getString("promoName");
		
		// Store name goes on the first line and promotion name on the second.
		pTitle = promoBundle.getString("storeName") + "\n" + pTitle;
		
		TextView v = (TextView) getView().findViewById(R.id.promoTitle);
		v.setText(pTitle);
		Typeface tf = Typeface.createFromAsset(v.getContext().getAssets(),
                "fonts/FUTURAM.TTF");
        v.setTypeface(tf);
        
	}//setPromoTitle

	private void setPromoDate() {
		promoBundle = getArguments();
		// Formats as abbreviated weekday, abbreviated month and day of month, with no year.
		SimpleDateFormat sd = new SimpleDateFormat("E MMM d");

		// Dates are read from the manager's Date arrays at promoPosition, not from the promoStart
		// and promoEnd strings, which exportEvent uses.
		Date start = appDelegate.getPromotionManager()._startDate[promoBundle.getInt("promoPosition")];
		Date end = appDelegate.getPromotionManager()._endDate[promoBundle.getInt("promoPosition")];

		String pStart = "Start: "+ sd.format(start);
		TextView startView = (TextView) getView().findViewById(R.id.promoStart);
		startView.setText(pStart);
		
		// One typeface loaded here serves the start, end and description views.
		Typeface tf = Typeface.createFromAsset(startView.getContext().getAssets(),
                "fonts/minionprosemibold.ttf");
		startView.setTypeface(tf);

		String pEnd = "End:   "+ sd.format(end);
		TextView endView = (TextView) getView().findViewById(R.id.promoEnd);
		endView.setText(pEnd);
		endView.setTypeface(tf);
		
		TextView descView = (TextView) getView().findViewById(R.id.promoDesc);
		descView.setText(promoBundle.getString("promoDesc"));
		descView.setTypeface(tf);
		
	}//setPromoDate

	private void setPromoImage() {
		promoBundle = getArguments();
		String imageUrl = serverUrl+ promoBundle.getString("promoImage");
		
		// Uses the promoImage field set in onCreateView; with no connection nothing is downloaded
		// and the inline view is left as it is.
		if (promoImage.length() > 0) {
			if (appDelegate.hasInternetConnection()) {
				// downloaded off the UI thread; the same bitmap fills the large image
				promoTask = new AsyncImageTask() {
					@Override
					protected void onPostExecute(Bitmap bm) {
						super.onPostExecute(bm);
						promoDetailImageLarge.setImageBitmap(bm);
					}
				};
				promoTask.setImageView(promoImageView);
				promoTask.execute(imageUrl);
				promoImageView.setVisibility(View.VISIBLE);
				promoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}//if
		} else {
			promoImageView.setVisibility(View.VISIBLE);
		}//if-else
	}//setPromoImage


	/**
	 * Builds a calendar edit request for an all-day event spanning the promotion; promoStart and
	 * promoEnd must be MM-dd-yyyy, the format PromotionList writes, or parse throws ParseException
	 * to the caller.
	 */
	public void exportEvent(View v) throws ParseException {
		promoBundle = getArguments();

		SimpleDateFormat sd = new SimpleDateFormat("MM-dd-yyyy");
		Date promoStartDate = sd.parse(promoBundle.getString("promoStart"));
		Date promoEndDate = sd.parse(promoBundle.getString("promoEnd"));

		Calendar cal = Calendar.getInstance();

		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");

		// One Calendar is reused: its time is set to the start and read, then set to the end and
		// read again.
		cal.setTime(promoStartDate);
		intent.putExtra("beginTime", cal.getTimeInMillis());
		intent.putExtra("allDay", true);
		cal.setTime(promoEndDate);
		intent.putExtra("endTime", cal.getTimeInMillis());
		intent.putExtra("title", promoBundle.getString("promoName"));
		intent.putExtra("description", promoBundle.getString("promoDesc"));
		intent.putExtra("eventLocation", "123 Example Street, Sample City");
		startActivity(intent);

	}//exportEvent

	/**
	 * Requires both a connection and an image path, since the large view only gets a bitmap when
	 * setPromoImage has downloaded one.
	 */
	public void openPromoImage() {
		if (appDelegate.hasInternetConnection()) {
			if (promoImage.length() > 0) {
				promoDetailImageLarge.setVisibility(View.VISIBLE);
			}//if
		}//if
	}//openPromoImage

	public void closePromoImage(View v) {
		promoDetailImageLarge.setVisibility(View.INVISIBLE);
	}//closePromoImage

	/**
	 * Shows the loading indicator before the download starts; DownloadPDFAsyncTask clears it in
	 * onPostExecute or onCancelled.
	 */
	public void pressCoupon(View view) {
		mGaTracker.sendView("DOWNLOAD COUPON");
		mShowLoading.showProgress(true);
		promoBundle = getArguments();
		
		String fileurl=appDelegate.getStoreManager()._storeMenu[promoBundle.getInt("storePosition")];
		// Drops anything after the first .pdf, so a path such as /menus/a.pdf?v=2 becomes
		// /menus/a.pdf; a path without .pdf is used whole.
		if (fileurl.indexOf(".pdf") >= 0)
			fileurl=fileurl.substring(0, fileurl.indexOf(".pdf")+4);
		
		DownloadPDFAsyncTask pdfTask=new DownloadPDFAsyncTask(this);
		pdfTask.execute(serverUrl+fileurl);

		
	}//pressCoupon

	/**
	 * Runs the coupon download off the UI thread and holds the fragment to check it is still
	 * attached and to clear its loading indicator.
	 */
	public class DownloadPDFAsyncTask extends AsyncTask<String, Integer, String> {
		private PromotionDetailsActivity fragment;
		private String filename=null;
		public DownloadPDFAsyncTask(PromotionDetailsActivity fragment){
			this.fragment = fragment;
		}
		
		@Override
		protected String doInBackground(String... urls) {
			// Files go in a pdf folder under external storage; mkdir does nothing when the folder
			// already exists.
			String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		    File folder = new File(extStorageDirectory, "pdf");
		    folder.mkdir();

		    // Names the file after the store id, so each store has one file and a later download
		    // overwrites it.
		    filename=appDelegate.getStoreManager()._id[promoBundle.getInt("storePosition")]+".pdf";

		    File file = new File(folder, filename);
		    // A failure here is only logged; DownloadFile opens the file again and reports bad if
		    // that fails.
		    try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			String url = urls[0];
			// a failed download cancels the task, so onCancelled reports it
			if (DownloadFile(url, file).equals("bad"))
				cancel(false);
		    return null;
		}
		
		// Called once the background activity has completed
		@Override
		protected void onPostExecute(String res) {
			// the viewer opens only while this screen is still shown
			if (fragment.isAdded())
				showPdf();
			// Runs whether or not the viewer opened.
			fragment.stopLoadingAnimation();
		}
		
      @Override
      protected void onCancelled () {
    		// The loading indicator is cleared here too because onPostExecute does not run after a
    		// cancel.
    		Toast.makeText(appDelegate, "Error downloading coupon.", Toast.LENGTH_LONG).show();
    		fragment.stopLoadingAnimation();
      }
		//returns "good" if the file was downloaded, "bad" otherwise
		private String DownloadFile(String fileURL, File file) {

			HttpURLConnection c = null;
			// try-with-resources closes the output file and input stream in every case, and
			// finally releases the connection.
			try (FileOutputStream f = new FileOutputStream(file)) {
				URL u = new URL(fileURL);
				c = (HttpURLConnection) u.openConnection();
				c.setRequestMethod("GET");
				c.setDoOutput(false);
				c.connect();

				try (InputStream in = c.getInputStream()) {

					byte[] buffer = new byte[1024];
					int len = 0;
					// Copies in 1 KB chunks until read returns -1 at end of stream; any exception,
					// including an error status raised by getInputStream, makes the result bad.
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
	
		private void showPdf() {
			// Rebuilds the path doInBackground wrote, using the filename it stored.
			File file = new File(Environment.getExternalStorageDirectory() + "/pdf/" + filename);
			PackageManager packageManager = appDelegate.getPackageManager();
			Intent testIntent = new Intent(Intent.ACTION_VIEW);
			testIntent.setType("application/pdf");
			// Asks the package manager whether any activity handles PDF; if none does, nothing
			// opens and no message is shown.
			if (packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(file);
				intent.setDataAndType(uri, "application/pdf");
				startActivity(intent);
			}//if
	
		}
	}//DownloadPDFAsyncTask
	
	public void pressMoreOnline(View view) {
		if (appDelegate.isNetworkAvailable()) {
			mGaTracker.sendView("VIEW COUPON");
			// Reads promoBundle, which onResume and the setters have already filled from the
			// arguments.
			callBrowser(promoBundle.getString("promoSite"));
		} else {
			appDelegate.noInternetError(getActivity());
		}
	}//pressMoreOnline

	public void callBrowser(String url) {
		mGaTracker.sendView(url);
		if (!url.contains("http")) {
			url = "http://" + url;
		}//if

		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(myIntent);
	}//callBrowser

	@Override
	public void onClick(View v) {
		// Only the two image buttons register this listener; other ids are ignored.
		switch (v.getId()) {
		case R.id.couponbutton:
			pressCoupon(v);
			break;

		case R.id.moreonlinebutton:
			pressMoreOnline(v);
			break;
		}
	}

	public void stopLoadingAnimation() {
		mShowLoading.showProgress(false);
	}//stopLoadingAnimation


}//PromotionDetailsActivity
