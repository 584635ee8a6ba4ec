package com.torvirix.delta.model.action;

import com.torvirix.delta.Consts;

/**
 * Actions of this type will initiate an MyObservable parameter and will have a specific receiver
 *
 */
public abstract class AbstractServerObserved extends AbstractServerAction{

	public AbstractServerObserved() {
		super();
		// Every observed action reports its completion to the parent activity.
		this.obs.addObserver(Consts.PARENT_ACTIVITY);
	}

}
