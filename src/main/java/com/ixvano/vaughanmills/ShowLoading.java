package com.ixvano.vaughanmills;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Drives a progress overlay added to an activity's content view.
 */
public class ShowLoading {
	private Activity mActivity;
	
	private TextView mStatusTextView;

	private View mStatusView;

	// What the last call that went on asked for, so a show after a hide goes on while the hide fades.
	private boolean mShowAsked;
	
	// Adds the progress overlay to the activity's content view if it is not there yet.
    public ShowLoading(Activity activity) {
    	mActivity = activity;
    	// This check stops a second overlay from being inflated when one was already added to this
    	// activity.
    	if(mActivity.findViewById(R.id.progress_bar) == null) {
    		ViewGroup rootView = (ViewGroup) mActivity.findViewById(android.R.id.content);
    		mActivity.getLayoutInflater().inflate(R.layout.show_progress, rootView, true);
    	}
    	
		mStatusView = mActivity.findViewById(R.id.progress_bar);
		mStatusTextView = (TextView) mActivity.findViewById(R.id.progress_status_message);
    }

    /**
	 * Shows or hides the progress UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void showProgress(final boolean show) {
		// Returns early when the overlay is already in the requested state; a show during a hide
		// fade goes on, so the fade turns back.
		if((show && mStatusView.getVisibility() == View.VISIBLE && mShowAsked)
				|| (!show && mStatusView.getVisibility() != View.VISIBLE)) {
			return;
		}
		mShowAsked = show;
		
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// The fade uses the system's short animation duration.
			int shortAnimTime = mActivity.getResources().getInteger(android.R.integer.config_shortAnimTime);

			// The view is made visible before animating so a fade-in is seen. When hiding, it
			// stays visible until alpha reaches 0, then the listener sets it to GONE.
			mStatusView.setVisibility(View.VISIBLE);
			mStatusView.animate().setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mStatusView.setVisibility(show ? View.VISIBLE
									: View.GONE);
						}
					});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
	
	public void setStatusText(String statusText) {
		// Requires the show_progress layout to contain the status text view.
		mStatusTextView.setText(statusText);
	}
	
}
