/*
 * Background HTTP fetcher: each instance downloads one URL on a worker thread and hands the text
 * to a DataManager. Callers set the public type field before execute; doInBackground uses it to
 * pick a request style, with 5 and 6 going to GetXML, 7 to SendPost, TYPE_SOC_TWITTER to a token
 * request followed by a timeline GET, and every other value to DownloadData. onPostExecute then
 * calls DataManager.asyncComplete with the result and the same type on the UI thread, so the
 * manager can tell the feeds apart.
 */
package com.ixvano.vaughanmills;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.me.JSONObject;

public class HttpAsyncTask extends AsyncTask<String, Integer, String> {
	/**
	 * Request kinds the caller stores in type; the value selects the fetch method and is passed
	 * back with the result. 5, 6 and 7 have no named constant here and appear only as literals in
	 * doInBackground.
	 */
	public static final int TYPE_CAMPAIGN = 0;
	public static final int TYPE_PROMOTION = 1;
	public static final int TYPE_SERVICES = 2;
	public static final int TYPE_STORE = 3;
	public static final int TYPE_EVENTS = 4;
	public static final int TYPE_SOC_FACEBOOK = 9;
	public static final int TYPE_SOC_TWITTER = 8;
	public static final int TYPE_SOC_YTUBE = 10;
	public static final int TYPE_ASSET = 11;
	public static final int TYPE_HOUR = 14;
	public static final int TYPE_NOTIFY = 12;
	public static final int TYPE_STAT = 13;	

	public String data = null;
	public int type = TYPE_CAMPAIGN;

	DataManager _dataManager;
	Application myApplication;
	StatManager stat;

	public HttpAsyncTask(DataManager dataManager) {
		_dataManager = dataManager;
	}

	@Override
	protected String doInBackground(String... urls) {
		String url = urls[0];
		if (type == 5 || type == 6 || type == 7 || type == TYPE_SOC_TWITTER) {
			if (type == 5 || type == 6) {
				data = GetXML(url);
			} else if (type == TYPE_SOC_TWITTER) {
				try {
					// Any exception while requesting or parsing the token or reading access_token
					// lands in the catch, which sets data to the string bad; that string still
					// reaches asyncComplete.
					JSONObject tokeninfo = new JSONObject(SendTwitterPost());
					String authtoken = tokeninfo.getString("access_token");
					data = GetTimeline(url, authtoken);
				} catch (Exception e) {
					e.printStackTrace();
					data = "bad";
				}
			} else {
				data = SendPost(url);
			}
		} else
			data = DownloadData(url);
		return data;
	}

	@Override
	protected void onPostExecute(String result) {
		// Null results and all TYPE_STAT results are dropped, so stat requests never reach the
		// data manager.
		if ((result != "" && result != null) && type != TYPE_STAT)
			_dataManager.asyncComplete(result, type);
	}

	@Override
	protected void onCancelled() {
		System.out.println("Task Cancelled");
	}

	private String DownloadData(String URL) {
		String dlData = null;
		try {
			InputStream in = OpenHttpConnection(URL);
			dlData = convertStreamToString(in);
			in.close();

			int endPos = dlData.indexOf("\r\n");
			if (endPos != -1)
				dlData = dlData.substring(0, endPos);

		} catch (IOException e1) {
			System.out.println("Download Image Failure");
			// A failed download is reported to the data manager and null is returned, which
			// onPostExecute then ignores.
			_dataManager.addNewError();
			e1.printStackTrace();
		}

		return dlData;
	}

