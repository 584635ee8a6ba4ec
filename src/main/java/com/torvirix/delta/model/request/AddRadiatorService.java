/*
 * Asks the server to register a radiator by posting the caller's parameters under the "arad"
 * service name with the usual credentials header; the result is tagged ADD_RADIATOR.
 */
package com.torvirix.delta.model.request;

import com.torvirix.delta.Consts;

import java.util.HashMap;

/**
 * Service used to add a new radiator
 */
public class AddRadiatorService extends AbstractRequestService {

	/**
	 * Constructor
	 */
	public AddRadiatorService(){
		type = Consts.TYPE.ADD_RADIATOR;
	}

	/**
	 * Adds params to the destination, and modest service needs
	 * @see AbstractRequestService#buildRequestData(HashMap)
	 */
	@Override
	public void buildRequestData(HashMap<String, String> params) {

		buildRequestData(params,"arad");
	}
}
