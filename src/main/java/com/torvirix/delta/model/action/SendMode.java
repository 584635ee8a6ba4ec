/*
 * Mode-change action: the inherited observed server flow paired with SendModeService.
 */
package com.torvirix.delta.model.action;

import com.torvirix.delta.model.request.SendModeService;

public class SendMode extends AbstractServerObserved {

	public SendMode() {

		super();
		requestService = new SendModeService();
	}
}
