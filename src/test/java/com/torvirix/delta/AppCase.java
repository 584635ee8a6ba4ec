/*
 * Base of the Robolectric tests. Before each test it clears the app's static state, starts a
 * HeatingService on a free port with one user, and points SERVER_ADDRESS at it; after each test it
 * stops the service. Its helpers launch screens, log in as that user, wait for the message of the
 * next alert dialog, and open a raw authenticated POST.
 */
package com.torvirix.delta;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.torvirix.delta.model.members.User;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.HeatingService;
import stub.Host;

/**
 * Runs the app against the stand-in heating service, with one user, as a fresh start would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	protected static final String EMAIL = "anna@example.com";
	protected static final String PASSWORD = "secret12";

	protected HeatingService service;

	@Before
	public void startService() throws Exception {
		// Cleared before the service starts, so no login, selection or flag from an earlier test
		// reaches this one.
		resetAppState();
		service = new HeatingService();
		service.start(0);
		service.addUser(EMAIL, PASSWORD, "Martin", "Anna");
		// Every test talks to its own service over plain HTTP on loopback.
		Consts.SERVER_ADDRESS = "http://127.0.0.1:" + service.port() + "/mobapp";
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** The app keeps its state in statics, which outlive one test in Robolectric's sandbox. */
	private static void resetAppState() throws Exception {
		// The User singleton sits in a private field, so it is cleared by reflection.
		Field user = User.class.getDeclaredField("_currentUser");
		user.setAccessible(true);
		user.set(null, null);
		Consts.PARENT_ACTIVITY = null;
		Consts.LOGIN_ACTIVITY = null;
		Consts.REGISTER_ACTIVITY = null;
		Consts.RADIATOR_SELECTED = null;
		Consts.LIFEZONE_SELECTED = null;
		Consts.FROM_PARENT_ACTIVITY = false;
		Consts.AUTO_CONNECT_VALUE = false;
		Consts.tmpEmail = null;
		Consts.openedItem.clear();
		Consts.radiatorList.clear();
		Consts.RADIATOR_OPENED = -1;
		Consts.LIFEZONE_OPENED = -1;
		Consts.check = false;
	}

	protected static <T extends android.app.Activity> T launch(Class<T> activity) {
		return Host.launch(new Intent(RuntimeEnvironment.getApplication(), activity));
	}

	/** Types the credentials on a new login screen and logs in. */
	protected static LoginActivity typeCredentials(String email, String password) {
		LoginActivity login = launch(LoginActivity_.class);
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		// Only clicks: the login finishes in the background, and callers wait through Host.
		login.findViewById(R.id.login).performClick();
		return login;
	}

	/** Logs in as the test user and waits for the radiator list. */
	protected static ParentActivity logIn() {
		// Follows the screen that the login started, which is the list screen once the service has
		// accepted the login.
		ParentActivity parent = Host.follow(typeCredentials(EMAIL, PASSWORD));
		Host.settle();
		return parent;
	}

	/** Waits for an alert dialog on screen and gives its message. */
	protected static String shownDialogMessage() {
		// ProgressDialog is itself an AlertDialog, so it is excluded; otherwise the progress shown
		// during a request would be read as the result.
		Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/** A POST to the service with this account's credentials, as another phone of the user sends it */
	protected static HttpURLConnection postAs(String email, String password) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(Consts.SERVER_ADDRESS).openConnection();
		// Basic authorization with the email and the SHA-1 of the password, as the service stores
		// it, Base64-encoded as UTF-8 text.
		http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
				.encodeToString((email + ":" + HeatingService.sha1(password)).getBytes(StandardCharsets.UTF_8)));
		// Sets the connection up for output, so a body written to it is sent as the POST.
		http.setDoOutput(true);
		return http;
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
