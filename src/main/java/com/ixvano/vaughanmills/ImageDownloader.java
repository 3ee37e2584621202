package com.ixvano.vaughanmills;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches one image; the fetch runs on a worker thread so it may be called from the UI thread.
 */
public class ImageDownloader {

	public Bitmap downloadBitmap(final String url) {
		final Bitmap[] result = new Bitmap[1];
		Thread worker = new Thread(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					result[0] = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					System.out.println("Image download failed: " + url);
				}
			}
		});
		worker.start();
		try {
			worker.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result[0];
	}
}
