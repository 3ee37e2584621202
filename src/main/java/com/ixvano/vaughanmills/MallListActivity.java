package com.ixvano.vaughanmills;

import android.app.ListActivity;

/**
 * Base of the app's list activities; their layouts hold a ListView with id @android:id/list.
 */
public class MallListActivity extends ListActivity {
}
