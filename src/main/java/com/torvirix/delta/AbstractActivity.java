/*
 * Lets a screen receive server-action results as an Observer and show push messages while it is in
 * front. An observable passes a Pair to update(), which unpacks it into the request type and the
 * result text for the subclass's onComplete. The push receiver is registered in onResume and
 * unregistered in onPause, so it is only registered while the screen is resumed.
 */
package com.torvirix.delta;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.util.Pair;

import com.torvirix.delta.notifications.NotificationsManager;

import java.util.Observable;
import java.util.Observer;

/**
 * Base of the screens that observe the server actions: each result comes to onComplete. While a
 * screen is in front, it shows the push messages.
 */
public abstract class AbstractActivity extends Activity implements Observer {

	private BroadcastReceiver messageReceiver;

	/**
	 * Called on the thread that notified the observers, with the type of the request that finished
	 * and its result text.
	 */
	public abstract void onComplete(Consts.TYPE fromWho, String result);

	@Override
	public void update(Observable observable, Object data) {
		// The data must be a Pair whose first is a Consts.TYPE and whose second is a String; any
		// other object fails with a ClassCastException.
		onComplete((Consts.TYPE) ((Pair) data).first, (String) ((Pair) data).second);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver comes from the NotificationsManager singleton, and onPause unregisters the
		// same instance.
		messageReceiver = NotificationsManager.getInstance(this).getMessageReceiver();
		registerReceiver(messageReceiver, new IntentFilter("com.torvirix.delta.PUSH_NOTIFICATION"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters the instance that onResume stored, so the two calls always come as a pair.
		unregisterReceiver(messageReceiver);
	}
}
