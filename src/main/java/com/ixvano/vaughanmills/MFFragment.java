/*
 * Declares an empty support Fragment subclass adding no behaviour.
 */
package com.ixvano.vaughanmills;

import android.support.v4.app.Fragment;

public class MFFragment extends Fragment {
}
