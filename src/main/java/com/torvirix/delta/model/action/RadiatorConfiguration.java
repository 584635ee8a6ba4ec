/*
 * Turns actions on a radiator row into screens, confirmations and server requests. A radiator
 * being edited is stored in Consts.RADIATOR_SELECTED before any screen switch. Mode changes write
 * "isRadiator" "true", "radids" and "cmd" into the adapter's map and send it with modeRequest.
 * Deletion keeps its RemoveRadiator and result on the adapter, runs the removal on a worker
 * thread, and reports either outcome through the shared DialogAndProgress dialog as the progress
 * indicator is dismissed.
 */
package com.torvirix.delta.model.action;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;

import com.torvirix.delta.Consts;
import com.torvirix.delta.R;
import com.torvirix.delta.adapters.RadiatorItemsAdapter;
import com.torvirix.delta.listeners.CancelListener;
import com.torvirix.delta.listeners.DialogDisconnectionListener;
import com.torvirix.delta.listeners.radiatorEdition.OldFirmwareListener;
import com.torvirix.delta.model.members.Mode;
import com.torvirix.delta.model.members.Radiator;
import com.torvirix.delta.ui.DialogAndProgress;
import com.torvirix.delta.utils.ErrorStrings;

public class RadiatorConfiguration {

	// The Adapter
	private RadiatorItemsAdapter adapter;

	// The View which calls this class
	private View view;

	public RadiatorConfiguration(RadiatorItemsAdapter adapter, View view) {

		this.adapter = adapter;
		this.view = view;
	}

	/**
	 * A radiator whose getRegulVersion() is below 2, for example 1, only gets an inline rename
	 * dialog prefilled with its current name; version 2 and up opens the editor screen.
	 */
	public void configureRadiatorFromView(Radiator r) {

		//Store the selected radiator
		Consts.RADIATOR_SELECTED = r;
		
		if (r.getRegulVersion() < 2) {
			// The same inflated view backs the dialog and is given to OldFirmwareListener for the
			// Validate button.
			final View dialog = View.inflate(view.getContext(),
					R.layout.radiator_name, null);
			((EditText) dialog.findViewById(R.id.radiator_name)).setText(r
					.getName());

			AlertDialog.Builder builder = new AlertDialog.Builder(
					view.getContext());
			builder.setView(dialog);

			// Set the action to do when clicking "Ok"
			builder.setPositiveButton(R.string.ui_button_validate,
					new OldFirmwareListener(dialog));

			// Set the action to do when clicking "Cancel"
			builder.setNegativeButton(R.string.ui_button_cancel,
					new CancelListener());

			builder.show();

		} else // Open the screen with editor
			Consts.PARENT_ACTIVITY.switchFragment(10);
	}

	/**
	 * RADIATOR_SELECTED is set before the switch to screen 11, so the value is in place when that
	 * screen opens.
	 */
	public void editProgramFromView(Radiator r) {
		
		//Store the selected radiator
		Consts.RADIATOR_SELECTED = r;
		Consts.PARENT_ACTIVITY.switchFragment(11);
	}

	/**
	 * Same toggle as for lifezones: a running radiator gets SHUTDOWN with no param, and a
	 * shut-down one gets FREE with param "22". The map key is "radids" rather than "id", and the
	 * dialog uses the adapter's context.
	 */
	public void shutdownRadiatorFromView(final Radiator r) {

		Mode command = new Mode();
		if (r.getCurrentMode() != Consts.MODE.SHUTDOWN) {
			DialogAndProgress.setDialogMessage(adapter.getContext(),
					R.string.ui_alert_warning, R.string.ui_alert_turnoff);
			command.setValue(Consts.MODE.SHUTDOWN);
			command.setParam("");
		} else {
			DialogAndProgress.setDialogMessage(adapter.getContext(),
					R.string.ui_alert_warning, R.string.ui_alert_turnon);
			command.setValue(Consts.MODE.FREE);
			command.setParam(Integer.toString(22));
		}

		// Add parameters for the message
		adapter.getParameters().put("isRadiator", "true");
		adapter.getParameters().put("radids",
				Integer.toString((r.getRadiatorID())));
		// cmd is the mode ordinal minus one in decimal, so ordinal 3 gives "2".
		adapter.getParameters().put("cmd",
				Integer.toString(command.getValue().ordinal() - 1));
		if (!command.getParam().equals(""))
			adapter.getParameters().put("params", command.getParam());

		DialogAndProgress.dialog.setPositiveButton(R.string.ui_button_yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {

						// modeRequest gets false here and true in sendMode.
						adapter.modeRequest(view, false);
					}
				}).setNegativeButton(R.string.ui_button_no, new CancelListener());

