/*
 * Robolectric tests of the feed path from download to screen: broken or odd feeds, saved copies
 * for an offline start, the retry dialog, the update prompt, statistics requests and the store
 * parsing rules. The tests set a file's text through ContentServer.override. tap and row drive the
 * tab content by visible text and by list position.
 */
package com.ixvano.vaughanmills;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.ListFragment;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import contentserver.ContentServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DataTest extends MallFixture {

	/** Gives a manager the fields it has in a new process, before any feed was parsed. */
	private static void fresh(Object manager) throws Exception {
		// The private no-argument constructor is opened to get a blank instance. Only public
		// fields are copied; a public static field is read and written back unchanged, and private
		// fields keep their values.
		Constructor<?> c = manager.getClass().getDeclaredConstructor();
		c.setAccessible(true);
		Object blank = c.newInstance();
		for (Field f : manager.getClass().getFields())
			f.set(manager, f.get(blank));
	}

	private static void tap(AppMain app, String label) {
		ArrayList<View> found = new ArrayList<View>();
		app.findViewById(R.id.realtabcontent).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		click(found.get(0));
	}

	private static void row(AppMain app, int pos) {
		// Clicks a row of the shown list fragment, then idles so that any work the click posted
		// has run.
		shadowOf(((ListFragment) app.shown()).getListView()).performItemClick(pos);
		idle();
	}

	@Test
	public void firstStartWithBrokenEventAndPromotionFeedsShowsNoPromotions() throws Exception {
		fresh(PromotionManager.getInstance());
		fresh(MallEventManager.getInstance());
		// An empty events object and a plain-text promotions reply, with both managers blank, must
		// end in the no-promotions message.
		ContentServer.override("events.json", "{}");
		ContentServer.override("promotions.json", "Service Unavailable");
		AppMain app = launch();
		tap(app, "Promotions");
		assertEquals(View.VISIBLE, app.findViewById(R.id.noPromotionsMessage).getVisibility());
	}

	@Test
	public void undatedPromotionAndEventWithATrailingAmpersandOpen() {
		// Has no start or end dates and a description ending in an ampersand; the same text feeds
		// both promotions and events.
		String undated = "{\"store_promotions\":[{\"id\":1,\"promoName\":\"Open House\",\"promoDescription\":\"Tours &\",\"promotable_id\":101}]}";
		ContentServer.override("promotions.json", undated);
		ContentServer.override("events.json", undated);
		AppMain app = launch();
		tap(app, "Promotions");
		row(app, 0);
		assertTrue(app.shown() instanceof PromotionDetailsActivity);
		// With no date, the detail still shows the Start label after the name.
		assertTrue(texts(app.findViewById(R.id.realtabcontent)).contains("Open House\nStart: "));
		assertTrue(texts(app.findViewById(R.id.realtabcontent)).contains("Tours &"));
		// Two Backs return to Home, whose first row opens the events list and then the event.
		app.onBackPressed();
		app.onBackPressed();
		idle();
		row(app, 0);
		assertTrue(texts(app.findViewById(R.id.realtabcontent)).contains("Open House\n"));
		row(app, 0);
		assertTrue(app.shown() instanceof MallEventListDetail);
		assertTrue(texts(app.findViewById(R.id.realtabcontent)).contains("Tours &"));
	}

	@Test
	public void holidayHoursWithAKeyThatIsNoDateGiveTheWeekdayHours() {
		String day = new SimpleDateFormat("EEEE", Locale.US).format(new Date());
		// The Hours asset names today's weekday in US English, and the holiday key is not a date,
		// so today's line shows the weekday hours.
		ContentServer.override("assets.json", "{\"property_assets\":[{\"assetName\":\"Hours\",\"assetValue\":\"" + day
				+ "=8am-8pm\"},{\"assetName\":\"Holiday Hours\",\"assetValue\":\"Boxing Day=CLOSED\"}]}");
		ContentServer.override("hours.json", "{}");
		AppMain app = launch();
		assertTrue(texts(app.findViewById(R.id.realtabcontent)).contains("Today's Hours: 8am-8pm"));
		assertEquals("Food & Drink", AssetManager.getInstance().escapeValue("Food &amp; Drink"));
	}

	@Test
	public void feedsFillHomeAndStoresAndAreKeptForAnOfflineStart() {
		AppMain app = launch();
		TECAppDelegate delegate = (TECAppDelegate) app.getApplication();
		String hours = AssetManager.getInstance()._currentHours;
		assertTrue(hours.length() > 0);
		assertTrue(texts(app.findViewById(R.id.realtabcontent)).contains(hours));
		assertTrue(delegate._dataManager._updated);
		click(app.findViewById(R.id.menu_stores_button));
		assertEquals(14, ((ListFragment) app.shown()).getListAdapter().getCount());

		ContentServer.stop();
		try {
			// An empty stores list is a good parse with n = 0, so the arrays become empty; a new
			// DataManager then reparses the saved text and brings back 14 stores with the content
			// offline.
			delegate.getStoreManager().parseJSON("{\"stores\":[]}");
			delegate._dataManager = new DataManager(delegate);
			assertEquals(14, delegate.getStoreManager()._id.length);
		} finally {
			ContentServer.start();
		}
	}

	@Test
	public void offlineStartShowsTheDialogAndRetryFetchesAgain() {
		ContentServer.stop();
		AppMain app;
		try {
			app = launch();
		} finally {
			ContentServer.start();
		}
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Offline Mode Enabled", shadowOf(offline).getTitle().toString());
		TECAppDelegate delegate = (TECAppDelegate) app.getApplication();
		// A start with no content leaves _updated false; the dialog's positive button retries the
		// downloads and, with content back, sets it.
		assertFalse(delegate._dataManager._updated);

		offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(delegate._dataManager._updated);
	}

	@Test
	public void differentAndroidVersionOffersTheUpdate() {
		// An ANDROID_VER asset different from the installed version makes checkVersion offer the
		// update once the asset feed is parsed.
		ContentServer.override("assets.json", "{\"property_assets\":[{\"id\":\"9\",\"assetName\":\"ANDROID_VER\",\"assetValue\":\"2.0\"}]}");
		launch();
		assertEquals("Update Available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void screenEventsReachTheStatisticsServer() {
		AppMain app = launch();
		ListFragment home = (ListFragment) app.shown();
		// Home's row 1 is parking; its tap must reach the statistics path as the HOME_PARKING
		// event.
		shadowOf(home.getListView()).performItemClick(1);
		idle();
		assertTrue(ContentServer.statHits().toString(), ContentServer.statHits().contains("/stats/event?name=HOME_PARKING"));
	}

	@Test
	public void storeFeedRules() {
		StoreManager sm = StoreManager.getInstance();
		sm.parseJSON("{\"stores\":[{\"id\":7,\"shortName\":\"Shoe Box\",\"promoCount\":2,"
				+ "\"categories\":[{\"id\":3,\"name\":\"SHOES\"},{\"id\":9,\"name\":\"CITY NEIGHBOURHOOD 5\"}],"
				+ "\"tags\":[\"boots\"],\"parking\":[{\"name\":\"Lot 2\",\"x\":10,\"y\":20}]},"
				+ "{\"id\":8,\"shortName\":\"Apex\",\"categories\":[{\"id\":1,\"name\":\"APPAREL\"}]}]}");
		// Traces parseJSON: categories sorted within their groups with neighbourhoods last, store
		// 8's missing website, tags and parking getting empty values, and promoCount 2 counting as
		// multiple.
		assertEquals("[All Stores, APPAREL, SHOES, CITY NEIGHBOURHOOD 5]", StoreManager.category.toString());
		assertEquals("[CITY NEIGHBOURHOOD 5]", StoreManager.specialCategory.toString());
		assertEquals("SHOES, CITY NEIGHBOURHOOD 5", sm.getCategoryString(0));
		assertArrayEquals(new String[][] { { "Lot 2" }, { "10" }, { "20" } }, sm.getParking("7"));
		assertEquals(0, sm.getParking("8")[0].length);
		assertTrue(sm.hasMultiPromos(7));
		assertFalse(sm.hasMultiPromos(8));
		assertEquals(0, sm.getPromoCount("99"));
		assertEquals("Apex", sm.getStoreNameByID(8));
		assertEquals("", sm._website[1]);
		assertEquals(0, sm._tags[1].length);

		// Truncated JSON throws inside parseJSON, so the two stores from before stay.
		sm.parseJSON("{\"stores\": [");
		assertEquals(2, sm._id.length);
	}
}
