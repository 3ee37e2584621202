/*
 * Loads an image file as a bitmap scaled down to roughly fit a requested size and turned upright
 * from its EXIF orientation tag. getShrinkBitmap reads the file twice through the content
 * resolver. The first read gets the bounds so a sample size can be picked, and the second decodes
 * the pixels. It then passes the result through getExifOrientation and rotate. Failures are logged
 * and give null or zero rather than being thrown.
 */
package com.ixvano.vaughanmills;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Utility {

	/**
	 * Returns null when the file cannot be opened or decoded, including on out-of-memory, so
	 * callers must check the result. The width and height only pick a subsampling factor; the
	 * decoded size is not forced to them.
	 */
	public static Bitmap getShrinkBitmap(String path,
			ContentResolver contentResolver, int width, int height) {
		Bitmap bitmap = null;
		InputStream in = null;
		Uri uri = null;
		int scale = 1;

		try {
			System.out.println("imagename:" + path + " width: " + width
					+ " height: " + height);
			uri = Uri.fromFile(new File(path));
			in = contentResolver.openInputStream(uri);

			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			// Bounds-only pass: the decoder fills outWidth and outHeight without allocating
			// pixels, so the size is known before any memory is spent.
			bmpFactoryOptions.inJustDecodeBounds = true;
			bmpFactoryOptions.inScaled = false;
			bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			bmpFactoryOptions.inDither = true;

			// Only reads the image bounds into bmpFactoryOptions
			BitmapFactory.decodeStream(in, null, bmpFactoryOptions);
			in.close();

			int imageHeight = bmpFactoryOptions.outHeight;
			int imageWidth = bmpFactoryOptions.outWidth;
			// Each ratio is rounded up and the larger becomes the sample size. For example, a
			// 4000x3000 image asked for at 800x500 gives widthRatio 5 and heightRatio 6, so scale
			// is 6. An image already within both limits keeps scale 1.
			int heightRatio = (int) Math.ceil(imageHeight / (float) height);
			int widthRatio = (int) Math.ceil(imageWidth / (float) width);

			if (heightRatio > 1 || widthRatio > 1) {
				if (heightRatio > widthRatio) {
					scale = heightRatio;
				} else {
					scale = widthRatio;
				}
			}

			in = contentResolver.openInputStream(uri);

			if (scale > 1) {
				BitmapFactory.Options bmpFactoryOptions1 = new BitmapFactory.Options();
				bmpFactoryOptions1.inSampleSize = scale;
				bmpFactoryOptions1.inJustDecodeBounds = false;
				bmpFactoryOptions1.inScaled = false;
				bmpFactoryOptions1.inDither = false;

				bitmap = BitmapFactory.decodeStream(in, null,
						bmpFactoryOptions1);
			} else {
				bitmap = BitmapFactory.decodeStream(in);
			}
			in.close();

			int length;
			if (width > height) {
				length = width;
			} else {
				length = height;
			}
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			if (w > length || h > length) {
				if (w > h) {
					h = length * h / w;
				} else {
					w = length * w / h;
				}
			}
			// The EXIF tag is read from the path itself, and rotate may swap in a new bitmap and
			// recycle the decoded one.
			int orientation = Utility.getExifOrientation(path);
			bitmap = Utility.rotate(bitmap, orientation);

		} catch (OutOfMemoryError e) {
			Log.e("ShrinkBitmap()", "OutOfMemoryError: " + path);
			bitmap = null;
		} catch (Error e) {
			Log.e("ShrinkBitmap()", "Error: " + path);
			bitmap = null;
		} catch (Exception e) {
			Log.e("Util::getBitmap()", "error: path=" + path + " reason: "
					+ e.toString());
			bitmap = null;
		} finally {
			// Closes the stream the error or exception left open.
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		}
		return bitmap;
	}

	private static int exifToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		}
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		}
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}

	/**
	 * Rotates about the centre into a new filtered bitmap and recycles the input when a new one is
	 * made, so callers must use only the returned bitmap. Zero degrees, a null bitmap or
	 * out-of-memory return the input unchanged.
	 */
	public static Bitmap rotate(Bitmap b, int degrees) {
		if (degrees != 0 && b != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) b.getWidth() / 2,
					(float) b.getHeight() / 2);
			try {
				Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
						b.getHeight(), m, true);
				if (b != b2) {
					b.recycle();
					b = b2;
				}
			} catch (OutOfMemoryError ex) {
				// Do nothing; just return the original bitmap
			}
		}
		return b;
	}

	/**
	 * Returns the text from the last dot on, dot included, so "photo.JPG" gives ".JPG". A name
	 * with no dot makes substring throw on index -1, and that or a null name yields null.
	 */
	private static String getExtention(String fileName) {
		String extention = null;
		try {
			int start = fileName.lastIndexOf(".");
			int end = fileName.length();
			extention = fileName.substring(start, end);
		} catch (Exception e) {

		}
		return extention;
	}

	/**
	 * Reads EXIF only for names ending in .jpeg, .jpg or .tmp, in any case. Other names,
	 * unreadable files, a missing tag and mirrored orientations all give 0.
	 */
	public static int getExifOrientation(String filepath) {
		int degree = 0;
		String extention = Utility.getExtention(filepath);
		if (extention == null) {
			return degree;
		}
		
		if (extention.equalsIgnoreCase(".jpeg")
				|| extention.equalsIgnoreCase(".jpg")
				|| extention.equalsIgnoreCase(".tmp")) {
			degree = 0;
			ExifInterface exif = null;
			try {
				exif = new ExifInterface(filepath);
			} catch (IOException ex) {
				Log.e("orientation",
						"Utility::getExifOrientation() failed! ", ex);
			}

			if (exif != null) {
				int orientation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION, -1);
				if (orientation != -1) {
					// We only recognize a subset of orientation tag values
					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						degree = 90;
						break;

					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 180;
						break;

					case ExifInterface.ORIENTATION_ROTATE_270:
						degree = 270;
						break;
					}
				}
			}
		}
		return degree;
	}
}
