package com.torvirix.delta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvirix.delta.model.members.User;

import org.junit.Test;

import stub.Host;

public class AccountTest extends AppCase {

	@Test
	public void logInOpensRadiatorList() throws Exception {
		service.addRadiator(EMAIL, "00:11:22:33:44:55", "Kitchen", 2);
		ParentActivity parent = logIn();
		Host.waitUntil(() -> !User.getInstance().getRadiators().isEmpty());
		assertEquals("Kitchen", User.getInstance().getRadiators().values().iterator().next().getName());
		assertTrue(parent.findViewById(R.id.radiator_list).isShown());
	}

	@Test
	public void wrongPasswordShowsLoginError() {
		typeCredentials(EMAIL, "wrong-password");
		assertEquals(string(R.string.ui_alert_error_login_badid), shownDialogMessage());
	}
}
