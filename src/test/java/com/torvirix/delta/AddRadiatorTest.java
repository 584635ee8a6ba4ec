/*
 * Robolectric tests of the four-step add-radiator wizard on the list screen. A RadiatorDevice
 * listens on loopback UDP in place of the radiator, and the radiator address and port in Consts
 * point at it for each test. The phone's Wi-Fi connection and scan results are set through the
 * shadows of ConnectivityManager and WifiManager, and the wizard reacts to them. The tests check
 * the settings that reach the device, the radiator that the service records, and the errors when
 * the device is silent or the service refuses.
 */
package com.torvirix.delta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvirix.delta.model.members.Radiator;
import com.torvirix.delta.model.members.User;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.Host;
import stub.RadiatorDevice;

public class AddRadiatorTest extends AppCase {

	/**
	 * The network name a radiator advertises. Networks whose names start with "DW_" are treated as
	 * radiators.
	 */
	private static final String RADIATOR_NETWORK = "DW_00:1A:2B:3C:4D:5E";
	/**
	 * The MAC the wizard derives from the network name: the part after "DW_" with the colons
	 * removed.
	 */
	private static final String RADIATOR_MAC = "001A2B3C4D5E";

	private RadiatorDevice device;

	@Before
	public void startDevice() throws Exception {
		device = new RadiatorDevice();
		// Started on port 0, and port() then gives the port that the app must use.
		device.start(0);
		Consts.RADIATOR_ADDRESS = "127.0.0.1";
		Consts.RADIATOR_UDP_PORT = device.port();
	}

	@After
	public void stopDevice() {
		device.stop();
		// These statics are not among those that AppCase resets, so the defaults are restored
		// here.
		Consts.RADIATOR_ADDRESS = "192.168.4.1";
		Consts.RADIATOR_UDP_PORT = 9000;
	}

	@Test
	public void addRadiatorThroughTheFourSteps() {
		ParentActivity parent = logIn();

		// Step 1: closing it goes back to the list; Next waits for the radiator's network
		openAddRadiator(parent);
		parent.findViewById(R.id.close).performClick();
		Host.settle();
		assertTrue(parent.findViewById(R.id.radiator_list).isShown());
		// Closing at step 1 leaves no MAC behind.
		assertEquals("", parent.addRadiatorMAC);
		joinWifi("HomeNet");
		openAddRadiator(parent);
		View next = parent.findViewById(R.id.next);
		Host.settle();
		// While the phone is on the home network, Next stays disabled. It becomes enabled once the
		// phone joins the radiator's network.
		assertFalse(next.isEnabled());
		joinWifi(RADIATOR_NETWORK);
		Host.waitUntil(next::isEnabled);
		next.performClick();
		Host.settle();
		assertEquals(RADIATOR_MAC, parent.addRadiatorMAC);

		// Step 2: the scanned networks without the radiators'; Next wants a name and a key
		scanFinds("HomeNet", RADIATOR_NETWORK, "DW_11:22:33:44:55:66", "Neighbours");
		Spinner networks = parent.findViewById(R.id.wifi_name);
		assertEquals(2, networks.getAdapter().getCount());
		assertEquals("HomeNet", networks.getAdapter().getItem(0));
		assertEquals("Neighbours", networks.getAdapter().getItem(1));
		next = parent.findViewById(R.id.next);
		((EditText) parent.findViewById(R.id.radiator_name)).setText("Salon");
		// A name alone is not enough; Next also needs a key.
		assertFalse(next.isEnabled());
		EditText key = parent.findViewById(R.id.wifi_password);
		key.setText("wifikey1");
		assertTrue(next.isEnabled());
		// The first click shows the key as plain text, and the second sets the password variation
		// again.
		parent.findViewById(R.id.show_password).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT, key.getInputType());
		parent.findViewById(R.id.show_password).performClick();
		assertTrue((key.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0);
		networks.setSelection(0);
		next.performClick();
		Host.settle();

		// Step 3: what was collected; Prev goes back to step 2, which keeps it
		assertEquals("Salon", text(parent, R.id.radiator_name));
		assertEquals("HomeNet", text(parent, R.id.wifi_name));
		// The summary names the radiator's own network, as the last words of the text.
		assertTrue(text(parent, R.id.add_radiator).endsWith(RADIATOR_NETWORK + "."));
		parent.findViewById(R.id.prev).performClick();
		Host.settle();
		// Step 2 is rebuilt, so a new scan fills the spinner again, while the name and key typed
		// earlier are kept.
		scanFinds("HomeNet");
		assertEquals("Salon", text(parent, R.id.radiator_name));
		assertEquals("wifikey1", text(parent, R.id.wifi_password));
		parent.findViewById(R.id.next).performClick();
		Host.settle();
		parent.findViewById(R.id.next).performClick();

		// Step 4: the radiator took the Wi-Fi settings; Next waits until the phone is back home
		View add = waitForStep4(parent);
		assertEquals("HomeNet", device.getWifiName());
		assertEquals("wifikey1", device.getWifiKey());
		assertEquals("127.0.0.1", device.getServerAddress());
		assertEquals(9001, device.getServerPort());
		Host.settle();
		// Add waits until the phone is back on the home network.
		assertFalse(add.isEnabled());
		joinWifi("HomeNet");
		Host.waitUntil(add::isEnabled);
		add.performClick();

		assertEquals(string(R.string.ui_label_radiator) + " Salon " + string(R.string.ui_label_radiator_addded),
				shownDialogMessage());
		JSONArray radiators = service.equipments(EMAIL).optJSONArray("radiators");
		assertEquals(1, radiators.length());
		assertEquals(RADIATOR_MAC, radiators.optJSONObject(0).optString("mac"));
		assertEquals("Salon", radiators.optJSONObject(0).optString("name"));
		ListView list = parent.findViewById(R.id.radiator_list);
		// Two rows: the new radiator, plus the last row that holds the add button.
		Host.waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("Salon", ((Radiator) list.getAdapter().getItem(0)).getName());
		assertEquals(1, User.getInstance().getRadiators().size());
	}

