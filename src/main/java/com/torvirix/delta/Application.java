/*
 * Keeps the application context in a static field and builds the shared text colour span from
 * R.color.black when the process starts. Both are null until onCreate has run.
 */
package com.torvirix.delta;

import android.content.Context;
import android.text.style.ForegroundColorSpan;

/**
 * The app's Application: it gives the app context to classes that have none, and the colour span
 * that the dialogs' texts share.
 */
public class Application extends android.app.Application {

	private static Context context;

	public static ForegroundColorSpan foregroundColor;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// All callers share this one span object.
		foregroundColor = new ForegroundColorSpan(getResources().getColor(R.color.black));
	}

	/**
	 * Returns null if called before onCreate.
	 */
	public static Context getContext() {
		return context;
	}
}
