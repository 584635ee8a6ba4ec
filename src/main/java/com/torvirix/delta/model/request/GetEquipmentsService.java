/*
 * Reads equipment from the server by posting the caller's parameters under the "gequ" service name
 * with the usual credentials; results are tagged GET_EQUIPMENT.
 */
package com.torvirix.delta.model.request;

import com.torvirix.delta.Consts;

import java.util.HashMap;

/**
 * Service used to read the delta equipments from the server
 */
public class GetEquipmentsService extends AbstractRequestService {

	public GetEquipmentsService() {
		type = Consts.TYPE.GET_EQUIPMENT;
	}

	/**
	 * Adds params to the destination, and modest service needs
	 * @see AbstractRequestService#buildRequestData(HashMap)
	 */
	@Override
	public void buildRequestData(HashMap<String, String> params) {

		buildRequestData(params, "gequ");
	}
}
