package com.torvirix.delta.model.action;

import com.torvirix.delta.model.request.AddRadiatorService;

/**
 * This class presents the action of AddRadiator.
 *
 */
public class AddRadiator extends AbstractServerObserved {
	
	/**
	 * Constructor : Sets the request service
	 * @see com.torvirix.delta.model.request.AddRadiatorService
	 */
	public AddRadiator() {
		super();
		// Set after super(), because the parent leaves the request service null.
		this.requestService = new AddRadiatorService();

	}
	

	
}
