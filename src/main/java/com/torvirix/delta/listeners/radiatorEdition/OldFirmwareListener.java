/*
 * Dialog button handler that sends only a new radiator name for the selected radiator, read from
 * the dialog's radiator_name field. All other settings are passed as null and the last flag as
 * false, whereas ValidationListener sends every setting with true.
 */
package com.torvirix.delta.listeners.radiatorEdition;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.torvirix.delta.Consts;
import com.torvirix.delta.R;
import com.torvirix.delta.model.action.EditRadiator;

public class OldFirmwareListener implements DialogInterface.OnClickListener {

	private View dialog;
	
	public OldFirmwareListener(View dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		EditRadiator er = new EditRadiator();
		er.startEditionAction(
				Consts.RADIATOR_SELECTED.getRadiatorID(),
				((EditText)this.dialog.findViewById(R.id.radiator_name)).getText().toString(),
				null,
				null,
				null,
				null,
				null,
				false
			);
	}
}
