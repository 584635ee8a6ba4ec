/*
 * Updates a radiator's programs by posting params under the "uprad" service name. The result is
 * tagged GET_EQUIPMENT, the same type as the equipment read, so callbacks keyed on type treat both
 * alike.
 */
package com.torvirix.delta.model.request;

import com.torvirix.delta.Consts;

import java.util.HashMap;

/**
 * Service used to update radiator programs
 */
public class EditProgramService extends AbstractRequestService {

	/**
	 * Constructor
	 */
	public EditProgramService() {
		type = Consts.TYPE.GET_EQUIPMENT;
	}

	/**
	 * Adds params to the destination, and modest service needs
	 * @see AbstractRequestService#buildRequestData(HashMap)
	 * Param must have an id of a radiator
	 */
	@Override
	public void buildRequestData(HashMap<String, String> params) {
		buildRequestData(params, "uprad");
	}
}
