package com.torvirix.delta.listeners;

import android.view.View;

import com.torvirix.delta.ParentActivity;

/**
 * Switches the given activity to fragment 0 on each click; the activity is held from construction.
 */
public class GoBackToHomeScreenListener implements View.OnClickListener {
	private ParentActivity activity;
	
	public GoBackToHomeScreenListener(ParentActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.switchFragment(0);
	}

}
