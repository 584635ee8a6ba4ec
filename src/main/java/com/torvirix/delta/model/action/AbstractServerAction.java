package com.torvirix.delta.model.action;

import android.util.Log;

import com.torvirix.delta.Consts;
import com.torvirix.delta.model.action.ActionStatus.RESULT;
import com.torvirix.delta.model.action.ActionStatus.TYPE;
import com.torvirix.delta.model.request.AbstractRequestService;
import com.torvirix.delta.utils.MyObservable;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the abstraction of an action on the server.
 * An Action is linked to an AbstractRequestService.
 *
 */
public abstract class AbstractServerAction implements AbstractRequestService.AbstractJSONRequestCallback{
	/**
	 * Gives the status of the action
	 */
	public static int STATE_EXECUTING = 1;
	public static int STATE_OK = 2;
	public static int STATE_WAITING = 0;
	public static int STATE_ERROR = -1;
	/**
	 * Constants for errors
	 */
	protected final String ERRORS_SYSTEM = "sys";
	protected final String ERRORS_WRONG_FORMAT = "wf";
	protected final String ERRORS_LOGIN = "l";
	protected String ERRORS_NETWORK = "n";
	protected final String ERRORS_EMAIL = "e";
	
	protected HashMap<String, String> parameters = new HashMap<String, String>();
	/**
	 * State of the action
	 */
	protected int state = STATE_WAITING;
	/**
	 * The abstractService linked to the action
	 */
	protected AbstractRequestService requestService;
	/**
	 * For an observed action, an observable object is needed
	 */
	protected MyObservable obs = new MyObservable();
	/**
	 * When the execution of the action is done, the status of the result is in the result attribute.
	 */
	protected RESULT result;
	
	
	/**
	 * Needs a request service; every subclass constructor sets one.
	 */
	public void setType(Consts.TYPE type) {
		this.requestService.setType(type);
	}
	
	/**
	 * Parses the server response and updates the state of the action accordingly
	 * 
	 * @return The result of the execution
	 */
	public RESULT updateData(String result) {
		RESULT outcome = null;
		// A reply of exactly "timeout" is reported as a network failure without being parsed.
		if (result.equals("timeout")) {
			outcome = RESULT.NETWORK;			
		}else {
		
			try {
				// Backslashes are removed before parsing, so escaped quotes become plain quotes.
				// Only the text from the first "{" to the last "}" is parsed. A reply with no
				// braces throws StringIndexOutOfBoundsException and ends as UNKNOWN.
				result = result.replaceAll("\\\\","");
			
				JSONObject json = new JSONObject(result.substring(result.indexOf("{"),result.lastIndexOf("}")+1));
				if (json.has("error")) {
					this.state = AbstractServerAction.STATE_ERROR;
					JSONObject error = json.getJSONObject("error");
					// An error object without "errno" is matched by its whole JSON text, which
					// starts with "{" and so matches none of the codes here.
					if (error.has("errno")) {
						outcome = getError(error.getString("errno"));
					}else {
						outcome = getError(error.toString());
					}
				}else if (json.has("result")){
					this.state = AbstractServerAction.STATE_OK;

					outcome = RESULT.OK;
					outcome.setType(TYPE.LOGIN);
					// Observers are notified only on success. They receive the reply with
					// backslashes removed, not the raw reply.
					onComplete(this.getRequestService().getType(),result);
				}else {
					this.state = AbstractServerAction.STATE_ERROR;
					// A reply with neither "error" nor "result" counts as an error.
					outcome = RESULT.UNKNOWN;
				}

			} catch (JSONException | java.lang.StringIndexOutOfBoundsException e) {
				// A parse failure ends the action in STATE_ERROR.
				this.state = AbstractServerAction.STATE_ERROR;
				e.printStackTrace();
				outcome = RESULT.UNKNOWN;
			}
		}
		
		return outcome;
	}
	
	/**
	 * Executes the action and updates the result accordingly
     *
     */
	public RESULT action(){
		this.state = STATE_EXECUTING;

		// The outcome is stored so getResult() returns the result of the last run.
		String resultString = this.requestService.buildSendExtract(this.getParameters());


			
			result = this.updateData(resultString);
			return result;

	}
	
	@Override
	public void onComplete(Consts.TYPE type, String resultString) {
		obs.setChangement(type, resultString);
	}

	/**
	 * Translates the error format to a RESULT type.
	 * @param value The error String
	 * @return The related result
	 */
	protected RESULT getError(String value) {
		// Besides the letter codes, the numeric codes -1, -2 and -3 all map to SYSTEM; anything
		// else is logged and maps to UNKNOWN.
		if (value.equals(ERRORS_LOGIN))		{return RESULT.LOGIN;		}
		else if (value.equals(ERRORS_SYSTEM))		{return RESULT.SYSTEM;		}
		else if (value.equals(ERRORS_WRONG_FORMAT))	{return RESULT.WRONG_FORMAT;}
		else if(value.equals(ERRORS_NETWORK))	{return RESULT.NETWORK;}
		else if (value.equals("-1")||value.equals("-2")||value.equals("-3"))	{return RESULT.SYSTEM;}
		else {
			Log.i(this.getClass().getSimpleName(), "Value : "+value);
			return RESULT.UNKNOWN;
		}

	}
	/**
	 * Getter 
	 * @return the request parameters
	 */
	public HashMap<String, String> getParameters() {
		return parameters;
	}
	/**
	 * Setter
	 * @param parameters the parameters to set
	 */
	public void setParameters(HashMap<String, String> parameters) {
		// The map is stored as given, so later puts by the action also land in the caller's map.
		this.parameters = parameters;
	}

	
	/**
	 * Gets the attached request service
	 * @return The attached request service
	 */
	public AbstractRequestService getRequestService() {
		return requestService;
	}
	/**
	 * Sets the request service
	 * @param requestService The request service to attach to the Action
	 */
	public void setRequestService(AbstractRequestService requestService) {
		this.requestService = requestService;
	}
	/**
	 * Gets the status of the action
	 * @return The status OK, ERROR, EXECUTING or WAITING of the action 
	 */
	public int getState() {
		return state;
	}
	/**
	 * Sets the status of the action
	 * @param state The new status
	 */
	public void setState(int state) {
		this.state = state;
	}

	public RESULT getResult() {
		return result;
	}


}
