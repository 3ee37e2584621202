/*
 * Fills a photo grid: the list of photo paths is read once when the adapter is built, and each
 * cell is a square ImageView showing a shrunk copy of its photo.
 */
package com.ixvano.vaughanmills;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

/**
 * Grid cells for the app's saved photos. Building it runs PhotoManager.getCameraImages, which
 * fills PhotoManager.fileList; a tap opens the photo in PhotoStreamDetail by its POSITION.
 */
public class PhotoGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> photos;
	// PhotoStream passes the column width in dp.
	private int cellSize;

	public PhotoGridAdapter(Context c, int columnWidth) {
		mContext = c;
		photos = PhotoManager.getCameraImages(c);
		// Converts dp to pixels: a 100 dp column at density 1.5 gives 150 px cells.
		cellSize = (int) (columnWidth * c.getResources().getDisplayMetrics().density);
	}

	public int getCount() {
		return photos.size();
	}

	public Object getItem(int position) {
		return photos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new GridView.LayoutParams(cellSize, cellSize));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(2, 2, 2, 2);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageBitmap(Utility.getShrinkBitmap(photos.get(position), mContext.getContentResolver(), cellSize, cellSize));
		// The listener is set again on every bind, so a reused cell opens the position it now
		// shows, not the one it was built for.
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PhotoStreamDetail.class);
				intent.putExtra("POSITION", position);
				mContext.startActivity(intent);
			}
		});
		return imageView;
	}
}
