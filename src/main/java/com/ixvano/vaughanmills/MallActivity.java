package com.ixvano.vaughanmills;

import android.app.Activity;

/**
 * Base of the app's plain activities.
 */
public class MallActivity extends Activity {
}
