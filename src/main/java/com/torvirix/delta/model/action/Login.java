/*
 * Sends the login request through LoginService and turns its raw reply into an
 * ActionStatus.RESULT. The reply is stripped of backslashes and cut to the outermost JSON object.
 * An "error" object is mapped through getError, while a "result" object fills the User singleton
 * and, when present, the UDP server address and port in Consts. state goes to STATE_EXECUTING on
 * entry, then to STATE_OK or STATE_ERROR, except for the timeout reply.
 */
package com.torvirix.delta.model.action;

import com.torvirix.delta.Consts;
import com.torvirix.delta.model.members.User;
import com.torvirix.delta.model.request.LoginService;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AbstractServerAction {

	// Constants for errors

	private final String ERRORS_NETWORK = "timeout";

	public Login() {

		super();
		requestService = new LoginService();
	}

	@Override
	public ActionStatus.RESULT action() {

		state = STATE_EXECUTING;

		String reply = requestService.buildSendExtract(parameters);

		// Check if registered
		return isLogged(reply);
	}

	private ActionStatus.RESULT isLogged(String reply) {

		String errNo;
		ActionStatus.RESULT result;
		// A reply exactly equal to "timeout" short-circuits to NETWORK without any parsing and
		// leaves state at STATE_EXECUTING.
		if (reply.equals(ERRORS_NETWORK))
			result = ActionStatus.RESULT.NETWORK;
		else {

			try {

				// After every backslash is removed, parsing spans the first '{' to the last '}'.
				// For {"a":1} ok, end is 6 while length-1 is 9, so substring(0, 7) drops the
				// trailing text. With no '{' at all, substring(-1) throws and the catch below
				// yields UNKNOWN.
				String jsonString = reply.replaceAll("\\\\", "");
				int start = jsonString.indexOf("{");
				int end = jsonString.lastIndexOf("}");
				JSONObject mainObject;

				// If we have more than one data frame
				if (end < jsonString.length() - 1) {

					jsonString = jsonString.substring(start, end + 1);
					mainObject = new JSONObject(jsonString);
				} else
					mainObject = new JSONObject(jsonString.substring(start));

				// errno inside the error object picks the RESULT; a missing errno throws
				// JSONException and ends in the catch as UNKNOWN.
				if (mainObject.has("error")) {

					state = STATE_ERROR;
					errNo = mainObject.getJSONObject("error").getString(
							"errno");
					result = getError(errNo);
				} else if (mainObject.has("result")) {
					state = STATE_OK;
					result = ActionStatus.RESULT.OK;
					result.setType(ActionStatus.TYPE.LOGIN);
					JSONObject repObject = mainObject.getJSONObject("result");
					// The user block must carry last_name, first_name, email, id_zone and notif.
					// Any missing key throws and the login reports UNKNOWN, though User fields set
					// before it keep their new values.
					User.getInstance().setName(
							repObject.getJSONObject("user").getString(
									"last_name"));
					User.getInstance().setFirstname(
							repObject.getJSONObject("user").getString(
									"first_name"));
					User.getInstance().setLogin(
							repObject.getJSONObject("user").getString("email"));
					User.getInstance().setCountry(
							repObject.getJSONObject("user").getInt("id_zone"));
					User.getInstance().setNotificationsEnabled(
							repObject.getJSONObject("user").getBoolean("notif"));
					// Try to retrieve the UDP server address and port
					try {
						// The config block is optional: a JSONException here is swallowed and the
						// login still returns OK. A non-numeric address part makes parseInt throw
						// past this catch into the outer one, turning the result into UNKNOWN with
						// STATE_ERROR.
						String ip = repObject.getJSONObject("config").getString(
								"udp_serv_address");
						Consts.SERVER_UDP_PORT = repObject.getJSONObject("config")
								.getString("udp_serv_port");

						// Parse the field in order to convert it as an int array
						String[] ipFields = ip.split(Pattern.quote("."));
						int[] ipIntFields = new int[ipFields.length];
						for (int i = 0; i < ipFields.length; i++)
							ipIntFields[i] = Integer.parseInt(ipFields[i]);
						Consts.SERVER_IP_ADDRESS = ipIntFields;
					} catch (JSONException e) {
					}
				} else {
					result = ActionStatus.RESULT.UNKNOWN;
					state = STATE_ERROR;
				}

			} catch (Exception e) {

				// Debug
				e.printStackTrace();
				result = ActionStatus.RESULT.UNKNOWN;
				state = STATE_ERROR;
			}
		}

		return result;
	}

	/**
	 * Maps a server errno to a RESULT: the first match wins, and anything else is UNKNOWN.
	 * ERRORS_NETWORK here is this class's own "timeout" field, which hides any inherited field of
	 * that name; the other codes come from the parent.
	 */
	@Override
	protected ActionStatus.RESULT getError(String errorStr) {

		ActionStatus.RESULT result = ActionStatus.RESULT.UNKNOWN;
		if (errorStr.equals(ERRORS_LOGIN))
			result = ActionStatus.RESULT.LOGIN;
		else if (errorStr.equals(ERRORS_SYSTEM))
			result = ActionStatus.RESULT.SYSTEM;
		else if (errorStr.equals(ERRORS_WRONG_FORMAT))
			result = ActionStatus.RESULT.WRONG_FORMAT;
		else if (errorStr.equals(ERRORS_NETWORK))
			result = ActionStatus.RESULT.NETWORK;
		else if (errorStr.equals(ERRORS_EMAIL))
			result = ActionStatus.RESULT.EMAIL;

		return result;
	}

	/**
	 * Left empty: Login hands its outcome back as the return value of action().
	 */
	@Override
	public void onComplete(Consts.TYPE type, String result) {

	}
}
