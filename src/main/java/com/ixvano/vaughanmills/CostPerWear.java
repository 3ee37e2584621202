/*
 * Computes what an item costs per use from its price, a number of wears per period and,
 * optionally, a span of weeks, months or years, then shows the result with a random cheer line.
 * The inputs come from two text fields and from button labels: the period button holds the chosen
 * frequency, the week, month and year buttons hold the chosen span, and selectTimes keeps the span
 * count. selectOften enables only the span buttons that fit the chosen frequency, each span dialog
 * resets the other two labels, and justifyPrice reads those labels to choose a formula. One click
 * listener routes every button.
 */
package com.ixvano.vaughanmills;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.Random;

public class CostPerWear extends Fragment implements View.OnClickListener {
	TECAppDelegate appDelegate;
	public GoogleAnalytics mGaInstance;
	public Tracker mGaTracker;

    EditText costEditText;
    EditText timesEditText;
    Button periodButton;
    Button weekButton;
    Button monthButton;
    Button yearButton;
    Button justifyButton;
    RelativeLayout justifyView;
    TextView price;
    
    /**
     * Count from the last span dialog, equal to the item index plus one; for example, "3 MONTHS"
     * gives 3. resetButtons does not clear it, and the formulas use it only together with a span
     * label that differs from its default.
     */
    int selectTimes;
    /**
     * Opacity for span buttons that cannot be used; fullAlpha restores them.
     */
    float alpha = 0.45f;
    float fullAlpha = 1;
    AlphaAnimation alphaDim;
    AlphaAnimation alphaFull;
	
