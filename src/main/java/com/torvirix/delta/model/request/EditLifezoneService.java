/*
 * Sends lifezone add or update requests whose service name comes from the caller. The "do" entry
 * of params is passed back as the service, so params must contain it, for example "alzone" or
 * "ulzone". The type is DEFAULT.
 */
package com.torvirix.delta.model.request;

import com.torvirix.delta.Consts;

import java.util.HashMap;

/**
 * Service used to configure and manage lifezones (add/remove/edit)
 */
public class EditLifezoneService extends AbstractRequestService {

	/**
	 * Constructor
	 */
	public EditLifezoneService() {
		type = Consts.TYPE.DEFAULT;
	}

	/**
	 * Adds params to the destination, and modest service needs
	 * @see AbstractRequestService#buildRequestData(HashMap)
	 * Param must have a do pair containing:
	 * alzone to add a lifezone
	 * ulzone to update a lifezone
	 */
	@Override
	public void buildRequestData(HashMap<String, String> params) {

		/* Builds request, the service name taken from the parameters */
		buildRequestData(params, params.get("do"));

	}
}
