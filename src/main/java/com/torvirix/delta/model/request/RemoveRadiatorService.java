/*
 * Posts params under the "rrad" service name with the shared User's credentials. Results are
 * tagged DEFAULT, so a callback gets no radiator-specific type.
 */
package com.torvirix.delta.model.request;

import com.torvirix.delta.Consts;

import java.util.HashMap;

/**
 * Service used to remove radiators
 */
public class RemoveRadiatorService extends AbstractRequestService {

	public RemoveRadiatorService() {
		type = Consts.TYPE.DEFAULT;
	}
	
	/**
	 * Adds params to the destination, and modest service needs
	 * @see AbstractRequestService#buildRequestData(HashMap)
	 */
	@Override
	public void buildRequestData(HashMap<String, String> params) {
		
		buildRequestData(params, "rrad");
	}
}