	/*
	 * Checks that the URL is an HTTP one, then fetches it with the
	 * HttpComponents client and returns the buffered response body.
	 */
	private InputStream OpenHttpConnection(String urlString) throws IOException {
		URL url = new URL(urlString);
		// This connection only confirms the URL is HTTP; the actual request goes through
		// DefaultHttpClient.
		URLConnection conn = url.openConnection();

		if (!(conn instanceof HttpURLConnection))
			throw new IOException("Not an HTTP connection");

		HttpGet httpRequest = null;

		try {
			httpRequest = new HttpGet(urlString);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpResponse resp = httpclient.execute(httpRequest);
			HttpEntity entity = resp.getEntity();

			// Buffering reads the whole body into memory, so the returned stream stays readable
			// after this method returns.
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			return bufHttpEntity.getContent();

		} catch (Exception e) {
			// Any client failure becomes a plain IOException without the original cause.
			throw new IOException("Error connecting");

		} // end try-catch
	}

	public static String GetXML(String URL) {
		String res = null;
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGetRequest = new HttpGet(URL);
			// Returns the body text, or null if the response has no entity or any step throws.
			httpGetRequest.setHeader("Content-type", "application/text");
			long timestamp = System.currentTimeMillis();
			HttpResponse response = httpclient.execute(httpGetRequest);

			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				Header contentEncoding = response
						.getFirstHeader("Content-Encoding");
				res = convertStreamToString(instream);
				instream.close();
				int endPos = res.indexOf("\r\n");
				if (endPos != -1)
					res = res.substring(0, endPos);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	public static String SendPost(String URL) {
		String res = null;
		System.out.println("SendPost");
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPostRequest = new HttpPost(URL);
			// A POST with no body asking for JSON; result handling matches GetXML.
			httpPostRequest.setHeader("Accept", "application/json");
			long timestamp = System.currentTimeMillis();
			HttpResponse response = httpclient.execute(httpPostRequest);

			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				Header contentEncoding = response
						.getFirstHeader("Content-Encoding");
				res = convertStreamToString(instream);
				instream.close();
				int endPos = res.indexOf("\r\n");
				if (endPos != -1)
					res = res.substring(0, endPos);
			}

		} catch (Exception e) {
			System.out.println("SendPost ERROR");
			e.printStackTrace();
		}

		return res;
	}

	public static String SendTwitterPost() {
		String res = null;

		try {

			DefaultHttpClient httpclient = new DefaultHttpClient(
					new BasicHttpParams());
			HttpPost httppost = new HttpPost(
					"https://api.twitter.com/oauth2/token");
			String apiString = "YOUR_CONSUMER_KEY:YOUR_CONSUMER_SECRET";
			// Client-credentials grant: the key and secret pair is Base64-encoded without line
			// wraps into a Basic Authorization header, and the form body requests an application
			// token. Returns the raw JSON response, or null on failure.
			String authorization = "Basic "
					+ Base64.encodeToString(apiString.getBytes(), Base64.NO_WRAP);

			httppost.setHeader("Authorization", authorization);
			httppost.setHeader("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			httppost.setEntity(new StringEntity("grant_type=client_credentials"));

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			res = convertStreamToString(entity.getContent());

		} catch (Exception e) {
			System.out.println("SendTwitterPost ERROR");
			e.printStackTrace();
		}

		return res;
	}

	/*
	 * Reads the whole stream line by line into a string and closes it.
	 */
	private static String convertStreamToString(InputStream is) {
		// 10240 is the reader's buffer size in characters. readLine strips each line ending and a
		// \n is appended, so CRLF input comes back with LF endings and a trailing \n; a read error
		// returns whatever was read so far.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is),
				10240);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	public String GetTimeline(String timeline, String authtoken) {
		String res = null;

		try {

			DefaultHttpClient httpclient = new DefaultHttpClient(
					new BasicHttpParams());
			HttpGet httpget = new HttpGet(timeline);
			// Sends the token from SendTwitterPost as a Bearer header; returns the raw response
			// body, or null on failure.
			httpget.setHeader("Authorization", "Bearer " + authtoken);
			httpget.setHeader("Content-type", "application/json");

			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			res = convertStreamToString(entity.getContent());

		} catch (Exception e) {
			System.out.println("GetTimeline ERROR");
			e.printStackTrace();
		}

		return res;
	}

}
