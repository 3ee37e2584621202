/*
 * Gives the app's tests a shared base: the content server started once per class and reset before
 * each test, AsyncTasks run inline, and helpers to launch the app, settle the main looper, click
 * views and collect visible text.
 */
package com.ixvano.vaughanmills;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the app's tests: the content server up, AsyncTasks run in order as the serial executor
 * would, and the app started from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MallFixture {

	@BeforeClass
	public static void startServer() {
		ContentServer.start();
	}

	@Before
	public void serialTasks() {
		ContentServer.reset();
		// Runnable::run makes each AsyncTask run at once on the calling thread; tests that queue
		// tasks put this back themselves.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Starts MallAppDelegate as the launcher does and returns the AppMain it opens. */
	protected AppMain launch() {
		MallAppDelegate launcher = Robolectric.buildActivity(MallAppDelegate.class).setup().get();
		shadowOf(launcher).getNextStartedActivity(); // the splash, started last
		// The second pop yields the intent that AppMain is built from.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		AppMain main = Robolectric.buildActivity(AppMain.class, next).setup().get();
		idle();
		return main;
	}

	protected static void idle() {
		// Runs only tasks already due on the main looper; delayed posts need idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a view and lets the UI settle. */
	protected static void click(View v) {
		v.performClick();
		idle();
	}

	/** Every text shown under root, joined by newlines. */
	protected static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		// Goes depth first in child order and adds each shown TextView's text plus a newline, so
		// siblings read as A\nB\n.
		if (root instanceof TextView && root.isShown())
			sb.append(((TextView) root).getText()).append('\n');
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				sb.append(texts(((ViewGroup) root).getChildAt(i)));
		return sb.toString();
	}
}
