/*
 * Covers the app shell around the lists: push registration at launch, GCM messages shown as a
 * dialog and a notification, the about screen, the right-hand drawer and the bottom bar. The push
 * helper delivers the broadcast on the main looper, then runs the NotificationsIntentService it
 * started. chooseMenuRow and drawUntil open and close the drawer by drawing frames until its state
 * changes, and every menu-driven check goes through them. touch and assertHighlighted check the
 * press highlight of one row against icon tables kept in menu order.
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
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvirix.delta.notifications.NotificationsIntentService;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.Host;

public class MenuAndPushTest extends AppCase {

	@Test
	public void startRegistersForPushOnce() {
		Application app = RuntimeEnvironment.getApplication();
		// The registration id is kept under regId in preferences named after the package, and an
		// empty string means there is none.
		SharedPreferences prefs = app.getSharedPreferences("com.torvirix.delta", Context.MODE_PRIVATE);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertTrue(Host.follow(Host.launch(launcher)) instanceof LoginActivity);
		String regId = prefs.getString("regId", "");
		assertFalse(regId.isEmpty());

		// A later start finds the id (the push service would give a new one) and goes on to log in
		assertTrue(Host.follow(Host.launch(launcher)) instanceof LoginActivity);
		// An unchanged id shows the second launch did not register again.
		assertEquals(regId, prefs.getString("regId", ""));
	}

	@Test
	public void pushMessageIsNotifiedAndShown() {
		logIn();
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The message arrives form-encoded and is shown decoded; the id extra becomes notification
		// id 7.
		push("Window+open%3A+Salon", "7");
		assertEquals("Window open: Salon", shownDialogMessage());
		// The service posts on its own thread, after the broadcast that shows the dialog
		Host.waitUntil(() -> shadowOf(notifications).getNotification(7) != null);
		assertEquals("Window open: Salon",
				shadowOf(shadowOf(notifications).getNotification(7)).getContentText().toString());
		// The dialog is kept to prove below that the empty message opens no new one.
		Dialog shown = ShadowDialog.getLatestDialog();
		((AlertDialog) shown).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// An empty message posts nothing and shows nothing
		push("", "8");
		Host.settle();
		assertNull(shadowOf(notifications).getNotification(8));
		// assertSame shows the latest dialog is still the first one, and size 1 shows only one
		// notification exists.
		assertSame(shown, ShadowDialog.getLatestDialog());
		assertEquals(1, shadowOf(notifications).size());
	}

	@Test
	public void aboutShowsVersionAndOpensPortal() throws Exception {
		ParentActivity parent = logIn();
		// Row 3 of the drawer is the about screen.
		chooseMenuRow(parent, 3);
		PackageInfo info = parent.getPackageManager().getPackageInfo(parent.getPackageName(), 0);
		// The expected texts are built from the package manager's versionCode and versionName, so
		// they hold for any build.
		assertEquals("Version " + info.versionCode, text(parent, R.id.version));
		assertEquals("Build # " + info.versionName, text(parent, R.id.build));

		// The address opens a browser intent whose query carries the user's email, last and first
		// names and zid.
		parent.findViewById(R.id.address).performClick();
		Intent browser = shadowOf(parent).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		Uri portal = browser.getData();
		assertEquals("www.vendor-portal.example", portal.getHost());
		assertEquals(EMAIL, portal.getQueryParameter("email"));
		assertEquals("Martin", portal.getQueryParameter("lname"));
		assertEquals("Anna", portal.getQueryParameter("fname"));
		assertEquals("1", portal.getQueryParameter("zid"));
	}

	@Test
	public void sideMenuAndBottomBarOpenTheScreens() {
		ParentActivity parent = logIn();
		DrawerLayout drawer = parent.findViewById(R.id.drawer_parent);
		ListView menu = parent.findViewById(R.id.menu_list);

		// The menu button opens the drawer; touching a row highlights it alone
		parent.findViewById(R.id.menu_layout).performClick();
		// The drawer opens from the right; drawUntil keeps drawing until its slide completes.
		drawUntil(parent, () -> drawer.isDrawerOpen(Gravity.RIGHT));
		// Four rows, in the order home, account, disconnect, about, which is the order of
		// assertHighlighted's icon tables.
		assertEquals(4, menu.getChildCount());
		// Only a finger-down is sent, so the row is checked while still pressed.
		touch(menu, menu.getChildAt(1));
		assertHighlighted(menu, 1, true);
		assertHighlighted(menu, 0, false);
		assertHighlighted(menu, 3, false);

		// Row 1 opens the account screen, where the submit button shows and the bottom bar is
		// hidden.
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		drawUntil(parent, () -> !drawer.isDrawerVisible(Gravity.RIGHT));
		// The chosen row keeps its selected icon when the menu is drawn again
		View rebound = menu.getAdapter().getView(1, null, menu);
		assertEquals(R.drawable.menu_account_selected,
				shadowOf(((ImageView) rebound.findViewById(R.id.menu_icon)).getDrawable()).getCreatedFromResId());
		assertTrue(parent.findViewById(R.id.submit).isShown());
		assertFalse(parent.findViewById(R.id.bottom_menu).isShown());

		// Row 0 returns to the home screen with the radiator list.
		chooseMenuRow(parent, 0);
		assertTrue(parent.findViewById(R.id.radiator_list).isShown());

		// The bottom bar switches between the two lists and marks the one shown
		parent.findViewById(R.id.lifezone).performClick();
		Host.settle();
		assertTrue(parent.findViewById(R.id.lifezone_list).isShown());
		// The radiator list leaves the view tree entirely, not merely hidden, while the lifezone
		// tab is shown.
		assertNull(parent.findViewById(R.id.radiator_list));
		assertEquals(View.VISIBLE, parent.findViewById(R.id.lifezone_bottom_separator).getVisibility());
		assertEquals(View.INVISIBLE, parent.findViewById(R.id.radiator_bottom_separator).getVisibility());
		parent.findViewById(R.id.radiator).performClick();
		Host.settle();
		assertTrue(parent.findViewById(R.id.radiator_list).isShown());
		assertEquals(View.INVISIBLE, parent.findViewById(R.id.lifezone_bottom_separator).getVisibility());
		assertEquals(View.VISIBLE, parent.findViewById(R.id.radiator_bottom_separator).getVisibility());

		// Disconnect closes the screen and keeps the credentials for the login screen
		chooseMenuRow(parent, 2);
		assertTrue(parent.isFinishing());
		// FROM_PARENT_ACTIVITY is a static flag, so its value outlives the finished activity.
		assertTrue(Consts.FROM_PARENT_ACTIVITY);
		assertEquals(EMAIL, parent.getSharedPreferences("DeltaWifi", Context.MODE_PRIVATE).getString("email", ""));
	}

	/** A GCM message comes in; the service it starts is run as the system would. */
	private static void push(String message, String id) {
		Application app = RuntimeEnvironment.getApplication();
		// The broadcast carries msg and id as GCM would; idling the main looper lets the receiver
		// run, and it must start NotificationsIntentService.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", message).putExtra("id", id));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotificationsIntentService.class.getName(), started.getComponent().getClassName());
		// Robolectric records started services without running them, so the recorded intent is
		// given to a service built here with one start command.
		Robolectric.buildService(NotificationsIntentService.class, started).create().startCommand(0, 1);
	}

	/** Opens the drawer with the menu button and clicks one of its rows. */
	private static void chooseMenuRow(ParentActivity parent, int row) {
		DrawerLayout drawer = parent.findViewById(R.id.drawer_parent);
		parent.findViewById(R.id.menu_layout).performClick();
		// The drawer must be fully open before a row is clicked, and fully gone before the next
		// screen is checked.
		drawUntil(parent, () -> drawer.isDrawerOpen(Gravity.RIGHT));
		ListView menu = parent.findViewById(R.id.menu_list);
		menu.performItemClick(menu.getChildAt(row), row, row);
		drawUntil(parent, () -> !drawer.isDrawerVisible(Gravity.RIGHT));
		Host.settle();
	}

	/** Draws the screen frame after frame, as the phone would, until the condition holds. */
	private static void drawUntil(Activity activity, BooleanSupplier condition) {
		View root = activity.getWindow().getDecorView();
		// The bitmap is sized to the decor view, which must already be laid out: a zero width or
		// height makes createBitmap throw.
		Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Host.waitUntil(() -> {
			// Drawing the whole tree each poll lets DrawerLayout advance its settling in
			// computeScroll, which runs while it is drawn; without frames the drawer would not
			// move.
			root.draw(new Canvas(frame));
			return condition.getAsBoolean();
		});
	}

	/** Puts a finger down on the row, in screen coordinates. */
	private static void touch(ListView menu, View row) {
		int[] at = new int[2];
		// getLocationOnScreen gives the row's top-left corner, and adding half its size aims at
		// its centre.
		row.getLocationOnScreen(at);
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + row.getWidth() / 2,
				at[1] + row.getHeight() / 2, 0);
		menu.dispatchTouchEvent(down);
	}

	private static void assertHighlighted(ListView menu, int row, boolean highlighted) {
		View view = menu.getChildAt(row);
		// Both tables list the rows in menu order, so the row index picks the icon from either.
		int[] icons = { R.drawable.menu_home, R.drawable.menu_account, R.drawable.menu_disconnect, R.drawable.menu_about };
		int[] selected = { R.drawable.menu_home_selected, R.drawable.menu_account_selected,
				R.drawable.menu_disconnect_selected, R.drawable.menu_about_selected };
		Context context = menu.getContext();
		// A highlighted row is blue with white text and its selected icon; any other row is white
		// with black text and its plain icon.
		assertEquals(context.getColor(highlighted ? R.color.blue : R.color.white),
				((ColorDrawable) view.getBackground()).getColor());
		assertEquals(context.getColor(highlighted ? R.color.white : R.color.black),
				((TextView) view.findViewById(R.id.menu_text)).getCurrentTextColor());
		assertEquals((highlighted ? selected : icons)[row],
				shadowOf(((ImageView) view.findViewById(R.id.menu_icon)).getDrawable()).getCreatedFromResId());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
