/*
 * Ties the movement alert block to a checkbox. When the box is unchecked, the block is disabled,
 * drawn at half opacity, and its own alert option is unchecked. When the box is checked, the block
 * is enabled at full opacity.
 */
package com.torvirix.delta.listeners.radiatorEdition;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.torvirix.delta.R;
import com.torvirix.delta.listeners.CheckboxListener;
import com.torvirix.delta.ui.RadiatorEditionFragment;

public class ButtonEnablerListener extends CheckboxListener {

	private RadiatorEditionFragment fragment;
	
	public ButtonEnablerListener(RadiatorEditionFragment fragment, ImageButton button, boolean enabledByDefault) {
		super(button, enabledByDefault);
		this.fragment = fragment;
		
		// Applied once at construction, so the block matches the default state before any click.
		this.toggleButtonEnabled(isChecked());
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		toggleButtonEnabled(isChecked());
	}
	
	public void toggleButtonEnabled(boolean enabled) {
		ViewGroup movementAlertLayout = (ViewGroup) this.fragment.getFragmentView().findViewById(R.id.layout_movement_alert);
		// ViewGroup.setEnabled does not pass down to the child views, so the alpha change below is
		// what shows the block as off.
		movementAlertLayout.setEnabled(enabled);
		
		if(!enabled) {
			// Unchecking the alert option here means ValidationListener reads false for it
			// whenever this box is off.
			this.fragment.getAlertWhenMovementDetectedListener().setChecked(false);
		}
		
		movementAlertLayout.setAlpha( (enabled) ? 1f : 0.5f);
	}
}
