/*
 * Hosts the tab bar and one content area, realtabcontent. A tab tap goes through onClick: Home,
 * Stores and Contact clear the fragment back stack and put a new fragment in the area, while
 * Dining and My Centre start their own activities. Deeper screens come in through push, which
 * keeps a back stack so Back returns to the screen before. The press and open handlers are targets
 * of layout onClick attributes and cast shown() to the type that declares them, so each is only
 * valid while that type is shown. All share methods end in one dialog that posts, tweets or
 * emails.
 */
package com.ixvano.vaughanmills;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.text.ParseException;

import social.Facebook;
import social.Twitter;

/**
 * The tab host: Home, Stores and Contact show their fragments in realtabcontent, Dining and My
 * Centre open their activities. The fragments' android:onClick handlers arrive here and are passed
 * to the fragment shown.
 */
public class AppMain extends FragmentActivity implements View.OnClickListener {

	/**
	 * Every tab button; onCreate makes this activity the listener of each, and showTab marks only
	 * the tapped one as selected.
	 */
	static final int[] TABS = { R.id.menu_home_button, R.id.menu_stores_button,
			R.id.menu_dining_button, R.id.menu_my_centre_button, R.id.menu_contact_button };

	TECAppDelegate appDelegate;
	Facebook facebook = new Facebook();
	Twitter twitter = new Twitter();
	/**
	 * Set from twitter.isLoggedIn() after each login; share logs in only while this is false.
	 */
	boolean canTweet = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_main_layout);
		appDelegate = (TECAppDelegate) getApplicationContext();
		// Other screens reach the tab host through the application object's appMain field.
		appDelegate.appMain = this;
		for (int id : TABS)
			findViewById(id).setOnClickListener(this);
		// On a restart from saved state the fragment manager puts back the fragment that was
		// shown, so Home is opened only on a fresh start.
		if (savedInstanceState == null)
			onClick(findViewById(R.id.menu_home_button));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_home_button:
			// Each tap builds a new fragment, so a tab always starts from its first screen.
			showTab(v, new HomeActivity());
			break;
		case R.id.menu_stores_button:
			showTab(v, new StoreList());
			break;
		case R.id.menu_contact_button:
			showTab(v, new Info());
			break;
		case R.id.menu_dining_button:
			startActivity(new Intent(this, DiningList.class));
			break;
		case R.id.menu_my_centre_button:
			startActivity(new Intent(this, PhotoStream.class));
			break;
		}
	}

	private void showTab(View tab, Fragment fragment) {
		for (int id : TABS)
			findViewById(id).setSelected(id == tab.getId());
		FragmentManager fm = getSupportFragmentManager();
		// Popping inclusively with a null name empties the whole back stack, so screens pushed
		// under the previous tab are dropped; the tab root itself is not added to the stack, so
		// Back from it leaves the activity.
		fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fm.beginTransaction().replace(R.id.realtabcontent, fragment).commit();
	}

	private void push(Fragment fragment) {
		// Records the fragment in the delegate's homeStack and, unlike showTab, adds the change to
		// the back stack so Back shows the previous fragment again.
		appDelegate.addItemToStack(fragment);
		getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, fragment)
				.addToBackStack(null).commit();
	}

	/**
	 * Null while no fragment has been added to the area.
	 */
	Fragment shown() {
		return getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	public void updateAppData(View v) {
		((HomeActivity) shown()).updateAppData(v);
	}

	public void pressPromo(View v) {
		((HomeActivity) shown()).pressPromo(v);
	}

	public void pressSearch(View v) {
		push(new Search());
	}

	public void pressHoursTab(View v) {
		((StoreDetailsActivity) shown()).pressHoursTab(v);
	}

	public void pressDetailsTab(View v) {
		((StoreDetailsActivity) shown()).pressDetailsTab(v);
	}

	public void pressPromotionTab(View v) {
		((StoreDetailsActivity) shown()).pressPromotionTab(v);
	}

	public void pressWhereAmI(View v) {
		((StoreDetailsActivity) shown()).pressWhereAmI(v);
	}

	public void pressWhereToPark(View v) {
		((StoreDetailsActivity) shown()).pressWhereToPark(v);
	}

	public void exportEvent(View v) {
		try {
			// Any shown fragment other than MallEventListDetail is taken to be
			// PromotionDetailsActivity; a ParseException from either is only printed, so the tap
			// then does nothing more.
			if (shown() instanceof MallEventListDetail)
				((MallEventListDetail) shown()).exportEvent(v);
			else
				((PromotionDetailsActivity) shown()).exportEvent(v);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void openPromoImage(View v) {
		if (shown() instanceof MallEventListDetail)
			((MallEventListDetail) shown()).openPromoImage(v);
		else
			((PromotionDetailsActivity) shown()).openPromoImage();
	}

	public void closePromoImage(View v) {
		if (shown() instanceof MallEventListDetail)
			((MallEventListDetail) shown()).closePromoImage(v);
		else
			((PromotionDetailsActivity) shown()).closePromoImage(v);
	}

	public void authorizeFacebook() {
		facebook.authorize();
	}

	public void twitter_login() {
		twitter.login();
		canTweet = twitter.isLoggedIn();
	}

	public void shareDialog(String title, String msg, Bundle params, String graphPath) {
		// The same msg becomes both the email body and the tweet.
		share(this, title, msg, msg, params, graphPath);
	}

	public void sharePromptDialog(String emailMessage, Bundle params) {
		// The tweet is the message entry of params while the email body is emailMessage; Facebook
		// posts always go to me/feed.
		share(this, "Share with your friends?", emailMessage, params.getString("message"), params, "me/feed");
	}

	public void sharePhotoDialog(String title, String msg, Bundle params, String graphPath, Bitmap bmp, AppMain app) {
		share(app, title, msg, msg, params, graphPath);
	}

	/**
	 * Offers Facebook (params posted to graphPath), Twitter (tweetMessage) and email (emailMessage);
	 * a service not yet signed in to is signed in to first.
	 */
	private void share(final Activity act, final String title, final String emailMessage,
			final String tweetMessage, final Bundle params, final String graphPath) {
		String[] targets = { "Facebook", "Twitter", "Email" };
		new AlertDialog.Builder(act).setTitle(title)
				.setItems(targets, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which indexes targets: 0 is Facebook, 1 is Twitter and any other value
						// is email.
						if (which == 0) {
							// Authorizes first when the session is not valid, then makes the
							// request in either case.
							if (!facebook.isSessionValid())
								authorizeFacebook();
							facebook.request(graphPath, params);
						} else if (which == 1) {
							if (!canTweet)
								twitter_login();
							twitter.tweet(tweetMessage);
						} else {
							Intent email = new Intent(Intent.ACTION_SEND);
							// The message/rfc822 type narrows the chooser to apps that handle
							// email.
							email.setType("message/rfc822");
							email.putExtra(Intent.EXTRA_SUBJECT, title);
							email.putExtra(Intent.EXTRA_TEXT, emailMessage);
							act.startActivity(Intent.createChooser(email, "Send email"));
						}
					}
				}).setNegativeButton("Cancel", null).create().show();
	}
}
