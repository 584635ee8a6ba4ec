/*
 * Posts params under the "rlzone" service name with credentials. The type is DEFAULT, shared with
 * EditLifezoneService and RemoveRadiatorService.
 */
package com.torvirix.delta.model.request;

import com.torvirix.delta.Consts;

import java.util.HashMap;

/**
 * Service used to remove lifezones
 */
public class RemoveLifezoneService extends AbstractRequestService {

	public RemoveLifezoneService() {
		type = Consts.TYPE.DEFAULT;
	}
	
	/**
	 * Adds params to the destination, and modest service needs
	 * @see AbstractRequestService#buildRequestData(HashMap)
	 */
	@Override
	public void buildRequestData(HashMap<String, String> params) {
		
		buildRequestData(params, "rlzone");
	}
}
