package com.torvirix.delta.listeners;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.torvirix.delta.R;
import com.torvirix.delta.adapters.RadiatorItemsAdapter;
import com.torvirix.delta.model.action.RadiatorConfiguration;
import com.torvirix.delta.model.members.Radiator;

/**
 * This listener is used under the list of radiator. When the user picks an entry of the radiator menu
 * (edit program, configure, shutdown or delete), this listener defines the procedure to follow.
 *
 */
public class RadiatorItemsPopupListener implements PopupMenu.OnMenuItemClickListener, PopupMenu.OnDismissListener {
	private RadiatorConfiguration configuration;
	/**
	 * The radiator is fixed at construction, so the actions do not depend on the adapter's
	 * selected radiator, which onDismiss clears.
	 */
	private Radiator radiator;
	
	public RadiatorItemsPopupListener(RadiatorItemsAdapter adapter, View v, Radiator radiator) {
		configuration = new RadiatorConfiguration(adapter, v);
		this.radiator = radiator;
	}
	
	@Override
	public void onDismiss(PopupMenu menu) {
		// The selected radiator is cleared whenever the menu closes, whether or not an item was
		// picked.
		configuration.getAdapter().setSelectedRadiator(null);
		
	}
	/**
	 * This is the entry point of actions from clicking on radiator menu items.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.edit_radiator_program:
			configuration.editProgramFromView(radiator);
			break;
		case R.id.configure_radiator :
			configuration.configureRadiatorFromView(radiator);
			break;
		case R.id.shutdown_radiator:
			configuration.shutdownRadiatorFromView(radiator);
			break;
		case R.id.delete_radiator:
			configuration.deleteRadiatorFromView(radiator);
			break;
		default: break;
		}
		// Returns false for every item, including the ones handled above.
		return false;
	}
}
