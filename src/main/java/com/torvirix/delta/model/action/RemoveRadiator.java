/*
 * Removes a radiator by pairing the inherited observed server flow with RemoveRadiatorService.
 */
package com.torvirix.delta.model.action;

import com.torvirix.delta.model.request.RemoveRadiatorService;

public class RemoveRadiator extends AbstractServerObserved {

	public RemoveRadiator() {

		super();
		requestService = new RemoveRadiatorService();
	}
}
