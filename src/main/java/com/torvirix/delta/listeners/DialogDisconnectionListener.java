package com.torvirix.delta.listeners;

import android.content.DialogInterface;

import com.torvirix.delta.Consts;

/**
 * Dialog listener that switches the parent activity to fragment 2.
 *
 */
public class DialogDisconnectionListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Switches to fragment index 2 whichever button was pressed; which is ignored.
		Consts.PARENT_ACTIVITY.switchFragment(2);
	}

}