	@Test
	public void silentRadiatorAndRefusedRadiatorShowErrors() throws Exception {
		// Another user already owns this MAC, so the service later refuses it for the test user.
		service.addUser("bob@example.com", "secret34", "Durand", "Bob");
		service.addRadiator("bob@example.com", RADIATOR_MAC, "Bob's", 2);
		ParentActivity parent = logIn();
		openAddRadiator(parent);
		joinWifi(RADIATOR_NETWORK);
		Host.waitUntil(() -> parent.findViewById(R.id.next).isEnabled());
		parent.findViewById(R.id.next).performClick();
		Host.settle();
		// Only radiators around: no network to choose, so Next stays on this step
		scanFinds(RADIATOR_NETWORK);
		((EditText) parent.findViewById(R.id.radiator_name)).setText("Salon");
		((EditText) parent.findViewById(R.id.wifi_password)).setText("wifikey1");
		// With only radiator networks found, the spinner is empty and Next does not move on.
		parent.findViewById(R.id.next).performClick();
		Host.settle();
		assertTrue(parent.findViewById(R.id.wifi_name).isShown());
		scanFinds("HomeNet");
		parent.findViewById(R.id.next).performClick();
		Host.settle();

		// No answer to the set-up packet: the bad-MAC error, still on step 3
		try (DatagramSocket silent = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))) {
			// A bound socket that never answers, closed at the end of the block.
			Consts.RADIATOR_UDP_PORT = silent.getLocalPort();
			parent.findViewById(R.id.next).performClick();
			assertEquals(string(R.string.ui_alert_error_addrad_badmac), shownDialogMessage());
		}
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The device received nothing, and Prev is still shown, so the wizard stays at step 3.
		assertNull(device.getWifiName());
		assertTrue(parent.findViewById(R.id.prev).isShown());

		// The radiator answers, but the service refuses it: ErrorStrings' text
		Consts.RADIATOR_UDP_PORT = device.port();
		parent.findViewById(R.id.next).performClick();
		View add = waitForStep4(parent);
		joinWifi("HomeNet");
		Host.waitUntil(add::isEnabled);
		add.performClick();
		// The service's refusal comes out as the generic system error, and no radiator is added.
		assertEquals(string(R.string.system_error), shownDialogMessage());
		assertEquals(0, service.equipments(EMAIL).optJSONArray("radiators").length());
	}

	private static void openAddRadiator(ParentActivity parent) {
		ListView list = parent.findViewById(R.id.radiator_list);
		Host.waitUntil(() -> list.getAdapter() != null);
		int last = list.getAdapter().getCount() - 1;
		// The add button lives in the last row. getView builds that row with its listener, so
		// clicking the fresh view acts on the wizard.
		list.getAdapter().getView(last, null, list).findViewById(R.id.add_radiator).performClick();
		Host.settle();
	}

	/** Waits for step 4 and gives its Next button. */
	private static View waitForStep4(ParentActivity parent) {
		Host.waitUntil(() -> parent.findViewById(R.id.prev) == null && parent.findViewById(R.id.next) != null);
		return parent.findViewById(R.id.next);
	}

	/** The phone's Wi-Fi is connected to this network. */
	private static void joinWifi(String ssid) {
		ConnectivityManager manager = (ConnectivityManager) Consts.PARENT_ACTIVITY
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The SSID is wrapped in double quotes, as Android reports it in the network's extra info.
		shadowOf(wifi).setExtraInfo("\"" + ssid + "\"");
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
	}

	/** A Wi-Fi scan finds these networks. */
	private static void scanFinds(String... ssids) {
		WifiManager wifi = (WifiManager) Consts.PARENT_ACTIVITY.getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String ssid : ssids) {
			ScanResult result = new ScanResult();
			result.SSID = ssid;
			results.add(result);
		}
		shadowOf(wifi).setScanResults(results);
		// The broadcast makes the app read the new scan results, and settle lets it rebuild the
		// view.
		Consts.PARENT_ACTIVITY.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		Host.settle();
	}

	private static String text(ParentActivity parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
