/*
 * Robolectric tests of the account flows: login, automatic login and its suppression after a
 * disconnect, forgotten password, registration, and account update. Each test drives the real
 * screens through clicks and text, waits for the background work through Host, and then checks
 * either the dialog shown or the user record held by HeatingService. AppCase provides the running
 * service, the fresh static state and the helpers.
 */
package com.torvirix.delta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvirix.delta.model.members.User;
import com.torvirix.delta.model.request.LoginService;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.HeatingService;
import stub.Host;

public class AccountTest extends AppCase {

	@Test
	public void logInOpensRadiatorList() throws Exception {
		// The radiator is on the service before login, so the equipment fetched after login
		// contains it.
		service.addRadiator(EMAIL, "00:11:22:33:44:55", "Kitchen", 2);
		ParentActivity parent = logIn();
		// The equipment arrives after the list screen opens, so the test polls instead of
		// asserting at once.
		Host.waitUntil(() -> !User.getInstance().getRadiators().isEmpty());
		assertEquals("Kitchen", User.getInstance().getRadiators().values().iterator().next().getName());
		assertTrue(parent.findViewById(R.id.radiator_list).isShown());
		// The credentials go in a header, not in the URL that server and proxy logs keep
		LoginService request = new LoginService() {
			@Override
			public void sendRequest() {
				assertNull(postRequest.getURI().getQuery());
				super.sendRequest();
			}
		};
		// Runs the whole request with an empty parameter map. A reply that carries a "result"
		// field shows the request still reached the service.
		assertTrue(request.buildSendExtract(new HashMap<String, String>()).contains("\"result\""));
	}

	@Test
	public void wrongPasswordShowsLoginError() {
		// The service refuses the password, and showResult maps the failure to the bad-id text.
		typeCredentials(EMAIL, "wrong-password");
		assertEquals(string(R.string.ui_alert_error_login_badid), shownDialogMessage());
	}

