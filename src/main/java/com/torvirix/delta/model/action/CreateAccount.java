/*
 * Creates an account on the server, reports to REGISTER_ACTIVITY through its own observable, and
 * translates the server's error codes with its own mapping.
 */
package com.torvirix.delta.model.action;

import com.torvirix.delta.Consts;
import com.torvirix.delta.model.action.ActionStatus.RESULT;
import com.torvirix.delta.model.request.CreateAccountService;
import com.torvirix.delta.utils.MyObservable;

/**
 * This class presents the action of CreateAccount.
 *
 */
public class CreateAccount extends AbstractServerAction {

	/**
	 * Constants for errors
	 */
	private final String ERRORS_SYSTEM = "sys";
	private final String ERRORS_WRONG_FORMAT = "wf";
	private final String ERRORS_LOGIN = "l";
	private final String ERRORS_NETWORK = "n";
	private final String ERRORS_EMAIL = "e";

	/**
	 * Constructor : Sets the request service
	 * @see com.torvirix.delta.model.request.CreateAccountService
	 */
	public CreateAccount() {
		super();
		this.requestService = new CreateAccountService();
		// Replaces the inherited observable, so REGISTER_ACTIVITY is the only observer notified
		// when a reply contains "result".
		this.obs = new MyObservable();
		this.obs.addObserver(Consts.REGISTER_ACTIVITY);
	}

	@Override
	protected RESULT getError(String value) {
		// Unlike the inherited mapping, "e" gives EMAIL, and the codes "-1", "-2" and "-3" give
		// UNKNOWN rather than SYSTEM, with nothing logged.
		if (value.equals(ERRORS_LOGIN))		{return RESULT.LOGIN;		}
		else if (value.equals(ERRORS_SYSTEM))		{return RESULT.SYSTEM;		}
		else if (value.equals(ERRORS_WRONG_FORMAT))	{return RESULT.WRONG_FORMAT;}
		else if(value.equals(ERRORS_NETWORK))	{return RESULT.NETWORK;}
		else if(value.equals(ERRORS_EMAIL)) {return RESULT.EMAIL;}
		else {return RESULT.UNKNOWN;}
	}

	
}
