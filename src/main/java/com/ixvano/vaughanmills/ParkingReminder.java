/*
 * Lets the user mark one of seven parking lots with toggle buttons, keeping the choice in default
 * shared preferences under "park_remind". The stored value is 0 for no lot or 1 to 7 for the
 * selected lot. onResume turns that value back into a selected button, and each press method
 * either clears its own button or moves the selection to it. removeSelected relies on the stored
 * value still holding the previous lot to know which button to clear.
 */
package com.ixvano.vaughanmills;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class ParkingReminder extends Fragment  implements View.OnClickListener{
	
	TECAppDelegate appDelegate;
	
	/**
	 * Buttons for lots 1 to 7, in that order; the number of each button is the value written to
	 * "park_remind" when it is selected.
	 */
	ImageButton one, two, three, four, five, six, seven;
	SharedPreferences prefs;
	public GoogleAnalytics mGaInstance;
	public Tracker mGaTracker;
	
	@Override
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
		appDelegate = (TECAppDelegate) getActivity().getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mGaInstance = GoogleAnalytics.getInstance(getActivity());
		mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
	  }
	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			View v = inflater.inflate(R.layout.p_reminder_layout, container, false);
		
			TextView tV = (TextView)v.findViewById(R.id.textView1);
	    	Typeface tf = Typeface.createFromAsset(tV.getContext()
	                .getAssets(), "fonts/crawmodernregular.ttf");
	    	tV.setTypeface(tf);
		
			
			one = (ImageButton)v.findViewById(R.id.lot1_button);
			one.setOnClickListener(this);
			this.two = (ImageButton)v.findViewById(R.id.lot2_button);
			two.setOnClickListener(this);
			three = (ImageButton)v.findViewById(R.id.lot3_button);
			three.setOnClickListener(this);
			four = (ImageButton)v.findViewById(R.id.lot4_button);
			four.setOnClickListener(this);
			five = (ImageButton)v.findViewById(R.id.lot5_button);
			five.setOnClickListener(this);
			six = (ImageButton)v.findViewById(R.id.lot6_button);
			six.setOnClickListener(this);
			seven = (ImageButton)v.findViewById(R.id.lot7_button);
			seven.setOnClickListener(this);
			
			return v;
		}
		
		@Override
		public void onResume() {
			super.onResume();
			//Initialize buttons based on settings
			int current = prefs.getInt("park_remind", 0);
			if(current == 0)
        	{
        		
        		
        	}
        	else if(current == 1)
        	{
        		one.setSelected(true);
        		
        	}
        	else if(current == 2)
        	{
        		two.setSelected(true);

        	}
        	else if(current == 3)
        	{
        		three.setSelected(true);

        	}
        	else if(current == 4)
        	{
        		four.setSelected(true);

        	}
        	else if(current == 5)
        	{
        		five.setSelected(true);

        	}
        	else if(current == 6)
        	{
        		six.setSelected(true);

        	}
        	else if(current == 7)
        	{
        		seven.setSelected(true);

        	}
			
			// Reports a screen view on every resume, not only on first creation.
			mGaTracker.sendView("PARKING REMINDER");
	    }
		
		/**
		 * pressOne through pressSeven share the same toggle. Pressing the selected button clears
		 * it and stores 0; pressing another button deselects the old one, selects this one and
		 * stores its number, for example 3 for pressThree.
		 */
		public void pressOne(View v)
		{
			SharedPreferences.Editor editor = prefs.edit();
			
			if(one.isSelected())
			{
				one.setSelected(false);
				editor.putInt("park_remind", 0);
			}
			else
			{
				// Must run before the new value is committed, because removeSelected reads the old
				// lot from preferences; the pending edit is not visible until commit.
				removeSelected();
				one.setSelected(true);
				editor.putInt("park_remind", 1);
			}
			// commit writes the change to storage before returning, so a later read sees the new
			// lot.
			editor.commit();
		}
		
		public void pressTwo(View v)
		{
			SharedPreferences.Editor editor = prefs.edit();
			
			if(two.isSelected())
			{
				two.setSelected(false);
				editor.putInt("park_remind", 0);

			}
			else
			{
				removeSelected();
				two.setSelected(true);
				editor.putInt("park_remind", 2);

			}
			editor.commit();
		}
		public void pressThree(View v)
		{
			SharedPreferences.Editor editor = prefs.edit();
			
			if(three.isSelected())
			{
				three.setSelected(false);
				editor.putInt("park_remind", 0);
			}
			else
			{
				removeSelected();
				three.setSelected(true);
				editor.putInt("park_remind", 3);
			}
			editor.commit();
		}
		public void pressFour(View v)
		{
			SharedPreferences.Editor editor = prefs.edit();
			
			if(four.isSelected())
			{
				four.setSelected(false);
				editor.putInt("park_remind", 0);
			}
			else
			{
				removeSelected();
				four.setSelected(true);
				editor.putInt("park_remind", 4);
			}
			editor.commit();
		}
		public void pressFive(View v)
		{
			SharedPreferences.Editor editor = prefs.edit();
			
			if(five.isSelected())
			{
				five.setSelected(false);
				editor.putInt("park_remind", 0);
			}
			else
			{
				removeSelected();
				five.setSelected(true);
				editor.putInt("park_remind", 5);
			}
			editor.commit();
		}
		public void pressSix(View v)
		{
			SharedPreferences.Editor editor = prefs.edit();
			
			if(six.isSelected())
			{
				six.setSelected(false);
				editor.putInt("park_remind", 0);
			}
			else
			{
				removeSelected();
				six.setSelected(true);
				editor.putInt("park_remind", 6);
			}
			
			editor.commit();
		}
		public void pressSeven(View v)
		{
			SharedPreferences.Editor editor = prefs.edit();
			
			if(seven.isSelected())
			{
				seven.setSelected(false);
				editor.putInt("park_remind", 0);
			}
			else
			{
				removeSelected();
				seven.setSelected(true);
				editor.putInt("park_remind", 7);
			}
			editor.commit();
		}
		
		/**
		 * Deselects only the button whose number is currently stored, which works because at most
		 * one button is selected at a time.
		 */
		public void removeSelected()
		{
			int current = prefs.getInt("park_remind", 0);
			if(current == 0)
        	{
        		
        		
        	}
        	else if(current == 1)
        	{
        		one.setSelected(false);
        		
        	}
        	else if(current == 2)
        	{
        		two.setSelected(false);

        	}
        	else if(current == 3)
        	{
        		three.setSelected(false);

        	}
        	else if(current == 4)
        	{
        		four.setSelected(false);

        	}
        	else if(current == 5)
        	{
        		five.setSelected(false);

        	}
        	else if(current == 6)
        	{
        		six.setSelected(false);

        	}
        	else if(current == 7)
        	{
        		seven.setSelected(false);

        	}
		}

		@Override
		public void onClick(View v) {
			// Each lot button id goes to its own press method; other ids are ignored.
			switch (v.getId()) {
			 	case R.id.lot1_button:
		            pressOne(v);
		            break;

		        case R.id.lot2_button:
		            pressTwo(v);
		            break;

		        case R.id.lot3_button:
		        	pressThree(v);
		        	break;
		        case R.id.lot4_button:
		        	pressFour(v);
		        	break;
		        case R.id.lot5_button:
		        	pressFive(v);
		        	break;
		        case R.id.lot6_button:
		        	pressSix(v);
		        	break;
		        case R.id.lot7_button:
		        	pressSeven(v);
		        	break;
		        
			
			}
			
		}
}