	@Override
	public void onCreate(Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
	    mGaInstance = GoogleAnalytics.getInstance(getActivity());
	    mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
	}
    
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.costperwear_activity, container, false);
		appDelegate = (TECAppDelegate)getActivity().getApplicationContext();
		costEditText = (EditText) v.findViewById(R.id.cost);
		timesEditText = (EditText) v.findViewById(R.id.wearTimes);
		
		// An animation whose start and end are the same, with fillAfter set, leaves the view at
		// that opacity once it has run; this is how span buttons are dimmed or undimmed.
		alphaDim = new AlphaAnimation(alpha, alpha);
		alphaDim.setFillAfter(true);
		alphaFull = new AlphaAnimation(fullAlpha, fullAlpha);
		alphaFull.setFillAfter(true);
		
		periodButton = (Button) v.findViewById(R.id.period);
		periodButton.setOnClickListener(this);
		weekButton = (Button) v.findViewById(R.id.weeks);
		weekButton.setOnClickListener(this);
		monthButton = (Button) v.findViewById(R.id.months);
		monthButton.setOnClickListener(this);
		yearButton = (Button) v.findViewById(R.id.years);
		yearButton.setOnClickListener(this);
		justifyButton = (Button) v.findViewById(R.id.justify);
		justifyButton.setOnClickListener(this);
		justifyView = (RelativeLayout) v.findViewById(R.id.result);
		price = (TextView) v.findViewById(R.id.price);
		Button clear = (Button) v.findViewById(R.id.clearBtn);
		clear.setOnClickListener(this);
		
		return v;
	} 	
	
	public void onResume(){
		mGaTracker.sendView("COST PER WEAR");
		super.onResume();
		// Runs on every resume, so the span labels go back to their defaults and the result panel
		// hides, while the typed fields and the period label stay as they were.
		resetButtons();
	}
	
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Checks run in this order: empty or non-numeric cost, cost above 9999.99, empty wear count,
	 * period not chosen. Only the price cap has its own message; the rest share the generic one.
	 */
	public void justifyPrice(View view) {
		Boolean justify = false;
		String missingItem = "Please be sure you entered all the details about your item";
		String cost = costEditText.getText().toString();
		String time = timesEditText.getText().toString();
		// Accepts digits with an optional point and decimals, or a leading point: "12", "12.",
		// "12.50" and ".5" pass, while "", "-3" and "1,000" fail.
		if (!cost.matches("[0-9]+\\.?[0-9]*|\\.[0-9]+")) {
			justify = false;
		} else if (Float.parseFloat(cost) > 9999.99) {
			missingItem = "Sorry, only prices up to $9999.99 are allowed.";
		} else if (time.matches("")) {
			justify = false;
		} else if (periodButton.getText().toString().indexOf("HOW OFTEN?") > -1) {
			justify = false;
		} else {
			justify = true;
		}
		
		if (justify == false) {
			Toast.makeText(getActivity(),
					missingItem,
					Toast.LENGTH_SHORT).show();
		} else {
			float itemCost = Float.parseFloat(cost);
			// This is float division, so a wear count of 0 gives Infinity rather than an
			// exception.
			float wearTimes = Float.parseFloat(time);
			float finalCost = 0;
			if (periodButton.getText() == "ONLY") {
				finalCost = itemCost / wearTimes;
			}
			if (periodButton.getText() == "A WEEK") {
				if (weekButton.getText() == "WEEKS"
						&& monthButton.getText() == "MONTHS"
						&& yearButton.getText() == "YEARS") {
					// With no span chosen, wearTimes is taken as the total number of wears.
					finalCost = itemCost / wearTimes;
				} else if (weekButton.getText() != "WEEKS"
						&& monthButton.getText() == "MONTHS"
						&& yearButton.getText() == "YEARS") {
					// The span is in the period's own unit: $90 worn 3 times a week for 2 weeks
					// gives 90 / (2 * 3) = $15.00.
					finalCost = itemCost / (selectTimes * wearTimes);
				} else if (weekButton.getText() == "WEEKS"
						&& monthButton.getText() != "MONTHS"
						&& yearButton.getText() == "YEARS") {
					// A month counts as 4 weeks: $120 worn 2 times a week for 3 months gives 120 /
					// (3 * 2 * 4) = $5.00.
					finalCost = itemCost
							/ (selectTimes * wearTimes * 4);
				} else if (weekButton.getText() == "WEEKS"
						&& monthButton.getText() == "MONTHS"
						&& yearButton.getText() != "YEARS") {
					// A year counts as 52 weeks: $120 worn 2 times a week for 1 year gives 120 /
					// (1 * 2 * 52), about $1.15.
					finalCost = itemCost
							/ (selectTimes * wearTimes * 52);
				}

			} else if (periodButton.getText() == "A MONTH") {
				if (monthButton.getText() == "MONTHS"
						&& yearButton.getText() == "YEARS") {
					finalCost = itemCost / wearTimes;
				} else if (monthButton.getText() != "MONTHS"
						&& yearButton.getText() == "YEARS") {
					finalCost = itemCost / (selectTimes * wearTimes);
				} else if (monthButton.getText() == "MONTHS"
						&& yearButton.getText() != "YEARS") {
					// A year counts as 12 months: $240 worn 2 times a month for 1 year gives 240 /
					// (1 * 2 * 12) = $10.00.
					finalCost = itemCost
							/ (selectTimes * wearTimes * 12);
				}
			} else if (periodButton.getText() == "A YEAR") {
				if (yearButton.getText() == "YEARS") {
					finalCost = itemCost / wearTimes;
				} else {
					finalCost = itemCost / (selectTimes * wearTimes);
				}
			}

			// Rounded to two decimals for display; for example, 1.1538 becomes "$1.15".
			String finalPriceString = String.format("$%.2f", finalCost);
			justifyButton.setVisibility(View.GONE);
			price.setText(finalPriceString);

			Random randomGenerator = new Random();
			// nextInt(4) returns 0 to 3, so one of the four lines below is always chosen.
			int i = randomGenerator.nextInt(4);
			String msg = "";
			if (i == 0) {
				msg = "That's AMAZING!";
			} else if (i == 1) {
				msg = "What A Deal!";
			} else if (i == 2) {
				msg = "Great Price!";
			} else if (i == 3) {
				msg = "Maybe you should buy two!";
			}

			TextView deal = (TextView) getView().findViewById(R.id.deal);
			deal.setText(msg);
			justifyView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Disables and dims the span buttons, puts back their default labels, which justifyPrice
	 * treats as "no span", and hides any shown result.
	 */
	public void resetButtons(){
		resetJustifyBtn();
		weekButton.setEnabled(false); 
		weekButton.startAnimation(alphaDim);
		weekButton.setText("WEEKS");
		monthButton.setEnabled(false); 
		monthButton.startAnimation(alphaDim);
		monthButton.setText("MONTHS");
		yearButton.setEnabled(false); 
		yearButton.startAnimation(alphaDim);
		yearButton.setText("YEARS");
	}
	
	/**
	 * Span choices and resets call this, so a result computed from earlier choices does not stay
	 * on screen.
	 */
	public void resetJustifyBtn() {
		justifyButton.setVisibility(View.VISIBLE);
		justifyView.setVisibility(View.INVISIBLE);
	}

	public void clearAll(View view) {
		costEditText.setText("");
		timesEditText.setText("");
		// Puts back the prompt text that justifyPrice checks for.
		periodButton.setText("HOW OFTEN?");
		resetButtons();
	}

	/**
	 * resetButtons runs first, so changing the frequency drops any earlier span. "A WEEK" (item 1)
	 * then enables weeks, months and years, "A MONTH" enables months and years, "A YEAR" enables
	 * years, and "ONLY" enables none.
	 */
	public void selectOften(View view) {
		final CharSequence[] items = { "ONLY", "A WEEK", "A MONTH", "A YEAR" };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("HOW OFTEN?");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				periodButton.setText(items[item]);
				resetButtons();
				if (item == 1) {
					weekButton.startAnimation(alphaFull);
					weekButton.setEnabled(true);
					monthButton.startAnimation(alphaFull);
					monthButton.setEnabled(true);
					yearButton.startAnimation(alphaFull);
					yearButton.setEnabled(true);
				} else if (item == 2) {
					monthButton.startAnimation(alphaFull);
					monthButton.setEnabled(true);
					yearButton.startAnimation(alphaFull);
					yearButton.setEnabled(true);
				} else if (item == 3) {
					yearButton.startAnimation(alphaFull);
					yearButton.setEnabled(true);
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void selectWeek(View view) {
		final CharSequence[] items = { "1 WEEK", "2 WEEKS", "3 WEEKS" };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("WEEKS");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Setting one span resets the other two labels, so at most one span label ever
				// differs from its default.
				weekButton.setText(items[item]);
				monthButton.setText("MONTHS");
				yearButton.setText("YEARS");
				// Index 0 is "1 WEEK", so the index plus one is the count.
				selectTimes = item + 1;
				resetJustifyBtn();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Works like selectWeek: sets this label, resets the other two, stores the count and hides any
	 * shown result.
	 */
	public void selectMonth(View view) {
		final CharSequence[] items = { "1 MONTH", "2 MONTHS", "3 MONTHS",
				"4 MONTHS", "5 MONTHS", "6 MONTHS", "7 MONTHS", "8 MONTHS",
				"9 MONTHS", "10 MONTHS", "11 MONTHS" };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("MONTHS");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				monthButton.setText(items[item]);
				weekButton.setText("WEEKS");
				yearButton.setText("YEARS");
				selectTimes = item + 1;
				resetJustifyBtn();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Works like selectWeek, with counts of 1 to 10 years.
	 */
	public void selectYear(View view) {
		final CharSequence[] items = { "1 YEAR", "2 YEARS", "3 YEARS",
				"4 YEARS", "5 YEARS", "6 YEARS", "7 YEARS", "8 YEARS",
				"9 YEARS", "10 YEARS" };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("YEARS");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				yearButton.setText(items[item]);
				weekButton.setText("WEEKS");
				monthButton.setText("MONTHS");
				selectTimes = item + 1;
				resetJustifyBtn();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
    /**
     * Routes by view id; ids not listed here are ignored.
     */
    public void onClick(View v) {
       switch (v.getId()) {
       case R.id.clearBtn:
    	  clearAll(v);
          break;
       case R.id.period:
    	  selectOften(v);
          break;
       case R.id.weeks:
     	  selectWeek(v);
          break;
       case R.id.months:
      	  selectMonth(v);
          break;
       case R.id.years:
      	  selectYear(v);
          break;
       case R.id.justify:
      	  justifyPrice(v);
          break;
       default:
           break;
       }
    }  
}
