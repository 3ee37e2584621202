/*
 * Exercises the Contact tab's Info rows and the screens they reach: the tutorial, contacts, the
 * about page, guest services with their email and map actions, and the events calendar. The app
 * field is launched by the first tapInfoRow and then reused for the rest of the test, so later
 * taps act on the same list. Screens that AppMain or a list starts as activities are rebuilt with
 * Robolectric from the recorded intent, since nothing runs them otherwise. Calendar positions are
 * worked out from today's date, so the tests hold in any month.
 */
package com.ixvano.vaughanmills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import contentserver.ContentServer;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

public class InfoServicesTest extends MallFixture {

	/**
	 * Null at the start of every test, because JUnit makes a new instance per test; set by the
	 * first tapInfoRow.
	 */
	AppMain app;

	/** Opens the Contact tab's Info list and taps the row. */
	private void tapInfoRow(int row) {
		// Only the first call launches the app and switches to the Contact tab; later calls tap
		// rows in whatever list is shown then.
		if (app == null) {
			app = launch();
			click(app.findViewById(R.id.menu_contact_button));
		}
		shadowOf(((ListFragment) app.shown()).getListView()).performItemClick(row);
		idle();
	}

	private AppTutorial openTutorial() {
		tapInfoRow(0);
		// Row 0 starts the tutorial as an activity, and the recorded intent is used to build it
		// and run it through setup.
		return Robolectric.buildActivity(AppTutorial.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	private void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static String dialogTitle() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog has been shown, which tests use to assert that nothing was raised.
		return d == null ? null : shadowOf(d).getTitle().toString();
	}

	/** Contact → GUEST SERVICES opens the services list. */
	private ServicesActivity openServices() {
		tapInfoRow(1);
		Intent services = shadowOf(app).getNextStartedActivity();
		assertEquals(ServicesActivity.class.getName(), services.getComponent().getClassName());
		return Robolectric.buildActivity(ServicesActivity.class, services).setup().get();
	}

	@Test
	public void infoRowsOpenTheirPages() {
		// Row 3 opens an about page externally and row 0 starts the tutorial; offline, row 1 must
		// show the alert and start nothing.
		tapInfoRow(3);
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals("http://www.mall.example/About/Lean-Green.aspx", page.getDataString());
		tapInfoRow(0);
		assertEquals(AppTutorial.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		offline();
		tapInfoRow(1);
		assertEquals("No Internet Connection", dialogTitle());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void tutorialSnapsToTheNearestPageAndDoneCloses() {
		AppTutorial tut = openTutorial();
		// The pager is the first child of the layer layout. It is scrolled to 60% of one width and
		// released, so it must snap forward one page; at width 480, the release at 288 must end at
		// 480.
		HorizontalScrollView pages = (HorizontalScrollView) ((LinearLayout) tut.findViewById(R.id.layer)).getChildAt(0);
		int width = tut.getWindowManager().getDefaultDisplay().getWidth();
		pages.scrollTo(width * 6 / 10, 0);
		pages.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		// Advancing the system clock lets the smooth scroll finish by the time computeScroll runs.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		pages.computeScroll();
		assertEquals(width, pages.getScrollX());
		// The view with the share id is the tutorial's closing button, and it finishes the
		// activity.
		click(tut.findViewById(R.id.shareButton));
		assertTrue(tut.isFinishing());
	}

	@Test
	public void tutorialActivationWhenAlreadyActiveShowsReady() {
		AppTutorial tut = openTutorial();
		// When the service is already usable, activation shows the ready dialog and keeps the
		// tutorial open.
		app.canTweet = true;
		click(tut.findViewById(R.id.tutorial_twitter_button));
		assertEquals("You're Ready to Use Twitter!", dialogTitle());
		assertFalse(tut.isFinishing());
	}

	@Test
	public void tutorialActivationWhenNotYetClosesAndSignsIn() {
		AppTutorial tut = openTutorial();
		// When not yet signed in, activation closes the tutorial and leaves a valid session.
		click(tut.findViewById(R.id.tutorial_facebook_button));
		assertTrue(tut.isFinishing());
		assertTrue(app.facebook.isSessionValid());
	}

	@Test
	public void tutorialActivationOfflineDoesNothing() {
		AppTutorial tut = openTutorial();
		// Offline, activation does nothing: no finish, no flag set and no dialog.
		offline();
		click(tut.findViewById(R.id.tutorial_twitter_button));
		assertFalse(tut.isFinishing());
		assertFalse(app.canTweet);
		assertNull(dialogTitle());
	}

	@Test
	public void contactsSwitchCompanyAndCall() {
		tapInfoRow(2);
		ContactActivity contact = (ContactActivity) app.shown();
		View v = contact.getView();
		assertTrue(texts(v).contains("Version 1.0"));
		// Switching to the first company changes both the text and the logo background resource.
		click(v.findViewById(R.id.company1_button));
		assertTrue(texts(v).contains("Northfield Realty is one"));
		assertEquals(R.drawable.banner_ivanhoe, shadowOf(v.findViewById(R.id.logo).getBackground()).getCreatedFromResId());
		// The call button asks first. The negative answer only toasts Cancelled; the positive one
		// starts ACTION_CALL with a tel URI.
		click(v.findViewById(R.id.ccall_button));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
		click(v.findViewById(R.id.ccall_button));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550100001", call.getDataString());
	}

	@Test
	public void aboutUsShowsTextAndVideo() {
		tapInfoRow(4);
		View v = app.shown().getView();
		assertTrue(app.shown() instanceof AboutUs);
		assertTrue(texts(v).contains("Harbor Point Properties"));
		// The video button hands a web address to an external viewer.
		click(v.findViewById(R.id.about_vid_button));
		assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("http://www.youtube.com/"));
	}

	private ServicesDetailActivity openService(ServicesActivity list, int row) {
		// Clicks a service row and builds ServicesDetailActivity from the intent that the list
		// started.
		shadowOf(list.getListView()).performItemClick(row);
		idle();
		return Robolectric.buildActivity(ServicesDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	@Test
	public void guestServicesDetailEmailAndMap() {
		ServicesActivity list = openServices();
		// The stub data yields five services. Row 1 shows only the large email button, while row 0
		// shows the small button row and hides the large one.
		assertEquals(5, list.getListView().getCount());
		ServicesDetailActivity gift = openService(list, 1);
		assertEquals("Gift Cards", ((TextView) gift.findViewById(R.id.servicesDetailTitle)).getText().toString());
		assertTrue(texts(gift.getWindow().getDecorView()).contains("from $10 to $500"));
		assertEquals(View.GONE, gift.findViewById(R.id.smallButtonLinearLayout).getVisibility());
		click(gift.findViewById(R.id.servicesEmailLargeButton));
		// The started intent wraps the email intent as EXTRA_INTENT, so the address is read from
		// the inner one.
		Intent mail = shadowOf(gift).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("help@mall.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		ServicesDetailActivity events = openService(list, 0);
		assertEquals(View.VISIBLE, events.findViewById(R.id.smallButtonLinearLayout).getVisibility());
		assertEquals(View.GONE, events.findViewById(R.id.servicesEmailLargeButton).getVisibility());
		// The list's map button opens the map activity with the guest services name and x
		// coordinate as extras.
		click(list.findViewById(R.id.mapButton));
		Intent map = shadowOf(list).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("Guest Services", map.getStringExtra("store_name"));
		assertEquals(647, map.getIntExtra("x_coord", 0));
	}

	/** Opens the calendar from the "Centre Event Information" service, events loaded at start. */
	private SimpleCalendarViewActivity openCalendar() {
		ServicesDetailActivity detail = openService(openServices(), 0);
		// The second of row 0's small buttons opens the calendar, which is rebuilt from the
		// started intent.
		click(((LinearLayout) detail.findViewById(R.id.smallButtonLinearLayout)).getChildAt(1));
		return Robolectric.buildActivity(SimpleCalendarViewActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
	}

	/** Moves the calendar on to the month of today+days and returns that day's grid position. */
	private static int showDay(SimpleCalendarViewActivity cal, int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		Calendar now = Calendar.getInstance();
		// Months are counted as year*12+month so the loop can cross year ends: December of year Y
		// is Y*12+11 and January of Y+1 is Y*12+12, one click apart.
		for (int i = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH); i < day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH); i++)
			click(cal.findViewById(R.id.nextMonth));
		int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
		day.set(Calendar.DAY_OF_MONTH, 1);
		// Seven leading cells, plus the offset of the month's first weekday from Sunday, plus the
		// day index. A month starting on a Wednesday (DAY_OF_WEEK 4) puts day 10 at 7+4-1+9 = 19.
		return 7 + day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + dayOfMonth - 1;
	}

	private static View cell(SimpleCalendarViewActivity cal, int position) {
		GridView grid = (GridView) cal.findViewById(R.id.calendar);
		// Asks the adapter for a new cell view instead of reading a laid-out child, so a cell can
		// be checked whether or not it is on screen.
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void calendarShowsEventCountsAndTheTappedEvent() {
		SimpleCalendarViewActivity cal = openCalendar();
		Calendar now = Calendar.getInstance();
		assertEquals(new java.text.SimpleDateFormat("MMMM yyyy").format(now.getTime()),
				((TextView) cal.findViewById(R.id.currentMonth)).getText().toString());
		// The test expects one event 22 days from today. Its cell must show that day's number and
		// a count of 1, and tapping it shows the event's title.
		int pos = showDay(cal, 22);
		View c = cell(cal, pos);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 22);
		assertEquals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), ((TextView) c.findViewById(R.id.calendar_day_gridcell)).getText().toString());
		assertEquals("1", ((TextView) c.findViewById(R.id.num_events_per_day)).getText().toString());
		GridView grid = (GridView) cal.findViewById(R.id.calendar);
		grid.performItemClick(c, pos, pos);
		idle();
		assertEquals("Movie Marathon", dialogTitle());
	}

	@Test
	public void calendarCountsAnEventWithoutDatesToday() {
		// Serves one event with no dates at all; the calendar must count it on today's cell.
		ContentServer.override("events.json", "{\"store_promotions\":[{\"id\":1,\"promoName\":\"Open House\"}]}");
		SimpleCalendarViewActivity cal = openCalendar();
		int pos = showDay(cal, 0);
		View c = cell(cal, pos);
		assertEquals("1", ((TextView) c.findViewById(R.id.num_events_per_day)).getText().toString());
		((GridView) cal.findViewById(R.id.calendar)).performItemClick(c, pos, pos);
		idle();
		assertEquals("Open House", dialogTitle());
	}

	@Test
	public void calendarMarksADayWithTwoEvents() {
		SimpleCalendarViewActivity cal = openCalendar();
		// Fifteen days ahead holds two events, which also gives the cell a tinted background.
		View c = cell(cal, showDay(cal, 15));
		assertEquals("2", ((TextView) c.findViewById(R.id.num_events_per_day)).getText().toString());
		assertEquals(Color.parseColor("#FFD9A0"), ((ColorDrawable) c.getBackground()).getColor());
	}

	@Test
	public void calendarMonthChangeCrossesTheYearEnd() {
		SimpleCalendarViewActivity cal = openCalendar();
		Calendar now = Calendar.getInstance();
		// Clicking next from the current month through December lands on January of next year, and
		// one previous click returns to December.
		for (int m = now.get(Calendar.MONTH); m < 12; m++)
			click(cal.findViewById(R.id.nextMonth));
		TextView title = (TextView) cal.findViewById(R.id.currentMonth);
		assertEquals("January " + (now.get(Calendar.YEAR) + 1), title.getText().toString());
		click(cal.findViewById(R.id.prevMonth));
		assertEquals("December " + now.get(Calendar.YEAR), title.getText().toString());
		Calendar dec1 = Calendar.getInstance();
		dec1.set(now.get(Calendar.YEAR), Calendar.DECEMBER, 1);
		// December's grid holds seven leading cells, the blanks before the 1st and 31 days, with
		// nothing after them.
		assertEquals(7 + dec1.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 31,
				((GridView) cal.findViewById(R.id.calendar)).getAdapter().getCount());
	}
}
