/*
 * Checks two features under Robolectric: push broadcasts that end up as a single system
 * notification, and social feed items shown in a RiverDetails fragment inside AppMain. push()
 * sends the push intent to the app's own package and returns the notification manager so the
 * notifications can be counted. show() places a RiverDetails built from a JSON item into the tab
 * content area. assertShown() then checks three things: the title bar drawable, the description
 * text, and the link that tapping online_link starts.
 */
package com.ixvano.vaughanmills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.me.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import social.Twitter;

public class PushAndSocialTest extends MallFixture {

	/**
	 * Puts data in the push payload extra, and setPackage limits delivery to this app's receivers.
	 * The manager is returned only after idle(), so whatever the receiver posted can be counted.
	 */
	private static NotificationManager push(String data) {
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("com.parse.Data", data));
		idle();
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void pushPostsOneNotificationThatTheNextReplaces() {
		push("{\"title\": \"Sidewalk Sale\", \"alert\": \"This weekend only\"}");
		NotificationManager nm = push("{\"title\": \"Late Night Shopping\", \"alert\": \"Open till midnight\"}");
		// A count of 1 after two pushes shows that the second notification replaced the first
		// rather than being added beside it. The remaining checks confirm that the surviving
		// notification is the later one.
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Late Night Shopping", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Open till midnight", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.icon, n.icon);
	}

	@Test
	public void malformedPushPostsNothing() {
		// The payload lacks its closing brace, so it is not valid JSON, and no notification may be
		// posted.
		assertEquals(0, shadowOf(push("{\"title\": \"Sale\"")).size());
	}

	/** Shows a social item in AppMain as the README does; returns the AppMain. */
	private AppMain show(String item) throws Exception {
		AppMain app = launch();
		RiverDetails details = new RiverDetails();
		// The item is assigned before the transaction commits, because the fragment's view is only
		// built while idle() runs.
		details.currentObj = new JSONObject(item);
		app.getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, details)
				.addToBackStack(null).commit();
		idle();
		return app;
	}

	private static void assertShown(AppMain app, int titleBar, String text, String link) {
		ImageView bar = (ImageView) app.findViewById(R.id.socTitleBar);
		// getCreatedFromResId reports which drawable resource the bar was loaded from, so each
		// network's title bar can be told apart.
		assertEquals(titleBar, shadowOf(bar.getDrawable()).getCreatedFromResId());
		assertEquals(text, ((TextView) app.findViewById(R.id.descView)).getText().toString());
		click(app.findViewById(R.id.online_link));
		// The link is checked through the data URI of the activity the click started, not through
		// any text on screen.
		assertEquals(link, shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void facebookStatusShowsItsMessageAndLinkAndShares() throws Exception {
		AppMain app = show("{\"mf_cat\": \"Facebook\", \"type\": \"status\", \"id\": \"1234_5678\", \"message\": \"Doors open at 9 today\"}");
		// The expected post link uses the part of id after the underscore: id 1234_5678 gives
		// posts/5678.
		assertShown(app, R.drawable.title_fb, "Doors open at 9 today", "http://www.facebook.com/ExampleMall/posts/5678");
		click(app.findViewById(R.id.shareButton));
		assertEquals("Share...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void tweetShowsItsTextAndRetweetLink() throws Exception {
		AppMain app = show("{\"mf_cat\": \"Twitter\", \"id\": \"99\", \"text\": \"New arrivals in store\","
				+ " \"user\": {\"profile_image_url\": \"http://www.mallserver.example/images/stores/101.png\"}}");
		// The retweet link is built from the id field: id 99 gives tweet_id=99.
		assertShown(app, R.drawable.title_twitt, "New arrivals in store", "http://www.twitter.com/intent/retweet?tweet_id=99");
	}

	@Test
	public void youTubeVideoShowsItsDescriptionAndSharesItsTitle() throws Exception {
		AppMain app = show("{\"mf_cat\": \"YouTube\", \"id\": \"v1\", \"title\": {\"$t\": \"Holiday Tour\"},"
				+ " \"media$group\": {\"media$description\": {\"$t\": \"A walk through the mall\"},"
				+ " \"media$player\": [{\"url\": \"http://www.youtube.com/watch?v=v1\"}],"
				+ " \"media$thumbnail\": [{\"url\": \"http://www.mallserver.example/images/stores/102.png\"}]}}");
		assertShown(app, R.drawable.title_yt, "A walk through the mall", "http://www.youtube.com/watch?v=v1");
		// Twitter.tweets is static and shared between tests, so it is emptied first; index 0 is
		// then the tweet this share produced.
		Twitter.tweets.clear();
		click(app.findViewById(R.id.shareButton));
		// Item 1 of the share dialog is the choice that tweets. The tweet text joins the video
		// title, the first player URL and a fixed trailing phrase, separated by " - ".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals("Holiday Tour - http://www.youtube.com/watch?v=v1 - From Example Mall Android", Twitter.tweets.get(0));
	}

	@Test
	public void youTubeVideoWithoutAPlayerStillShowsItsDescription() throws Exception {
		AppMain app = show("{\"mf_cat\": \"YouTube\", \"id\": \"v2\", \"title\": {\"$t\": \"Teaser\"},"
				+ " \"media$group\": {\"media$description\": {\"$t\": \"Coming soon\"}, \"media$player\": [],"
				+ " \"media$thumbnail\": [{\"url\": \"http://www.mallserver.example/images/stores/102.png\"}]}}");
		// An empty media$player array must not stop the description from showing. Only descView is
		// checked because there is no player link to follow.
		assertEquals("Coming soon", ((TextView) app.findViewById(R.id.descView)).getText().toString());
	}
}
