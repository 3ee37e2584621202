// Stand-in for the Facebook sign-in and Graph posting service (a sign-in service is not rebuilt):
// a sign-in succeeds at once and each post is kept in posts instead of being sent.
package social;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Facebook {

	/**
	 * Static: posts from every instance collect here in order until a caller clears the list.
	 */
	public static final List<String> posts = new ArrayList<String>();
	private boolean sessionValid = false;

	public boolean isSessionValid() {
		return sessionValid;
	}

	public void authorize() {
		sessionValid = true;
	}

	/**
	 * Keeps the graph path and the "message" parameter, e.g. "me/feed: Sale Ends ...".
	 */
	public void request(String graphPath, Bundle params) {
		posts.add(graphPath + ": " + params.getString("message"));
	}
}
