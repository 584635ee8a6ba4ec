/*
 * Builds a mode command for one radiator or one lifezone, choosing the service name and id key
 * from params. It sends only the chosen fields, not the whole map, and signs the request with the
 * shared User's credentials.
 */
package com.torvirix.delta.model.request;

import com.torvirix.delta.Consts;

import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Service used to control the equipments (lifezone or radiator mode)
 */
public class SendModeService extends AbstractRequestService {

	public SendModeService() {
		type = Consts.TYPE.SEND_MODE;
	}

	/**
	 * Adds params to the destination, and modest service needs
	 * @see AbstractRequestService#buildRequestData(HashMap)
	 * Required parameters : radids or id , cmd and isRadiator
	 */
	@Override
	public void buildRequestData(HashMap<String, String> params) {

		JSONObject object = new JSONObject();

		try {
			// isRadiator must be present: a missing entry throws NullPointerException, which the
			// catch prints, leaving the post body unchanged.
			if (params.get("isRadiator").equals("true")) {
				object.put("do", "scmdrad");
				object.put("id", params.get("radids"));
			}
			else {
				object.put("do", "scmdlzone");
				object.put("id", params.get("id"));
			}
			// The command is prefixed with "0", so cmd "3" is sent as "03" and a missing cmd as
			// "0null".
			object.put("cmd", "0" + params.get("cmd"));
			if(params.get("params") != null)
				object.put("params", params.get("params"));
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
