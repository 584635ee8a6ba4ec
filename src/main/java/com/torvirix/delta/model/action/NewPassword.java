/*
 * Parses the server's reply to a new-password request into an ActionStatus.RESULT and sets state
 * to match. The constructor registers Consts.LOGIN_ACTIVITY on a MyObservable of its own.
 * updateData cleans the reply the same way Login does, calls onComplete with the service type and
 * the cleaned text for error and result replies, and maps errno codes through getError.
 */
package com.torvirix.delta.model.action;

import com.torvirix.delta.Consts;
import com.torvirix.delta.model.request.NewPasswordService;
import com.torvirix.delta.utils.MyObservable;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPassword extends AbstractServerAction {

    /**
     * Created per instance, with the login activity added as its observer in the constructor.
     */
    private MyObservable obs;

    public NewPassword() {

        requestService = new NewPasswordService();
        // Notify the login activity through an observable
        obs = new MyObservable();
        obs.addObserver(Consts.LOGIN_ACTIVITY);
    }

    @Override
    public ActionStatus.RESULT updateData(String jsonString) {

        String errNo;
        ActionStatus.RESULT result;
        // A bare "timeout" reply becomes NETWORK before any parsing and leaves state untouched.
        if (jsonString.equals("timeout"))
            result = ActionStatus.RESULT.NETWORK;
        else {

            try {

                // Backslashes are dropped and only the span from the first '{' to the last '}' is
                // parsed, so text after the object is ignored; a reply with no '{' gives
                // substring(-1), which is caught below.
                jsonString = jsonString.replaceAll("\\\\", "");
                int start = jsonString.indexOf("{");
                int end = jsonString.lastIndexOf("}");
                JSONObject mainObject;

                // If we have more than one data frame
                if (end < jsonString.length() - 1) {

                    mainObject = new JSONObject(jsonString.substring(start, end + 1));
                } else
                    mainObject = new JSONObject(jsonString.substring(start));

                if (mainObject.has("error")) {

                    state = STATE_ERROR;
                    // onComplete runs before errno is read, so it still fires when the error
                    // object lacks errno; that JSONException then ends in UNKNOWN.
                    onComplete(requestService.getType(), jsonString);
                    errNo = mainObject.getJSONObject("error").getString(
                            "errno");
                    result = getError(errNo);
                    return result;
                } else if (mainObject.has("result")) {
                    state = STATE_OK;
                    result = ActionStatus.RESULT.OK;
                    result.setType(ActionStatus.TYPE.LOGIN);
                    onComplete(requestService.getType(), jsonString);
                    return result;

                } else {
                    // A JSON object with neither key skips onComplete.
                    state = STATE_ERROR;
                    return ActionStatus.RESULT.UNKNOWN;
                }

            } catch (JSONException e) {

                // Debug
                e.printStackTrace();
            }catch (StringIndexOutOfBoundsException e) {

		    // Debug
		    e.printStackTrace();
	    }
	    // JSON and index errors end here with UNKNOWN and STATE_ERROR.
	    state = STATE_ERROR;
	    result = ActionStatus.RESULT.UNKNOWN;
        }

        return result;
    }

    /**
     * Same order as Login's mapping, except that ERRORS_EMAIL becomes UNKNOWN_EMAIL instead of
     * EMAIL. ERRORS_NETWORK is the inherited one, since this class declares no field of that name.
     */
    @Override
    protected ActionStatus.RESULT getError(String errorStr) {

        ActionStatus.RESULT result = ActionStatus.RESULT.UNKNOWN;
        if (errorStr.equals(ERRORS_LOGIN))
            result = ActionStatus.RESULT.LOGIN;
        else if (errorStr.equals(ERRORS_SYSTEM))
            result = ActionStatus.RESULT.SYSTEM;
        else if (errorStr.equals(ERRORS_WRONG_FORMAT))
            result = ActionStatus.RESULT.WRONG_FORMAT;
        else if (errorStr.equals(ERRORS_EMAIL))
            result = ActionStatus.RESULT.UNKNOWN_EMAIL;
        else if (errorStr.equals(ERRORS_NETWORK))
            result = ActionStatus.RESULT.NETWORK;

        return result;
    }
}
