/*
 * Posts params under the "npwd" service name. The Authorization header carries the SHA1 digest
 * held by User at the moment the request is built.
 */
package com.torvirix.delta.model.request;

import com.torvirix.delta.Consts;

import java.util.HashMap;

/**
 * Service used to change password
 */
public class NewPasswordService extends AbstractRequestService {

	public NewPasswordService() {
		type = Consts.TYPE.NEW_PASSWORD;
	}

	/**
	 * Adds params to the destination, and modest service needs
	 * @see AbstractRequestService#buildRequestData(HashMap)
	 */
	@Override
	public void buildRequestData(HashMap<String, String> params) {
		
		buildRequestData(params, "npwd");
	}
}
