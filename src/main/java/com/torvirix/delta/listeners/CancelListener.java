package com.torvirix.delta.listeners;

import android.content.DialogInterface;

/**
 * Basic class to cancel anything from a parent. Just does nothing.
 *
 */
public class CancelListener implements DialogInterface.OnClickListener {

	/**
	 * Left empty: an AlertDialog button already dismisses the dialog once its listener returns.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
