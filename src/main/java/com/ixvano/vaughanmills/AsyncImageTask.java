/*
 * Downloads one image off the UI thread and puts it into an ImageView. doInBackground fetches and
 * decodes the bitmap from the first URL argument, and onPostExecute sets it on the view that
 * setImageView supplied, so setImageView must be called before execute. A failed download yields a
 * null bitmap, which still goes to the view.
 */
package com.ixvano.vaughanmills;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

class AsyncImageTask extends AsyncTask<String, Integer, Bitmap>
{
	private ImageView imgView;
	private int imageViewID;
	Bitmap bmp;

	@Override
	protected void onPostExecute(Bitmap result)
	{
		setImage(imgView,result);
		imgView.invalidate();
	}

	private void setImage(ImageView imageView, Bitmap bitmap)
	{
		imageView.setImageBitmap(bitmap);
	}

	public void setImageId(int imageViewID) {
		this.imageViewID = imageViewID;
	}

	public void setImageView(ImageView imageView) {
		imgView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... aArguments)
	{
		return DownloadImage(aArguments[0]);
	}

	private Bitmap DownloadImage(String url)
	{
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = OpenHttpConnection(url);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e1) {
			System.out.println("Download Image Failure");
			e1.printStackTrace();
		}
		
		bmp = bitmap;
		return bitmap;
	}

	private InputStream OpenHttpConnection(String urlString) throws IOException
	{
		URL url = new URL(urlString);
		// The connection is only used to check the scheme, so anything but an HTTP or HTTPS URL is
		// rejected before the Apache client makes the request.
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
			// after the request ends.
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);

			return bufHttpEntity.getContent();

		} catch (Exception ex) {
			// Any failure here, including an HttpGet that could not be built, becomes an
			// IOException that DownloadImage catches.
			throw new IOException("Error connecting");
		}
	}
}
