/*
 * Builds an account-creation request whose JSON body is the caller's parameters plus "do" set to
 * "cacc". Unlike the base builder, it adds no Authorization header, so it reads no User
 * credentials.
 */
package com.torvirix.delta.model.request;

import com.torvirix.delta.Consts;

import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Service used to create account
 */
public class CreateAccountService extends AbstractRequestService {

	/**
	 * Constructor
	 */
	public CreateAccountService() {
		type = Consts.TYPE.CREATE_ACCOUNT;
	}

	/**
	 * Adds params to the destination, and modest service needs
	 * Name the request "do" => "cacc"
	 * @see AbstractRequestService#buildRequestData(HashMap)
	 */
	@Override
	public void buildRequestData(HashMap<String, String> params) {

		/* ease of access */
		JSONObject object = new JSONObject(params);

		try {
			/* "Do" => "cacc" */
			object.put("do", "cacc");

			/* Turn everything into a good string */
			String jsonString = object.toString();

			/* Configures the POST request */
			postRequest.setEntity(new StringEntity(jsonString));
			// StringEntity without a charset encodes the body with the library default rather than
			// the UTF-8 the base class uses.
			postRequest.setHeader("Content-type", "application/json");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
