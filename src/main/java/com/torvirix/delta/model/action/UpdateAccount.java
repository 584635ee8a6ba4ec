/*
 * Account-update action that uses UpdateAccountService and maps its own set of errno codes.
 */
package com.torvirix.delta.model.action;

import com.torvirix.delta.model.request.UpdateAccountService;

public class UpdateAccount extends AbstractServerObserved {

	public UpdateAccount() {

		super();
		requestService = new UpdateAccountService();
	}

	/**
	 * Adds the local code "p" for PASSWORD to the shared codes. The checks run in order, the first
	 * match wins, and a code that matches none stays UNKNOWN.
	 */
	@Override
	protected ActionStatus.RESULT getError(String errorStr) {

		String ERRORS_PASSWORD = "p";
		ActionStatus.RESULT result = ActionStatus.RESULT.UNKNOWN;
		if (errorStr.equals(ERRORS_LOGIN))
			result = ActionStatus.RESULT.LOGIN;
		else if (errorStr.equals(ERRORS_SYSTEM))
			result = ActionStatus.RESULT.SYSTEM;
		else if (errorStr.equals(ERRORS_WRONG_FORMAT))
			result = ActionStatus.RESULT.WRONG_FORMAT;
		else if (errorStr.equals(ERRORS_NETWORK))
			result = ActionStatus.RESULT.NETWORK;
		else if (errorStr.equals(ERRORS_PASSWORD))
			result = ActionStatus.RESULT.PASSWORD;
		else if (errorStr.equals(ERRORS_EMAIL))
			result = ActionStatus.RESULT.EMAIL;

		return result;
	}
}
