// Stand-in for the Twitter sign-in and posting service (a sign-in service is not rebuilt):
// a sign-in succeeds at once and each tweet is kept in tweets instead of being sent.
package social;

import java.util.ArrayList;
import java.util.List;

public class Twitter {

	/**
	 * Static: tweets from every instance collect in one list, oldest first.
	 */
	public static final List<String> tweets = new ArrayList<String>();
	private boolean loggedIn = false;

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void login() {
		loggedIn = true;
	}

	public void tweet(String status) {
		tweets.add(status);
	}
}
