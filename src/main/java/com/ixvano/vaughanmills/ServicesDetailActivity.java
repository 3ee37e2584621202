/*
 * Shows one guest service's title and description from the launching intent's extras and picks
 * which buttons appear. For the title "Centre Event Information", matched ignoring case, the small
 * button row shows and the large email button is hidden; any other title reverses that. onStart
 * and onResume both reapply this from getIntent. The email button opens a mail chooser and the
 * events button opens the calendar screen.
 */
package com.ixvano.vaughanmills;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ServicesDetailActivity extends MallActivity {
	TECAppDelegate appDelegate;

	TextView titleTextView, detailsTextView;
	LinearLayout smallButtonLinearLayout;
	ImageButton servicesEmailLargeButton;
	Intent mallEventsIntent;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guest_services_details);
		appDelegate = (TECAppDelegate) getApplicationContext();
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		detailsTextView = (TextView) findViewById(R.id.serviceDetail);
		titleTextView = (TextView) findViewById(R.id.servicesDetailTitle);
		
		smallButtonLinearLayout = (LinearLayout) findViewById(R.id.smallButtonLinearLayout);
		servicesEmailLargeButton = (ImageButton) findViewById(R.id.servicesEmailLargeButton);
		
	}
	
	@Override
	protected void onStart() {
		appDelegate.statMgr.recordEvent("SERVICES_DETAIL");
		setTitle();
		setDetails();
		setButtons();
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		setTitle();
		setDetails();
		setButtons();
		super.onResume();
	}
	
	private void setButtons() {
		// Expects the title and description extras that ServicesActivity puts; without extras
		// these calls fail with a null reference.
		Bundle data = getIntent().getExtras();
		String title = data.getString("title");
		if (title.equalsIgnoreCase("Centre Event Information")) {
			smallButtonLinearLayout.setVisibility(LinearLayout.VISIBLE);
			servicesEmailLargeButton.setVisibility(ImageButton.GONE);
		} else {
			smallButtonLinearLayout.setVisibility(LinearLayout.GONE);
			servicesEmailLargeButton.setVisibility(ImageButton.VISIBLE);
		}
	}
	
	private void setTitle() {
		String title = getIntent().getExtras().getString("title");
		titleTextView.setText(title);
	}
	
	private void setDetails() {
		String details = getIntent().getExtras().getString("description");
		detailsTextView.setText(details);
	}
	
	public void pressEmail(View v){
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The email message MIME type makes the chooser offer mail apps.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sample Plaza Android App");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"help@mall.example"});
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		startActivity(Intent.createChooser(emailIntent, "Send Mail..."));
		
	}
	
	public void pressMallEvents(View v){
		// The intent is built on the first press and reused on later ones.
		if(mallEventsIntent == null)
		{
			mallEventsIntent = new Intent(this, SimpleCalendarViewActivity.class);
		}
		startActivity(mallEventsIntent);
		
	}
	
}
