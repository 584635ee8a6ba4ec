/*
 * Asks for confirmation, then removes one program by index from an adapter's list and refreshes
 * it.
 */
package com.torvirix.delta.listeners.programConfiguration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.torvirix.delta.R;
import com.torvirix.delta.adapters.ProgramsAdapter;
import com.torvirix.delta.listeners.CancelListener;

public class DeleteProgramListener implements View.OnClickListener{
	
	private ProgramsAdapter adapter;
	/**
	 * Fixed when the listener is built. remove(int) deletes whatever sits at this index when OK is
	 * pressed, and throws if the index is out of range.
	 */
	private int position;

	public DeleteProgramListener(ProgramsAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());
		
		alert.setTitle(R.string.ui_alert_warning);
		alert.setMessage(R.string.confirm_program_deletion);
		alert.setPositiveButton(R.string.ui_button_ok,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				adapter.getProgramList().remove(position);
				// Tells the adapter its list changed so the list view redraws without the removed
				// row.
				adapter.notifyDataSetChanged();
			}
		}).setNegativeButton(R.string.ui_button_cancel, new CancelListener());
		alert.show();
	}

}
