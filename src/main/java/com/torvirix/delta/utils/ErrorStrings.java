/*
 * Turns an action result code into the message shown to the user, read from Consts.LOGIN_ACTIVITY,
 * so that activity must be set before any call. Server, parsing and radiator failures are logged
 * at error level and all collapse to the generic system_error text. Login, password, email and
 * network cases get their own messages, and any other value falls to return_error_unknown.
 */
package com.torvirix.delta.utils;

import android.util.Log;

import com.torvirix.delta.Consts;
import com.torvirix.delta.R;
import com.torvirix.delta.model.action.ActionStatus;

public class ErrorStrings {

	public static String getActionError(ActionStatus.RESULT value) {
		// A null value throws NullPointerException here, since a switch on an enum dereferences
		// it.
		switch (value) {
		case SYSTEM:
			Log.e("ErrorStrings", "Erreur serveur");
			return Consts.LOGIN_ACTIVITY.getString(R.string.system_error);
		case JSON:
			Log.e("ErrorStrings", "Erreur liée au JSON");
			return Consts.LOGIN_ACTIVITY.getString(R.string.system_error);
		case NOT_FOUND:
			Log.e("ErrorStrings", "Page not found");
			return Consts.LOGIN_ACTIVITY.getString(R.string.system_error);
		case WRONG_FORMAT:
			Log.e("ErrorStrings", "Mauvais format de requête");
			return Consts.LOGIN_ACTIVITY.getString(R.string.system_error);
		case LOGIN:
			return Consts.LOGIN_ACTIVITY.getString(R.string.ui_alert_error_login_badid);
		case PASSWORD:
			return Consts.LOGIN_ACTIVITY.getString(R.string.ui_alert_error_updateacc_badpassword);
		case EMAIL:
			return Consts.LOGIN_ACTIVITY.getString(R.string.ui_alert_error_emailused);
		case EMAIL_SEND:
			return Consts.LOGIN_ACTIVITY.getString(R.string.ui_alert_error_bademailformat);
		case UNKNOWN_EMAIL:
			return Consts.LOGIN_ACTIVITY.getString(R.string.ui_alert_error_unknownemail);
		case UNKNOWN_RADIATOR:
			Log.e("ErrorStrings", "Radiateur inconnu");
			return Consts.LOGIN_ACTIVITY.getString(R.string.system_error);
		case RADIATOR_ALREADY_LINKED:
			Log.e("ErrorStrings", "Radiateur déjà linké");
			return Consts.LOGIN_ACTIVITY.getString(R.string.system_error);
		case NETWORK:
			return Consts.LOGIN_ACTIVITY.getString(R.string.return_error_network);
		default:
			return Consts.LOGIN_ACTIVITY.getString(R.string.return_error_unknown);
		}
	}

}
