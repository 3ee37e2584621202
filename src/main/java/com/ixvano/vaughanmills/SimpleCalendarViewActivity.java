/*
 * Shows one month at a time as a grid that DayAdapter builds from the month field, which always
 * sits on day 1. The arrows move month by one and rebuild the adapter. dayAt turns a grid position
 * into a day, and both the cells and the tap handler ask the event manager about that day through
 * a fresh Date from dayDate. Nothing is asked of the manager while its _id is null.
 */
package com.ixvano.vaughanmills;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

/**
 * Month calendar of the mall events. The grid holds the weekday titles, blanks up to the 1st and
 * then the month's days; a day shows how many events run on it, and a tap on a day with an event
 * shows that event.
 */
public class SimpleCalendarViewActivity extends MallActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	TECAppDelegate appDelegate;
	MallEventManager eventMgr;
	TextView currentMonth;
	GridView calendarView;
	// The first day of the month shown.
	Calendar month;
	String weekDays[] = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.simple_calendar_view);
		appDelegate = (TECAppDelegate) getApplicationContext();
		eventMgr = appDelegate.getMallEventManager();

		month = Calendar.getInstance();
		// Day 1 lets month.add step cleanly, since every month has a 1st; from the 31st a step
		// would land on a shorter month's last day.
		month.set(Calendar.DAY_OF_MONTH, 1);
		currentMonth = (TextView) findViewById(R.id.currentMonth);
		findViewById(R.id.prevMonth).setOnClickListener(this);
		findViewById(R.id.nextMonth).setOnClickListener(this);
		calendarView = (GridView) findViewById(R.id.calendar);
		calendarView.setOnItemClickListener(this);
		showMonth();
	}

	private void showMonth() {
		currentMonth.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
		calendarView.setAdapter(new DayAdapter());
	}

	public void onClick(View v) {
		// Any view other than prevMonth moves forward.
		month.add(Calendar.MONTH, v.getId() == R.id.prevMonth ? -1 : 1);
		showMonth();
	}

	/**
	 * Day of the month at a grid position, 0 for the titles and blanks.
	 */
	private int dayAt(int position) {
		// The 1st follows the 7 titles and one blank per weekday before it: a month starting on
		// Wednesday has 3 blanks, so position 10 gives 10 - 7 - 3 + 1 = 1 and positions 7 to 9
		// give 0.
		int day = position - 7 - (month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) + 1;
		return day > 0 ? day : 0;
	}

	/**
	 * The event manager moves the Date it is given to 23:00, so each call gets a new one.
	 */
	private Date dayDate(int day) {
		// Cloned so month keeps its value.
		Calendar c = (Calendar) month.clone();
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, 23);
		return c.getTime();
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		int day = dayAt(position);
		if (day > 0 && eventMgr._id != null && eventMgr.hasEvent(dayDate(day))) {
			// Shows the event at the index getEventPosition gives for that day.
			int i = eventMgr.getEventPosition(dayDate(day));
			SimpleDateFormat sd = new SimpleDateFormat("MMM d, yyyy");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(eventMgr.escape(eventMgr._promoName[i]));
			builder.setMessage(sd.format(eventMgr._startDate[i]) + " - " + sd.format(eventMgr._endDate[i]));
			builder.setPositiveButton(android.R.string.ok, null);
			builder.create().show();
		}
	}

	class DayAdapter extends BaseAdapter {
		public int getCount() {
			// Titles, blanks and days: a 31-day month starting on Wednesday gives 7 + 3 + 31 = 41
			// cells, and the last one, position 40, is day 31.
			return 7 + month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + month.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View cell = getLayoutInflater().inflate(R.layout.calendar_day_gridcell, parent, false);
			TextView dayText = (TextView) cell.findViewById(R.id.calendar_day_gridcell);
			TextView numText = (TextView) cell.findViewById(R.id.num_events_per_day);
			int day = dayAt(position);
			if (position < 7) {
				dayText.setText(weekDays[position]);
			} else if (day > 0) {
				dayText.setText(String.valueOf(day));
				if (eventMgr._id != null && eventMgr.getNumofEvents(dayDate(day)) > 0) {
					numText.setText(String.valueOf(eventMgr.getNumofEvents(dayDate(day))));
					// A day with more than one event also gets the highlight colour.
					if (eventMgr.hasMultipleEvents(dayDate(day))) {
						cell.setBackgroundColor(Color.parseColor("#FFD9A0"));
					}
				}
			}
			return cell;
		}
	}
}
