/*
 * Walks every main screen in one test run, printing each screen's texts and saving a PNG of it.
 * show() idles, dumps the texts, draws the decor view into a bitmap of its laid-out size and
 * writes it under target/screens. Each file gets a two-digit running number, so the files sort in
 * the order the screens were visited. Tab screens are shown inside AppMain, while screens started
 * as separate activities are built from their intents by showStarted().
 */
package com.ixvano.vaughanmills;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.ListFragment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the app from its launcher with the content server up, opens
 * each tab and each Home section, and for each screen prints its texts and writes
 * target/screens/NN-name.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends MallFixture {

	/**
	 * Shared by every show() call and incremented after formatting, so the first file is numbered
	 * 00.
	 */
	private int count = 0;

	@Test
	public void start() throws Exception {
		AppMain app = launch();
		// The media store provider and camera bucket are set up before My Centre is visited below.
		mediastore.MediaStoreProvider.register();
		new File(PhotoManager.CAMERA_IMAGE_BUCKET_NAME).mkdirs();
		show(app, "home");
		int[] tabs = { R.id.menu_stores_button, R.id.menu_contact_button };
		for (int tab : tabs) {
			click(app.findViewById(tab));
			show(app, app.shown().getClass().getSimpleName());
		}
		click(app.findViewById(R.id.menu_dining_button));
		showStarted(app);
		click(app.findViewById(R.id.menu_my_centre_button));
		showStarted(app);
		// Covers Home rows 0 to 5. Home is reselected and stale intents are cleared each time, so
		// only this row's launch is read. A row either starts an activity or changes what AppMain
		// shows.
		for (int row = 0; row < 6; row++) {
			click(app.findViewById(R.id.menu_home_button));
			shadowOf(app).clearNextStartedActivities();
			shadowOf(((ListFragment) app.shown()).getListView()).performItemClick(row);
			idle();
			if (!showStarted(app))
				show(app, app.shown().getClass().getSimpleName());
		}
	}

	/** Opens the app's own activity that app started last, if any; the browser is not opened. */
	@SuppressWarnings("unchecked")
	private boolean showStarted(Activity app) throws Exception {
		Intent next = shadowOf(app).getNextStartedActivity();
		// With no intent the method returns false, so the caller shows AppMain itself. An intent
		// without a component, such as a browser view, returns true and shows nothing.
		if (next == null || next.getComponent() == null)
			return next != null;
		// The screen class is loaded from the component name, and the cast to an Activity class is
		// unchecked, hence the annotation.
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		show(Robolectric.buildActivity(screen, next).setup().get(), screen.getSimpleName());
		return true;
	}

	private void show(Activity act, String name) throws Exception {
		idle();
		View root = act.getWindow().getDecorView();
		System.out.println("== screen " + name + " ==\n" + texts(root));
		// The bitmap takes the decor view's current size, so the view must already be laid out,
		// because createBitmap rejects a zero width or height. NATIVE graphics mode makes draw()
		// render real pixels.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = new File("target/screens");
		dir.mkdirs();
		// For example, the third call writes 02-name.png.
		File png = new File(dir, String.format("%02d-%s.png", count++, name));
		FileOutputStream out = new FileOutputStream(png);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   -> " + png.getPath());
	}
}
