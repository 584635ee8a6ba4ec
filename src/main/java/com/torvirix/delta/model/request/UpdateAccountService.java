/*
 * Builds an account update. The JSON starts from all of params, sets "do" to "uacc" and the
 * language to "fr", and puts the named profile fields again, then adds the shared User's
 * credentials.
 */
package com.torvirix.delta.model.request;

import com.torvirix.delta.Consts;

import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Service used to update the user account
 */
public class UpdateAccountService extends AbstractRequestService{

	public UpdateAccountService() {
		type = Consts.TYPE.UPDATE_ACCOUNT;
	}

	/**
	 * Adds params to the destination, and modest service needs
	 * @see AbstractRequestService#buildRequestData(HashMap)
	 */
	@Override
	public void buildRequestData(HashMap<String, String> params) {

		/* ease of access */
		JSONObject object = new JSONObject(params);

		try {
			/* "Do" => "uacc" */
			object.put("do", "uacc");
			// These keys already came from params, so putting them again matters only when one is
			// missing, since JSONObject drops a key that is put with a null value.
			object.put("fname", params.get("fname"));
			object.put("lname", params.get("lname"));
			object.put("email", params.get("email"));
			object.put("pass", params.get("pass"));
			object.put("npass", params.get("npass"));//nouveau password si changement
			object.put("zid", params.get("zid"));
			// Any "lang" sent in params is overwritten with "fr".
			object.put("lang", "fr");

			/* Add credentials (@login and crypted password) */
			addCredential();

			/* Turn everything into a good string */
			String jsonString = object.toString();

			/* Configures the POST request */
			postRequest.setEntity(new StringEntity(jsonString));
			postRequest.setHeader("Content-type", "application/json");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
