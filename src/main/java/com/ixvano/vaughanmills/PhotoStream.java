/*
 * Runs the photo sharing screen: a grid of saved photos plus a button that gets a new photo from
 * the camera or the gallery. Each resume rebuilds the grid adapter with a column width fitted to
 * the screen and shows a hint image when PhotoManager.fileList is empty. The camera path writes to
 * a timestamped file named in advance and forwards its path to PhotoStreamDetail as "IMAGE". The
 * gallery path forwards the returned Uri as "GALLERY". The first start ever opens the tutorial
 * once, remembered in default shared preferences.
 */
package com.ixvano.vaughanmills;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoStream extends MallActivity {

	/**
	 * Application object cast to the app's own type; supplies statMgr and receives this screen
	 * through pS.
	 */
	TECAppDelegate appDelegate;
	GridView gridview;
	 
	 private Uri mCapturedImageURI;
	
	/**
	 * Column width in dp from setColumnWidth, passed to each new PhotoGridAdapter.
	 */
	private int	miColumnWidth;
	
	public GoogleAnalytics mGaInstance;
	public Tracker mGaTracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera target is restored before anything else, so a result arriving after the
		// screen is rebuilt still finds its path.
		if (savedInstanceState != null) {
			mCapturedImageURI = savedInstanceState.getParcelable("mCapturedImageURI");
		}
		
		appDelegate = (TECAppDelegate)getApplicationContext();
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.photo_stream);
 
        TextView tV = (TextView) findViewById(R.id.campView1);
        Typeface tf = Typeface.createFromAsset(tV.getContext().getAssets(), "fonts/crawmodernregular.ttf");
        tV.setTypeface(tf);
		 
		 gridview = (GridView) findViewById(R.id.gridview);
		 
		 // Publishes this screen on the application object for other code to reach.
		 appDelegate.pS = this;
	     
	     mGaInstance = GoogleAnalytics.getInstance(this);
	     mGaTracker = mGaInstance.getTracker("UA-40014802-1");

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept for a screen rebuilt while the camera is in front.
		outState.putParcelable("mCapturedImageURI", mCapturedImageURI);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		showTutorial();
	}
	
	 @Override
	 public void onResume(){
		 // The grid is rebuilt on every resume, so returning from another screen shows the current
		 // photo list.
		 mGaTracker.sendView("SNAP & SHARE");
		 setupGrid();
		 super.onResume();
	 }
	

	private void setColumnWidth() {
		//Puts GridView into proper layout based on screen size.
		
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Screen width converted from pixels to dp.
		int dpWidth  = (int) (dm.widthPixels / dm.density);
		// Normal screens aim for 100dp columns, others for 150dp.
		boolean normalScreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
		float mfNumColumn = normalScreen ? (dpWidth / 100.0f) : (dpWidth / 150.0f);
		int iNumColumn = (int)mfNumColumn;				
		float fNumCol = mfNumColumn - iNumColumn;
		// A leftover above 0.7 adds a column: 360dp on a normal screen gives 3.6, so 3 columns of
		// 120dp, while 380dp gives 3.8, so 4 columns of 95dp.
		iNumColumn = fNumCol > 0.7 ? iNumColumn + 1 : iNumColumn;				
		gridview.setNumColumns(iNumColumn);
		miColumnWidth = dpWidth/iNumColumn;		
	}
	
	 public void pressTutorial(View v){
			Intent tutIntent = new Intent(this, PhotoStreamTutorial.class);
			startActivity(tutIntent);
	 }
	
	 public void setupGrid() {

			setColumnWidth();
			// A fresh adapter each call, sized by the width just computed.
			gridview.setAdapter(new PhotoGridAdapter(this, miColumnWidth));
			
			ImageView iv = (ImageView) findViewById(R.id.snap_message);
			// Reads the static list directly; the hint image shows only when it holds no paths.
			if (PhotoManager.fileList.size() == 0) {
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.GONE);
			}
		 
	 }
	 
	public void pressShare(View v){
		// The event is recorded before the dialog opens, so it counts taps, not completed shares.
		appDelegate.statMgr.recordEvent("SNAP_SHARE_CAMERA");
		//Present the user with the option to take a photo OR go to the gallery to choose a photo
		 appDelegate = (TECAppDelegate)getApplicationContext();
		 // The dialog is made non-cancelable, so the back key does not close it and Cancel is the
		 // way out.
		 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set title
		 alertDialogBuilder.setTitle("Share an image");
			// set dialog message
			 alertDialogBuilder
			.setMessage("Where would you like to share the image from?")
			.setCancelable(false)
			.setNegativeButton("Camera",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				//Go to camera
				pressCamera();
			}
			})
			.setNeutralButton("Gallery",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				//Go to gallery
				pressGallery();
			}
			})
			.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
		 
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
		 
				// show it
				alertDialog.show();
	}
	
	public void pressCamera() {
		// Devices without a camera only get a toast.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
     	   Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
     	   SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
     	   String timeStamp = dateFormat.format(new Date());
     		// Names the target like IMG_yyyyMMdd_HHmmss.jpg in the camera folder, so each capture
     		// gets its own file.
     		File photo=new File(Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera", "IMG_"+ timeStamp + ".jpg");
     		
            // onActivityResult reads this field rather than the returned intent. onCreate restores
            // it from the saved state.
            mCapturedImageURI = Uri.fromFile(photo);
            
             intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
     	   // Request code 117 is what onActivityResult matches for the camera branch.
     	   startActivityForResult(intent,117);
	} else {
		Toast.makeText(getBaseContext(), "Camera is not available", Toast.LENGTH_LONG).show();
		}
	}
	
	public void pressGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Request code 10 marks the gallery branch in onActivityResult.
		startActivityForResult(intent, 10);
	}
	
    /**
     * Returns the path of the MediaStore image with the highest _ID, or an empty string when there
     * are no rows.
     */
    private String getLastImagePath() {
        final String[] imageColumns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
        final String imageOrderBy = MediaStore.Images.Media._ID+" DESC";
        final String[] imageColumns2 = { MediaStore.Images.Media.DATA };
        String imagePath = "";

        Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, null, null, imageOrderBy);
        if(imageCursor.moveToFirst()){
            int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
            String fullPath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
            Log.d("PhotoStream", "getLastImageId::id " + id);
            Log.d("PhotoStream", "getLastImageId::path " + fullPath);
            imagePath = fullPath;
        }
        imageCursor.close();

        return imagePath;
    }
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("INSIDE!!!" + requestCode + resultCode + data);
		
		// The camera branch does not need the result intent. The path comes from the Uri stored in
		// pressCamera. A cancelled camera wrote no file, so nothing opens.
		if (requestCode == 117 && resultCode == RESULT_OK) {
				
			//Start a new class
			Intent intent = new Intent(getBaseContext() , PhotoStreamDetail.class);

			try {
				// Path part of the file Uri fixed before the camera started.
				intent.putExtra("IMAGE", mCapturedImageURI.getPath());
			} catch (IllegalArgumentException e) {
			    Log.e("error","trying another way");
			    // If reading the stored Uri throws, the newest MediaStore image is sent instead.
			    intent.putExtra("IMAGE", getLastImagePath());
			}
			startActivity(intent);
		
		} else if (requestCode == 10 && data != null) {
			//Start a new class
			Intent intent = new Intent(getBaseContext() , PhotoStreamDetail.class);

	 		// The gallery branch checks only that an intent came back, not the result code, and
	 		// passes the picked Uri on unchanged.
	 		intent.putExtra("GALLERY", data.getData());
			startActivity(intent);
			
		}
    }
	
	public void showTutorial(){
		
		// Recorded on every onStart, whether or not the tutorial is shown.
		appDelegate.statMgr.recordEvent("SNAP_SHARE_TUTORIAL");
		try {
			SharedPreferences savedValue = PreferenceManager.getDefaultSharedPreferences(this);
			// The default of true makes a first run, with no key stored yet, open the tutorial.
			Boolean firstLaunch = savedValue.getBoolean("firstLaunchSnap", true);
	    	
	    	if (firstLaunch ){
	    		Intent tutorialIntent = new Intent(PhotoStream.this, PhotoStreamTutorial.class);
				PhotoStream.this.startActivity(tutorialIntent);
	    	
				// Set boolean flag to indicate first launch has happened.
				SharedPreferences.Editor editor = savedValue.edit();
				editor.putBoolean("firstLaunchSnap", false);
				// commit writes synchronously, so the flag is stored before the next start checks
				// it.
				editor.commit();
			}
		  }
		  catch(Exception e)
		  {
			e.printStackTrace();
		  }
	}
	
	
	
}
