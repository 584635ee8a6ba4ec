/*
 * Registers the device for push messages off the UI thread, then hands control back to the Splash
 * passed to execute; the registration outcome is only logged.
 */
package com.torvirix.delta.notifications;

import android.os.AsyncTask;
import android.util.Log;

import com.torvirix.delta.Splash;

import java.io.IOException;

public class AsyncLoginTask extends AsyncTask<Splash, Void, Splash>
{

	@Override
	protected Splash doInBackground(Splash... params)
	{
		String msg = "";
		try
		{
			/*
             * Sends a request to the server to register the device and
             * receives a register id
             */
			NotificationsManager.sendRegistrationRequestAndInitializeRegisterId();
			msg = "Device registered";
		} catch ( IOException ex )
		{
			msg = "Error : " + ex.getMessage();
		}
		Log.i("AsyncLoginTask", "Registering GCM result :: " + msg);
		// The first Splash is returned whether registration succeeded or threw, so onPostExecute
		// always moves on to the login screen.
		return params[0];
	}

	@Override
	protected void onPostExecute(Splash splash)
	{
		// executed on UI
		splash.switchToLoginActivity();
	}
}
