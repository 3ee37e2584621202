/*
 * Exercises AppMain's Stores tab (its directory, category panel, search, store details and
 * favourites) and the Dining list, all against a store feed of 14 stores. Helpers locate rows by
 * the text they display: names() turns an adapter into strings, tap() clicks the row whose text
 * matches, and open() also checks the details title. Favourites are kept in the default shared
 * preferences under favStoreArray as comma-joined store ids, which tests both read and preset
 * directly. One test swaps the feed through ContentServer.override so that stores get ids 1 and
 * 12.
 */
package com.ixvano.vaughanmills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import contentserver.ContentServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StoresDiningTest extends MallFixture {

	private AppMain storesTab() {
		AppMain app = launch();
		click(app.findViewById(R.id.menu_stores_button));
		return app;
	}

	/**
	 * Each item is turned into text with String.valueOf, so rows are compared by their string
	 * form.
	 */
	private static List<String> names(ListAdapter adapter) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			items.add(String.valueOf(adapter.getItem(i)));
		return items;
	}

	private static void tap(ListView lv, String name) {
		// The name must match a row's text exactly; otherwise indexOf yields -1.
		shadowOf(lv).performItemClick(names(lv.getAdapter()).indexOf(name));
		idle();
	}

	/** Taps the store's row in the list shown and returns the details screen it opens. */
	private static StoreDetailsActivity open(AppMain app, String name) {
		tap(((ListFragment) app.shown()).getListView(), name);
		assertEquals(name, text(app, R.id.detailTitle));
		return (StoreDetailsActivity) app.shown();
	}

	private static String text(AppMain app, int id) {
		return ((TextView) app.findViewById(id)).getText().toString();
	}

	private static String favs(AppMain app) {
		// Returns an empty string when no favourites were ever saved.
		return PreferenceManager.getDefaultSharedPreferences(app).getString("favStoreArray", "");
	}

	@Test
	public void storeDirectoryShowsStoresFavouritesAndOpensDetails() {
		AppMain app = storesTab();
		StoreList list = (StoreList) app.shown();
		// 14 is the full feed. Row 0 is Burger Barn, with its categories joined on one line, a
		// promotion icon, and a hidden heart because it is not yet a favourite.
		assertEquals(14, list.getListAdapter().getCount());
		View row = list.getListAdapter().getView(0, null, list.getListView());
		assertEquals("Burger Barn", ((TextView) row.findViewById(R.id.cName)).getText().toString());
		assertEquals("DINING, FAST FOOD, FOOD COURT NEIGHBOURHOOD 7", ((TextView) row.findViewById(R.id.catText)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.promoIcon).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.heartIcon).getVisibility());

		click(app.findViewById(R.id.favSegmentButton));
		assertEquals(0, list.getListAdapter().getCount());
		assertTrue(texts(app.findViewById(R.id.realtabcontent)).contains("No favourites added yet"));
		click(app.findViewById(R.id.allSegmentButton));
		assertEquals(14, list.getListAdapter().getCount());
		open(app, "Lakeside Books");
		app.onBackPressed();
		idle();

		String[] two = { "Burger Barn", "Urban Threads" };
		// Passes 0 and 1 favourite Burger Barn and then Urban Threads. Before pass 2 the
		// Favourites segment is visited and All is restored. Passes 2 and 3 open the same two
		// stores and unfavourite them, so Favourites ends empty.
		for (int i = 0; i < 4; i++) { // both favourited, seen in Favourites, then both taken off
			if (i == 2) {
				click(app.findViewById(R.id.favSegmentButton));
				click(app.findViewById(R.id.allSegmentButton));
			}
			open(app, two[i % 2]);
			click(app.findViewById(R.id.favButton));
			app.onBackPressed();
			idle();
		}
		click(app.findViewById(R.id.favSegmentButton));
		assertEquals(0, ((StoreList) app.shown()).getListAdapter().getCount());
		assertTrue(texts(app.findViewById(R.id.realtabcontent)).contains("No favourites added yet"));
	}

	@Test
	public void categoryPanelFiltersByNeighbourhoodAndAllStoresResets() {
		AppMain app = storesTab();
		StoreList list = (StoreList) app.shown();
		click(app.findViewById(R.id.catSegmentButton));
		ListView cats = (ListView) app.findViewById(R.id.theCatList);
		assertTrue(cats.isShown());
		List<String> rows = names(cats.getAdapter());
		assertEquals("CATEGORIES", rows.get(0));
		// The panel starts with a CATEGORIES header, and neighbourhood entries come after the
		// NEIGHBOURHOODS header.
		assertTrue(rows.indexOf("NEIGHBOURHOODS") < rows.indexOf("LAKES NEIGHBOURHOOD 1"));

		tap(cats, "LAKES NEIGHBOURHOOD 1");
		assertFalse(cats.isShown());
		// Picking a neighbourhood closes the panel and narrows the directory to that
		// neighbourhood's three stores.
		assertEquals(Arrays.asList("Trattoria Verde", "Lakeside Books", "Harbour Cafe"), names(list.getListAdapter()));
		open(app, "Harbour Cafe");
		app.onBackPressed();
		idle();

		click(app.findViewById(R.id.catSegmentButton));
		// All Stores in the same panel clears the filter, back to all 14.
		tap((ListView) app.findViewById(R.id.theCatList), "All Stores");
		assertEquals(14, ((StoreList) app.shown()).getListAdapter().getCount());
	}

	@Test
	public void searchNarrowsByNameOrTagAndOpensDetails() {
		AppMain app = storesTab();
		ArrayList<View> found = new ArrayList<View>();
		// The search control is found by its visible text, not by an id.
		app.findViewById(R.id.realtabcontent).findViewsWithText(found, "Search", View.FIND_VIEWS_WITH_TEXT);
		click(found.get(0));
		Search search = (Search) app.shown();
		EditText box = (EditText) app.findViewById(R.id.input_search_query);
		// PIZZA finds Trattoria Verde, whose name lacks that word, so search also covers tags.
		// Then cafe finds Harbour Cafe despite the case difference.
		box.setText("PIZZA");
		idle();
		assertEquals(Arrays.asList("Trattoria Verde"), names(search.getListAdapter()));
		box.setText("cafe");
		idle();
		assertEquals(Arrays.asList("Harbour Cafe"), names(search.getListAdapter()));
		// button_go empties the box and restores all 14 stores.
		click(app.findViewById(R.id.button_go));
		assertEquals("", box.getText().toString());
		assertEquals(14, search.getListAdapter().getCount());
		box.setText("noodle");
		idle();
		open(app, "Noodle Express");
	}

	@Test
	public void storeDetailsShowTheStoreAndItsActions() {
		AppMain app = storesTab();
		open(app, "Burger Barn");
		// The details frame shows only the last category part, not the DINING and FAST FOOD parts
		// seen in the list row.
		assertEquals("FOOD COURT NEIGHBOURHOOD 7", text(app, R.id.catTxtFrame));
		int[] soc = { R.id.soc_web1, R.id.soc_web2, R.id.soc_web3 };
		int[] icons = { R.drawable.button_fb, R.drawable.button_twit, R.drawable.button_pinterest };
		// For a store with all three networks, slots 1 to 3 hold the Facebook, Twitter and
		// Pinterest buttons in that order.
		for (int i = 0; i < 3; i++)
			assertEquals(icons[i], shadowOf(((ImageView) app.findViewById(soc[i])).getDrawable()).getCreatedFromResId());
		assertTrue(app.findViewById(R.id.panelFrameAll3).isShown());
		assertTrue(text(app, R.id.descTxtFrame).startsWith("Burger Barn\n\nFlame-grilled"));

		click(app.findViewById(R.id.callButton5));
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to make a call?", shadowOf(call).getMessage().toString());
		// The call intent starts only after the dialog is confirmed; its data is a tel: URI of the
		// store's number.
		click(call.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("tel:905-555-0101", shadowOf(app).getNextStartedActivity().getDataString());
		click(app.findViewById(R.id.webButton5));
		assertEquals("http://www.burgerbarn.example", shadowOf(app).getNextStartedActivity().getDataString());
		click(app.findViewById(R.id.soc_web2));
		assertEquals("http://www.twitter.com/burgerbarn_example", shadowOf(app).getNextStartedActivity().getDataString());

		click(app.findViewById(R.id.hoursButton));
		assertEquals("Mon-Sat 10am-9pm, Sun 11am-6pm", text(app, R.id.tabDetails));
		assertTrue(app.findViewById(R.id.hoursButton).isSelected());
		click(app.findViewById(R.id.detailsButton));
		assertTrue(text(app, R.id.tabDetails).startsWith("Description:"));
		click(app.findViewById(R.id.promotionsButton)); // Combo Deal runs from 10 days ago to 20 days on
		DateTimeFormatter day = DateTimeFormatter.ofPattern("MM-dd-yyyy");
		// Both dates are computed from today with the same MM-dd-yyyy pattern the screen uses.
		assertEquals(LocalDate.now().minusDays(10).format(day), text(app, R.id.sDate));
		assertEquals(LocalDate.now().plusDays(20).format(day), text(app, R.id.eDate));
		assertTrue(app.findViewById(R.id.eDate).isShown());

		click(app.findViewById(R.id.mapImage2));
		assertEquals(MapActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		ArrayList<View> found = new ArrayList<View>();
		// The parking button is found by content description. Its intent must carry parking=true
		// and store id 101.
		app.findViewById(R.id.realtabcontent).findViewsWithText(found, "Where to park", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		click(found.get(0));
		Intent park = shadowOf(app).getNextStartedActivity();
		assertTrue(park.getBooleanExtra("parking", false));
		assertEquals("101", park.getStringExtra("store_id"));

		click(app.findViewById(R.id.promoButton5));
		assertTrue(app.shown() instanceof PromotionDetailsActivity);
		// Two back presses are needed: one from the promotion to the details screen, and one from
		// the details screen to the list.
		app.onBackPressed();
		idle();
		app.onBackPressed();
		idle();

		open(app, "Willow Kids");
		// A coming-soon store shows only the coming-soon panel, and its hours tab has no data.
		assertTrue(app.findViewById(R.id.panelFrameCSOONONLY).isShown());
		click(app.findViewById(R.id.hoursButton));
		assertEquals("Information not available", text(app, R.id.tabDetails));
		app.onBackPressed();
		idle();

		open(app, "Gadget Hub"); // Twitter and Pinterest only: Pinterest stands in slot 2
		click(app.findViewById(R.id.soc_web2));
		assertEquals("http://www.pinterest.com/gadgethub_example", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void favouriteButtonAddsAndRemovesFromStartMiddleAndEnd() {
		AppMain app = storesTab();
		String[] stores = { "Burger Barn", "Urban Threads", "Harbour Cafe" };
		for (String s : stores) {
			open(app, s);
			click(app.findViewById(R.id.favButton));
			assertEquals("Added to Favourites", ShadowToast.getTextOfLatestToast());
			app.onBackPressed();
			idle();
		}
		// Ids are appended in the order the stores were added.
		assertEquals("101,105,112", favs(app));
		click(app.findViewById(R.id.favSegmentButton));
		StoreList list = (StoreList) app.shown();
		assertEquals(Arrays.asList(stores), names(list.getListAdapter()));
		View row = list.getListAdapter().getView(0, null, list.getListView());
		assertEquals(View.VISIBLE, row.findViewById(R.id.heartIcon).getVisibility());
		click(app.findViewById(R.id.allSegmentButton));

		String[][] left = { { "105", "112" }, { "101", "112" }, { "101", "105" } };
		for (int i = 0; i < 3; i++) {
			// Every pass restores all three ids, so removing from the start, the middle and the
			// end is each tested on its own; left[i] is what must remain.
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("favStoreArray", "101,105,112").commit();
			open(app, stores[i]);
			click(app.findViewById(R.id.favButton));
			assertEquals("Removed From Favourites", ShadowToast.getTextOfLatestToast());
			List<String> ids = new ArrayList<String>(Arrays.asList(favs(app).split(",")));
			// Any empty piece left by the split is dropped, so only real ids are compared.
			ids.remove("");
			assertEquals(stores[i], Arrays.asList(left[i]), ids);
			app.onBackPressed();
			idle();
		}
	}

	@Test
	public void favouriteIdsOfOneDigitOrInsideOthersStayWhole() throws Exception {
		String feed = new String(Files.readAllBytes(Paths.get("stubs", "data", "stores.json")), StandardCharsets.UTF_8);
		// Store 101 becomes 1 and 112 becomes 12, so one id is a single digit and also appears
		// inside the other. Favourite 1 must list only Burger Barn, and removing 1 from 12,1 must
		// leave 12 whole.
		ContentServer.override("stores.json", feed.replace("\"id\":101,", "\"id\":1,").replace("\"id\":112,", "\"id\":12,"));
		AppMain app = storesTab();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("favStoreArray", "1").commit();
		click(app.findViewById(R.id.favSegmentButton));
		assertEquals(Arrays.asList("Burger Barn"), names(((StoreList) app.shown()).getListAdapter()));

		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("favStoreArray", "12,1").commit();
		open(app, "Burger Barn");
		click(app.findViewById(R.id.favButton));
		assertEquals("Removed From Favourites", ShadowToast.getTextOfLatestToast());
		assertEquals("12", favs(app));
	}

	@Test
	public void diningFiltersOpenDetailsInAppMain() {
		// Starts from the MallAppDelegate launcher and builds AppMain from the intent it started,
		// keeping AppMain's controller for later lifecycle steps.
		MallAppDelegate launcher = Robolectric.buildActivity(MallAppDelegate.class).setup().get();
		ActivityController<AppMain> main = Robolectric.buildActivity(AppMain.class, shadowOf(launcher).getNextStartedActivity()).setup();
		AppMain app = main.get();
		idle();
		click(app.findViewById(R.id.menu_dining_button));
		Intent next = shadowOf(app).getNextStartedActivity();
		// AppMain is paused and stopped while DiningList is in front, as it would be behind
		// another activity.
		main.pause().stop();
		DiningList dining = Robolectric.buildActivity(DiningList.class, next).setup().get();
		// The dining list holds 6 of the 14 stores.
		assertEquals(6, dining.getListAdapter().getCount());

		click(dining.findViewById(R.id.fastFoodSegmentButton));
		assertEquals(Arrays.asList("Burger Barn", "Noodle Express"), names(dining.getListAdapter()));
		assertEquals(View.VISIBLE, dining.getListView().getChildAt(0).findViewById(R.id.promoIcon).getVisibility());
		View fast = dining.findViewById(R.id.fastFoodSegmentButton);
		assertTrue(fast.isSelected());
		assertFalse(dining.findViewById(R.id.allSegmentButton).isSelected());
		// The selected segment's background is a GradientDrawable, and its current colour must be
		// 0xFFF7941D.
		assertEquals(0xFFF7941D, ((GradientDrawable) fast.getBackground().getCurrent()).getColor().getDefaultColor());

		shadowOf(dining.getListView()).performItemClick(1);
		idle();
		// Picking row 1 finishes DiningList. Restarting AppMain then shows Noodle Express's
		// details, so the choice is carried back across activities.
		assertTrue(dining.isFinishing());
		main.restart().resume();
		idle();
		assertTrue(app.shown() instanceof StoreDetailsActivity);
		assertEquals("Noodle Express", text(app, R.id.detailTitle));
		// Noodle Express has an empty pinterest argument and shows the panel for stores without a
		// promotion.
		assertEquals("", app.shown().getArguments().getString("pinterest"));
		assertTrue(app.findViewById(R.id.panelFrameNoPromo).isShown());
	}
}
