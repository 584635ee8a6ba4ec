/*
 * Manages registration for push messages and the receiver that shows pushed messages in a dialog.
 * registerGCMAndSwitchToLoginActivity reads a stored registration id. When none exists, it starts
 * AsyncLoginTask, which calls the static sendRegistrationRequestAndInitializeRegisterId on a
 * background thread and then returns to the Splash. The id is kept in the static REGISTER_ID and
 * persisted under "regId" in the "com.torvirix.delta" preferences. The reader and the writer must
 * use that same file and key.
 */
package com.torvirix.delta.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import com.torvirix.delta.Application;
import com.torvirix.delta.R;
import com.torvirix.delta.Splash;
import com.torvirix.delta.ui.DialogAndProgress;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class NotificationsManager
{
	private final static String TAG = "NotificationsManager";

	private final Context context;

	private AsyncLoginTask loginTask;

	/**
	 * Shared with AsyncLoginTask's background call, which overwrites it after a successful
	 * register.
	 */
	public static String REGISTER_ID = null;

	private ActivityNotificationsReceiver mMessageReceiver;

	private NotificationsIntentService notificationsIntentService;

	private static NotificationsManager NM_INSTANCE;

	/**
	 * Must be a singleton, privatized constructor.
	 * Initialized the Message Receiver broadcaster
	 *
	 * @param context
	 */
	private NotificationsManager(Context context)
	{
		this.context = context;

		mMessageReceiver = new ActivityNotificationsReceiver();
		notificationsIntentService = new NotificationsIntentService();

		// Permits every operation on the constructing thread under StrictMode, so disk or network
		// work there is not reported.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}

	/**
	 * Get the contextual instance of Notifications Manager
	 *
	 * @param context
	 * @return the NM_INSTANCE
	 */
	public static NotificationsManager getInstance(Context context)
	{
		// The instance is rebuilt whenever the context differs, so each new context gets a new
		// message receiver.
		if ( NM_INSTANCE == null || !NM_INSTANCE.context.equals(context) )
		{
			NM_INSTANCE = new NotificationsManager(context);
		}
		return NotificationsManager.NM_INSTANCE;

	}

	/**
	 * Launch registration process, REGISTER_ID is set in this function.
	 *
	 * @param splash
	 */
	public void registerGCMAndSwitchToLoginActivity(Splash splash)
	{
		REGISTER_ID = getRegistrationId();

		if ( TextUtils.isEmpty(REGISTER_ID) )
		{
			registerInBackground(splash);
		} else
		{
			splash.switchToLoginActivity();
		}
	}

	/**
	 * Get REGISTER_ID from SharedPreferences
	 *
	 * @return
	 */
	private String getRegistrationId()
	{
		SharedPreferences prefs = context.getSharedPreferences("com.torvirix.delta", Context.MODE_PRIVATE);
		String registered = prefs.getString("regId", "");
		// An empty stored value becomes null; TextUtils.isEmpty in the caller treats null the same
		// way and starts registration.
		if ( registered.isEmpty() )
		{
			Log.w(TAG, "RegId not found.");
			return null;
		}
		return registered;
	}

	/**
	 * Launch a registration process
	 */
	private void registerInBackground(Splash splash)
	{
		new AsyncLoginTask().execute(splash);
	}

	/**
	 * This method handle the registration task with server
	 *
	 * @throws IOException
	 */
	public static void sendRegistrationRequestAndInitializeRegisterId() throws IOException
	{
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(Application.getContext());
		REGISTER_ID = gcm.register("YOUR_GCM_SENDER_ID");

		/*
		 * Persist the regID
		 */
		SharedPreferences prefs = Application.getContext().getSharedPreferences("com.torvirix.delta", Context.MODE_PRIVATE);
		// Written with apply, so the disk write finishes asynchronously, while REGISTER_ID is
		// already set in memory for this run.
		prefs.edit().putString("regId", REGISTER_ID).apply();
	}

	public ActivityNotificationsReceiver getMessageReceiver()
	{
		return mMessageReceiver;
	}

	/**
	 * Receiver for Notifications Intent Service, receive message extra
	 * and sends to the Dialog to be shown
	 */
	public class ActivityNotificationsReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Extract data included in the Intent
			DialogAndProgress.setDialogMessage(context, R.string.notification, notificationsIntentService.extractMessageFromExtra
					(intent.getExtras()));
			DialogAndProgress.dialog.show();
		}
	}
}
