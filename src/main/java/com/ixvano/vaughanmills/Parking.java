/*
 * Parking screen fragment with three buttons. One opens the parking list, one opens the reminder
 * screen, and one clears the saved reminder. On each resume it reads the stored "park_remind"
 * integer from default shared preferences. Values 1 to 7 choose a matching image for the reminder
 * button, and any non-zero value shows the clear button. The two navigation buttons hand a new
 * fragment to the app delegate, then swap it into the tab content area on the back stack.
 */
package com.ixvano.vaughanmills;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class Parking extends Fragment implements View.OnClickListener{

	/**
	 * Application-wide delegate; each screen opened from here is passed to its addItemToStack
	 * before being shown.
	 */
	TECAppDelegate appDelegate;
	
	Button clear;
	
	ImageButton remind;
	
	/**
	 * Default preferences; key "park_remind" holds the saved reminder, with 0 meaning none.
	 */
	SharedPreferences prefs;
	
	////////////GOOGLE ANALYTICS TRACKING INSTANCIATION////////////
	public GoogleAnalytics mGaInstance;
	public Tracker mGaTracker;
	
	@Override
    public void onCreate(Bundle icicle) {
         super.onCreate(icicle);
         
         // The cast requires the application object to be a TECAppDelegate, otherwise
         // ClassCastException.
         appDelegate = (TECAppDelegate) this.getActivity().getApplicationContext();
     	 prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
         
////////////GUSE GOOGLE ANALYTICS////////////
 		mGaInstance = GoogleAnalytics.getInstance(getActivity());
 		mGaTracker = mGaInstance.getTracker("UA-00000000-0");
         
    }
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {

		 	// Kept local because it is only needed for click wiring; onClick recognises it by view
		 	// id.
		 	ImageButton recomm;

	        // The last two arguments ensure LayoutParams are inflated
	        // properly.
	        View v = inflater.inflate(R.layout.parking_layout, container, false);
			TextView tV = (TextView) v.findViewById(R.id.textView1);
			Typeface tf = Typeface.createFromAsset(tV.getContext().getAssets(), "fonts/crawmodernregular.ttf");
			tV.setTypeface(tf);

			recomm = (ImageButton) v.findViewById(R.id.p_recomm_button);
	 		// All three buttons share this fragment as their listener, and onClick dispatches on
	 		// the clicked view's id.
	 		recomm.setOnClickListener(this);
			
			remind = (ImageButton) v.findViewById(R.id.p_remind_button);
			remind.setOnClickListener(this);
			
			clear = (Button) v.findViewById(R.id.clearBtn);
			clear.setOnClickListener(this);	        
	        
	        return v;
	 }
	 
	 public void onStart() {
		    super.onStart();
		    
	 }
	 
	 public void onResume(){
		 
		 super.onResume();
		 
////////////GUSE GOOGLE ANALYTICS////////////
		mGaTracker.sendView("PARKING");   	
		
    	// Defaults to 0 when nothing was ever stored, the same value clearAll writes.
    	int current = prefs.getInt("park_remind", 0);
    	
    	// For example, a stored 3 shows current3 and the clear button; a stored 8 changes no image
    	// but still shows the clear button.
    	if(current != 0){
    		
    		if(current == 1){
    			
    			remind.setImageResource(R.drawable.current1);
    			
    		}else if(current == 2){
    			
    			remind.setImageResource(R.drawable.current2);
    			
    		}else if(current == 3){
    			
    			remind.setImageResource(R.drawable.current3);
    			
    		}else if(current == 4){
    			
    			remind.setImageResource(R.drawable.current4);
    			
    		}else if(current == 5){
    			
    			remind.setImageResource(R.drawable.current5);
    			
    		}else if(current == 6){
    			
    			remind.setImageResource(R.drawable.current6);
    			
    		}else if(current == 7){
    			
    			remind.setImageResource(R.drawable.current7);
    			
    		}
    		
    		clear.setVisibility(View.VISIBLE);
    		
    	}
		 
	 }

	    /**
	     * Undoes a saved reminder: resets the button image, hides the clear button and stores 0,
	     * so the next onResume leaves the button alone.
	     */
	    public void clearAll(View v){
	    	    	
	    		remind.setImageResource(R.layout.pbutton_remind_layout);
	    		
	    		clear.setVisibility(View.INVISIBLE);
	    		
	    		SharedPreferences.Editor editor = prefs.edit();
		    	
	    		editor.putInt("park_remind", 0);
	    		
		    	// commit writes synchronously, so the 0 is stored before this method returns.
		    	editor.commit();
		    	
	    }
	 
	    @Override
	    public void onClick(View v) {
	    	
	    	FragmentTransaction ft;
	    	
	    	switch (v.getId()) {
	        case R.id.clearBtn:
	           
	        	clearAll(v);
	        	
	            break;
	        case R.id.p_recomm_button: {	            
	            
	            ParkingList parkList = new ParkingList();
				appDelegate.addItemToStack(parkList);
				ft = this.getFragmentManager().beginTransaction();
				// replace removes whatever fragment currently fills the realtabcontent container.
				ft.replace(R.id.realtabcontent, parkList);
				// Adding to the back stack with no name lets Back undo the replace and return to
				// this screen.
				ft.addToBackStack(null);
				ft.commit();
	            
	            break;
	        }
	        case R.id.p_remind_button: {
	        	
	        	ParkingReminder parkRem = new ParkingReminder();
				// Same navigation as the list button, but for the reminder screen whose choice
				// ends up in "park_remind".
				appDelegate.addItemToStack(parkRem);
				ft = this.getFragmentManager().beginTransaction();
				ft.replace(R.id.realtabcontent, parkRem);
				ft.addToBackStack(null);
				ft.commit();

	            break;
	        }
	        }
	    	
	    	
	    }
	    
	 
	 
}
