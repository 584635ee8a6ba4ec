/*
 * Drives the radiator list as a second user, BOB, whose radiators and lifezones are seeded as JSON
 * in the shape the service returns. Tests log in through logInAs, act on rows via open, menu and
 * answer, then poll the service's stored radiator through radiator or mode until it and the list
 * agree. rows waits for the adapter and the laid-out children to reach the expected count,
 * including the trailing add row. open waits for Consts.RADIATOR_OPENED to return to -1, so each
 * command's reply must come before the next open.
 */
package com.torvirix.delta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import stub.Host;

public class RadiatorTest extends AppCase {

	private static final String BOB = "bob@example.com";

	/** Logs in as a user seeded with the given radiators and lifezones (gequ's form). */
	private ParentActivity logInAs(String radiators, String lifezones) throws Exception {
		// org.json accepts unquoted keys and single-quoted strings, so the seed is written
		// compactly and the two arrays are spliced in as given.
		service.addUser(new JSONObject("{email:'" + BOB + "',password:'" + PASSWORD + "',radiators:" + radiators
				+ ",livingzones:" + lifezones + "}"));
		// typeCredentials fills the login screen, and Host.follow goes on to the screen it leads
		// to, taken as the ParentActivity.
		ParentActivity parent = Host.follow(typeCredentials(BOB, PASSWORD));
		Host.settle();
		return parent;
	}

