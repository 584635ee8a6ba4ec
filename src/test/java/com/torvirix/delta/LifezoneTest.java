/*
 * Drives the lifezone tab end to end. Each test seeds the service object inherited from AppCase,
 * logs in, and acts on list rows, popup menus and dialogs. It then waits until the service's
 * stored livingzones and the User singleton both show the change. The row helper settles and
 * populates the ListView before every read, so each check sees the latest binding. The lifezone
 * helper reads the service's JSON afresh on each call, so it can be polled inside Host.waitUntil.
 * The post helper acts as a second phone, changing the service behind the app's back to provoke
 * refusals.
 */
package com.torvirix.delta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvirix.delta.model.members.User;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import stub.Host;

public class LifezoneTest extends AppCase {

	@Test
	public void lifezoneListAndModes() throws Exception {
		// addRadiator returns the radiator id, which places Kitchen in Living; Bedroom has no
		// radiator.
		int kitchen = service.addRadiator(EMAIL, "00:11:22:33:44:55", "Kitchen", 2);
		service.addLifezone(EMAIL, "Living", 2, kitchen);
		service.addLifezone(EMAIL, "Bedroom", 9);
		ParentActivity parent = logIn();
		ListView list = openLifezoneTab(parent);
		// Two lifezones plus the trailing add row make three adapter items.
		assertEquals(3, list.getAdapter().getCount());
		View living = row(list, 0);
		assertEquals("Living", ((TextView) living.findViewById(R.id.lifezone_name)).getText().toString());
		// The heat button's drawable follows the colour number given to addLifezone: 2 gives
		// lifezone_button_2, and Bedroom's 9 below gives lifezone_button_9.
		assertEquals(R.drawable.lifezone_button_2, drawable(living, R.id.lifezone_heat));
		assertEquals(R.drawable.mode_colored_0, drawable(living, R.id.lifezone_mode));
		assertEquals("19" + string(R.string.celcius), ((TextView) living.findViewById(R.id.temperature_text)).getText().toString());
		assertEquals("Bedroom", ((TextView) row(list, 1).findViewById(R.id.lifezone_name)).getText().toString());
		assertEquals(R.drawable.lifezone_button_9, drawable(row(list, 1), R.id.lifezone_heat));
		assertEquals(R.id.add_lifezone, row(list, 2).getId());
		// A click on the background opens the row's mode controls; the row is read again
		// afterwards so the button is looked up in the view now shown.
		living.findViewById(R.id.lifezone_background).performClick();
		living = row(list, 0);
		living.findViewById(R.id.confort).performClick();
		// Another row's mode within the second before the first is sent: each is sent
		list.getChildAt(1).findViewById(R.id.lifezone_background).performClick();
		// The row helper is not used here because its Host.settle would come between the two
		// clicks, and both must fall within that second.
		shadowOf(list).populateItems();
		list.getChildAt(1).findViewById(R.id.economic).performClick();
		// Economic is stored as mode "03" and comfort as "02"; both rows must reach the service,
		// in whichever order they finish.
		Host.waitUntil(() -> lifezone(1).optString("mode").equals("03"));
		Host.waitUntil(() -> lifezone(0).optString("mode").equals("02"));
		// The app's User singleton must also reach COMFORT before the row icon is checked against
		// mode_colored_2.
		Host.waitUntil(() -> User.getInstance().getLifezones().get(1).getCurrentMode() == Consts.MODE.COMFORT);
		assertEquals(R.drawable.mode_colored_2, drawable(row(list, 0), R.id.lifezone_mode));
		row(list, 0).findViewById(R.id.lifezone_background).performClick();
		// The bar's progress starts at 10 degrees: tapping at progress 23 - 10 = 13 must store
		// stemp 23 with mode "01".
		tapBar((SeekBar) row(list, 0).findViewById(R.id.temperature), 23 - 10);
		Host.waitUntil(() -> lifezone(0).optString("mode").equals("01") && lifezone(0).optInt("stemp") == 23);
		// After a set temperature, the zone under key 1 in the User model reads FREE.
		Host.waitUntil(() -> User.getInstance().getLifezones().get(1).getCurrentMode() == Consts.MODE.FREE);
		assertEquals("23" + string(R.string.celcius), ((TextView) row(list, 0).findViewById(R.id.temperature_text)).getText().toString());
	}

	@Test
	public void shutdownAndStartupLifezone() throws Exception {
		service.addLifezone(EMAIL, "Living", 1);
		ListView list = openLifezoneTab(logIn());
		// One menu item both shuts down and starts up: its title reads Shut down while the zone
		// runs, and the startup string once it is shut down.
		PopupMenu popup = popup(list, 0);
		assertEquals("Shut down", popup.getMenu().findItem(R.id.shutdown_lifezone).getTitle().toString());
		popup.getMenu().performIdentifierAction(R.id.shutdown_lifezone, 0);
		assertEquals(string(R.string.ui_alert_turnoff_lifezone), shownDialogMessage());
		yes();
		Host.waitUntil(() -> lifezone(0).optString("mode").equals("00"));
		Host.waitUntil(() -> User.getInstance().getLifezones().get(1).getCurrentMode() == Consts.MODE.SHUTDOWN);
		popup = popup(list, 0);
		assertEquals(string(R.string.startup), popup.getMenu().findItem(R.id.shutdown_lifezone).getTitle().toString());
		popup.getMenu().performIdentifierAction(R.id.shutdown_lifezone, 0);
		assertEquals(string(R.string.ui_alert_turnon_lifezone), shownDialogMessage());
		yes();
		// Start-up stores mode "01" with a set temperature of 22.
		Host.waitUntil(() -> lifezone(0).optString("mode").equals("01") && lifezone(0).optInt("stemp") == 22);
	}

