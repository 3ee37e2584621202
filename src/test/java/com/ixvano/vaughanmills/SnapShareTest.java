/*
 * Drives the Snap & Share flow from AppMain's My Centre button through several steps:
 * PhotoStream's grid, its first-visit tutorial, the camera and gallery choices, and the
 * PhotoStreamDetail screen, where a photo gets a price and a location and is saved, shared or
 * deleted. No activity really starts; each helper reads the next started intent from the shadow,
 * checks the target class and builds that activity with Robolectric. The camera is simulated by
 * writing a small JPEG to the URI passed in EXTRA_OUTPUT and then delivering RESULT_OK. Saved
 * photos stay in the registered media store provider across new PhotoStream instances, and the
 * grid identifies them by position.
 */
package com.ixvano.vaughanmills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import mediastore.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Snap & Share (grid, tutorial, camera/gallery) and photo detail. */
public class SnapShareTest extends MallFixture {

	AppMain app;

	@Before
	public void mediaStore() {
		// Registered before launch because the tests insert rows, run queries and open output
		// streams on MediaStore image URIs.
		MediaStoreProvider.register();
		// The device's storage root stays put for the app's life; Robolectric's moves per test.
		File camera = new File(PhotoManager.CAMERA_IMAGE_BUCKET_NAME);
		// CAMERA_IMAGE_BUCKET_NAME lies two directories below the storage root, so its grandparent
		// becomes the emulated external storage directory. The bucket itself is then created
		// before the app launches.
		ShadowEnvironment.setExternalStorageDirectory(camera.getParentFile().getParentFile().toPath());
		camera.mkdirs();
		app = launch();
	}

	/**
	 * Taps My Centre, checks that the intent targets PhotoStream and builds that screen with
	 * setup(). Each call yields a new PhotoStream instance, which is how tests observe what was
	 * stored by earlier screens.
	 */
	private ActivityController<PhotoStream> myCentre() {
		click(app.findViewById(R.id.menu_my_centre_button));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(PhotoStream.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(PhotoStream.class, next).setup();
	}

	/**
	 * The caller must know that an intent for screen was just started; with no started intent,
	 * getComponent() on null throws.
	 */
	private static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/**
	 * Fails when the latest dialog has a different title, so a leftover dialog from an earlier
	 * step is not mistaken for the expected one.
	 */
	private static AlertDialog dialog(String title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(d).getTitle());
		return d;
	}

