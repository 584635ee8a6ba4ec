/*
 * Base class for every JSON-over-HTTP call to the server: each subclass sets a type and fills the
 * one shared HttpPost, and the base sends it and returns the answer as a string. The call order is
 * buildRequestData, then sendRequest, then extractResult, and buildSendExtract runs all three.
 * extractResult shuts down the client that sendRequest created, so it must follow a sendRequest on
 * the same instance. Failures never throw to the caller: they are printed, and a missing or
 * unreadable response comes back as the string "timeout".
 */
package com.torvirix.delta.model.request;

import android.util.Base64;
import android.util.Log;

import com.torvirix.delta.Consts;
import com.torvirix.delta.model.members.User;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Defines the basic behavior for making confort request to the server.
 * You need to implement the specific buildRequestData function to fit your needs.
 */
public abstract class AbstractRequestService {

	/* Callback, when requests are over, this function is called */
	public interface AbstractJSONRequestCallback {
		public void onComplete(Consts.TYPE serviceType, String result);
	}

	/* http server responses */
	protected HttpResponse requestResponse;
	/* type of the service requested */
	protected Consts.TYPE type;
	/* service request data definition */
	protected HttpPost postRequest;
	/* client of the last request, shut down once its response is read */
	protected HttpClient httpClient;

	/**
	 * Every instance posts to Consts.SERVER_ADDRESS; subclasses change only the body and headers.
	 */
	public AbstractRequestService()  {

		/* init postrequest to the server */
		postRequest = new HttpPost(Consts.SERVER_ADDRESS);
	}

	/**
	 * This method must be overrided, to configure the 'POST' part of a service request. 
	 * If you make a login request, you must call this function with all the post parameters
	 * @param params are the parameters defined for the request (will depends on your service)
	 */
	public abstract void buildRequestData(HashMap<String, String> params);

	/**
	 * You can use this method to construct the post request like you want.
	 * @param params A hashmap which contains the parameters used to fill the 'POST' part of the request (e.g "login" => "test@test.fr")
	 * @param service Specify here what type of action you want to make as step1 optionnally fill the parameters in the specific services
	 */
	public void buildRequestData(HashMap<String, String> params, String service) {

		/* Creates JSON object based on Hashmap */
		JSONObject holder = new JSONObject(params);

		/* Adds the service name to the JSON parameters */
		try {
			// The service name is put under "do", overwriting any "do" key from params.
			// EditLifezoneService relies on this by passing that same value back.
			holder.put("do", service);
			/* Add credentials (@login and crypted password) */
			addCredential();

			/* Turn everything into a good string */
			String jsonString = holder.toString();

			/* Configures the POST request */
			postRequest.setEntity(new StringEntity(jsonString, "UTF-8"));
			postRequest.setHeader("Content-type", "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Send a post request and returns the status
	 */
	public void sendRequest() {
		try {
			/* Logs the URI without its query */
			String uri = postRequest.getURI().toString();
			// Cuts everything after '?' so the query is not logged; for example, a URI ending in
			// "/api?x=1" is logged ending in "/api".
			int query = uri.indexOf('?');
			Log.w("JSONREQUEST", "THIS IS REQUEST :: " + (query >= 0 ? uri.substring(0, query) : uri));
			// A new client is made for each call and kept in httpClient so that extractResult can
			// shut it down after reading the body.
			httpClient = new DefaultHttpClient();
			/* 5 seconds timeout on TCP requests */
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 5000);
			// 5000 ms limits both connecting and waiting for data. Exceeding either raises an
			// IOException subtype, which leaves requestResponse null.
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 5000);
			/* Executes the request */
			requestResponse = httpClient.execute(postRequest);
		} catch (IOException e) {
			e.printStackTrace();
			requestResponse = null;
		}
	}

	/**
	 * Extract the result send by the server, as a string
	 * @return The server's response
	 */
	public String extractResult() {
		String response_data = "";
		try {
			/* Empty the URI, for next request */
			postRequest.setURI(new URI(Consts.SERVER_ADDRESS));

			/* Process response is the request did not timeout */
			if (requestResponse != null) {
				HttpEntity entity = requestResponse.getEntity();

				/* Store raw data in response_data, which is the basic String format response. */
				if (entity == null) {
					// A response with no body is reported the same way as a failed send.
					response_data = "timeout"; 
				} else {
					response_data = EntityUtils.toString(requestResponse.getEntity());
					Log.i("JSON RESPONSE", response_data);
				}
			} else {
				response_data = "timeout";
			} 
		}catch(Exception e) {
			e.printStackTrace();
			response_data = "timeout";
		} finally {
			// Runs even when reading fails, releasing the connection; it relies on sendRequest
			// having set httpClient.
			httpClient.getConnectionManager().shutdown();
		}

		return response_data;
	}

	/**
	 * Simply executes buildRequestData, sendRequest, extractResult prcedures
	 * @param parameters, service's parameters
	 * @return request's response as string
	 */
	public String buildSendExtract(HashMap<String, String> parameters) {
		// Dispatches to the subclass's one-argument buildRequestData, which decides the "do" value
		// and the body.
		buildRequestData(parameters);
		sendRequest();

		return extractResult();
	}

	/**
	 * Simply add credential (@login and SHA1 password) to the request, in its Authorization header
	 */
	public void addCredential() {
		try {
			// Sends "login:passwordSHA1", Base64-encoded without line breaks, as HTTP Basic auth,
			// read from the shared User when the request is built. A null login or digest becomes
			// the text "null".
			postRequest.setHeader("Authorization", "Basic " + Base64.encodeToString((String.valueOf(User.getInstance().getLogin()) + ":" + User.getInstance().getPasswordSHA1()).getBytes("UTF-8"), Base64.NO_WRAP));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setType(Consts.TYPE type) {
		this.type = type;
	}

	public Consts.TYPE getType() {
		return type;
	}
}
