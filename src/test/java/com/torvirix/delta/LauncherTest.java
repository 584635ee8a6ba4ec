/*
 * Checks that launching the app's own launcher intent, found through the package manager of the
 * Robolectric application and followed with Host.follow, ends on LoginActivity.
 */
package com.torvirix.delta;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stub.Host;

public class LauncherTest extends AppCase {

	@Test
	public void launcherReachesLoginScreen() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Host.follow(Host.launch(launcher));
		assertTrue(screen instanceof LoginActivity);
	}
}
