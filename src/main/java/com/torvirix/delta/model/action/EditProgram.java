/*
 * Sends a radiator's edited week programs to the server and reports the outcome in the UI.
 * startEditionAction shows the shared progress indicator, runs action on a new thread, and then,
 * back on the UI thread, shows an error or a success dialog.
 */
package com.torvirix.delta.model.action;

import com.torvirix.delta.Consts;
import com.torvirix.delta.R;
import com.torvirix.delta.listeners.DialogDisconnectionListener;
import com.torvirix.delta.model.action.ActionStatus.RESULT;
import com.torvirix.delta.model.members.Radiator;
import com.torvirix.delta.model.request.EditProgramService;
import com.torvirix.delta.ui.DialogAndProgress;
import com.torvirix.delta.utils.ErrorStrings;

import java.util.HashMap;

/**
 * This class presents the action of EditProgram.
 *
 */
public class EditProgram extends AbstractServerObserved {

    public EditProgram() {
        super();
        this.requestService = new EditProgramService();

    }

    public RESULT action(int radiatorID, HashMap<String, String> weekPrograms) {

        // The caller's map becomes the parameter map itself, so the "id" entry put next also shows
        // up in the caller's weekPrograms.
        this.setParameters(weekPrograms);
        this.getParameters().put("id", Integer.toString(radiatorID));

        return action();

    }


    public void startEditionAction(final Radiator radiator, final HashMap<String, String> weekPrograms) {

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
                final RESULT result = action(radiator.getRadiatorID(), weekPrograms);

                Consts.PARENT_ACTIVITY.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // State rather than result picks the branch: a "timeout" reply leaves
                        // state at STATE_EXECUTING, so it also lands here, with result NETWORK.
                        if (getState() != STATE_OK) {
                            DialogAndProgress.setDialogMessage(Consts.PARENT_ACTIVITY, R.string.ui_title_error, ErrorStrings.getActionError(result));
                            if (result == RESULT.LOGIN) {
                                // For a LOGIN failure, the dialog's Ok button goes through
                                // DialogDisconnectionListener.
                                DialogAndProgress.dialog.setPositiveButton("Ok", new DialogDisconnectionListener());
                            }
                        } else {
                            DialogAndProgress.setDialogMessage(Consts.PARENT_ACTIVITY, R.string.ui_alert_success, R.string.ui_alert_success_editprogram);
                            Consts.PARENT_ACTIVITY.switchFragment(0);
                        }
                        // Both branches set the dialog content before this call hides the progress
                        // and shows the dialog.
                        DialogAndProgress.dismissProgressAndStartDialog();
                    }
                });
            }
        })).start();
    }
}
