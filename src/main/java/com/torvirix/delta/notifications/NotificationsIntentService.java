/*
 * Turns an incoming push message into a system notification and an in-app broadcast.
 * onHandleIntent runs on the service's worker thread and passes non-empty extras to
 * sendMessageNotification. It always releases the wake lock taken by
 * NotificationsBroadcastReceiver afterwards. The text comes from the URL-decoded "msg" extra and
 * the notification id from the "id" extra.
 */
package com.torvirix.delta.notifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.torvirix.delta.ParentActivity_;
import com.torvirix.delta.R;

import java.net.URLDecoder;

public class NotificationsIntentService extends IntentService
{

	public static final String TAG = "NotificationsIntent";

	public final static String MESSAGE_KEY = "msg";
	public final static String NOTIFID_KEY = "id";
	public final static String GROUP_KEY = "sensit";

	NotificationCompat.Builder builder;

	public NotificationsIntentService()
	{
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Bundle extras = intent.getExtras();

		// Checks if the message is empty
		if ( !extras.isEmpty() )
		{

			sendMessageNotification(extras);
			Log.i(TAG, "Received: " + extras.toString());
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		NotificationsBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Sends a notification with the message received
	 *
	 * @param extras
	 */
	private void sendMessageNotification(Bundle extras)
	{
		String msg = extractMessageFromExtra(extras);

		if ( msg != null && !msg.equals("") )
		{
			Intent notifIntent = new Intent(this, ParentActivity_.class);
			notifIntent.setAction("com.torvirix.delta.PUSH_NOTIFICATION");
			notifIntent.putExtra(MESSAGE_KEY, msg);
			// A copy with no component goes out as an implicit broadcast on the PUSH_NOTIFICATION
			// action, so a receiver registered for that action can show the message while the app
			// is open.
			this.getApplicationContext().sendBroadcast(new Intent(notifIntent).setComponent(null));

			// Request code 0 with FLAG_UPDATE_CURRENT makes these notifications share one
			// PendingIntent, whose msg extra is replaced by the newest message.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			builder = new NotificationCompat.Builder(this).setSmallIcon(getNotificationIcon())
					.setContentTitle(this.getApplicationContext().getString(R.string.app_name))
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
					.setContentText(msg).setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND).setGroup(GROUP_KEY);

			builder.setContentIntent(contentIntent);
			// The id extra must parse as an int, and a message that reuses an id replaces the
			// earlier notification with that id.
			mNotificationManager.notify(Integer.parseInt(extras.getString(NOTIFID_KEY)), builder.build());
			Log.w(TAG, "Notification sent successfully.");
		} else
		{
			Log.w(TAG, "Empty notification !");
		}

	}

	private int getNotificationIcon()
	{
		return R.drawable.appicon;
	}

	public String extractMessageFromExtra(Bundle extras)
	{
		// Yields an empty string when the bundle or msg is missing, which sendMessageNotification
		// treats as an empty message; for example "Hi%21+there" decodes to "Hi! there".
		return (extras != null && extras.getString(MESSAGE_KEY) != null) ? URLDecoder.decode(extras.getString(MESSAGE_KEY)) : "";
	}
}
