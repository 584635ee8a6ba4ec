/*
 * Removes a lifezone by pairing the inherited observed server flow with RemoveLifezoneService.
 */
package com.torvirix.delta.model.action;

import com.torvirix.delta.model.request.RemoveLifezoneService;

public class RemoveLifezone extends AbstractServerObserved {

	public RemoveLifezone() {

		super();
		requestService = new RemoveLifezoneService();
	}
}
