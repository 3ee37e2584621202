/*
 * Home screen list fragment that shows six fixed rows and routes taps to other screens. onCreate
 * takes the application object as TECAppDelegate, starts a background data refresh through
 * AsyncDataTask when the data manager is not yet marked updated, and caches the AssetManager
 * singleton. onStart then points the delegate's store and promotion managers at their JSON feeds.
 * The list adapter is built in onCreateView, and onDataUpdated redraws it so the hours row can
 * swap its spinner for the text held in AssetManager. Row taps record a stat event, then replace
 * the realtabcontent container with another fragment, open a browser or start MapActivity.
 */
package com.ixvano.vaughanmills;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeActivity extends ListFragment implements View.OnClickListener {

	FragmentActivity act;
	Intent storeList = null;
	Intent[] menuIntents = new Intent[5];
	String[] menu = { "Welcome", "Stores", "Dining", "My Centre", "Contact" };
	boolean switchPromotion = true;
	Intent mallEventsIntent = null, promoIntent = null, diningIntent = null;
	/**
	 * Row labels in display order; each index matches a branch in HomeListAdapter.getView and a
	 * case in onListItemClick, so reordering here means changing both.
	 */
	String[] items = { "EVENTS & PROMOS", "PARKING", "HOURS",
			"COST PER WEAR", "DIRECTORY MAP", "MESSAGE CENTRE" };
	TECAppDelegate appDelegate;
 public GoogleAnalytics mGaInstance;
    public Tracker mGaTracker;
    
	private HomeListAdapter mHomeListAdapter;
	private ImageView animatedSyncImage;
	String currentHours = null;
	protected static boolean register = true;
	/**
	 * Set true in onCreate and false in onStop, so it reports whether the fragment is between
	 * those two callbacks.
	 */
	public boolean mIsRunning = false;
	Intent mapIntent ;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mIsRunning = true;
		// The delegate must be fetched before updateAppData, which reads its data manager.
		appDelegate = ((TECAppDelegate) getActivity().getApplicationContext());
		updateAppData();
		updateLastUpdated();

		// Lock to portrait mode only
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		act = getActivity();						
		// Cached here because HomeListAdapter.getView reads the current hours from it, so it must
		// be set before the list first draws.
		assetMgr = AssetManager.getInstance();
				

		mGaInstance = GoogleAnalytics.getInstance(getActivity());

        mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");  
       
    
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.home_layout, container, false);
		animatedSyncImage = (ImageView) v.findViewById(R.id.asyncFrame);

		mHomeListAdapter = new HomeListAdapter();
		setListAdapter(mHomeListAdapter);
		
		return v;
	}

	@Override
	public void onResume() {
		// Logs a HOME screen view each time the fragment resumes.
		mGaTracker.sendView("HOME");         		
		super.onResume();
		

	}

	@Override
	public void onStart() {
		super.onStart();
		// Initialize Manager for store list and promotion list
		appDelegate.initStoreManager("http://www.server.example/propertyStores/VMILLS.json");
		appDelegate.initPromotionManager("http://www.server.example/storePromotionList/VMILLS.json");

	}
    
	public void updateAppData() {		
		
		// A task is started only while the data manager reports stale data; the task receives both
		// the manager and this fragment so it can call back when done.
		if (!appDelegate._dataManager._updated) {
			AsyncDataTask task = new AsyncDataTask();
			task._dataManager = appDelegate._dataManager;
			task._homeActivity = this;
			task.execute(400);
		}

		
	}

	public void updateAppData(View v) {
		// Clearing the flag first makes the guarded overload always launch a new task.
		appDelegate._dataManager._updated = false;
		updateAppData();
	}

	public void passHome() {
		appDelegate.addHomeActivity(this);
	}

	/**
	 * Opens the promotion store list in the shared tab container; addToBackStack lets the back
	 * button return here.
	 */
	public void pressPromo(View v) {
		PromotionStoreList promo = new PromotionStoreList();
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.realtabcontent, promo);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	public void noInternetError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Offline Mode Enabled");
		builder.setMessage("For the latest mall, promotion and store information, please ensure you have an internet connection.");
		// Retry reruns updateAppData, which starts nothing unless the data manager is still
		// flagged as not updated.
		builder.setPositiveButton("Retry",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Update the Data
						updateAppData();
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}
    
	/**
	 * Shows the update dialog whenever the server version string differs from the installed
	 * versionName, ignoring case; for example web "1.3" against installed "1.2" prompts, and so
	 * does "1.1" against "1.2", since no ordering is compared.
	 */
	public void checkVersion( String webversion )
	{
		PackageInfo pInfo = null;
		
		System.out.println( "==== web version :" + webversion );
		
		try {
			pInfo = appDelegate.getPackageManager().getPackageInfo(appDelegate.getPackageName(), 0);		
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String version = pInfo.versionName;
		
		if( !webversion.equalsIgnoreCase(version) )
		{
			showUpdateDialog();
		}		
	}
	
	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Update Available");
		builder.setMessage("A new version of Example Mall app is available in the Google Play store.");
		builder.setPositiveButton("Update Now",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final String appName = "com.ixvano.vaughanmills";         		
						// The market scheme asks the device's store app to open the listing for
						// this package.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +appName)));					         		
					}
				});
		builder.setNegativeButton("Update Later",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}  
	
	public void callBrowser( String url ) {
	        		
		// The full URL is sent as the analytics view name before the browser intent is fired.
		mGaTracker.sendView(url );
			
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	startActivity(myIntent);	         		
	}	
	
	@Override
	public void onClick(View v) {
		v.getId();
		}
	
	public void exit()
	{
	}

	public void onDataUpdated() {

		mHomeListAdapter.notifyDataSetChanged();
	}

	public void updateLastUpdated() {
	}

	public String getCurrentDate() {
		// The pattern yields abbreviated month, two-digit day, four-digit year, two spaces, then
		// 12-hour time with an AM/PM marker, in the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy  hh:mm a");
		return sdf.format(new Date());

	}

	AssetManager assetMgr;

	/**
	 * Spins the sync icon in two stages: one 700 ms turn of 350 degrees, then, when it ends, an
	 * endless repeat of the same turn while updateAppData runs. Pivots are half the drawable's
	 * bounds, so a 48 by 48 drawable rotates about 24, 24.
	 */
	public void startSyncAnimation() {

		RotateAnimation anim = new RotateAnimation(0f, 350f,
				animatedSyncImage.getDrawable().getBounds().width() / 2,
				animatedSyncImage.getDrawable().getBounds().height() / 2);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(0);
		anim.setDuration(700);
		anim.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Clears the finished one-shot animation before starting the looping one.
				animatedSyncImage.setAnimation(null);
				RotateAnimation anim = new RotateAnimation(0f, 350f,
						animatedSyncImage.getDrawable().getBounds().width() / 2,
						animatedSyncImage.getDrawable().getBounds().height() / 2);
				anim.setInterpolator(new LinearInterpolator());
				anim.setRepeatCount(Animation.INFINITE);
				anim.setDuration(700);

				animatedSyncImage.startAnimation(anim);

				// The refresh begins only once the first 700 ms turn has ended.
				updateAppData();

			}
		});

		animatedSyncImage.startAnimation(anim);

	}

	/**
	 * Replaces the looping spin with a single 700 ms turn, so the icon makes one last rotation and
	 * then rests.
	 */
	public void stopSyncAnimation() {
		animatedSyncImage.setAnimation(null);
		RotateAnimation anim = new RotateAnimation(0f, 350f,
				animatedSyncImage.getDrawable().getBounds().width() / 2,
				animatedSyncImage.getDrawable().getBounds().height() / 2);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(0);
		anim.setDuration(700);

		animatedSyncImage.startAnimation(anim);

	}

	/**
	 * Backed by the items labels; the layout passed to super is not used for rows because getView
	 * inflates home_list_cell itself.
	 */
	class HomeListAdapter extends ArrayAdapter<Object> {

		
		public HomeListAdapter() {
			super(act, R.layout.promo_store_list_cell, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WindowManager wm = (WindowManager) act
					.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay();
			// A fresh row is inflated on every call; convertView is not reused.
			View row = act.getLayoutInflater().inflate(R.layout.home_list_cell,
					parent, false);
			TextView label = (TextView) row.findViewById(R.id.cName);
			TextView hours = (TextView) row.findViewById(R.id.hours);
			ProgressBar pb_hour = (ProgressBar) row.findViewById(R.id.pb_hour);

			label.setText(items[position]);
			label.setTextSize(14);
			label.setTextColor(Color.parseColor("#DAEDF7"));
			// The typeface is loaded from assets for every row drawn.
			Typeface tf = Typeface.createFromAsset(
					label.getContext().getAssets(),
					"fonts/crawmodernregular.ttf");
			label.setTypeface(tf);
			ImageView img = (ImageView) row.findViewById(R.id.homeListImage);
			if( position == 0 )
			{
				img.setImageResource(R.drawable.icon_promo);
				hours.setVisibility( View.GONE );
				pb_hour.setVisibility( View.GONE );
			}
			else if( position == 1 )
			{
				img.setImageResource(R.drawable.icon_parking);				
				hours.setVisibility( View.GONE );
				pb_hour.setVisibility( View.GONE );
			}
			else if( position == 2 )
			{
				img.setImageResource(R.drawable.icon_hours);
				// While the hours text is still empty the row shows a progress bar; once
				// AssetManager holds text and onDataUpdated redraws the list, the text replaces
				// the spinner in the FUTURAM font.
				if (assetMgr._currentHours.length() > 0) {
					hours.setVisibility(View.VISIBLE);
					pb_hour.setVisibility( View.GONE );
					hours.setText(assetMgr._currentHours);
					Typeface tf2 = Typeface.createFromAsset(
							label.getContext().getAssets(),
							"fonts/FUTURAM.TTF");
					hours.setTypeface(tf2);
				} else {

					pb_hour.setVisibility( View.VISIBLE );
					hours.setVisibility( View.GONE );

				}
			}
			else if( position == 3 )
			{
				img.setImageResource(R.drawable.icon_cal);
				hours.setVisibility( View.GONE );
				pb_hour.setVisibility( View.GONE );
			}
			else if( position == 4)
			{
				img.setImageResource(R.drawable.icon_map);
				hours.setVisibility( View.GONE );
				pb_hour.setVisibility( View.GONE );
			}
			else if( position == 5 )
			{
				img.setImageResource(R.drawable.icon_sms);
				hours.setVisibility( View.GONE );
				pb_hour.setVisibility( View.GONE );
			}

			return row;
		}
	}

    @Override
    public void onStop()
    {
    	super.onStop();
    	mIsRunning = false;
    }
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Each case matches the items index: the stats event is recorded first, then navigation
		// happens.
		switch (position) {
		
		case 0:
			appDelegate.statMgr.recordEvent( "HOME_EVENTS_PROMOS" );
			
			EventList events = new EventList();
			// The fragment is also pushed onto the delegate's own stack, alongside the
			// FragmentManager back stack.
			appDelegate.addItemToStack(events );
			FragmentTransaction transaction0 = getFragmentManager().beginTransaction();
			transaction0.replace(R.id.realtabcontent, events);
			transaction0.addToBackStack(null);
			transaction0.commit();
			break;
		case 1:
			
			appDelegate.statMgr.recordEvent( "HOME_PARKING" );
			
			Parking park = new Parking();
			appDelegate.addItemToStack(park);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.realtabcontent, park);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case 2:
			
			appDelegate.statMgr.recordEvent( "HOME_HOURS" );
			
			// Store hours open in the browser only when the delegate reports a network; otherwise
			// the delegate shows its own offline dialog.
			if( appDelegate.isNetworkAvailable() )
				callBrowser( "http://www.mall.example/Planning-Your-Visit/Store-Hours.aspx" );
			else
				appDelegate.noInternetError(getActivity());
			break;		
		case 3:
			appDelegate.statMgr.recordEvent( "HOME_CPW" );			
			
			CostPerWear cpw = new CostPerWear();
			appDelegate.addItemToStack(cpw);					
			FragmentTransaction transaction2 = getFragmentManager().beginTransaction();
			transaction2.replace(R.id.realtabcontent, cpw);
			transaction2.addToBackStack(null);
			transaction2.commit();
			break;			
		case 4:
			
			appDelegate.statMgr.recordEvent( "HOME_DIRECTORY" );
			
			// The map opens as a separate activity, not as a fragment in the tab container.
			Intent map = new Intent(getActivity(), MapActivity.class);
			map.putExtra("directCall", true);
			map.putExtra("whereAmIcall", false);			
			getActivity().startActivity(map);
			break;
			
		case 5:
			
			appDelegate.statMgr.recordEvent( "MESSAGE_CENTRE" );
			
			MessageCentre mc = new MessageCentre();
			// Pushed straight onto the delegate's homeStack list rather than through
			// addItemToStack as the other fragment rows are.
			appDelegate.homeStack.add(mc);					
			FragmentTransaction transaction3 = getFragmentManager().beginTransaction();
			transaction3.replace(R.id.realtabcontent, mc);
			transaction3.addToBackStack(null);
			transaction3.commit();
			break;			
		default:
			break;
		}

	}

}
