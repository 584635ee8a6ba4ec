/*
 * Runs the forgotten-password dialog on the login screen. The constructor builds the dialog once.
 * Each click shows it and attaches the OK handler, which checks the typed address against an email
 * pattern, then requests a new password on a background thread and reports the outcome on the UI
 * thread. The request's parameters and result pass through shared state on Consts.LOGIN_ACTIVITY.
 */
package com.torvirix.delta.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvirix.delta.Consts;
import com.torvirix.delta.LoginActivity;
import com.torvirix.delta.R;
import com.torvirix.delta.model.action.AbstractServerAction;
import com.torvirix.delta.model.action.ActionStatus;
import com.torvirix.delta.ui.DialogAndProgress;
import com.torvirix.delta.utils.ErrorStrings;
import com.torvirix.delta.utils.Tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgottenPasswordListener implements View.OnClickListener {
	private View layout;
	private TextView errorTextView;	
	private AlertDialog dialog;

	public ForgottenPasswordListener() {

		AlertDialog.Builder builder = new AlertDialog.Builder(Consts.LOGIN_ACTIVITY.getContext());
		layout = View.inflate(Consts.LOGIN_ACTIVITY.getContext(), R.layout.forgotten_password, null);
		errorTextView = (TextView) layout.findViewById(R.id.error_email);
		builder.setView(layout);
		// The positive button starts with no listener; its real handler is set in onClick, so a
		// failed check leaves the dialog open instead of closing it.
		builder.setPositiveButton(R.string.ui_button_ok, null);
		builder.setNegativeButton(R.string.cancel , null);

		dialog = builder.create();
	}

	@Override
	public void onClick(View v) {
		final EditText input = (EditText) layout.findViewById(R.id.username);
		// getButton only returns the button once the dialog has been shown, so show must come
		// before the listener is attached.
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Pattern emailPattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);
				Matcher emailMatcher = emailPattern.matcher(input.getText().toString());
				if (emailMatcher.matches()) {
					dismissErrorMessage();
					DialogAndProgress.setProgressMessage(Consts.LOGIN_ACTIVITY, R.string.ui_progress_wait, R.string.ui_progress_send);
					DialogAndProgress.progress.show();
					// Stored data is removed and the shared parameter map is cleared, so only the
					// email key goes with the request.
					Tools.removeData(Consts.LOGIN_ACTIVITY.getContext());
					Consts.LOGIN_ACTIVITY.getParameters().clear();
					Consts.LOGIN_ACTIVITY.getParameters().put("email", input.getText().toString());
					new Thread(new Runnable() {
						@Override
						public void run() {
							LoginActivity.getNewPassword().setParameters(Consts.LOGIN_ACTIVITY.getParameters());
							// The request runs off the UI thread; its result is kept on the login
							// activity so the UI-thread callback can turn it into an error string.
							Consts.LOGIN_ACTIVITY.setResult(LoginActivity.getNewPassword().action());
							Consts.LOGIN_ACTIVITY.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (LoginActivity.getNewPassword().getState() == AbstractServerAction.STATE_OK) {
										dialog.dismiss();
										DialogAndProgress.setDialogMessage(Consts.LOGIN_ACTIVITY, R.string.ui_alert_success, R.string.ui_alert_recoveredpwd);
										DialogAndProgress.dismissProgressAndStartDialog();
									} else {
										DialogAndProgress.dismissProgressDialog();
										printErrorMessage(ErrorStrings.getActionError(Consts.LOGIN_ACTIVITY.getResult()));
									}
								}
							});
						}
					}).start();
				} else {
					// An address that fails the pattern shows the email error and nothing is sent.
					printErrorMessage(ErrorStrings.getActionError(ActionStatus.RESULT.EMAIL_SEND));
				}
			}
		});
	}

	private void printErrorMessage(String errorMessage) {
		errorTextView.setVisibility(View.VISIBLE);
		errorTextView.setText(errorMessage);
	}
	
	private void dismissErrorMessage() {
		errorTextView.setVisibility(View.GONE);
	}
}
