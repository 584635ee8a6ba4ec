package com.torvirix.delta.model.action;

import com.torvirix.delta.model.request.EditLifezoneService;

/**
 * This class presents the action of EditLifezone.
 *
 */
public class EditLifezone extends AbstractServerObserved {

    public EditLifezone() {
        super();
        // The caller fills the parameters before calling action().
        this.requestService = new EditLifezoneService();

    }


}
