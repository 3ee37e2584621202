/*
 * Robolectric tests of the tab host: the launch path from the launcher through the splash screen,
 * the tab buttons, a layout onClick reaching the shown fragment, and the three share targets.
 * MallFixture supplies launch, click, idle and texts, which are used here as given. The social
 * classes keep static posts and tweets lists, which the share test clears first and reads back.
 */
package com.ixvano.vaughanmills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import social.Facebook;
import social.Twitter;

public class AppMainTest extends MallFixture {

	@Test
	public void launcherOpensHomeWithSplashThatClosesAfterOneAndAHalfSeconds() {
		MallAppDelegate launcher = Robolectric.buildActivity(MallAppDelegate.class).setup().get();
		// The launcher starts the splash first and AppMain second, and finishes itself.
		Intent splash = shadowOf(launcher).getNextStartedActivity();
		Intent main = shadowOf(launcher).getNextStartedActivity();
		assertEquals(AppMain.class.getName(), main.getComponent().getClassName());
		assertEquals(VendorScreen.class.getName(), splash.getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		VendorScreen vendor = Robolectric.buildActivity(VendorScreen.class, splash).setup().get();
		// The splash must still be open at 1400 ms of main-looper time and closed by 1500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertFalse(vendor.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(vendor.isFinishing());

		AppMain app = Robolectric.buildActivity(AppMain.class, main).setup().get();
		idle();
		// Home's rows are found by their text anywhere inside realtabcontent.
		String home = texts(app.findViewById(R.id.realtabcontent));
		for (String row : new String[] { "EVENTS & PROMOS", "PARKING", "HOURS", "COST PER WEAR",
				"DIRECTORY MAP", "MESSAGE CENTRE" })
			assertTrue(row, home.contains(row));
		assertTrue(app.findViewById(R.id.menu_home_button).isSelected());
		assertTrue(((TECAppDelegate) app.getApplication()).appMain == app);
	}

	@Test
	public void eachTabOpensItsScreen() {
		AppMain app = launch();
		// Stores and Contact replace the fragment and move the selection; Dining and My Centre
		// start activities, which are read back in order from the shadow.
		click(app.findViewById(R.id.menu_stores_button));
		assertTrue(app.shown() instanceof StoreList);
		assertTrue(app.findViewById(R.id.menu_stores_button).isSelected());
		assertFalse(app.findViewById(R.id.menu_home_button).isSelected());
		click(app.findViewById(R.id.menu_contact_button));
		assertTrue(app.shown() instanceof Info);
		click(app.findViewById(R.id.menu_dining_button));
		assertEquals(DiningList.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		click(app.findViewById(R.id.menu_my_centre_button));
		assertEquals(PhotoStream.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		click(app.findViewById(R.id.menu_home_button));
		assertTrue(app.shown() instanceof HomeActivity);
	}

	@Test
	public void boundHandlerReachesTheFragmentShown() {
		AppMain app = launch();
		ArrayList<View> found = new ArrayList<View>();
		// Clicking the Promotions view runs its layout handler, and the test checks that it ends
		// with PromotionStoreList shown.
		app.findViewById(R.id.realtabcontent).findViewsWithText(found, "Promotions", View.FIND_VIEWS_WITH_TEXT);
		click(found.get(0));
		assertTrue(app.shown() instanceof PromotionStoreList);
	}

	@Test
	public void shareTargetsGetTheMessage() {
		AppMain app = launch();
		Facebook.posts.clear();
		Twitter.tweets.clear();
		Bundle params = new Bundle();
		params.putString("message", "Sale Ends 12-24-2026");

		// Facebook first: the new session is not valid, so the choice authorizes and then posts as
		// "path: message".
		app.shareDialog("Share Event", "Sale Ends 12-24-2026", params, "me/feed");
		choose(0);
		assertEquals("me/feed: Sale Ends 12-24-2026", Facebook.posts.get(0));
		assertTrue(app.facebook.isSessionValid());

		app.shareDialog("Share Event", "Sale Ends 12-24-2026", params, "me/feed");
		choose(1);
		assertEquals("Sale Ends 12-24-2026", Twitter.tweets.get(0));
		assertTrue(app.canTweet);

		// The email gets emailMessage, not the message in params, and arrives wrapped in the
		// chooser intent's EXTRA_INTENT.
		app.sharePromptDialog("Check this out: Sale", params);
		choose(2);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Check this out: Sale", email.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static void choose(int item) {
		// Picks an entry in the latest dialog, then idles so that work it posted runs before the
		// asserts.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}
}
