/*
 * Covers the parking screens, the cost-per-wear calculator, the directory map and the message
 * centre. Preferences written before launch set the app's starting state, and assertions read both
 * the screen and the preferences back. Helpers reach views inside the fragment AppMain shows, pick
 * list-dialog items by index, and send raw touch events to the map. Map and store state is checked
 * through the shared TECAppDelegate.
 */
package com.ixvano.vaughanmills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ParkingMapMessagesTest extends MallFixture {

	@Test
	public void parkingShowsTheStoredLotUntilClearedAndOpensListAndReminder() {
		// Lot 5 is stored before launch, so the remind button starts with that lot's image and a
		// visible clear button.
		prefs().edit().putInt("park_remind", 5).commit();
		AppMain app = launch();
		homeRow(app, 1);
		assertTrue(app.shown() instanceof Parking);
		assertEquals(R.drawable.current5, drawnFrom(view(app, R.id.p_remind_button)));
		assertEquals(View.VISIBLE, view(app, R.id.clearBtn).getVisibility());

		// Clearing restores the default button image, hides the clear button and writes 0 to the
		// preference.
		click(view(app, R.id.clearBtn));
		assertEquals(R.layout.pbutton_remind_layout, drawnFrom(view(app, R.id.p_remind_button)));
		assertFalse(view(app, R.id.clearBtn).isShown());
		assertEquals(0, prefs().getInt("park_remind", -1));

		click(view(app, R.id.p_recomm_button));
		assertTrue(app.shown() instanceof ParkingList);
		back(app);
		click(view(app, R.id.p_remind_button));
		assertTrue(app.shown() instanceof ParkingReminder);
	}

	@Test
	public void reminderKeepsOneLotAndASecondPressClearsIt() {
		AppMain app = launch();
		homeRow(app, 1);
		click(view(app, R.id.p_remind_button));
		// Only one lot stays selected: choosing lot 5 deselects lot 2 and stores 5.
		click(view(app, R.id.lot2_button));
		click(view(app, R.id.lot5_button));
		assertFalse(view(app, R.id.lot2_button).isSelected());
		assertTrue(view(app, R.id.lot5_button).isSelected());
		assertEquals(5, prefs().getInt("park_remind", 0));

		back(app);
		assertEquals(R.drawable.current5, drawnFrom(view(app, R.id.p_remind_button)));
		// Reopening shows lot 5 selected, and pressing it again deselects it and writes 0.
		click(view(app, R.id.p_remind_button));
		assertTrue(view(app, R.id.lot5_button).isSelected());
		click(view(app, R.id.lot5_button));
		assertFalse(view(app, R.id.lot5_button).isSelected());
		assertEquals(0, prefs().getInt("park_remind", -1));
	}

	@Test
	public void parkingByStoreOpensTheMapWithThatStoresLots() {
		// A store id is saved as a favourite before launch. The launch is done by hand so the
		// ActivityController is kept for the pause and resume below.
		prefs().edit().putString("favStoreArray", "101").commit();
		MallAppDelegate launcher = Robolectric.buildActivity(MallAppDelegate.class).setup().get();
		shadowOf(launcher).getNextStartedActivity(); // the splash
		ActivityController<AppMain> main = Robolectric.buildActivity(AppMain.class, shadowOf(launcher).getNextStartedActivity()).setup();
		AppMain app = main.get();
		idle();
		homeRow(app, 1);
		click(view(app, R.id.p_recomm_button));
		ParkingList parking = (ParkingList) app.shown();
		ListView list = parking.getListView();
		idle();
		// The row index is the name's position in StoreManager's short names, so it assumes the
		// list follows that order and the row is laid out.
		int burger = Arrays.asList(StoreManager.getInstance()._shortName).indexOf("Burger Barn");
		assertEquals(14, list.getCount());
		View row = list.getChildAt(burger);
		assertTrue(texts(row).contains("Burger Barn"));
		assertTrue(row.findViewById(R.id.heartIcon).isShown());
		assertTrue(row.findViewById(R.id.promoIcon).isShown());

		// The segment is set directly and sortList(2) filters the list to promotions, the same
		// choice pressPromo makes.
		parking.segmentIndex = 2; // promotions, as pressPromo picks them (no segment buttons here)
		parking.sortList(2);
		shadowOf(list).performItemClick(0);
		shadowOf(app).getNextStartedActivity();
		// Pausing and resuming brings all 14 stores back after the tap in the filtered list.
		main.pause().resume(); // back from that store's map: all stores again
		idle();
		assertEquals(14, list.getCount());
		shadowOf(list).performItemClick(1);
		assertEquals("Trattoria Verde", shadowOf(app).getNextStartedActivity().getStringExtra("store_name"));

		// The favourite's row opens the map with its id. The pins must show its two lots and its
		// name, and the delegate must keep its store and x-coordinate lists the same length.
		shadowOf(list).performItemClick(burger);
		idle();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals("101", next.getStringExtra("store_id"));
		MapActivity map = Robolectric.buildActivity(MapActivity.class, next).setup().get();
		String pins = texts(map.findViewById(R.id.pin_container));
		assertTrue(pins, pins.contains("Lot 3") && pins.contains("Lot 4") && pins.contains("Burger Barn"));
		TECAppDelegate delegate = (TECAppDelegate) map.getApplication();
		assertEquals(delegate._stores.size(), delegate._xcoord.size());
	}

	@Test
	public void costPerWearChecksTheFieldsAndWorksOutThePrice() {
		CostPerWear cpw = openCostPerWear();
		// An empty form, a price of 10000 and a lone '.' are each rejected with a toast; 10000 is
		// over the 9999.99 limit, and '.' counts as missing.
		click(view(cpw, R.id.justify));
		assertEquals("Please be sure you entered all the details about your item", ShadowToast.getTextOfLatestToast());
		((EditText) view(cpw, R.id.cost)).setText("10000");
		((EditText) view(cpw, R.id.wearTimes)).setText("3");
		click(view(cpw, R.id.justify));
		assertEquals("Sorry, only prices up to $9999.99 are allowed.", ShadowToast.getTextOfLatestToast());
		((EditText) view(cpw, R.id.cost)).setText(".");
		click(view(cpw, R.id.justify));
		assertEquals("Please be sure you entered all the details about your item", ShadowToast.getTextOfLatestToast());

		// With 3 wears a week over 2 months, counted as 8 weeks: 120/(3*8) = $5.00.
		assertEquals("$5.00", price(cpw, "120", 1, R.id.months, 1));
		assertTrue(view(cpw, R.id.result).isShown());
		assertFalse(view(cpw, R.id.justify).isShown());
		String deal = ((TextView) view(cpw, R.id.deal)).getText().toString();
		assertTrue(deal, Arrays.asList("That's AMAZING!", "What A Deal!", "Great Price!",
				"Maybe you should buy two!").contains(deal));

		// Clearing empties the fields, resets the period label and hides the result.
		click(view(cpw, R.id.clearBtn));
		assertEquals("", ((EditText) view(cpw, R.id.cost)).getText().toString());
		assertEquals("HOW OFTEN?", ((TextView) view(cpw, R.id.period)).getText().toString());
		assertFalse(view(cpw, R.id.result).isShown());
	}

	@Test
	public void costPerWearDividesByEachPeriodAndDuration() {
		CostPerWear cpw = openCostPerWear();
		((EditText) view(cpw, R.id.wearTimes)).setText("3");
		// Each case divides 120 by wears times periods: once 120/3, weekly with no duration 120/3,
		// two weeks 120/6, a year of weeks 120/156 = 0.77, three months 120/9, a year of months
		// 120/36, four years 120/12.
		assertEquals("$40.00", price(cpw, "120", 0, 0, 0)); // once
		assertEquals("$40.00", price(cpw, "120", 1, 0, 0)); // a week, no duration
		assertEquals("$20.00", price(cpw, "120", 1, R.id.weeks, 1)); // 2 weeks
		assertEquals("$0.77", price(cpw, "120", 1, R.id.years, 0)); // 1 year of weeks
		assertEquals("$13.33", price(cpw, "120", 2, R.id.months, 2)); // 3 months
		assertEquals("$3.33", price(cpw, "120", 2, R.id.years, 0)); // 1 year of months
		// A monthly period disables the weeks duration, and a yearly period disables months.
		assertFalse(view(cpw, R.id.weeks).isEnabled());
		assertEquals("$10.00", price(cpw, "120", 3, R.id.years, 3)); // 4 years
		assertFalse(view(cpw, R.id.months).isEnabled());
	}

	@Test
	public void directoryMapPinsStoresWhereAmIAmenitiesClearsAndDrags() {
		AppMain app = launch();
		homeRow(app, 4);
		MapActivity map = Robolectric.buildActivity(MapActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		TECAppDelegate delegate = (TECAppDelegate) map.getApplication();
		ViewGroup pins = (ViewGroup) map.findViewById(R.id.pin_container);
		ListView stores = (ListView) map.findViewById(R.id.storeList2);
		assertTrue(map.findViewById(R.id.findStore).isSelected());

		click(byText(map, "SEARCH"));
		assertTrue(stores.isShown());
		((EditText) map.findViewById(R.id.input_search_query)).setText("noo");
		idle();
		assertEquals(1, stores.getCount());
		shadowOf(stores).performItemClick(0);
		idle();
		assertTrue(texts(pins).contains("Noodle Express"));
		assertFalse(stores.isShown());
		assertEquals("Noodle Express", delegate._stores.get(0));

		click(byText(map, "WHERE AM I?"));
		assertTrue(map.findViewById(R.id.whereAmI).isSelected());
		// Cancel shows the full list of 14 again, and picking a store sets whereX to that store's
		// x coordinate.
		click(byText(map, "CANCEL"));
		assertEquals(14, stores.getCount());
		shadowOf(stores).performItemClick(0);
		idle();
		assertEquals(StoreManager.getInstance()._x_coordinate[0], delegate.whereX);

		click(byText(map, "SEARCH"));
		// Amenity row 0 replaces the pins with four and hides the where-am-I layout.
		click(map.findViewById(R.id.amenities));
		shadowOf((ListView) map.findViewById(R.id.amenitiesList)).performItemClick(0);
		idle();
		assertEquals(4, pins.getChildCount()); // the four washrooms only
		assertFalse(map.findViewById(R.id.whereAmILayout).isShown());

		// Clearing removes every pin and resets whereX to -1.
		click(byText(map, "CLEAR PINS"));
		assertEquals(0, pins.getChildCount());
		assertEquals(-1, delegate.whereX);

		ImageButton legend = new ImageButton(map); // the view Android hands an android:onClick handler
		map.pressLegend(legend);
		assertEquals(R.drawable.button_legend_selected, drawnFrom(legend));
		assertEquals(View.VISIBLE, map.findViewById(R.id.legendimage).getVisibility());

		View mapView = map.findViewById(R.id.map_container);
		mapView.scrollTo(0, 0);
		// Dragging from (100,100) to (60,70) scrolls the content by the opposite amount, 40 and
		// 30, from the origin.
		drag(map, 100, 100, 60, 70);
		assertEquals(40, mapView.getScrollX());
		assertEquals(30, mapView.getScrollY());
		// From 1930 the same drag ends at 1915, not 1970, so horizontal scrolling stops at 1915.
		mapView.scrollTo(1930, 0);
		drag(map, 100, 100, 60, 70);
		assertEquals(1915, mapView.getScrollX());
	}

	@Test
	public void messageCentreListsEachNotificationWithItsDate() {
		AppMain app = launch();
		homeRow(app, 5);
		assertTrue(app.shown() instanceof MessageCentre);
		ListView list = ((ListFragment) app.shown()).getListView();
		idle();
		// Three notifications; the first row shows its message and its non-empty creation time
		// from NotificationManager.
		assertEquals(3, list.getCount());
		NotificationManager notifications = NotificationManager.getInstance();
		String row = texts(list.getChildAt(0));
		assertTrue(row, row.contains("Family Fun Weekend starts today in Centre Court!"));
		assertTrue(row, row.contains(notifications._createdAt[0]) && notifications._createdAt[0].length() > 0);
	}

	private static android.content.SharedPreferences prefs() {
		// The app's default shared preferences, which the parking screens read and write.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static void homeRow(AppMain app, int row) {
		shadowOf(((ListFragment) app.shown()).getListView()).performItemClick(row);
		idle();
	}

	private static void back(AppMain app) {
		// Pops the fragment back stack directly and at once, instead of going through the
		// activity's back handling.
		app.getSupportFragmentManager().popBackStackImmediate();
		idle();
	}

	private static View view(AppMain app, int id) {
		return view(app.shown(), id);
	}

	private static View view(Fragment f, int id) {
		return f.getView().findViewById(id);
	}

	private static int drawnFrom(View image) {
		// Robolectric's record of the resource the drawable was created from; fails with
		// ClassCastException if the view is not an ImageView.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	private CostPerWear openCostPerWear() {
		AppMain app = launch();
		homeRow(app, 3);
		return (CostPerWear) app.shown();
	}

	/** Enters a price, picks a period and (unless durationId is 0) a duration, and calculates. */
	private static String price(CostPerWear cpw, String cost, int period, int durationId, int item) {
		((EditText) view(cpw, R.id.cost)).setText(cost);
		// Period and duration each open a list dialog in which choose taps an item by index; a
		// durationId of 0 skips the duration step.
		click(view(cpw, R.id.period));
		choose(period);
		if (durationId != 0) {
			click(view(cpw, durationId));
			choose(item);
		}
		click(view(cpw, R.id.justify));
		return ((TextView) view(cpw, R.id.price)).getText().toString();
	}

	private static void choose(int item) {
		// Clicks an item in the most recent alert dialog's list, then settles the looper.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	private static View byText(MapActivity map, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Searches the whole window, not one fragment, and returns the first view whose text
		// contains the label, ignoring case.
		map.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	private static void drag(MapActivity map, float x0, float y0, float x1, float y1) {
		// Down, move and up all carry time 0 and go straight to the activity's onTouchEvent, so
		// only the move's distance decides the scroll.
		map.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
		map.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x1, y1, 0));
		map.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
	}
}
