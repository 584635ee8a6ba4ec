/*
 * Forwards every incoming broadcast to NotificationsIntentService, starting it as a wakeful
 * service so the device stays awake until that service calls completeWakefulIntent.
 */
package com.torvirix.delta.notifications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class NotificationsBroadcastReceiver extends WakefulBroadcastReceiver
{
	private static String TAG = "NotifBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.w(TAG, "BroadcastReceiver has received something");
		// Explicitly specify that NotificationsIntentService will handle the intent.
		ComponentName comp = new ComponentName(context.getPackageName(), NotificationsIntentService.class.getName());
		// Start the service, keeping the device awake while it is launching.
		startWakefulService(context, (intent.setComponent(comp)));
		// Reports success back to the sender when the broadcast was delivered as ordered.
		setResultCode(Activity.RESULT_OK);
	}
}