	@Test
	public void deleteLifezone() throws Exception {
		service.addLifezone(EMAIL, "Living", 1);
		// Bedroom's id is kept so the second phone can delete it later.
		int bedroom = service.addLifezone(EMAIL, "Bedroom", 2);
		ListView list = openLifezoneTab(logIn());
		popup(list, 0).getMenu().performIdentifierAction(R.id.delete_lifezone, 0);
		assertEquals(string(R.string.ui_alert_delete_lifezone), shownDialogMessage());
		yes();
		// Both the service's count and the list, now one zone plus the add row, must shrink.
		Host.waitUntil(() -> service.equipments(EMAIL).optJSONArray("livingzones").length() == 1);
		Host.waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("Bedroom", ((TextView) row(list, 0).findViewById(R.id.lifezone_name)).getText().toString());
		// Deleted meanwhile from another phone: the service refuses
		post("{\"do\": \"rlzone\", \"id\": \"" + bedroom + "\"}");
		popup(list, 0).getMenu().performIdentifierAction(R.id.delete_lifezone, 0);
		// The confirmation's message is read only to get past it; the second dialog carries the
		// refusal.
		shownDialogMessage();
		yes();
		assertEquals(string(R.string.system_error), shownDialogMessage());
	}

	@Test
	public void createAndEditLifezone() throws Exception {
		int kitchen = service.addRadiator(EMAIL, "00:11:22:33:44:55", "Kitchen", 2);
		int hall = service.addRadiator(EMAIL, "00:11:22:33:44:66", "Hall", 2);
		ParentActivity parent = logIn();
		ListView list = openLifezoneTab(parent);
		// With no lifezones, row 0 is the add row, which opens the creation screen.
		row(list, 0).performClick();
		Host.settle();
		// Sending with an empty name is refused with a dialog before anything reaches the service.
		parent.findViewById(R.id.send).performClick();
		assertEquals(string(R.string.ui_alert_edit_lifezonename), shownDialogMessage());
		ShadowDialog.getLatestDialog().dismiss();
		((EditText) parent.findViewById(R.id.lifezone_name)).setText("Ground floor");
		parent.findViewById(R.id.lifezone_color).performClick();
		parent.findViewById(R.id.blue).performClick();
		parent.findViewById(R.id.select_color).performClick();
		// Picking blue and confirming turns the colour button into lifezone_2; the list later
		// shows lifezone_button_2 for it.
		assertEquals(R.drawable.lifezone_2, drawable(parent.getWindow().getDecorView(), R.id.lifezone_color));
		ListView radiators = (ListView) parent.findViewById(R.id.radiator_list);
		// Row 1 is Hall, the second radiator added, so only Hall joins the new zone and Kitchen
		// keeps lifezone id 0.
		row(radiators, 1).performClick();
		parent.findViewById(R.id.send).performClick();
		Host.waitUntil(() -> service.equipments(EMAIL).optJSONArray("livingzones").length() == 1);
		Host.waitUntil(() -> lifezones(parent).getAdapter().getCount() == 2);
		// The new zone's id is read from the service so the User model's radiators can be matched
		// against it.
		int zone = lifezone(0).getInt("id");
		assertEquals("Ground floor", ((TextView) row(lifezones(parent), 0).findViewById(R.id.lifezone_name)).getText().toString());
		assertEquals(R.drawable.lifezone_button_2, drawable(row(lifezones(parent), 0), R.id.lifezone_heat));
		assertEquals(zone, User.getInstance().getRadiators().get(hall).getLifezoneID());
		assertEquals(0, User.getInstance().getRadiators().get(kitchen).getLifezoneID());

		// Configure reopens the same screen filled from the zone: the name, Hall ticked and
		// Kitchen not.
		popup(lifezones(parent), 0).getMenu().performIdentifierAction(R.id.configure_lifezone, 0);
		Host.settle();
		EditText name = (EditText) parent.findViewById(R.id.lifezone_name);
		radiators = (ListView) parent.findViewById(R.id.radiator_list);
		assertEquals("Ground floor", name.getText().toString());
		assertEquals(R.drawable.unchecked, drawable(row(radiators, 0), R.id.radiator_heat));
		assertEquals(R.drawable.checked, drawable(row(radiators, 1), R.id.radiator_heat));
		name.setText("Downstairs");
		// Clicking both rows swaps the ticks, putting Kitchen in and Hall out.
		row(radiators, 0).performClick();
		row(radiators, 1).performClick();
		// A colour chosen after the ticks redraws the list: the ticks stay as chosen
		parent.findViewById(R.id.lifezone_color).performClick();
		parent.findViewById(R.id.green).performClick();
		parent.findViewById(R.id.select_color).performClick();
		radiators = (ListView) parent.findViewById(R.id.radiator_list);
		assertEquals(R.drawable.checked, drawable(row(radiators, 0), R.id.radiator_heat));
		assertEquals(R.drawable.unchecked, drawable(row(radiators, 1), R.id.radiator_heat));
		// A colour cancelled is not sent
		parent.findViewById(R.id.lifezone_color).performClick();
		parent.findViewById(R.id.pink).performClick();
		parent.findViewById(R.id.cancel).performClick();
		parent.findViewById(R.id.send).performClick();
		Host.waitUntil(() -> lifezone(0).optString("name").equals("Downstairs"));
		Host.waitUntil(() -> User.getInstance().getRadiators().get(kitchen).getLifezoneID() == zone);
		assertEquals(0, User.getInstance().getRadiators().get(hall).getLifezoneID());
		// Green's enum value is what the service stores, and the list redraws the heat button as
		// lifezone_button_3.
		assertEquals(Consts.LIFEZONE_COLOR.GREEN.getValue(), lifezone(0).getInt("color"));
		Host.waitUntil(() -> User.getInstance().getLifezones().get(zone).getName().equals("Downstairs"));
		assertEquals(R.drawable.lifezone_button_3, drawable(row(lifezones(parent), 0), R.id.lifezone_heat));
	}

