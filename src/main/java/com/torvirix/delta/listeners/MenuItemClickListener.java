/*
 * Passes the position of a clicked side-menu row to the parent screen, which opens the matching
 * screen. The call needs Consts.PARENT_ACTIVITY to be set.
 */
package com.torvirix.delta.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.torvirix.delta.Consts;

/**
 * A click on a row of the side menu opens its screen.
 */
public class MenuItemClickListener implements AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position goes through unchanged. The tests show that row 1 opens the account screen
		// and row 2 disconnects.
		Consts.PARENT_ACTIVITY.menuItemSelected(position);
	}
}
