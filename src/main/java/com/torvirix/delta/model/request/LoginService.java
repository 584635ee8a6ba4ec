/*
 * Posts params under the "login" service name. Credentials come from the shared User, so set its
 * login and password before this request is built.
 */
package com.torvirix.delta.model.request;

import com.torvirix.delta.Consts;

import java.util.HashMap;

/**
 * Service used to login
 */
public class LoginService extends AbstractRequestService {

	public LoginService() {
		type = Consts.TYPE.LOGIN;
	}

	/**
	 * Adds params to the destination, and modest service needs
	 * @see AbstractRequestService#buildRequestData(HashMap)
	 */
	@Override
	public void buildRequestData(HashMap<String, String> params) {
		
		buildRequestData(params, "login");
	}
}
