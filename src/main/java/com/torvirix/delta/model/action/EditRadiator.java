/*
 * Sends a radiator's name, detection flags and comfort and eco temperatures to the server, then
 * shows the outcome. action fills the parameter map and calls the inherited action;
 * startEditionAction runs that on a new thread, between showing progress and showing a dialog on
 * the UI thread.
 */
package com.torvirix.delta.model.action;

import com.torvirix.delta.Consts;
import com.torvirix.delta.R;
import com.torvirix.delta.listeners.DialogDisconnectionListener;
import com.torvirix.delta.model.request.UpdateRadiatorService;
import com.torvirix.delta.ui.DialogAndProgress;
import com.torvirix.delta.utils.ErrorStrings;

/**
 * This class presents the action of EditRadiator.
 *
 */
public class EditRadiator extends AbstractServerObserved {

	/**
	 * Constructor : Sets the request service
	 * @see com.torvirix.delta.model.request.UpdateRadiatorService
	 */
	public EditRadiator() {
		super();
        this.requestService = new UpdateRadiatorService();

	}



	public ActionStatus.RESULT action(int radiatorID, String radiatorName, Boolean movementDetection, Boolean alertDetection, Boolean openedWindowDetection, Integer comfortTemperature, Integer ecoTemperature) {

		// id and name are always sent; each optional setting is added only when non-null, so
		// passing null leaves that setting out of the request. Booleans become "true" or "false"
		// and temperatures become their decimal text, e.g. 19 becomes "19".
		this.getParameters().put("id", Integer.toString(radiatorID));
		this.getParameters().put("name", radiatorName);

        if(movementDetection != null) {
            this.getParameters().put("dmvteco", Boolean.toString(movementDetection));
        }

        if(alertDetection != null) {
            this.getParameters().put("dmvtalert", Boolean.toString(alertDetection));
        }

        if(openedWindowDetection != null) {
            this.getParameters().put("dwinopen", Boolean.toString(openedWindowDetection));
        }

        if(comfortTemperature != null) {
            this.getParameters().put("comtemp", Integer.toString(comfortTemperature));
        }

        if(ecoTemperature != null) {
            this.getParameters().put("ecotemp", Integer.toString(ecoTemperature));
        }

		return action();

	}

	/**
	 * switchFragment chooses what follows a success: true goes back to fragment 0, while false
	 * stays on the current screen and refreshes the equipment list.
	 */
	public void startEditionAction(final int radiatorID, final String radiatorName, final Boolean movementDetection, final Boolean alertDetection, final Boolean openedWindowDetection, final Integer comfortTemperature, final Integer ecoTemperature, final boolean switchFragment) {

		Consts.PARENT_ACTIVITY.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogAndProgress.progress.show();
			}
		});

		(new Thread(new Runnable() {
			@Override
			public void run() {

				// Runs on the background thread so the blocking request stays off the UI thread.
				final ActionStatus.RESULT result = action(radiatorID, radiatorName, movementDetection, alertDetection, openedWindowDetection, comfortTemperature, ecoTemperature);

				Consts.PARENT_ACTIVITY.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// Any state other than STATE_OK shows the error text for result, including
						// STATE_EXECUTING, which a "timeout" reply leaves in place with result
						// NETWORK.
						if(getState() != AbstractServerAction.STATE_OK) {
							DialogAndProgress.setDialogMessage(Consts.PARENT_ACTIVITY, R.string.ui_title_error, ErrorStrings.getActionError(result));
							if (result == ActionStatus.RESULT.LOGIN) {
								// For a LOGIN failure, the Ok button triggers
								// DialogDisconnectionListener.
								DialogAndProgress.dialog.setPositiveButton("Ok", new DialogDisconnectionListener());
							}

						} else {
							DialogAndProgress.setDialogMessage(Consts.PARENT_ACTIVITY, R.string.ui_alert_success, R.string.ui_alert_success_updaterad);
                            if(switchFragment)
                                Consts.PARENT_ACTIVITY.switchFragment(0);
                            else
                                Consts.PARENT_ACTIVITY.refreshEquipmentsList();
						}
						// Called after either branch has set the dialog content, so the progress
						// is replaced by the finished dialog.
						DialogAndProgress.dismissProgressAndStartDialog();
					}
				});
			}
		})).start();
	}
}