		DialogAndProgress.dialog.show();
	}

	/**
	 * The map is not touched until Yes. Then it holds only the radiator id, and a new
	 * RemoveRadiator is stored on the adapter so the worker and UI Runnables reach the same
	 * instance.
	 */
	public void deleteRadiatorFromView(final Radiator r) {

		DialogAndProgress.setDialogMessage(view.getContext(),
				R.string.ui_alert_delete_title, R.string.ui_alert_delete);

		DialogAndProgress.dialog.setPositiveButton(R.string.ui_button_yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {

						adapter.getParameters().clear();
						adapter.getParameters().put("id",
								Integer.toString(r.getRadiatorID()));
						adapter.setRemoveRadiator(new RemoveRadiator());

						// The progress indicator shows before the worker starts and is closed for
						// both outcomes by dismissProgressAndStartDialog below.
						DialogAndProgress.progress.show();
						// Run the request on a background thread
						new Thread(new Runnable() {

							@Override
							public void run() {

								adapter.getRemoveRadiator().setParameters(
										adapter.getParameters());
								// The result is stored on the adapter so the UI-thread Runnable
								// can read it after action() returns.
								adapter.setResult(adapter
										.getRemoveRadiator().action());
								// Report the result on the UI thread
								Consts.PARENT_ACTIVITY
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												if (adapter
														.getRemoveRadiator()
														.getState() != AbstractServerAction.STATE_OK) {
													// Display the error message
													DialogAndProgress.setDialogMessage(
															Consts.PARENT_ACTIVITY,
															R.string.ui_title_error,
															ErrorStrings.getActionError(adapter.getResult()));

													// Only LOGIN sets a button here, an Ok wired to
													// DialogDisconnectionListener; other errors add none
													// in this code.
													if (adapter.getResult() == ActionStatus.RESULT.LOGIN)
														DialogAndProgress.dialog
																.setPositiveButton(
																		"Ok",
																		new DialogDisconnectionListener());
												} else {
													// On success the row's type and position tags form a
													// new Pair; Pair.equals compares both members, so it
													// removes the matching entry from Consts.openedItem.
													DialogAndProgress
															.setDialogMessage(
																	Consts.PARENT_ACTIVITY,
																	R.string.ui_alert_success,
																	R.string.ui_alert_success_removerad);
													// Remove from
													// opened
													// items
													Consts.openedItem
															.remove(new Pair<Object, Object>(
																	view.getTag(R.string.type),
																	view.getTag(R.string.position)));

												}
												// Runs after either branch, closing the progress
												// indicator and showing the dialog just prepared.
												DialogAndProgress
														.dismissProgressAndStartDialog();
											}
										});
							}
						}).start();
					}
				}).setNegativeButton(R.string.ui_button_no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {

				// Declining also drops the row from openedItem and reports a DEFAULT completion
				// with empty text to the parent activity.
				Consts.openedItem.remove(new Pair<Object, Object>(view
						.getTag(R.string.type), view.getTag(R.string.position)));
				Consts.PARENT_ACTIVITY.onComplete(Consts.TYPE.DEFAULT, "");
			}
		});

		DialogAndProgress.dialog.show();
	}

	/**
	 * Sends a mode without confirmation. cmd is the ordinal minus one in hexadecimal, so ordinal
	 * 12 yields "b", while up to ordinal 10 it reads the same as decimal. No "params" entry is
	 * written, and modeRequest gets true.
	 */
	public void sendMode(Radiator radiator, Consts.MODE cmd) {

		getAdapter().getParameters().put("isRadiator", "true");
		getAdapter().getParameters().put("radids",
				Integer.toString(radiator.getRadiatorID()));
		getAdapter().getParameters().put("cmd",
				Integer.toHexString(cmd.ordinal() - 1));
		getAdapter().modeRequest(view, true);
	}

	public RadiatorItemsAdapter getAdapter() {

		return adapter;
	}
}