	@Test
	public void savedCredentialsLogInAtStartUntilDisconnect() {
		// The password is stored as the SHA-1 that the service compares, under the keys the app
		// reads at start.
		prefs().edit().putString("email", EMAIL).putString("pass", HeatingService.sha1(PASSWORD))
				.putBoolean("autoconnect", true).commit();
		// Splash opens the login screen, and that screen logs in by itself and opens the list.
		LoginActivity login = Host.follow(launch(Splash_.class));
		ParentActivity parent = Host.follow(login);
		Host.settle();
		assertTrue(parent.findViewById(R.id.radiator_list).isShown());

		// Row 2 disconnects: the list screen finishes and the login screen stays without starting
		// anything.
		menuRow(parent, 2);
		assertTrue(parent.isFinishing());
		Host.settle();
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		// a login screen made again (e.g. after its recreation) does not log in by itself either
		LoginActivity again = launch(LoginActivity_.class);
		Host.settle();
		assertEquals(EMAIL, ((EditText) again.findViewById(R.id.email)).getText().toString());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void forgottenPasswordChecksEmailThenAsks() {
		launch(LoginActivity_.class).findViewById(R.id.forgotten_password).performClick();
		AlertDialog request = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText input = request.findViewById(R.id.username);
		TextView error = request.findViewById(R.id.error_email);

		// An address without a top-level domain fails the local format check, so no progress
		// dialog replaces the request dialog.
		input.setText("anna@example");
		request.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(error.isShown());
		assertEquals(string(R.string.ui_alert_error_bademailformat), error.getText().toString());
		assertSame(request, ShadowDialog.getLatestDialog()); // no progress: nothing sent

		// An unknown address passes the format check, and the service's refusal appears in the
		// dialog's error field after the round trip.
		input.setText("nobody@example.com");
		request.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitUntil(() -> error.getText().toString().equals(string(R.string.ui_alert_error_unknownemail)));
		assertTrue(error.isShown());

		// A known address replaces the request dialog with the confirmation message.
		input.setText(EMAIL);
		request.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(string(R.string.ui_alert_recoveredpwd), shownDialogMessage());
	}

	@Test
	public void registerOpensLoginWithNewEmail() throws Exception {
		RegisterActivity register = openRegister();
		fillRegister(register, "tom@example.coffee");
		register.findViewById(R.id.register).performClick();
		// the app keeps the email on its main thread before the system would make the next screen
		Host.waitUntil(() -> Consts.tmpEmail != null);
		LoginActivity login = Host.follow(register);
		assertEquals("tom@example.coffee", ((EditText) login.findViewById(R.id.email)).getText().toString());
		// The service stores the hashed password, not the typed one.
		JSONObject user = service.user("tom@example.coffee");
		assertEquals("Brown", user.getString("last_name"));
		assertEquals(HeatingService.sha1("tompass1"), user.getString("pass"));
	}

	@Test
	public void registerChecksFieldsInOrderAndRefusesUsedEmail() {
		RegisterActivity register = openRegister();
		// An empty form flags only the first field, so the checks stop at the first failure.
		register.findViewById(R.id.register).performClick();
		assertEquals(string(R.string.ui_alert_error_createacc_fieldsneeded), field(register, R.id.name).getError());
		assertNull(field(register, R.id.first_name).getError());

		// The same format rule as the forgotten-password dialog rejects "tom@example".
		fillRegister(register, "tom@example");
		register.findViewById(R.id.register).performClick();
		assertEquals(string(R.string.ui_alert_error_bademailformat), field(register, R.id.email).getError());

		fillRegister(register, "tom@example.com");
		field(register, R.id.new_password_bis).setText("tompass2");
		register.findViewById(R.id.register).performClick();
		assertEquals(string(R.string.ui_alert_error_differentpassword), field(register, R.id.new_password_bis).getError());

		// A valid form with an email already taken reaches the service, which refuses it, and the
		// register screen starts nothing.
		fillRegister(register, EMAIL);
		register.findViewById(R.id.register).performClick();
		assertEquals(string(R.string.ui_alert_error_emailused), shownDialogMessage());
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void accountUpdateSendsFieldsAndNewPassword() throws Exception {
		ParentActivity parent = logIn();
		menuRow(parent, 1);
		Host.settle();
		field(parent, R.id.name).setText("Martinez");
		field(parent, R.id.first_name).setText("Ann");
		field(parent, R.id.email).setText("ann@example.com");
		((Spinner) parent.findViewById(R.id.countries_spinner)).setSelection(2); // sorted: Germany
		// Toggles notifications from off to on, which the service later stores as notif true.
		parent.findViewById(R.id.layout_notifications).performClick();
		field(parent, R.id.old_password).setText(PASSWORD);
		field(parent, R.id.new_password).setText("newpass1");
		field(parent, R.id.new_password_bis).setText("newpass1");
		parent.findViewById(R.id.submit).performClick();
		assertEquals(string(R.string.ui_alert_success_updateacc), shownDialogMessage());

		// The record is found under the new email, so the update also changed the login.
		JSONObject user = service.user("ann@example.com");
		assertEquals("Martinez", user.getString("last_name"));
		assertEquals("Ann", user.getString("first_name"));
		assertEquals(4, user.getInt("id_zone"));
		assertTrue(user.getBoolean("notif"));
		assertEquals(HeatingService.sha1("newpass1"), user.getString("pass"));
		// The stored preference holds the new hash, so a later automatic login keeps working.
		assertEquals(HeatingService.sha1("newpass1"), prefs().getString("pass", null));
	}

	@Test
	public void accountUpdateRefusesWrongOldPasswordAndDifferentNewOnes() throws Exception {
		ParentActivity parent = logIn();
		menuRow(parent, 1);
		Host.settle();
		// Two different new passwords are refused locally, before any request is sent.
		field(parent, R.id.new_password).setText("newpass1");
		field(parent, R.id.new_password_bis).setText("newpass2");
		parent.findViewById(R.id.submit).performClick();
		assertEquals(string(R.string.ui_alert_error_differentpassword), field(parent, R.id.new_password_bis).getError());

		field(parent, R.id.new_password_bis).setText("newpass1");
		// The service refuses a wrong old password and keeps the original hash.
		field(parent, R.id.old_password).setText("wrong-password");
		parent.findViewById(R.id.submit).performClick();
		assertEquals(string(R.string.ui_alert_error_updateacc_badpassword), shownDialogMessage());
		assertEquals(HeatingService.sha1(PASSWORD), service.user(EMAIL).getString("pass"));
	}

	private static SharedPreferences prefs() {
		// The private preferences file that the app saves its credentials in.
		return RuntimeEnvironment.getApplication().getSharedPreferences("DeltaWifi", Context.MODE_PRIVATE);
	}

	private static EditText field(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	/** Opens the side menu and clicks its row. */
	private static void menuRow(ParentActivity parent, int row) {
		// The menu is opened first, and then the row is clicked through the list's shadow.
		parent.findViewById(R.id.menu_layout).performClick();
		shadowOf((ListView) parent.findViewById(R.id.menu_list)).performItemClick(row);
	}

	private static RegisterActivity openRegister() {
		LoginActivity login = launch(LoginActivity_.class);
		login.findViewById(R.id.register).performClick();
		return Host.follow(login);
	}

	/**
	 * Fills every field with valid values, typing the email twice as the form asks. Only the email
	 * varies between calls.
	 */
	private static void fillRegister(RegisterActivity register, String email) {
		field(register, R.id.name).setText("Brown");
		field(register, R.id.first_name).setText("Tom");
		field(register, R.id.email).setText(email);
		field(register, R.id.email_bis).setText(email);
		field(register, R.id.new_password).setText("tompass1");
		field(register, R.id.new_password_bis).setText("tompass1");
		field(register, R.id.purchase_store).setText("Shop");
		field(register, R.id.postal_code).setText("75001");
	}
}
