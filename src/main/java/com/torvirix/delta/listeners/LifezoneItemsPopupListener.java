/*
 * Handles the popup menu of a lifezone row. Each choice acts on the adapter's current lifezone
 * through a LifezoneConfiguration built from the adapter and the row view. Dismissing the menu
 * clears that current lifezone, so it must be set on the adapter before the menu opens.
 */
package com.torvirix.delta.listeners;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.torvirix.delta.Consts;
import com.torvirix.delta.R;
import com.torvirix.delta.adapters.LifezoneItemsAdapter;
import com.torvirix.delta.model.action.LifezoneConfiguration;

public class LifezoneItemsPopupListener implements PopupMenu.OnDismissListener, PopupMenu.OnMenuItemClickListener {
	private LifezoneConfiguration configuration;
	
	public LifezoneItemsPopupListener(LifezoneItemsAdapter adapter, View currentView) {
		this.configuration = new LifezoneConfiguration(adapter, currentView);
	}

	@Override
	public void onDismiss(PopupMenu menu) {
		configuration.getAdapter().setCurrentLifezone(null);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.delete_lifezone: 
			configuration.deleteLifezoneFromView(configuration.getAdapter().getCurrentLifezone());
			break;
		case R.id.configure_lifezone :
			// configureLifezoneFromView takes no argument, so the chosen lifezone is stored in
			// Consts.LIFEZONE_SELECTED before the call.
			Consts.LIFEZONE_SELECTED = configuration.getAdapter().getCurrentLifezone();
			configuration.configureLifezoneFromView();
			break;
		case R.id.shutdown_lifezone:
			configuration.shutdownLifezoneFromView(configuration.getAdapter().getCurrentLifezone());
			break;
		default: break;
		}
		// Returns true for every item, so unknown ids are treated as handled and do nothing.
		return true;
	}
}