	private static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Lets the work queued by the button handler finish before the caller's next assertion.
		idle();
	}

	/** Share -> Camera: the camera writes its photo where asked and returns. */
	private PhotoStreamDetail snap(PhotoStream ps) throws Exception {
		return taken(ps, camera(ps)).get();
	}

	private Intent camera(PhotoStream ps) {
		// The camera feature is declared present before tapping. In the share dialog the negative
		// button is the Camera choice, and it must start an image-capture intent.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		click(ps.findViewById(R.id.camera_button));
		press(dialog("Share an image"), DialogInterface.BUTTON_NEGATIVE);
		Intent cam = shadowOf(ps).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		return cam;
	}

	private ActivityController<PhotoStreamDetail> taken(PhotoStream ps, Intent cam) throws Exception {
		// Writes a 40x30 JPEG at quality 90 through the EXTRA_OUTPUT URI, as a camera app would.
		// The stream is closed before the result arrives, so the file is complete when PhotoStream
		// reads it.
		OutputStream out = ps.getContentResolver().openOutputStream((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The result carries no data intent, so PhotoStream has to find the photo through the URI
		// it sent. It must then start PhotoStreamDetail with the file path in the IMAGE extra, and
		// that file must be non-empty.
		shadowOf(ps).receiveResult(cam, Activity.RESULT_OK, null);
		Intent next = shadowOf(ps).getNextStartedActivity();
		assertEquals(PhotoStreamDetail.class.getName(), next.getComponent().getClassName());
		assertTrue(new File(next.getStringExtra("IMAGE")).length() > 0);
		return Robolectric.buildActivity(PhotoStreamDetail.class, next).setup();
	}

	private static void writeJpeg(File f) throws Exception {
		// Makes the missing directories first so a photo can be placed outside the camera bucket,
		// where no app code created a folder.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void price(PhotoStreamDetail d, String p) {
		// The tappable row is the parent of the title view, not the title itself.
		click((View) d.findViewById(R.id.priceButtonTitle).getParent());
		AlertDialog dlg = dialog("Enter price:");
		((EditText) shadowOf(dlg).getView()).setText(p);
		press(dlg, DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * segment chooses stores or neighbourhoods, list is the matching list view and row is its
	 * index. The snapStores picker must be visible on opening and hidden once a row is chosen.
	 */
	private static void pick(PhotoStreamDetail d, int segment, int list, int row) {
		click((View) d.findViewById(R.id.locationButtonTitle).getParent());
		assertEquals(View.VISIBLE, d.findViewById(R.id.snapStores).getVisibility());
		click(d.findViewById(segment));
		shadowOf((ListView) d.findViewById(list)).performItemClick(row);
		idle();
		assertFalse(d.findViewById(R.id.snapStores).isShown());
	}

	@Test
	public void tutorialOnFirstVisitOnly() {
		PhotoStream ps = myCentre().get();
		PhotoStreamTutorial tut = open(ps, PhotoStreamTutorial.class);
		// The tutorial's first content child receives the taps: two taps leave it open and the
		// third finishes it.
		View page = ((ViewGroup) tut.findViewById(android.R.id.content)).getChildAt(0);
		click(page);
		click(page);
		assertFalse(tut.isFinishing());
		click(page);
		assertTrue(tut.isFinishing());
		// A second visit to My Centre starts no activity, which proves the tutorial appears only
		// once.
		assertNull(shadowOf(myCentre().get()).getNextStartedActivity());
	}

	@Test
	public void snapShareGridCameraGallery() throws Exception {
		ActivityController<PhotoStream> stream = myCentre();
		PhotoStream ps = stream.get();
		// Drops the tutorial intent from the first visit so later reads see only launches made by
		// this test.
		shadowOf(ps).clearNextStartedActivities();
		GridView grid = (GridView) ps.findViewById(R.id.gridview);
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, ps.findViewById(R.id.snap_message).getVisibility());

		// Gallery: a photo already in the media store, outside the app's bucket.
		File pic = new File(new File(PhotoManager.CAMERA_IMAGE_BUCKET_NAME).getParentFile().getParentFile(), "Pictures/beach.jpg");
		writeJpeg(pic);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, pic.getPath());
		Uri picked = ps.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		click(ps.findViewById(R.id.camera_button));
		// The neutral button is the gallery choice. The picked content URI comes back as the
		// result's data and must reach the detail screen in the GALLERY extra.
		press(dialog("Share an image"), DialogInterface.BUTTON_NEUTRAL);
		Intent get = shadowOf(ps).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		shadowOf(ps).receiveResult(get, Activity.RESULT_OK, new Intent().setData(picked));
		PhotoStreamDetail gallery = open(ps, PhotoStreamDetail.class);
		assertEquals(picked, gallery.getIntent().getParcelableExtra("GALLERY"));
		assertNotNull(((ImageView) gallery.findViewById(R.id.sharedImageView)).getDrawable());

		// Camera, saved with a location: back in the grid, a tap opens it by its position.
		PhotoStreamDetail d = snap(ps);
		assertNotNull(((ImageView) d.findViewById(R.id.sharedImageView)).getDrawable());
		pick(d, R.id.storesSegmentButton, R.id.theStoresList, 0);
		click(d.findViewById(R.id.saveImageButton));
		assertTrue(d.isFinishing());
		// Pausing and resuming the same PhotoStream makes it pick up the newly saved photo, and
		// the grid view is looked up again before counting.
		stream.pause().resume();
		idle();
		grid = (GridView) ps.findViewById(R.id.gridview);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(View.GONE, ps.findViewById(R.id.snap_message).getVisibility());
		click(grid.getAdapter().getView(0, null, grid));
		// The first cell passes 0 in POSITION; -1 is only the default returned when the extra is
		// missing.
		assertEquals(0, open(ps, PhotoStreamDetail.class).getIntent().getIntExtra("POSITION", -1));
	}

	@Test
	public void saveNeedsLocation() throws Exception {
		PhotoStreamDetail d = snap(myCentre().get());
		price(d, "25");
		click(d.findViewById(R.id.saveImageButton));
		// A price alone is not enough: saving without a location shows this toast and the detail
		// screen stays open.
		assertEquals("A location must be added to save the image.", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isFinishing());
	}

	@Test
	public void photoDetailPriceLocationSaveDeleteShare() throws Exception {
		PhotoStreamDetail d = snap(myCentre().get());
		price(d, "25");
		assertEquals("$25", text(d, R.id.priceButtonSubtitle));
		// _shortName[2] is the name shown at row 2 of the stores list, and it becomes the location
		// subtitle after picking that row.
		String store = StoreManager.getInstance()._shortName[2];
		pick(d, R.id.storesSegmentButton, R.id.theStoresList, 2);
		assertEquals(store, text(d, R.id.locationButtonSubtitle));
		click(d.findViewById(R.id.saveImageButton));
		assertTrue(d.isFinishing());

		// Reopened with its price and location, changed to a neighbourhood and saved again.
		PhotoStreamDetail opened = fromGrid(myCentre().get());
		assertEquals("$25", text(opened, R.id.priceButtonSubtitle));
		assertEquals(store, text(opened, R.id.locationButtonSubtitle));
		String hood = StoreManager.specialCategory.get(0);
		pick(opened, R.id.nhoodSegmentButton, R.id.theNHoodsList, 0);
		click(opened.findViewById(R.id.saveImageButton));
		assertTrue(opened.isFinishing());
		PhotoStream ps = myCentre().get();
		// Saving an existing photo again updates it in place, so the grid still has one entry
		// rather than two.
		assertEquals(1, ((GridView) ps.findViewById(R.id.gridview)).getAdapter().getCount());
		opened = fromGrid(ps);
		assertEquals("$25", text(opened, R.id.priceButtonSubtitle));
		assertEquals(hood, text(opened, R.id.locationButtonSubtitle));

		// Share hands the photo and message to AppMain's photo share and closes Snap & Share.
		click(opened.findViewById(R.id.shareButton));
		assertEquals("Share Snap & Share", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Both the detail screen and the stream finish, leaving AppMain's share dialog as the
		// latest one.
		assertTrue(opened.isFinishing() && ps.isFinishing());

		// Delete, after the question.
		opened = fromGrid(myCentre().get());
		click(opened.findViewById(R.id.deleteButton));
		press(dialog("Delete?"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(opened.isFinishing());
		ps = myCentre().get();
		// After the confirmed delete the grid is empty and the empty-grid message shows again.
		assertEquals(0, ((GridView) ps.findViewById(R.id.gridview)).getAdapter().getCount());
		assertEquals(View.VISIBLE, ps.findViewById(R.id.snap_message).getVisibility());
	}

	/** A cancelled camera opens nothing; a stream rebuilt meanwhile, or a detail left briefly, keeps its state. */
	@Test
	public void cameraCancelledRecreatedAndLeftBriefly() throws Exception {
		ActivityController<PhotoStream> stream = myCentre();
		PhotoStream ps = stream.get();
		shadowOf(ps).clearNextStartedActivities();
		// A cancelled capture with no data must start nothing.
		shadowOf(ps).receiveResult(camera(ps), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(ps).getNextStartedActivity());
		Intent cam = camera(ps);
		// PhotoStream is rebuilt between the camera launch and its result. The result goes to the
		// new instance, which must still find the file the camera wrote.
		stream.recreate();
		ActivityController<PhotoStreamDetail> detail = taken(stream.get(), cam);
		PhotoStreamDetail d = detail.get();
		price(d, "25");
		pick(d, R.id.nhoodSegmentButton, R.id.theNHoodsList, 0);
		// The same instance d is checked afterwards, so nothing is rebuilt, and the entered price
		// and location must survive the stop and restart.
		detail.pause().stop().restart().start().resume();
		assertEquals("$25", text(d, R.id.priceButtonSubtitle));
		assertEquals(StoreManager.specialCategory.get(0), text(d, R.id.locationButtonSubtitle));
	}

	/** Photos are found by grid position: a new photo's delete, a file gone from disk, a delete's row. */
	@Test
	public void storedPhotosByPosition() throws Exception {
		String[] names = StoreManager.getInstance()._shortName;
		// Saves two camera photos located at store rows 1 and 2. The third snap below is deleted
		// without ever being saved.
		for (int i = 1; i <= 2; i++) {
			PhotoStreamDetail d = snap(myCentre().get());
			pick(d, R.id.storesSegmentButton, R.id.theStoresList, i);
			click(d.findViewById(R.id.saveImageButton));
		}
		PhotoStreamDetail newPhoto = snap(myCentre().get());
		click(newPhoto.findViewById(R.id.deleteButton));
		press(dialog("Delete?"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(newPhoto.isFinishing());
		GridView grid = (GridView) myCentre().get().findViewById(R.id.gridview);
		// Deleting the unsaved photo leaves both saved ones, so a new photo's delete must not
		// remove a saved row at some position.
		assertEquals(2, grid.getAdapter().getCount());
		// Another app deletes the first photo's file; its media-store row stays.
		assertTrue(new File((String) grid.getAdapter().getItem(0)).delete());
		PhotoStream ps = myCentre().get();
		String path = (String) ((GridView) ps.findViewById(R.id.gridview)).getAdapter().getItem(0);
		PhotoStreamDetail opened = fromGrid(ps);
		// With the first file gone, position 0 now opens the photo saved with names[2]. Files
		// missing from disk therefore drop out of the positions.
		assertEquals(names[2], text(opened, R.id.locationButtonSubtitle));
		click(opened.findViewById(R.id.deleteButton));
		press(dialog("Delete?"), DialogInterface.BUTTON_POSITIVE);
		// Querying the DATA column for the opened photo's path shows that the delete at position 0
		// removed that photo's row and no other.
		Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Images.Media.DATA + " = ?", new String[] { path }, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	/**
	 * Clears earlier intents, taps the first grid cell and returns the detail screen it opened,
	 * asserting that POSITION is 0.
	 */
	private static PhotoStreamDetail fromGrid(PhotoStream ps) {
		shadowOf(ps).clearNextStartedActivities();
		GridView grid = (GridView) ps.findViewById(R.id.gridview);
		click(grid.getAdapter().getView(0, null, grid));
		PhotoStreamDetail opened = open(ps, PhotoStreamDetail.class);
		assertEquals(0, opened.getIntent().getIntExtra("POSITION", -1));
		return opened;
	}
}