	/** The rows of the radiator list once it shows the given number of rows */
	private static List<View> rows(ParentActivity parent, int count) {
		ListView list = (ListView) parent.findViewById(R.id.radiator_list);
		// Adapter count and child count must both reach count, since the adapter can hold the rows
		// before layout has made their views.
		Host.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() == count);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < count; i++)
			rows.add(list.getChildAt(i));
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int image(View row, int id) {
		ImageView view = (ImageView) row.findViewById(id);
		// 0 stands for an ImageView with no drawable, such as the lifezone image of a radiator
		// outside any zone.
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static int background(View row, int id) {
		return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void listShowsRadiatorsAndRefreshes() throws Exception {
		// Kitchen, set to 22 above its 19, gets the heat background and colour 3 of lifezone 1.
		// Bedroom, set to 17 below its 18, gets the cold one and no lifezone image. Mode '2' shows
		// mode_colored_2 and mode '4' shows mode_colored_3.
		ParentActivity parent = logInAs("[{id:1,name:'Kitchen',stemp:22,ctemp:19,mode:'2',idlzone:1},"
				+ "{id:2,name:'Bedroom',stemp:17,ctemp:18,mode:'4'}]", "[{id:1,name:'Day',color:3}]");
		// Two radiators plus the add row.
		List<View> rows = rows(parent, 3);
		assertEquals("Kitchen", text(rows.get(0), R.id.radiator_name));
		assertEquals("22°C", text(rows.get(0), R.id.radiator_setup_temperature));
		assertEquals("19°C", text(rows.get(0), R.id.radiator_current_temperature));
		assertEquals(R.drawable.radiator_button_heat, background(rows.get(0), R.id.radiator_heat));
		assertEquals(R.drawable.lifezone_3, image(rows.get(0), R.id.lifezone));
		assertEquals(R.drawable.mode_colored_2, image(rows.get(0), R.id.radiator_mode));
		assertEquals("Bedroom", text(rows.get(1), R.id.radiator_name));
		assertEquals(R.drawable.radiator_button_cold, background(rows.get(1), R.id.radiator_heat));
		assertEquals(0, image(rows.get(1), R.id.lifezone));
		assertEquals(R.drawable.mode_colored_3, image(rows.get(1), R.id.radiator_mode));
		assertNotNull(rows.get(2).findViewById(R.id.add_radiator));

		// The new radiator appears only after the refresh button, at position 2 before the add
		// row.
		service.addRadiator(BOB, "00:11:22:33:44:55", "Hall", 2);
		parent.findViewById(R.id.refresh_button).performClick();
		assertEquals("Hall", text(rows(parent, 4).get(2), R.id.radiator_name));
		// After a command the list polls every 5 s: a change made elsewhere shows 5 s later
		open(parent, 2, 4).findViewById(R.id.frost).performClick();
		// Frost is mode 4, drawn as mode_colored_3.
		Host.waitUntil(() -> image(rows(parent, 4).get(2), R.id.radiator_mode) == R.drawable.mode_colored_3);
		// Id 3 is the Hall row at position 2, renamed here by the other phone.
		post("{do:'urad',id:'3',name:'Hallway'}");
		// idleFor moves the main looper's clock 5 s ahead so the poll is due without waiting. The
		// loop then allows up to 10 s of real time, idling the looper every 20 ms so the result is
		// delivered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		long end = System.currentTimeMillis() + 10000;
		while (!text(rows(parent, 4).get(2), R.id.radiator_name).equals("Hallway") && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Hallway", text(rows(parent, 4).get(2), R.id.radiator_name));
	}

	/** Sends a request to the service as BOB, as another phone would */
	private void post(String request) throws Exception {
		HttpURLConnection http = postAs(BOB, PASSWORD);
		http.getOutputStream().write(request.getBytes("UTF-8"));
		// Reading the whole reply also sends the request, and the reply must contain the text
		// result.
		assertTrue(new String(http.getInputStream().readAllBytes(), "UTF-8").contains("result"));
	}

	/** A radiator as gequ now gives it */
	private JSONObject radiator(int index) {
		try {
			// JSONException is checked, so it is rethrown as AssertionError so that this can be
			// called inside waitUntil lambdas.
			return service.equipments(BOB).getJSONArray("radiators").getJSONObject(index);
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	private String mode(int index) {
		// optString gives an empty string when the field is absent, so polling simply keeps
		// waiting.
		return radiator(index).optString("mode");
	}

	/** Opens the row at this position with a click on its background; gives the opened row. */
	private static View open(ParentActivity parent, int position, int count) {
		// A command closes the open row once its reply is in
		Host.waitUntil(() -> Consts.RADIATOR_OPENED == -1);
		// The rows are looked up again after settling, so the visibility check reads the row as
		// bound after opening.
		rows(parent, count).get(position).findViewById(R.id.radiator_background).performClick();
		Host.settle();
		View row = rows(parent, count).get(position);
		assertEquals(View.VISIBLE, row.findViewById(R.id.programs_bloc).getVisibility());
		return row;
	}

	@Test
	public void modeButtonsSendTheirMode() throws Exception {
		// Row 1, with regulversion 1, is used for automatic and for the program dialog; the other
		// buttons use row 0, with regulversion 2.
		ParentActivity parent = logInAs("[{id:1,name:'Kitchen',regulversion:2},{id:2,name:'Old',regulversion:1}]", "[]");
		// Each entry gives the row, the button, the mode digit stored as "0" + digit, and the mode
		// icon: economic on row 0 stores "03" and shows mode_colored_1.
		int[][] buttons = { { 0, R.id.confort, 2, R.drawable.mode_colored_2 }, { 0, R.id.economic, 3, R.drawable.mode_colored_1 },
				{ 0, R.id.frost, 4, R.drawable.mode_colored_3 }, { 1, R.id.automatic, 5, R.drawable.mode_colored_5 },
				{ 0, R.id.signal, 6, R.drawable.mode_colored_6 }, { 0, R.id.activate_program, 7, R.drawable.mode_colored_4 } };
		for (int[] b : buttons) {
			open(parent, b[0], 3).findViewById(b[1]).performClick();
			// b is the loop's own array, effectively final, so the lambdas may capture it.
			Host.waitUntil(() -> mode(b[0]).equals("0" + b[2]));
			Host.waitUntil(() -> image(rows(parent, 3).get(b[0]), R.id.radiator_mode) == b[3]);
		}
		// The old firmware's program dialog: "Program 2" is P2
		open(parent, 1, 3).findViewById(R.id.program_selector).performClick();
		// Item index 1 is the dialog's second entry, and the service then holds mode "08".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Host.waitUntil(() -> mode(1).equals("08"));
		// Releasing the temperature bar at 23 degrees
		SeekBar bar = (SeekBar) open(parent, 0, 3).findViewById(R.id.temperature);
		// setProgress alone reports no release, so onStopTrackingTouch is called by hand; progress
		// 13 stands for 23 degrees on a bar starting at 10.
		bar.setProgress(13);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		Host.waitUntil(() -> mode(0).equals("01") && radiator(0).optInt("stemp") == 23);
		Host.waitUntil(() -> text(rows(parent, 3).get(0), R.id.radiator_setup_temperature).equals("23°C"));
		// A command the service refuses: the radiator was removed elsewhere
		View row = open(parent, 0, 3);
		// The row is opened before the removal, so the click reaches a row the app still shows.
		post("{do:'rrad',id:'1'}");
		row.findViewById(R.id.confort).performClick();
		assertEquals(string(R.string.system_error), shownDialogMessage());
	}

	/** Picks an item of the popup menu of the radiator at this position */
	private static void menu(ParentActivity parent, int position, int count, int item) {
		// The heat button opens the row's popup; the item goes straight to its click listener,
		// then the popup is dismissed by hand.
		rows(parent, count).get(position).findViewById(R.id.radiator_heat).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertTrue(shadowOf(popup).isShowing());
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		// as after a real pick, the menu closes
		popup.dismiss();
	}

	/** Checks the message of the dialog on screen and clicks one of its buttons */
	private static void answer(int message, int button) {
		assertEquals(string(message), shownDialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Idling the main looper lets the button's follow-up, such as a request or another dialog,
		// run before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void shutdownAndStartUp() throws Exception {
		ParentActivity parent = logInAs("[{id:1,name:'Kitchen'}]", "[]");
		// One radiator plus the add row.
		menu(parent, 0, 2, R.id.shutdown_radiator);
		answer(R.string.ui_alert_turnoff, AlertDialog.BUTTON_POSITIVE);
		Host.waitUntil(() -> mode(0).equals("00"));
		Host.waitUntil(() -> background(rows(parent, 2).get(0), R.id.radiator_heat) == R.drawable.radiator_button_shutdown);
		// A click on the shut-down radiator starts it up again, at 22 degrees
		rows(parent, 2).get(0).findViewById(R.id.radiator_heat).performClick();
		answer(R.string.ui_alert_turnon, AlertDialog.BUTTON_POSITIVE);
		Host.waitUntil(() -> mode(0).equals("01") && radiator(0).optInt("stemp") == 22);
		Host.waitUntil(() -> text(rows(parent, 2).get(0), R.id.radiator_setup_temperature).equals("22°C"));
	}

	@Test
	public void deleteAsksFirst() throws Exception {
		ParentActivity parent = logInAs("[{id:1,name:'Kitchen'},{id:2,name:'Bedroom'}]", "[]");
		menu(parent, 0, 3, R.id.delete_radiator);
		// Declining must leave both radiators in the service.
		answer(R.string.ui_alert_delete, AlertDialog.BUTTON_NEGATIVE);
		Host.settle();
		assertEquals(2, service.equipments(BOB).getJSONArray("radiators").length());
		menu(parent, 0, 3, R.id.delete_radiator);
		answer(R.string.ui_alert_delete, AlertDialog.BUTTON_POSITIVE);
		// A second dialog reports success and must be answered too.
		answer(R.string.ui_alert_success_removerad, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Bedroom", radiator(0).getString("name"));
		assertEquals(1, service.equipments(BOB).getJSONArray("radiators").length());
		// Bedroom moves to row 0, and the list drops to one radiator plus the add row.
		assertEquals("Bedroom", text(rows(parent, 2).get(0), R.id.radiator_name));
	}

	@Test
	public void configureRadiator() throws Exception {
		// Kitchen has comfort 21, eco 17, movement eco on and open window on; Old has only a
		// comfort temperature.
		ParentActivity parent = logInAs("[{id:1,name:'Kitchen',regulversion:2,comtemp:21,ecotemp:17,dmvteco:true,dwinopen:true},"
				+ "{id:2,name:'Old',regulversion:1,comtemp:20}]", "[]");
		// The old firmware only gets a name
		menu(parent, 1, 3, R.id.configure_radiator);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.radiator_name)).setText("Attic");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		answer(R.string.ui_alert_success_updaterad, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Attic", radiator(1).getString("name"));
		// Renaming leaves the comfort temperature untouched.
		assertEquals(20, radiator(1).getInt("comtemp"));
		Host.waitUntil(() -> text(rows(parent, 3).get(1), R.id.radiator_name).equals("Attic"));
		// The new firmware gets the edition screen
		menu(parent, 0, 3, R.id.configure_radiator);
		Host.settle();
		EditText name = (EditText) parent.findViewById(R.id.radiator_name);
		assertEquals("Kitchen", name.getText().toString());
		// An empty name puts an error on the field and sends nothing.
		name.setText("");
		parent.findViewById(R.id.send).performClick();
		assertEquals(string(R.string.radiator_name_empty), name.getError().toString());
		// The eco text shows the seeded 17 degrees.
		assertEquals("17°C", ((TextView) parent.findViewById(R.id.eco_temperature_text)).getText().toString());
		name.setText("Lounge");
		// Each layout click flips one option: movement alert goes from absent to true and open
		// window from true to false, while movement eco stays true.
		parent.findViewById(R.id.layout_movement_alert).performClick();
		parent.findViewById(R.id.layout_opened_window).performClick();
		((SeekBar) parent.findViewById(R.id.eco_temperature)).setProgress(5);
		parent.findViewById(R.id.send).performClick();
		answer(R.string.ui_alert_success_updaterad, AlertDialog.BUTTON_POSITIVE);
		JSONObject r = radiator(0);
		assertEquals("Lounge", r.getString("name"));
		assertEquals(List.of(true, true, false), List.of(r.getBoolean("dmvteco"), r.getBoolean("dmvtalert"), r.getBoolean("dwinopen")));
		assertEquals(15, r.getInt("ecotemp"));
		// The form leaves comfort untouched at 21.
		assertEquals(21, r.getInt("comtemp"));
		Host.waitUntil(() -> text(rows(parent, 3).get(0), R.id.radiator_name).equals("Lounge"));
	}

	/**
	 * Takes count and text pairs and joins each text repeated count times: ("2", "3", "34", "1")
	 * gives two 3s then thirty-four 1s. An odd number of arguments throws.
	 */
	private static String repeat(String... runs) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < runs.length; i += 2)
			b.append(runs[i + 1].repeat(Integer.parseInt(runs[i])));
		return b.toString();
	}

	/** The rows of the program list shown: "07h00 mode_colored_2", ... */
	private static List<String> programs(ParentActivity parent) {
		ListView list = (ListView) parent.findViewById(R.id.program_list);
		List<String> shown = new ArrayList<String>();
		// The last adapter item is left out, and rows are built fresh with getView, so the result
		// does not depend on what is on screen.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each entry pairs the time text with the resource id of the mode icon.
			shown.add(text(row, R.id.time) + " " + image(row, R.id.program_mode));
		}
		return shown;
	}

	/** Fills the new program form (mode button, hour) and validates it */
	private static void addProgram(ParentActivity parent, int mode, int hour) {
		parent.findViewById(R.id.add_program).performClick();
		// Mode 0 skips the mode button, leaving the form incomplete.
		if (mode != 0)
			parent.findViewById(mode).performClick();
		// The hour starts at 0, so that many clicks on the up arrow give that hour: 20 clicks give
		// 20h00.
		for (int i = 0; i < hour; i++)
			parent.findViewById(R.id.hour_spinner).findViewById(R.id.arrow_up).performClick();
		parent.findViewById(R.id.validate).performClick();
	}

	@Test
	public void weeklyProgram() throws Exception {
		// A day is 48 half-hour slots: Monday has 7 hours with no program, 10 hours of '1' and 7
		// of '2', shown below as comfort at 07h00 and eco at 17h00.
		String monday = repeat("14", "0", "20", "1", "14", "2");
		// Tuesday alternates '3' and '1' each hour until 07h00, then '1' to midnight: eight
		// programs, four of them frost at 00h00, 02h00, 04h00 and 06h00.
		String tuesday = repeat("2", "3", "2", "1", "2", "3", "2", "1", "2", "3", "2", "1", "2", "3", "34", "1");
		ParentActivity parent = logInAs("[{id:1,name:'Kitchen',mon:'" + monday + "',tue:'" + tuesday + "'}]", "[]");
		menu(parent, 0, 2, R.id.edit_radiator_program);
		Host.settle();
		TextView day = (TextView) parent.findViewById(R.id.day_of_week);
		assertEquals("Monday", day.getText().toString());
		int comfort = R.drawable.mode_colored_2, eco = R.drawable.mode_colored_1, frost = R.drawable.mode_colored_3;
		assertEquals(List.of("07h00 " + comfort, "17h00 " + eco), programs(parent));
		// Left of Monday is Sunday, which has no programs.
		parent.findViewById(R.id.left_arrow).performClick();
		assertEquals("Sunday", day.getText().toString());
		assertEquals(List.of(), programs(parent));
		parent.findViewById(R.id.right_arrow).performClick();
		parent.findViewById(R.id.right_arrow).performClick();
		assertEquals("Tuesday", day.getText().toString());
		assertEquals(8, programs(parent).size());
		assertEquals("06h00 " + frost, programs(parent).get(6));
		// Refused: no mode, a fifth frost program, a start time already taken
		addProgram(parent, 0, 20);
		answer(R.string.ui_alert_error_nofields, AlertDialog.BUTTON_POSITIVE);
		parent.findViewById(R.id.cancel).performClick();
		addProgram(parent, R.id.frost, 20);
		answer(R.string.max_programs_set, AlertDialog.BUTTON_POSITIVE);
		parent.findViewById(R.id.cancel).performClick();
		addProgram(parent, R.id.economic, 2);
		answer(R.string.program_already_defined, AlertDialog.BUTTON_POSITIVE);
		parent.findViewById(R.id.cancel).performClick();
		// A free hour with a mode is accepted and added as the ninth program.
		addProgram(parent, R.id.economic, 20);
		assertEquals("20h00 " + eco, programs(parent).get(8));
		// Deleting Monday's 17h00 program asks first
		parent.findViewById(R.id.left_arrow).performClick();
		ListView list = (ListView) parent.findViewById(R.id.program_list);
		// getView builds the row for position 1, the 17h00 program, so that its delete button can
		// be clicked.
		list.getAdapter().getView(1, null, list).findViewById(R.id.delete_program).performClick();
		answer(R.string.confirm_program_deletion, AlertDialog.BUTTON_NEGATIVE);
		// Declining keeps both Monday programs.
		assertEquals(2, programs(parent).size());
		list.getAdapter().getView(1, null, list).findViewById(R.id.delete_program).performClick();
		answer(R.string.confirm_program_deletion, AlertDialog.BUTTON_POSITIVE);
		assertEquals(List.of("07h00 " + comfort), programs(parent));

		parent.findViewById(R.id.send).performClick();
		answer(R.string.ui_alert_success_editprogram, AlertDialog.BUTTON_POSITIVE);
		// Without the 17h00 program, Monday's comfort runs to midnight: 14 '0' then 34 '1'.
		assertEquals(repeat("14", "0", "34", "1"), radiator(0).getString("mon"));
		// Tuesday's last comfort run now stops at 20h00, 26 slots after 07h00, and 8 eco slots
		// follow.
		assertEquals(repeat("2", "3", "2", "1", "2", "3", "2", "1", "2", "3", "2", "1", "2", "3", "26", "1", "8", "2"),
				radiator(0).getString("tue"));
		// A day never given programs is sent as 48 '0' slots.
		assertEquals(repeat("48", "0"), radiator(0).getString("wed"));
		// The next gequ gives the same programs back
		Host.settle();
		menu(parent, 0, 2, R.id.edit_radiator_program);
		Host.settle();
		assertEquals(List.of("07h00 " + comfort), programs(parent));
		parent.findViewById(R.id.right_arrow).performClick();
		// Tuesday shows its eight programs plus the one added at 20h00.
		assertEquals(9, programs(parent).size());
		assertEquals("20h00 " + eco, programs(parent).get(8));
	}
}
