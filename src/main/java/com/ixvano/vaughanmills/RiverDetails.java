/*
 * Shows one social feed entry (currentObj) from Facebook, Twitter or YouTube, chosen by its mf_cat
 * field. The fragment's owner must set currentObj before the fragment resumes, because onResume,
 * setup and pressShare all read it. setup fills in the title bar, the description text and the
 * target link url, and it may start a background image download. The online-link view opens url in
 * a browser. The share button builds a share message from the description, or from the YouTube
 * title, together with url and passes it to the host activity.
 */
package com.ixvano.vaughanmills;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class RiverDetails extends Fragment implements View.OnClickListener {

 	/**
 	 * Set by the owner before resume; a Facebook entry also needs a type of status, link or photo
 	 * for any text to be filled in.
 	 */
 	public JSONObject currentObj;
 	/**
 	 * The link target, written by setup and read by the online link and by pressShare; it stays
 	 * null until setup has set it.
 	 */
 	String url = null;
 	String imageUrl = null;
 	/**
 	 * At most one running download is tracked; the Facebook and YouTube branches cancel it before
 	 * starting another.
 	 */
 	AsyncImageTask socialImgTask;
 	ImageButton shareBtn;
 	
 	TECAppDelegate appDelegate;
 	
 	public GoogleAnalytics mGaInstance; 
	public Tracker mGaTracker;
  
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		mGaInstance = GoogleAnalytics.getInstance(this.getActivity());
		mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
		
		View v = inflater.inflate(R.layout.river_details, container, false);
		
		appDelegate = (TECAppDelegate)getActivity().getApplicationContext();
		
		TextView tV = (TextView)v.findViewById(R.id.textView1);
		Typeface tf = Typeface.createFromAsset(tV.getContext().getAssets(), "fonts/crawmodernregular.ttf");
		tV.setTypeface(tf);
		
		TextView link = (TextView)v.findViewById(R.id.online_link);
		Typeface linktf = Typeface.createFromAsset(link.getContext().getAssets(), "fonts/FUTURAM.TTF");
		link.setTypeface(linktf);
		link.setOnClickListener(this);
		
		shareBtn = (ImageButton)v.findViewById(R.id.shareButton);
		shareBtn.setOnClickListener(this);
		
		return v;
}
	
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * setup runs on every resume, so views are filled again and a download may start again; the
	 * analytics view is named with the entry's id.
	 */
	public void onResume() {
		
		super.onResume();
		
		setup();
			
 		mGaTracker.sendView("SOCIAL RIVER DETAIL " + currentObj.optString("id"));
 
	}
	
	public void setup(){
		 
 		ImageView topBar = (ImageView)getView().findViewById(R.id.socTitleBar);
		ImageView socImage = (ImageView)getView().findViewById(R.id.socImage);
		TextView desc = (TextView)getView().findViewById(R.id.descView);
		 
 		Typeface tf = Typeface.createFromAsset(desc.getContext().getAssets(), "fonts/FUTURAM.TTF");				
		desc.setTypeface(tf);
		desc.setMovementMethod(new ScrollingMovementMethod());
		
		// An mf_cat value outside these three leaves the layout's default images and text.
		if(currentObj.optString("mf_cat").equals("Facebook")){
			
			topBar.setImageResource(R.drawable.title_fb);
			socImage.setImageResource(R.drawable.icon_social_img);
			
 			// For a status, message takes precedence over story; with neither, the description
 			// keeps its previous text.
 			if(currentObj.optString("type").equals("status")){
				
 				if(currentObj.optString("message") != null && currentObj.optString("message").length() > 0) {
 					desc.setText(currentObj.optString("message"));
 				}else if(currentObj.optString("story") != null && currentObj.optString("story").length() > 0) {
 					desc.setText(currentObj.optString("story"));
 				}
				
 				String id = currentObj.optString("id");
				
 				// the post id follows the underscore in the feed id
 				String[] arr = id.split("_");
 				// For example, id "123_456" gives the post id "456".
 				url = "http://www.facebook.com/ExampleMall/posts/"+arr[1];
 				
				}else if(currentObj.optString("type").equals("link")){
			 	// With both name and description present, the name heads the text: "Sale" and
			 	// "Today" show as "Sale", a blank line, then "Today"; with no description only the
			 	// link is shown.
			 	if(currentObj.optString("description") != null && currentObj.optString("description").length() > 0) {
			 		if(currentObj.optString("name") != null && currentObj.optString("name").length() > 0) {
			 			desc.setText(currentObj.optString("name") + "\n\n" + currentObj.optString("description"));
			 		}else{
						desc.setText(currentObj.optString("description"));
			 		}
			 	}else{
 			 		desc.setText(currentObj.optString("link"));
			 	}
					
			 	if(currentObj.optString("picture") != null && currentObj.optString("picture").length() > 0) {
			 		imageUrl = currentObj.optString("picture");
			 	}
					
			 	url = currentObj.optString("link");
					
			 	if(imageUrl != null && imageUrl.length() > 0){
			 		if(socialImgTask != null && socialImgTask.getStatus() == AsyncTask.Status.RUNNING) {
			 			// cancel(true) may interrupt the earlier download so it does not fill
			 			// socImage after the new one.
			 			socialImgTask.cancel(true);
			 		}
			 		socialImgTask = new AsyncImageTask();
			 		socialImgTask.setImageView(socImage);
			 		socialImgTask.execute(imageUrl);
			 	}
			 	
 			}else if(currentObj.optString("type").equals("photo")){
 				
 				// For a photo, story or else name is placed before the message.
 				if(currentObj.optString("story") != null && currentObj.optString("story").length() > 0) {
 					desc.setText(currentObj.optString("story") + "\n\n" + currentObj.optString("message"));
 				}else if(currentObj.optString("name") != null && currentObj.optString("name").length() > 0) {
 					desc.setText(currentObj.optString("name") + "\n\n" + currentObj.optString("message"));
 				}else{
 					desc.setText(currentObj.optString("message"));
 				}
				
 				if(currentObj.optString("picture") != null && currentObj.optString("picture").length() > 0) {
 					imageUrl = currentObj.optString("picture");
 				}
 				
 				url = currentObj.optString("link");
				
 				if(imageUrl != null && imageUrl.length() > 0){
 					if(socialImgTask != null && socialImgTask.getStatus() == AsyncTask.Status.RUNNING) {
 						socialImgTask.cancel(true);
 					}
 					socialImgTask = new AsyncImageTask();
 					socialImgTask.setImageView(socImage);
 					socialImgTask.execute(imageUrl);
 				}
 				
				}
			
			
			}else if(currentObj.optString("mf_cat").equals("Twitter")){
				
				topBar.setImageResource(R.drawable.title_twitt);
				socImage.setImageResource(R.drawable.icon_social_img);
				
				// The link opens a retweet of this tweet by its id.
				url = "http://www.twitter.com/intent/retweet?tweet_id=" + currentObj.optString("id");
				
				desc.setText(currentObj.optString("text"));
				
				// The picture shown is the poster's profile image from the nested user object.
				imageUrl = currentObj.optJSONObject("user").optString("profile_image_url");
				
				if(imageUrl.length() > 0){
					socialImgTask = new AsyncImageTask();
					socialImgTask.setImageView(socImage);
					socialImgTask.execute(imageUrl);
				}
				
			}else if(currentObj.optString("mf_cat").equals("YouTube")){
				topBar.setImageResource(R.drawable.title_yt);
				
				// In a YouTube entry media$group holds the description, the player list and the
				// thumbnails; only the first entry of each list is used.
				JSONObject mGroup = currentObj.optJSONObject("media$group");
				JSONObject mDesc = mGroup.optJSONObject("media$description");
				JSONArray mPlayer = mGroup.optJSONArray("media$player");
				JSONObject player = null;
				try {
					// getJSONObject throws JSONException for an empty array; the catch leaves
					// player null.
					player = mPlayer.getJSONObject(0);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				// With no player entry the link is empty, as optString gives for a missing url.
				url = player == null ? "" : player.optString("url");
				desc.setText(mDesc.optString("$t"));
			
				JSONArray mThumb = mGroup.optJSONArray("media$thumbnail");
				
				// Reset so a thumbnail address from an earlier entry is not reused when this one
				// has none.
				imageUrl = null;
				try {
					imageUrl = mThumb.getJSONObject(0).optString("url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// A running download is cancelled before the thumbnail request starts, just as in
				// the Facebook branches. With no thumbnail nothing is requested.
				if(socialImgTask != null && socialImgTask.getStatus() == AsyncTask.Status.RUNNING) {
					socialImgTask.cancel(true);
				}
				
				if(imageUrl != null && imageUrl.length() > 0){
					socialImgTask = new AsyncImageTask();
					socialImgTask.setImageView(socImage);
					socialImgTask.execute(imageUrl);
				}
				
			}
		
	}

	public void callBrowser(String url){
		
		// ACTION_VIEW hands the address to whichever app can open it.
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(myIntent);

	}

	/**
	 * Records a share event, then builds "text - url - " plus a fixed app tag. YouTube uses the
	 * title's $t and other entries use the shown description. The message also goes in params with
	 * url as the link, and "me/feed" is passed as the target. The host activity must be an
	 * AppMain.
	 */
	public void pressShare(View v) {
		 
		appDelegate.statMgr.recordEvent("RIVER_SHARE");
		
		AppMain app = (AppMain)this.getActivity(); 
		 
		Bundle params = new Bundle();
	  
		String msg;
		
		TextView desc = (TextView)getView().findViewById(R.id.descView);
		
		if(currentObj.optString("mf_cat").equals("YouTube")){
			
			JSONObject mTitle = currentObj.optJSONObject("title");
			
			msg = mTitle.optString("$t") + " - " + url + " - From Example Mall Android";
			params.putString("message", msg);
			params.putString("link", url);
			
		}else{
			msg = desc.getText() + " - " + url + " - From Example Mall Android";
			params.putString("message", msg);
			params.putString("link", url);
		}
		 
		app.shareDialog("Share...", msg, params, "me/feed");
		
	}

	public void onClick(View v) { 
		
		// Both views were given this listener in onCreateView; no other view IDs are handled.
		switch(v.getId()) {
		case R.id.shareButton:
 			pressShare(v);
   		break;
		case R.id.online_link:
			callBrowser(url);
			break;
		}

	}


}
