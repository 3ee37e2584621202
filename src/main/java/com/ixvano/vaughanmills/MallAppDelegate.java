/*
 * Starts AppMain and then VendorScreen, then finishes itself so it does not stay in the back
 * stack. Also offers helpers that send a support email through a chooser and open a URL in a
 * viewer app.
 */
package com.ixvano.vaughanmills;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

/**
 * Entry activity that starts AppMain with the splash screen over it and then closes itself.
 */
public class MallAppDelegate extends Activity {
	
	StoreManager sManager;
	MallEventManager cManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		System.out.println("APP DELEGATE runs!");

		// requestWindowFeature must come before setContentView; calling it afterwards makes
		// Android throw an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		// A failure to start AppMain is only printed; finish() still runs either way.
		try{
		
		Intent appMainIntent = new Intent(this, AppMain.class);
        startActivity(appMainIntent);
        // Started after AppMain, so VendorScreen sits above it in the task.
        startActivity(new Intent(this, VendorScreen.class));
		
		} 
		
		catch(Exception e)
		
		{
			
			e.printStackTrace();
			
		}

	  	finish();
	  	
	}
		
	public void callEmail(){
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser mostly to email-capable apps.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@vendor.example" });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				"Sample Plaza Mall Android App");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "");
		
		// The chooser's title is the support address itself.
		startActivity(Intent.createChooser(
				emailIntent,
				"support@vendor.example"));
		
	}
	
	public void callBrowser(String url) {
		
		Intent myIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(url));
		startActivity(myIntent);
		
	}
		
}
