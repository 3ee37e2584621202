/*
 * Drives the home screen, the events list, the promotion lists and their details, checking the
 * text each screen shows and which fragment or activity each tap leads to. Each test launches a
 * fresh AppMain through the base fixture. It taps list rows with row, returns with back, and reads
 * the visible text of the tab content with shown. Several tests replace the AsyncTask executor or
 * clear the active network to steer image and coupon downloads. They put the serial executor back
 * before launching again within the same test. Tests that reach the same offer loop over both
 * routes to it: from the events list and from Promotions.
 */
package com.ixvano.vaughanmills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;

import contentserver.ContentServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class HomeEventsPromosTest extends MallFixture {

	/**
	 * Taps the row at pos in whichever ListFragment AppMain shows now, then drains the main looper
	 * so the resulting fragment transaction or started activity is in place before the next
	 * assertion; a ClassCastException means the current screen is not a list.
	 */
	private static void row(AppMain app, int pos) {
		shadowOf(((ListFragment) app.shown()).getListView()).performItemClick(pos);
		idle();
	}

	/**
	 * Goes back through the activity's own back handling, which pops the pushed fragment in these
	 * tests, then settles the looper.
	 */
	private static void back(AppMain app) {
		app.onBackPressed();
		idle();
	}

	/**
	 * The platform matches text as a case-insensitive substring of a view's text or content
	 * description; only the first match is returned, and no match throws IndexOutOfBoundsException
	 * instead of giving null.
	 */
	private static View labelled(AppMain app, String text) {
		ArrayList<View> found = new ArrayList<View>();
		app.findViewById(R.id.realtabcontent).findViewsWithText(found, text,
				View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found.get(0);
	}

	/**
	 * Only the tab content is read, so tab-bar labels never leak into the text assertions.
	 */
	private static String shown(AppMain app) {
		return texts(app.findViewById(R.id.realtabcontent));
	}

	@Test
	public void homeRowsOpenTheirSections() {
		AppMain app = launch();
		for (String r : new String[] { "EVENTS & PROMOS", "PARKING", "HOURS", "COST PER WEAR", "DIRECTORY MAP", "MESSAGE CENTRE" })
			assertTrue(r, shown(app).contains(r));
		// Indexed by row position. Rows 2 and 4 hold null because they start activities instead of
		// pushing a fragment, so the loop skips them and they are checked separately below.
		Class<?>[] pushed = { EventList.class, Parking.class, null, CostPerWear.class, null, MessageCentre.class };
		for (int i : new int[] { 0, 1, 3, 5 }) {
			row(app, i);
			assertEquals(pushed[i], app.shown().getClass());
			back(app);
		}
		// Row 4 leaves AppMain for the map activity, so the test checks the started intent's
		// component, not the shown fragment.
		row(app, 4);
		assertEquals(MapActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// While online, row 2 hands the hours page to an external viewer as the intent's data
		// string.
		row(app, 2);
		assertEquals("http://www.mall.example/Planning-Your-Visit/Store-Hours.aspx", shadowOf(app).getNextStartedActivity().getDataString());
		// With no active network, the same row must start nothing and raise the offline alert
		// instead.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		row(app, 2);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("No Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void eventRowsShowStoreAndDaysLeftAndOpenTheDetail() {
		AppMain app = launch();
		row(app, 0);
		String list = shown(app);
		// texts ends each shown TextView with a newline, so each row is matched as its store or
		// mall line followed directly by the event name.
		assertTrue(list, list.contains("Sample Mall\nFamily Fun Weekend\n"));
		assertTrue(list, list.contains("Starlight Cinemas\nMovie Marathon\n"));
		// Row 1 is the second event, and the detail fragment receives its name as the promoName
		// argument.
		row(app, 1);
		assertTrue(app.shown() instanceof MallEventListDetail);
		assertEquals("Movie Marathon", app.shown().getArguments().getString("promoName"));
	}

	/**
	 * The tall-screen qualifier lets every list row be laid out, since texts skips views that are
	 * not shown. An event ending today reads ENDS TODAY, and a later one counts its days left.
	 */
	@Test
	@Config(qualifiers = "h1200dp")
	public void daysLeftRule() {
		AppMain app = launch();
		row(app, 0);
		String list = shown(app);
		assertTrue(list, list.contains("Denim Days\nENDS TODAY! (Ending "));
		assertTrue(list, list.contains("Season Sale\n3 day(s) left! (Ending "));
	}

	@Test
	public void sharePromptComesOnTheFourthTapTwoSecondsLater() {
		AppMain app = launch();
		row(app, 0);
		// Each round opens the first event's detail and returns, and no dialog may appear during
		// the taps.
		for (int tap = 1; tap <= 4; tap++) {
			row(app, 0);
			back(app);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
		// idle runs only tasks that are already due, so the main looper clock is moved on by 2000
		// ms to release the delayed share prompt.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals("Share with your friends?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void eventDetailShowsTheEventEnlargesTheImageAndExports() {
		AppMain app = launch();
		row(app, 0);
		row(app, 1);
		String detail = shown(app);
		assertTrue(detail, detail.contains("Details\nStarlight Cinemas\nMovie Marathon\nStart: "));
		assertTrue(detail, detail.contains("Classic films every evening at $5 a ticket."));
		View large = app.findViewById(R.id.PromoDetailImageLarge);
		// Tapping the small image shows the large copy, and tapping the large one hides it as
		// INVISIBLE, not GONE.
		click(app.findViewById(R.id.promoDetailImage));
		assertEquals(View.VISIBLE, large.getVisibility());
		click(large);
		assertEquals(View.INVISIBLE, large.getVisibility());
		// The export is an ACTION_EDIT intent for the calendar event item type, carrying the title
		// and an end time later than its begin time.
		click(labelled(app, "Export to calendar"));
		Intent cal = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, cal.getAction());
		assertEquals("vnd.android.cursor.item/event", cal.getType());
		assertEquals("Movie Marathon", cal.getStringExtra("title"));
		assertTrue(cal.getLongExtra("endTime", 0) > cal.getLongExtra("beginTime", 0));

		// The first event belongs to the mall, not a store, so its store button is INVISIBLE while
		// the coupon and more-online buttons are GONE.
		back(app);
		row(app, 0);
		assertTrue(shown(app).contains("Sample Mall\nFamily Fun Weekend"));
		assertEquals(View.INVISIBLE, app.findViewById(R.id.viewStButton).getVisibility());
		assertEquals(View.GONE, app.findViewById(R.id.couponbutton).getVisibility());
		assertEquals(View.GONE, app.findViewById(R.id.moreonlinebutton).getVisibility());
	}

	@Test
	public void promoControlListsStoresAndOpensDetailsOrTheStoreList() {
		AppMain app = launch();
		// The first store row leads straight to a promotion detail. The second leads to that
		// store's promotion list, which gets the store's id as its storeID argument.
		click(labelled(app, "Promotions"));
		String stores = shown(app);
		assertTrue(stores, stores.contains("Burger Barn\nUrban Threads\n"));
		row(app, 0);
		assertTrue(app.shown() instanceof PromotionDetailsActivity);
		back(app);
		row(app, 1);
		assertTrue(app.shown() instanceof PromotionList);
		assertEquals(105, app.shown().getArguments().getInt("storeID"));
	}

	@Test
	public void storePromotionListOpensThePromotion() {
		AppMain app = launch();
		click(labelled(app, "Promotions"));
		row(app, 1);
		String list = shown(app);
		assertTrue(list, list.contains("Season Sale\nStart:  "));
		assertTrue(list, list.contains("Buy One Get One Tees\n"));
		assertTrue(list, list.contains("Denim Days\n"));
		// Row 1 of that list opens the second promotion's detail, headed by the store and then the
		// promotion name.
		row(app, 1);
		assertTrue(shown(app).contains("Urban Threads\nBuy One Get One Tees\n"));
	}

	@Test
	public void promotionDetailShowsItsCouponMoreOnlineAndExport() {
		AppMain app = launch();
		click(labelled(app, "Promotions"));
		row(app, 0);
		String detail = shown(app);
		assertTrue(detail, detail.contains("Burger Barn\nCombo Deal\nStart: "));
		assertTrue(detail, detail.contains("Any burger with fries and a drink for $9.99."));
		View large = app.findViewById(R.id.PromoDetailImageLarge);
		click(app.findViewById(R.id.promoDetailImage));
		assertEquals(View.VISIBLE, large.getVisibility());
		click(large);
		assertEquals(View.INVISIBLE, large.getVisibility());

		// More online hands the promotion's web page to an external viewer.
		click(app.findViewById(R.id.moreonlinebutton));
		assertEquals("http://www.burgerbarn.example/combo", shadowOf(app).getNextStartedActivity().getDataString());
		// The coupon only opens once a PDF viewer can be resolved. The intent then points at a
		// downloaded file that must exist and be non-empty.
		pdfViewer(app);
		click(app.findViewById(R.id.couponbutton));
		Intent pdf = shadowOf(app).getNextStartedActivity();
		assertEquals("application/pdf", pdf.getType());
		assertTrue(pdf.getData().getPath(), pdf.getData().getPath().endsWith("/pdf/101.pdf"));
		assertTrue(new java.io.File(pdf.getData().getPath()).length() > 0);
		click(labelled(app, "Export to calendar"));
		assertEquals("Combo Deal", shadowOf(app).getNextStartedActivity().getStringExtra("title"));
	}

	/** Lets a PDF viewer answer, as on a device with a PDF app. */
	private static void pdfViewer(AppMain app) {
		// Registers an activity for ACTION_VIEW with the application/pdf type in the shadow
		// package manager, so a resolve query for that intent finds an answer.
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "com.example.pdfviewer";
		viewer.activityInfo.name = "com.example.pdfviewer.View";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setType("application/pdf"), viewer);
	}

	/** Opens the Combo Deal (Burger Barn, coupon /menus/101.pdf) from the events list, else from Promotions. */
	private static void comboDeal(AppMain app, boolean fromEvents) {
		// From the events list the offer is the third row; from Promotions it is the first store's
		// row. Either way the closing assertion confirms the detail header before the caller goes
		// on.
		if (fromEvents) {
			row(app, 0);
			row(app, 2);
		} else {
			click(labelled(app, "Promotions"));
			row(app, 0);
		}
		assertTrue(shown(app), shown(app).contains("Burger Barn\nCombo Deal\n"));
	}

	@Test
	public void eventListRowsStayInTheOtherSegments() {
		AppMain app = launch();
		row(app, 0);
		EventList events = (EventList) app.shown();
		// The segment handlers are called directly with a null view. pressPromo keeps the store
		// rows, pressFav opens the contests page externally, and after setupCategories rebuilds
		// the category list, row 1 again shows the same event.
		events.pressPromo(null);
		idle();
		assertTrue(shown(app), shown(app).contains("Starlight Cinemas\nMovie Marathon\n"));
		events.pressFav(null);
		idle();
		assertEquals("http://www.mall.example/Events-and-Promotions/Contests.aspx", shadowOf(app).getNextStartedActivity().getDataString());
		events.setupCategories();
		shadowOf(events.lv).performItemClick(1);
		idle();
		assertTrue(shown(app), shown(app).contains("Starlight Cinemas\nMovie Marathon\n"));
	}

	@Test
	public void syncIconSpinsAndStops() {
		AppMain app = launch();
		HomeActivity home = (HomeActivity) app.shown();
		// Starting sets a RotateAnimation on the sync icon. Stopping leaves that animation in
		// place but sets its repeat count to 0, so it does not repeat.
		home.startSyncAnimation();
		ImageView sync = (ImageView) app.findViewById(R.id.asyncFrame);
		assertTrue(sync.getAnimation() instanceof RotateAnimation);
		home.stopSyncAnimation();
		assertEquals(0, sync.getAnimation().getRepeatCount());
	}

	@Test
	public void detailImagesDownloadOffTheUiThread() throws Exception {
		// Both routes to the same detail are tried, each with a fresh app.
		for (boolean fromEvents : new boolean[] { true, false }) {
			AppMain app = launch();
			ArrayList<Runnable> background = new ArrayList<Runnable>();
			// Queuing tasks instead of running them inline shows that the detail renders before
			// any image has arrived.
			ShadowPausedAsyncTask.overrideExecutor(background::add);
			comboDeal(app, fromEvents);
			ImageView small = (ImageView) app.findViewById(R.id.promoDetailImage);
			ImageView large = (ImageView) app.findViewById(R.id.PromoDetailImageLarge);
			assertNull(small.getDrawable());
			// The queued downloads run on a separate thread that is joined, so the work happens
			// off the main thread; idle then delivers their results to the views.
			Thread worker = new Thread(() -> background.forEach(Runnable::run));
			worker.start();
			worker.join();
			idle();
			assertEquals(120, small.getDrawable().getIntrinsicWidth());
			assertEquals(120, large.getDrawable().getIntrinsicWidth());
			// The serial executor is put back before the next round's launch, because @Before runs
			// only once per test.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		}
	}

	@Test
	public void detailOpenedOfflineEnlargesItsImageOnceOnline() {
		for (boolean fromEvents : new boolean[] { true, false }) {
			AppMain app = launch();
			ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The live network info is kept so it can be restored after the detail opens offline.
			// The image click must then still load and show the large image.
			NetworkInfo online = net.getActiveNetworkInfo();
			shadowOf(net).setActiveNetworkInfo(null);
			comboDeal(app, fromEvents);
			shadowOf(net).setActiveNetworkInfo(online);
			click(app.findViewById(R.id.promoDetailImage));
			assertEquals(View.VISIBLE, app.findViewById(R.id.PromoDetailImageLarge).getVisibility());
		}
	}

	@Test
	public void couponWithoutAPdfViewerOpensNothing() {
		for (boolean fromEvents : new boolean[] { true, false }) {
			AppMain app = launch();
			comboDeal(app, fromEvents);
			click(app.findViewById(R.id.couponbutton));
			assertNull(shadowOf(app).getNextStartedActivity());
			assertEquals(View.GONE, app.findViewById(R.id.progress_bar).getVisibility());
		}
	}

	@Test
	public void failedCouponDownloadShowsTheErrorAndOpensNothing() throws Exception {
		// Reads the stub store data, points the coupon path at a file the content server is not
		// given, and serves that as stores.json so the coupon download fails.
		String stores = new String(Files.readAllBytes(Paths.get("stubs/data/stores.json")), StandardCharsets.UTF_8);
		ContentServer.override("stores.json", stores.replace("/menus/101.pdf", "/menus/missing.pdf"));
		for (boolean fromEvents : new boolean[] { true, false }) {
			AppMain app = launch();
			pdfViewer(app);
			comboDeal(app, fromEvents);
			click(app.findViewById(R.id.couponbutton));
			assertNull(shadowOf(app).getNextStartedActivity());
			// The failure shows up as a toast, and no viewer is started.
			assertEquals("Error downloading coupon.", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void couponFinishingAfterTheScreenIsLeftOpensNothing() {
		AppMain app = launch();
		pdfViewer(app);
		comboDeal(app, false);
		// Tasks are queued, the screen is left, and only then are the tasks run, so the download
		// finishes after the detail is gone and must not start a viewer.
		ArrayList<Runnable> background = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		click(app.findViewById(R.id.couponbutton));
		back(app);
		background.forEach(Runnable::run);
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * A short screen makes the list reuse row views as it scrolls. Offline, the last row must hide
	 * its image instead of keeping the thumbnail of the row whose view it reuses.
	 */
	@Test
	@Config(qualifiers = "h320dp")
	public void recycledPromotionRowShowsNoOtherThumbnailOffline() {
		AppMain app = launch();
		click(labelled(app, "Promotions"));
		row(app, 1);
		ListView list = ((ListFragment) app.shown()).getListView();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		list.scrollListBy(2000);
		idle();
		View last = list.getChildAt(list.getChildCount() - 1);
		assertTrue(texts(last), texts(last).startsWith("Denim Days\n"));
		assertEquals(View.INVISIBLE, last.findViewById(R.id.promoImage).getVisibility());
	}
}
