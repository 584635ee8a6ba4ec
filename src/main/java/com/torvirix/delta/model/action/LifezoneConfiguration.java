/*
 * Turns taps on a lifezone row into confirmed server requests. Each action first fills the shared
 * DialogAndProgress.dialog with a message, then attaches Yes/No buttons and shows it, so that
 * order must hold. Request parameters go into the adapter's map, which the adapter's modeRequest
 * or a RemoveLifezone action then reads. The "isRadiator" flag is "false" here and "true" for
 * radiators. Deletion runs the removal on a worker thread and comes back to the UI thread only to
 * report a failure.
 */
package com.torvirix.delta.model.action;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.torvirix.delta.Application;
import com.torvirix.delta.Consts;
import com.torvirix.delta.R;
import com.torvirix.delta.adapters.LifezoneItemsAdapter;
import com.torvirix.delta.listeners.CancelListener;
import com.torvirix.delta.listeners.DialogDisconnectionListener;
import com.torvirix.delta.model.members.Lifezone;
import com.torvirix.delta.model.members.Mode;
import com.torvirix.delta.ui.DialogAndProgress;
import com.torvirix.delta.utils.ErrorStrings;

public class LifezoneConfiguration {

	// The Adapter
	private LifezoneItemsAdapter adapter;

	// The View which calls this class
	private View view;

	public LifezoneConfiguration(LifezoneItemsAdapter adapter, View view) {

		this.adapter = adapter;
		this.view = view;
	}

	public void configureLifezoneFromView() {

		// Open the lifezone configuration screen
		Consts.PARENT_ACTIVITY.switchFragment(9);
	}

	/**
	 * Toggles power. A lifezone not in SHUTDOWN gets a SHUTDOWN command with an empty param, while
	 * one already in SHUTDOWN is turned back on in FREE mode with param "22". Nothing is sent
	 * until Yes is pressed.
	 */
	public void shutdownLifezoneFromView(final Lifezone lifezone) {

		Mode command = new Mode();
		if (lifezone.getCurrentMode() != Consts.MODE.SHUTDOWN) {
			DialogAndProgress.setDialogMessage(view.getContext(),
					R.string.ui_title_confirmation,
					R.string.ui_alert_turnoff_lifezone);
			command.setValue(Consts.MODE.SHUTDOWN);
			command.setParam("");
		} else {
			DialogAndProgress.setDialogMessage(view.getContext(),
					R.string.ui_title_confirmation,
					R.string.ui_alert_turnon_lifezone);
			command.setValue(Consts.MODE.FREE);
			command.setParam(Integer.toString(22));
		}

		// Add parameters for the message, to a map cleared of any earlier request's
		adapter.getParameters().clear();
		adapter.getParameters().put("isRadiator", "false");
		adapter.getParameters().put("id",
				Integer.toString(lifezone.getLifezoneID()));
		// The command code is the mode's enum ordinal minus one in decimal, so a mode at ordinal 3
		// is sent as "2".
		adapter.getParameters().put("cmd",
				Integer.toString(command.getValue().ordinal() - 1));
		// Only the turn-on branch sets a param, so "params" is present for FREE ("22") and absent
		// for SHUTDOWN; the clear above keeps a "params" left from an earlier turn-on out of a
		// shutdown request.
		if (!command.getParam().equals(""))
			adapter.getParameters().put("params", command.getParam());

		// Yes hands the prepared map to the adapter's modeRequest with false as its flag; No only
		// closes through CancelListener.
		DialogAndProgress.dialog.setPositiveButton(R.string.ui_button_yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {

						adapter.modeRequest(view, false);
					}
				}).setNegativeButton(R.string.ui_button_no, new CancelListener());

		DialogAndProgress.dialog.show();
	}

	/**
	 * Asks for confirmation, then removes the lifezone. The map is cleared and refilled only
	 * inside the Yes handler, so it carries the id as it is at click time and is left untouched if
	 * the user declines.
	 */
	public void deleteLifezoneFromView(final Lifezone lifezone) {

		DialogAndProgress.setDialogMessage(view.getContext(),
				R.string.ui_alert_delete_title,
				R.string.ui_alert_delete_lifezone);

		DialogAndProgress.dialog.setPositiveButton(R.string.ui_button_yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {

						adapter.getParameters().clear();
						adapter.getParameters().put("id",
								Integer.toString(lifezone.getLifezoneID()));
						adapter.getParameters().put("isRadiator", "false");
						// Run the request on a background thread
						new Thread(new Runnable() {

							@Override
							public void run() {
								
								// A new RemoveLifezone is made per click and copies the adapter's
								// map; removeLifezone and result are final so the UI-thread
								// Runnable below can read them.
								final RemoveLifezone removeLifezone = new RemoveLifezone();
								removeLifezone.setParameters(adapter.getParameters());
								final ActionStatus.RESULT result = removeLifezone.action();
								
								// Report errors on the UI thread
								Consts.PARENT_ACTIVITY
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {

												// Only a failed removal shows anything, through a
												// newly built AlertDialog rather than the shared
												// one; on success no message appears.
												if (removeLifezone.getState() != AbstractServerAction.STATE_OK) {
													AlertDialog.Builder alertDialog = new AlertDialog.Builder(
															Consts.PARENT_ACTIVITY);
													// Any failure turns off automatic reconnection
													// through the global AUTO_CONNECT_VALUE flag.
													Consts.AUTO_CONNECT_VALUE = false;

													SpannableStringBuilder title = new SpannableStringBuilder(
															Consts.PARENT_ACTIVITY
																	.getString(R.string.ui_title_error));
													SpannableStringBuilder message = new SpannableStringBuilder(
															ErrorStrings
																	.getActionError(result));
													// Both spans run from 0 to the full length, so the
													// whole title and message take
													// Application.foregroundColor;
													// SPAN_INCLUSIVE_INCLUSIVE also stretches them over
													// text inserted at either end.
													title.setSpan(
															Application.foregroundColor,
															0, title.length(),
															Spannable.SPAN_INCLUSIVE_INCLUSIVE);
													message.setSpan(
															Application.foregroundColor,
															0,
															message.length(),
															Spannable.SPAN_INCLUSIVE_INCLUSIVE);
													// Set the message text of
													// the dialog
													alertDialog
															.setMessage(message);
													// Set the title of the
													// dialog
													alertDialog.setTitle(title);
													// A LOGIN result gets an Ok button wired to
													// DialogDisconnectionListener; every other error
													// gets the localized Ok with CancelListener.
													if (result == ActionStatus.RESULT.LOGIN) {
														alertDialog
																.setPositiveButton(
																		"Ok",
																		new DialogDisconnectionListener());
													} else {
														alertDialog
																.setPositiveButton(
																		R.string.ui_button_ok,
																		new CancelListener());
													}
													alertDialog.show();
												}
											}
										});
							}
						}).start();
					}
				}).setNegativeButton(R.string.ui_button_no, new DialogInterface.OnClickListener() {

			// No simply lets the dialog close; nothing was written to the map, since that happens
			// only on Yes.
			@Override
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		DialogAndProgress.dialog.show();
	}

	public LifezoneItemsAdapter getAdapter() {

		return adapter;
	}
}
