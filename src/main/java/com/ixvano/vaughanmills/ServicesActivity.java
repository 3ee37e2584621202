/*
 * Portrait list of guest services built from the services manager's names. A row tap opens
 * ServicesDetailActivity with that service's name and description, and the map button opens
 * MapActivity at the guest services location. Usage events are recorded on start and on map press.
 */
package com.ixvano.vaughanmills;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class ServicesActivity extends MallListActivity {
	TECAppDelegate appDelegate;
	ServicesManager _serMgr;
	Display display;
	Intent _serviceDetailsIntent;
	String _storeNumber;
	Intent _servicesDetailsIntent = null;
	Intent _mapIntent;
		
    @Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// This is needed to hide the title and action bar on the top of the activity
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guest_services_layout);
		appDelegate = (TECAppDelegate) getApplicationContext();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// The manager is filled from the services feed here, before the adapter below reads its
		// _name array.
		_serMgr = appDelegate.initServicesManager("http://www.mallapi.example/propertyServices/mall.json");
		display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		setListAdapter(new ServiceListAdapter());
		// Clearing the divider and its height leaves rows with no separator lines.
		getListView().setDivider(null);
	    getListView().setDividerHeight(0);
    }
	
    @Override
    protected void onStart() {
    	appDelegate.statMgr.recordEvent("SERVICES_TAB");
    	super.onStart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    class ServiceListAdapter extends ArrayAdapter<Object> {

		public ServiceListAdapter() {
			// Row count comes from _serMgr._name, so row positions match indexes in the manager's
			// arrays.
			super(ServicesActivity.this, R.layout.services_list_cell, ServicesActivity.this._serMgr._name);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call; convertView is not reused.
			View row = getLayoutInflater().inflate(R.layout.services_list_cell, parent, false);
			TextView label = (TextView) row.findViewById(R.id.cName);
			label.setText(_serMgr._name[position]);
			return row;
		}		
	}  
    
    @Override      
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	
		// One intent is built once and reused for every tap; putExtra replaces the previous title
		// and description under the same keys.
		if(_serviceDetailsIntent == null) {
			_serviceDetailsIntent = new Intent(this, ServicesDetailActivity.class );
		}
		_serviceDetailsIntent.putExtra("title", _serMgr._name[position]);
		_serviceDetailsIntent.putExtra("description",_serMgr._description[position]);
		startActivity(_serviceDetailsIntent);
     }
    
    public void pressMap(View view){

		appDelegate.statMgr.recordEvent("SERVICES_MAP");
		if(_mapIntent == null) {
			_mapIntent = new Intent(this, MapActivity.class);
		}

		_mapIntent.putExtra("store_name", "Guest Services");
		// The coordinates are the fixed values from ServicesManager, not parsed feed data.
		_mapIntent.putExtra("x_coord", _serMgr.getGuestServicesXCoord());
		_mapIntent.putExtra("y_coord", _serMgr.getGuestServicesYCoord());
		// These extras tell MapActivity the launch has store id 0 and comes neither from store
		// details nor for parking.
		_mapIntent.putExtra("store_id", 0);
		_mapIntent.putExtra("fromStoreDetails", false);
		_mapIntent.putExtra("parking",false);
		startActivity(_mapIntent);
	}
}
