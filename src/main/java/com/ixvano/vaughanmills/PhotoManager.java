/*
 * Saves shared photos into the device's MediaStore and reads them back for the photo screens, all
 * through static state in a single eager instance. savePhoto stores a JPEG whose description is
 * tagged "VaughanMills~store~price". getCameraImages queries the camera bucket, keeps only rows
 * with that tag whose file still exists, and fills fileList and fileIDs in step. The
 * position-based getters and deletePhoto index those two lists, so getCameraImages must have run
 * first. Each method also records the passed Context in mContext.
 */
package com.ixvano.vaughanmills;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoManager extends MallActivity {

	/**
	 * Path string of the camera folder on external storage; getBucketId turns it into the value
	 * matched against the BUCKET_ID column.
	 */
	public final static String CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
	
    /**
     * Static fields initialise in source order, so this must stay below CAMERA_IMAGE_BUCKET_NAME
     * or getBucketId would receive null.
     */
    public final static String CAMERA_IMAGE_BUCKET_ID = getBucketId(CAMERA_IMAGE_BUCKET_NAME);
    
    /**
     * Absolute paths of tagged photos, replaced as a whole by each getCameraImages call; entry i
     * pairs with entry i of fileIDs.
     */
    public static List<String> fileList;
    
    /**
     * MediaStore _ID strings parallel to fileList, used by getPhotoCursor, getPhotoDescription and
     * deletePhoto to find rows by position.
     */
    private static List<String> fileIDs;
    
    private static Context mContext;
    
    
	private PhotoManager() {
		System.out.println("Constructor Instance for PhotoManager");
	}

	/**
	 * Created when the class loads; with the constructor private, getInstance is the only way to
	 * reach it.
	 */
	private static final PhotoManager myPhotoManager = new PhotoManager();

	public static synchronized PhotoManager getInstance() {
		return myPhotoManager;
	}
	
	/**
	 * Inserts the MediaStore row first, then streams the bitmap into it at JPEG quality 100; store
	 * "Shoe" and price "20" give the description "VaughanMills~Shoe~20". Any of the three caught
	 * exceptions returns false, and a row inserted before the failure is left in place.
	 */
	public Boolean savePhoto(Bitmap data, Context context, String storeName, String price) {
		//Function to save the new photo.
		mContext = context;
		ContentValues values = new ContentValues();
        values.put(Images.Media.TITLE, "Snap & Share");
        values.put(Images.ImageColumns.DESCRIPTION,"VaughanMills" + "~" + storeName + "~" + price);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        
        Uri uri = context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
 
        try {
            OutputStream outstream = context.getContentResolver().openOutputStream(uri);
            data.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
            outstream.close();
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        } catch (NullPointerException e) {
            return false;
        }
        
        return true;
	}
	
	public Boolean addGalleryPhoto(Intent data, Context context) {
		mContext = context;
        Uri selectedImageUri = data.getData();
 
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
     
        // Looks up the DATA column, the file path, of the picked image.
        Cursor cursor = managedQuery(selectedImageUri, filePathColumn, null, null, null);
     
        // Without a cursor the Uri's own path is read instead; both branches end with true.
        if(cursor != null)
        {
         // MEDIA GALLERY
         int column_index = cursor
           .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
         cursor.moveToFirst();

         cursor.getString(column_index);
        }
        else
        {
         // OI FILE Manager
         selectedImageUri.getPath();
        }
         
        return true;
		
	}
	
	/**
	 * Returns the same list object it stores in fileList, so callers and the static field share
	 * it.
	 */
	public static List<String> getCameraImages(Context context) {
		mContext = context;
        final String[] projection = { 
        		Images.Media._ID, 
        		Images.Media.BUCKET_ID, 
        		Images.Media.DATA,
        		Images.ImageColumns.DESCRIPTION  
        		};
       
        final String selection = Images.Media.BUCKET_ID + " = ?";
        final String[] selectionArgs = { CAMERA_IMAGE_BUCKET_ID };
        final Cursor cursor = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        // The cursor count is only an upper bound, since rows are filtered out below.
        ArrayList<String> result = new ArrayList<String>(cursor.getCount());
        final ArrayList<String> ids = new ArrayList<String>(cursor.getCount());
        
        if (cursor.moveToFirst()) {
            final int dataColumn = cursor.getColumnIndexOrThrow(Images.Media.DATA);
            final int descColumn = cursor.getColumnIndexOrThrow(Images.ImageColumns.DESCRIPTION);
            do {
                final String desc = cursor.getString(descColumn);
                if (desc != null) {
                	// Text before the first "~": "VaughanMills~Shoe~20" gives "VaughanMills", and
                	// a description with no "~" is compared whole.
                	String tag = desc.split("~")[0];
                    if (tag.equals("VaughanMills")) {
                    	final String data = cursor.getString(dataColumn);
                    	
                    	File imgFile = new File(data);
                    	// Rows whose file no longer exists on disk are left out of both lists, so
                    	// they stay aligned by position.
                    	if(imgFile.exists()) {
                    		result.add(data);
                    	
                        ids.add(cursor.getString(cursor.getColumnIndexOrThrow(Images.Media._ID))); 
                    	}
                    }
                }
            } while (cursor.moveToNext());
        }
       
        cursor.close();
        
       
       fileList = result;
       
       fileIDs = ids;
    
       return result; //(this represents the actual path)
    }

    /**
     * The bucket id is the decimal string of the lowercased path's hashCode.
     */
    public static String getBucketId(String cameraImageBucketName) {
        return String.valueOf(cameraImageBucketName.toLowerCase().hashCode());
    }
    
    public static Cursor getPhotoCursor(int position, Context context) {
    	mContext = context;
    	final String[] projection = { 
    			MediaStore.Images.Media.DATA ,
    			MediaStore.Images.ImageColumns.DESCRIPTION,
    			MediaStore.Images.Media._ID};
        final String selection = MediaStore.Images.Media._ID + " = ?";
        // Position must fall within the lists from the last getCameraImages, or ArrayList.get
        // throws; the caller owns the returned cursor and must close it.
        final String[] selectionArgs = { fileIDs.get(position).toString() };
        final Cursor cursor = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        System.out.println("cursor count is " + cursor.getCount());
        return cursor;
    }
    
    public static String getPhotoURI(int arrayPosition, Context context) {
    	mContext = context;
    	return fileList.get(arrayPosition).toString();
    }
    
    public static Bitmap getPhotoBitmap(int arrayPosition, Context context) {
    	mContext = context;
    	// Decodes the full file at its stored resolution; null comes back if the file cannot be
    	// decoded.
    	return BitmapFactory.decodeFile(fileList.get(arrayPosition).toString());
    }
    
    public static String getPhotoDescription(int arrayPosition, Context context) {
    	mContext = context;
    	final String[] projection = { 
    			MediaStore.Images.ImageColumns.DESCRIPTION, MediaStore.Images.Media._ID};
        final String selection = MediaStore.Images.Media._ID + " = ?";
        final String[] selectionArgs = { fileIDs.get(arrayPosition).toString() };
        final Cursor cursor = context.getContentResolver().query(
        		Images.Media.EXTERNAL_CONTENT_URI, 
        		projection, 
        		selection, 
        		selectionArgs, 
        		null
        		);
        
        // Fallback when no row matches, keeping three "~" parts so a caller splitting it gets a
        // blank store and price.
        String desc = "VaughanMills~" + " " + "~" + " ";
    	 if (cursor.moveToFirst()) {
	         do {
    	         // Each pass overwrites desc, so the last row wins; an _ID selection matches at
    	         // most one row.
    	         desc = cursor.getString(cursor.getColumnIndexOrThrow(Images.ImageColumns.DESCRIPTION));
	         } while (cursor.moveToNext());
	     }
	        cursor.close();
    	return desc;
    }
    
    public static Boolean deletePhoto(int arrayPosition, Context context) {
    	mContext = context;
    	// Removes both the file and its MediaStore row, but fileList and fileIDs keep the old
    	// entry until getCameraImages runs again.
    	File oldFile = new File(fileList.get(arrayPosition).toString());
		oldFile.delete();
		// The deleted file's row is removed from MediaStore too (apps may not send the
		// media-mounted broadcast that asked for a rescan).
		mContext.getContentResolver().delete(Images.Media.EXTERNAL_CONTENT_URI,
			      Images.Media._ID + " = ?", new String[] { fileIDs.get(arrayPosition) });
		// Blocks the calling thread for one second, and true is returned whatever the two deletes
		// did.
		SystemClock.sleep(1000);
		return true;
    	//we actually don't have to remove the fileID
		
    }
}
