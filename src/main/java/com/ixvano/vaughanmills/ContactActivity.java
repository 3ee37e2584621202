/*
 * Shows a contact screen with three tabs, each picking one entry from several parallel arrays:
 * logo, description, phone number, website, email address and directions link. The chosen tab is
 * held in currentCompany, and every action handler reads it to pick its entry, so the arrays must
 * keep the same order and have at least three entries. onCreate gets the application delegate and
 * the analytics tracker. onCreateView inflates the layout and sends every button click through
 * onClick, and onStart redraws the current selection. The website and hours actions first ask the
 * delegate whether the network is up; phone, email and directions hand off to other apps through
 * intents.
 */
package com.ixvano.vaughanmills;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class ContactActivity extends Fragment implements View.OnClickListener {
	
	TECAppDelegate appDelegate;
	public GoogleAnalytics mGaInstance;
	public Tracker mGaTracker;
	ImageView companyLogo;
	TextView companyText;
	ImageButton company0,company1,company2;
	ImageButton phone,mail,website,map,hoursButton,directionButton;
	ListView menuList;
	Intent tutIntent;
	
	/**
	 * Indexed by currentCompany together with companyInfo, phoneNumbers, websites, email and
	 * directions; index 0 is the first tab, 1 the second, 2 the third.
	 */
	int logos[] = {R.drawable.banner_vm,R.drawable.banner_ivanhoe,R.drawable.banner_mf};
	String companyInfo[]  =   {
			"Welcome to a place where fashion, plus outlets, dining and entertainment equals a destination you have to experience to believe...It's the thrill of the find that draws savvy shoppers to Sample Outlet Centre, where an exceptional mix of luxury outlets and specialty concept stores make it a top destination!One of the most unique collections found anywhere in Canada presents an unrivalled luxury outlet shopping experience for savvy shoppers from all over the globe.The world's leading fashion and lifestyle brands await you including; Holt Renfrew Last Call, Juicy Couture Outlet, Calvin Klein Outlet, Lacoste Outlet, AIX Armani Exchange Outlet, Hugo Boss Factory Store, Banana Republic Factory Store, Michael Kors Outlet, Joe Fresh, BCBG Max Azria Outlet, Tommy Hilfiger Outlet and so many more.Sample Outlet Centre also includes world-class entertainment attractions, such as Hollywood's Lucky Strike Lanes, Pro Hockey Life, Bass Pro Shops Outdoor Word and LEGOLAND Discovery Centre (opening Spring 2013).Located in the city of Vaughan, just 32 kilometres north of downtown Toronto, the centre is easily accessible along Highway 400 northbound. In fact, free transportation can be accessed by using the Sample Outlet Centre Shopping Shuttle. Roundtrip, daily departures leave from Toronto's Union Station between May 1 - September 30."
			,"Northfield Realty is one of the 10 largest real estate companies in the world, with a portfolio composed primarily of shopping centres, office buildings and multiresidential properties. As at December 31, 2011, it had more than CAD30 billion of assets located in over 20 countries around the world."
			," Brightpath Apps collaborates with our enterprise and marketing clients, to leverage the mobile channel. Our proprietary software has been specifically designed for these strategic initiatives. We unlock the potential of mobile for your organization - today and for the future."};

	
	/**
	 * Digits only; placePhoneCall adds the "tel:" prefix. An empty entry would make the call
	 * dialog do nothing on OK.
	 */
	String phoneNumbers[] = {"5550100000","5550100001","18005550199"};
	String websites[] = {"http://www.sample-outlet-centre.example","http://www.northfield-realty.example/","http://www.brightpath-apps.example"};
	String email[] =  {"info@sample-outlet-centre.example","communications@northfield-realty.example","contact@brightpath-apps.example"};
	/**
	 * Only the first company has a directions link; the other entries are empty and getDirections
	 * never reads them.
	 */
	String directions[] = {"http://maps.google.ca/maps?client=safari&rls=en&q=100+Example+Road++Sample+City,+ON+A1A+1A1&oe=UTF-8&redir_esc=&um=1&ie=UTF-8&hq=&hnear=100+Example+Road,+Sample+City,+ON+A1A+1A1&gl=ca&ei=XAIGT6rAJYfu0gH669CkAg&sa=X&oi=geocode_result&ct=title&resnum=1&ved=0CB0Q8gEwAA","",""};
	
	/**
	 * Selected tab, 0 to 2. It lives on the fragment rather than on the view, so onStart can
	 * rebuild the display from it after the view is recreated.
	 */
	int currentCompany = 0;
	
	Intent menuIntents[] = new Intent[6];
	String menu[] = {"Home","Stores","Dining","Style Guide","My Mall","Info"};
	int menuImages[] = {R.drawable.icon_home,R.drawable.icon_store,R.drawable.icon_dining,R.drawable.icon_info};
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The application object is cast to TECAppDelegate. onStart and the network checks use it,
		// and the fragment lifecycle calls onCreate before either of them.
		appDelegate = (TECAppDelegate)this.getActivity().getApplicationContext();
	    mGaInstance = GoogleAnalytics.getInstance(getActivity());
	    mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");		
	} 
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.contact_layout, container, false);
    	company0 = (ImageButton) v.findViewById(R.id.company0_button);
		company0.setOnClickListener(this);
		company1 = (ImageButton) v.findViewById(R.id.company1_button);
		company1.setOnClickListener(this);
		company2 = (ImageButton) v.findViewById(R.id.company2_button);
		company2.setOnClickListener(this);
		
    	companyLogo = (ImageView)v.findViewById(R.id.logo);
    	companyText = (TextView)v.findViewById(R.id.companyInfo);
    	
    	phone = (ImageButton) v.findViewById(R.id.ccall_button);
    	phone.setOnClickListener(this);
		website = (ImageButton) v.findViewById(R.id.cwebsite_button);
		website.setOnClickListener(this);
    	mail = (ImageButton) v.findViewById(R.id.cemail_button);
    	mail.setOnClickListener(this);
    	map = (ImageButton) v.findViewById(R.id.cdirections_button);
    	map.setOnClickListener(this);
    	hoursButton = (ImageButton) v.findViewById(R.id.chours_button);
    	hoursButton.setOnClickListener(this);
    	
    	
		// Reads this app's own versionName from the package manager. A NameNotFoundException is
		// only printed, so versionText keeps the text the layout gave it.
		try {
			String versionText = this.getActivity().getPackageManager().getPackageInfo(this.getActivity().getPackageName(), 0).versionName;
			((TextView)v.findViewById(R.id.versionText)).setText("Version "+versionText);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		return v;
		
	}	
	
	public void onStart() {
		super.onStart();
		// Logged on every start, including a return from a browser, mail app or dialer that this
		// screen launched.
		appDelegate.statMgr.recordEvent("INFO_PRESSED");
		// Logo, description, directions button and tabs are re-applied from currentCompany so they
		// match the selection after the view is recreated.
		updateCompanyInfo();
		company0.setBackgroundResource(currentCompany == 0 ? R.drawable.tab_aventura_selected : R.drawable.tab_aventura);
		company1.setBackgroundResource(currentCompany == 1 ? R.drawable.tab_turnberry_selected : R.drawable.tab_turnberry);
		company2.setBackgroundResource(currentCompany == 2 ? R.drawable.tab_mf_selected : R.drawable.tab_mf);
	}
	
	public void onResume(){
		// Sent on every resume, so coming back from a launched app counts as another view.
		mGaTracker.sendView("Contact");
		super.onResume();
	}
	
	/**
	 * Each pressCompany method gives its own tab the selected background and the other two the
	 * normal one, then refreshes the content; for example, pressing the second tab sets
	 * currentCompany to 1 and shows logos[1] and companyInfo[1].
	 */
	public void pressCompany0(View v){
		mGaTracker.sendView("CONTACT VAUGHANMILLS");
		currentCompany = 0;
		company0.setBackgroundResource(R.drawable.tab_aventura_selected);
		company1.setBackgroundResource(R.drawable.tab_turnberry);
		company2.setBackgroundResource(R.drawable.tab_mf);
		updateCompanyInfo();
	}
	
	public void pressCompany1(View v){
		mGaTracker.sendView("CONTACT IVANHOE");
		currentCompany = 1;
		company0.setBackgroundResource(R.drawable.tab_aventura);
		company1.setBackgroundResource(R.drawable.tab_turnberry_selected);
		company2.setBackgroundResource(R.drawable.tab_mf);
		updateCompanyInfo();
	}
	
	public void pressCompany2(View v){
		mGaTracker.sendView("CONTACT IXVANO");
		currentCompany = 2;
		company0.setBackgroundResource(R.drawable.tab_aventura);
		company1.setBackgroundResource(R.drawable.tab_turnberry);
		company2.setBackgroundResource(R.drawable.tab_mf_selected);
		updateCompanyInfo();
	}
	
	/**
	 * Assumes currentCompany is 0, 1 or 2, since any other value would run past the arrays. The
	 * directions button background changes per company, and only the first-company branch touches
	 * the hours button.
	 */
	public void updateCompanyInfo(){
		companyLogo.setBackgroundResource(logos[currentCompany]);
		companyText.setText(companyInfo[currentCompany]);
		if (currentCompany==0){
			mail.setVisibility(View.VISIBLE);
			hoursButton.setVisibility(View.VISIBLE);
			map.setBackgroundResource(R.drawable.button_contacts_directions);
		} else if (currentCompany==1){
			mail.setVisibility(View.VISIBLE);
			map.setBackgroundResource(R.drawable.btn_ivanhoe);
		} else if (currentCompany==2){
			mail.setVisibility(View.VISIBLE);
			map.setBackgroundResource(R.drawable.btn_mf);
		}
	}
	
	/**
	 * Opens a fixed address whatever tab is selected; with no network, the delegate shows its
	 * error on this fragment's activity instead.
	 */
	public void pressHours(View v){
		if(appDelegate.isNetworkAvailable()){
			callBrowser("http://www.northfield-realty.example/");
		} else {
			appDelegate.noInternetError(this.getActivity());
		}
	}
	
	/**
	 * Opens the selected company's site; for example, currentCompany 2 opens websites[2].
	 */
	public void pressWebsite(View v){
		if(appDelegate.isNetworkAvailable()){
			callBrowser(websites[currentCompany]);
		} else {
			appDelegate.noInternetError(this.getActivity());
		}
		
	}
	
	public void emailCompany(View v){
		callEmail();
	}
	
	/**
	 * Acts only for the first company, whose entry is the only non-empty directions link, and it
	 * makes no network check.
	 */
	public void getDirections(View v){
		if (currentCompany==0){
			callBrowser(directions[currentCompany]);
		}
		
	}
	
	/**
	 * ACTION_VIEW on an http URI lets the system choose a browser or map app; startActivity throws
	 * ActivityNotFoundException if no app can handle it.
	 */
	public void callBrowser(String url){
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(myIntent);
	}
	
	public void callEmail(){
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// The intent does not have a URI, so declare the "message/rfc822" MIME type
		emailIntent.setType("message/rfc822");
		// EXTRA_EMAIL must be a String array, even for a single recipient.
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {email[currentCompany]}); // recipients
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Example Plaza Android App");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "");
		// The chooser lists every app that handles message/rfc822, so the user picks which mail
		// client to use.
		startActivity(Intent.createChooser(emailIntent, "Send Mail..."));
	}	
	
	
	/**
	 * Asks for confirmation before calling. The OK listener reads currentCompany when OK is
	 * pressed, not when the dialog is built.
	 */
	public void callCompany(View view) {
		AlertDialog.Builder callDialogBuilder = new AlertDialog.Builder(this.getActivity());
		callDialogBuilder.setMessage("Do you want to make a call?")
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Empty entries are skipped, so no call intent is ever sent with a
								// bare "tel:" URI.
								if (phoneNumbers[currentCompany].length()>0){
									placePhoneCall(phoneNumbers[currentCompany]);
								}
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								//If user doesn't wish to call store
								Toast.makeText(ContactActivity.this.getActivity(), "Cancelled", Toast.LENGTH_SHORT).show();
							}
						});
		AlertDialog callStore = callDialogBuilder.create();
		callStore.show();
	}



	public void placePhoneCall(String number) {
		// ACTION_CALL dials at once with no confirmation from the dialer, so callCompany's dialog
		// is the only prompt; it needs the CALL_PHONE permission.
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + number));
		startActivity(callIntent);
	}
	
	/**
	 * One listener serves every button registered in onCreateView; it routes by view id and
	 * ignores ids it does not know.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.company0_button:
			pressCompany0(v);
			break;
		case R.id.company1_button:
			pressCompany1(v);
			break;
		case R.id.company2_button:
			pressCompany2(v);
			break;
		case R.id.ccall_button:
			callCompany(v);
			break;
		case R.id.cemail_button:
			emailCompany(v);
			break;
		case R.id.cwebsite_button:
			pressWebsite(v);
			break;
		case R.id.chours_button:
			pressHours(v);
			break;
		case R.id.cdirections_button:
			getDirections(v);
			break;
		default:
			break;
		}
	}
	
}
