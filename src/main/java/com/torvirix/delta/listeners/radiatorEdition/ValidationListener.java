/*
 * Collects the radiator edition form and sends it to EditRadiator for the selected radiator. The
 * form holds the name, three checkbox states and two temperatures. If the name is empty, it shows
 * an error on the name field instead of sending.
 */
package com.torvirix.delta.listeners.radiatorEdition;

import android.view.View;

import com.torvirix.delta.Consts;
import com.torvirix.delta.R;
import com.torvirix.delta.model.action.EditRadiator;
import com.torvirix.delta.ui.RadiatorEditionFragment;

public class ValidationListener implements View.OnClickListener{

	private RadiatorEditionFragment fragment;

	public ValidationListener(RadiatorEditionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {

		String name = this.fragment.getRadiatorName().getText().toString();
		int radiatorID = Consts.RADIATOR_SELECTED.getRadiatorID();
		boolean detectEcoMovement = this.fragment.getDetectEcoMovementListener().isChecked();
		boolean alertWhenMovementDetected = this.fragment.getAlertWhenMovementDetectedListener().isChecked();
		boolean detectOpenedWindow = this.fragment.getDetectOpenedWindowListener().isChecked();
		// Each temperature text loses its last two characters before parsing, e.g. "19" followed
		// by any two characters gives 19. Text shorter than two characters, or whose remainder is
		// not an integer, makes substring or parseInt throw.
		int comfortTemperature = Integer.parseInt(this.fragment.getComfortTemperature().getText().toString().substring(0,this.fragment.getComfortTemperature().getText().toString().length()-2));
		int ecoTemperature = Integer.parseInt(this.fragment.getEcoTemperature().getText().toString().substring(0,this.fragment.getEcoTemperature().getText().toString().length()-2));

		// The temperatures are parsed before this name check, so unparsable temperature text
		// throws even when the name is empty.
		if (name.length() <= 0) {
			// There is a problem with the name: inform the user
			this.fragment.getRadiatorName().setError(
					Consts.PARENT_ACTIVITY
					.getString(R.string.radiator_name_empty));
		} else {
			// Everything is OK, send validation to edit the radiator
			EditRadiator er = new EditRadiator();
			// Every setting is sent together with true, unlike OldFirmwareListener's call, which
			// sends only the name, nulls and false.
			er.startEditionAction(
					radiatorID,
					name,
					detectEcoMovement,
					alertWhenMovementDetected,
					detectOpenedWindow,
					comfortTemperature,
					ecoTemperature,
					true
			);
		}

	}
}