	@Test
	public void refusedCreationShowsError() throws Exception {
		int kitchen = service.addRadiator(EMAIL, "00:11:22:33:44:55", "Kitchen", 2);
		ParentActivity parent = logIn();
		row(openLifezoneTab(parent), 0).performClick();
		Host.settle();
		((EditText) parent.findViewById(R.id.lifezone_name)).setText("Ground floor");
		row((ListView) parent.findViewById(R.id.radiator_list), 0).performClick();
		// Removed meanwhile from another phone: the service refuses the lifezone
		post("{\"do\": \"rrad\", \"id\": \"" + kitchen + "\"}");
		parent.findViewById(R.id.send).performClick();
		assertEquals(string(R.string.system_error), shownDialogMessage());
		// When the service refuses, no zone is stored.
		assertEquals(0, service.equipments(EMAIL).optJSONArray("livingzones").length());
	}

	/** Opens the lifezone tab of the bottom bar. */
	private static ListView openLifezoneTab(ParentActivity parent) {
		// Host.settle runs before the lookup so that the list of the newly opened tab is the one
		// found.
		parent.findViewById(R.id.lifezone).performClick();
		Host.settle();
		return lifezones(parent);
	}

	/** The lifezone list on screen (each opening of the tab makes a new one) */
	private static ListView lifezones(ParentActivity parent) {
		return (ListView) parent.findViewById(R.id.lifezone_list);
	}

	/** Sends a request to the service as another phone of the user would. */
	private void post(String body) throws Exception {
		// postAs comes from AppCase with the test user's credentials; reading the response code
		// sends the request, and any code but 200 fails the test.
		HttpURLConnection http = postAs(EMAIL, PASSWORD);
		http.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		assertEquals(200, http.getResponseCode());
		http.disconnect();
	}

	/** Opens the popup menu of a row with its colour button. */
	private static PopupMenu popup(ListView list, int position) {
		// The heat button opens the row's popup; ShadowPopupMenu returns the last popup shown so
		// its items can be triggered.
		row(list, position).findViewById(R.id.lifezone_heat).performClick();
		return ShadowPopupMenu.getLatestPopupMenu();
	}

	/**
	 * Confirms the latest dialog with its positive button; callers check the message first so that
	 * the right dialog is answered.
	 */
	private static void yes() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Taps the bar where the given progress lies. */
	private static void tapBar(SeekBar bar, int progress) {
		// x is proportional to progress over max inside the padding: with width 300, padding 10 on
		// each side and max 20, progress 13 gives 10 + 280 * 13 / 20 = 192. The float divisor
		// keeps the position from being truncated.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
		long now = SystemClock.uptimeMillis();
		// A down and an up 50 ms later at the same point, at the bar's vertical middle, make a
		// tap.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
	}

	/**
	 * Settling and populateItems before each read make the child exist and reflect the latest
	 * adapter data; getChildAt counts visible children, which match positions only while the list
	 * is at its top.
	 */
	private static View row(ListView list, int position) {
		Host.settle();
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	private static int drawable(View row, int id) {
		// Gives the resource id the drawable was created from, so tests compare R.drawable ids;
		// the view must be an ImageView holding a drawable.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private JSONObject lifezone(int index) {
		// Reads the zone stored by the service at that index anew on each call, so it can be
		// polled in waitUntil lambdas.
		return service.equipments(EMAIL).optJSONArray("livingzones").optJSONObject(index);
	}
}
