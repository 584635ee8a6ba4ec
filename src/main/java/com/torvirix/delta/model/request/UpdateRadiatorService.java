/*
 * Posts radiator changes under the "urad" service name with credentials. The result is tagged
 * UPDATE_ACCOUNT, the same type UpdateAccountService uses.
 */
package com.torvirix.delta.model.request;

import com.torvirix.delta.Consts;

import java.util.HashMap;

/**
 * Service used to update a radiator
 */
public class UpdateRadiatorService extends AbstractRequestService {

	/**
	 * Constructor
	 */
	public UpdateRadiatorService() {
		type = Consts.TYPE.UPDATE_ACCOUNT;
	}

	/**
	 * Adds params to the destination, and modest service needs
	 * @see AbstractRequestService#buildRequestData(HashMap)
	 */
	@Override
	public void buildRequestData(HashMap<String, String> params) {

		buildRequestData(params, "urad");

	}
}
