/*
 * Stand-in for the heating service, written for running the app here: an HTTP server on 127.0.0.1
 * that answers the app's POSTs to /mobapp from accounts, radiators and lifezones kept in memory.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeatingService {

	/** Keys of the days' program strings, Monday first */
	public static final String[] DAYS = { "mon", "tue", "wed", "thu", "fri", "sat", "sun" };
	/** Program-mode characters, one per half hour in a day's program string */
	public static final char PROGRAM_UNKNOWN = '0';
	public static final char PROGRAM_COMFORT = '1';
	public static final char PROGRAM_ECONOMIC = '2';
	public static final char PROGRAM_FROST = '3';
	public static final int SLOTS_PER_DAY = 48;

	/** Mode of a new radiator or lifezone: the command of the free mode */
	public static final String MODE_FREE = "1";
	/** Command value (hexadecimal) of the shut-down mode */
	public static final int CMD_SHUTDOWN = 0;
	/** A command as the app sends it: its mode's code in hexadecimal, maybe with a leading "0" */
	private static final String COMMAND = "[0-9a-fA-F]{1,4}";
	/** Defaults of a new radiator */
	public static final int DEFAULT_TEMPERATURE = 19;
	public static final int DEFAULT_COMFORT = 21;
	public static final int DEFAULT_ECO = 17;
	public static final int DEFAULT_FIRMWARE = 1;
	public static final int DEFAULT_REGULATION = 2;

	/** The UDP server that the login reply gives to the app */
	public static final String UDP_SERVER_ADDRESS = "127.0.0.1";
	public static final String UDP_SERVER_PORT = "9001";

	private static class Radiator {
		int id;
		String mac;
		String name;
		String mode = MODE_FREE;
		int stemp = DEFAULT_TEMPERATURE;
		int ctemp = DEFAULT_TEMPERATURE;
		int idlzone;
		int fmversion = DEFAULT_FIRMWARE;
		int regulversion = DEFAULT_REGULATION;
		boolean dmvteco, dmvtalert, dwinopen;
		int comtemp = DEFAULT_COMFORT;
		int ecotemp = DEFAULT_ECO;
		Map<String, String> programs = new HashMap<String, String>();
	}

	private static class Lifezone {
		int id;
		String name;
		int color;
		String mode = MODE_FREE;
		int stemp = DEFAULT_TEMPERATURE;
	}

	private static class User {
		String email;
		String pass;
		String lastName, firstName;
		int idZone;
		boolean notif;
		Map<Integer, Radiator> radiators = new LinkedHashMap<Integer, Radiator>();
		Map<Integer, Lifezone> lifezones = new LinkedHashMap<Integer, Lifezone>();
	}

	/** An error reply with the given code */
	private static class Failure extends Exception {
		private static final long serialVersionUID = 1L;
		final String code;

		Failure(String code) {
			super(code);
			this.code = code;
		}
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private int nextRadiatorId = 1;
	private int nextLifezoneId = 1;
	private HttpServer server;

	// ---------------------------------------------------------------- server

	/** Starts listening on 127.0.0.1:port (0: any free port). */
	public synchronized void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/mobapp", this::handle);
		server.start();
	}

	/** The bound port */
	public synchronized int port() {
		return server.getAddress().getPort();
	}

	public synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		JSONObject reply;
		try {
			String body = decode(readAll(exchange.getRequestBody()));
			String[] credentials = basicCredentials(exchange.getRequestHeaders().getFirst("Authorization"));
			reply = answer(credentials[0], credentials[1], body);
		} catch (RuntimeException e) {
			reply = error("sys");
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Runs one request: credentials from the Authorization header, the action and its fields from the body. */
	private synchronized JSONObject answer(String email, String pass, String body) {
		try {
			JSONObject request;
			try {
				request = new JSONObject(body);
			} catch (JSONException e) {
				throw new Failure("wf");
			}
			String action = request.optString("do");
			Object result;
			if (action.equals("cacc"))
				result = createAccount(request);
			else if (action.equals("npwd"))
				result = newPassword(request);
			else {
				User user = authenticate(email, pass);
				switch (action) {
				case "login": result = login(user); break;
				case "gequ": result = equipments(user); break;
				case "scmdrad": result = radiatorCommand(user, request); break;
				case "scmdlzone": result = lifezoneCommand(user, request); break;
				case "urad": result = updateRadiator(user, request); break;
				case "uprad": result = updatePrograms(user, request); break;
				case "rrad": result = removeRadiator(user, request); break;
				case "arad": result = addRadiator(user, request); break;
				case "alzone": result = editLifezone(user, request, null); break;
				case "ulzone": result = editLifezone(user, request, lifezone(user, intField(request, "id"))); break;
				case "rlzone": result = removeLifezone(user, request); break;
				case "uacc": result = updateAccount(user, request); break;
				default: throw new Failure("sys");
				}
			}
			return new JSONObject().put("result", result);
		} catch (Failure f) {
			return error(f.code);
		} catch (JSONException e) {
			// a field of the wrong type (e.g. "dmvteco": "maybe")
			return error("wf");
		}
	}

	private static JSONObject error(String code) {
		try {
			return new JSONObject().put("error", new JSONObject().put("errno", code));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- actions

	private User authenticate(String email, String pass) throws Failure {
		User user = email == null ? null : users.get(key(email));
		if (user == null || pass == null || !user.pass.equalsIgnoreCase(pass))
			throw new Failure("l");
		return user;
	}

	private JSONObject createAccount(JSONObject request) throws Failure, JSONException {
		String email = textField(request, "email");
		String pass = textField(request, "pass");
		String lastName = textField(request, "lname");
		String firstName = textField(request, "fname");
		int idZone = intField(request, "zid");
		if (users.containsKey(key(email)))
			throw new Failure("e");
		User user = newUser(email, pass, lastName, firstName, idZone, false);
		return userJson(user);
	}

	private JSONObject newPassword(JSONObject request) throws Failure, JSONException {
		String email = textField(request, "email");
		if (!users.containsKey(key(email)))
			throw new Failure("e");
		return new JSONObject().put("email", email);
	}

	private JSONObject login(User user) throws JSONException {
		JSONObject config = new JSONObject();
		config.put("udp_serv_address", UDP_SERVER_ADDRESS);
		config.put("udp_serv_port", UDP_SERVER_PORT);
		return new JSONObject().put("user", userJson(user)).put("config", config);
	}

	private JSONObject updateAccount(User user, JSONObject request) throws Failure, JSONException {
		String oldPass = textField(request, "pass");
		String email = textField(request, "email");
		String firstName = textField(request, "fname");
		String lastName = textField(request, "lname");
		int idZone = intField(request, "zid");
		String newPass = request.optString("npass", "");
		newPass = newPass.isEmpty() || request.isNull("npass") ? null : checkSha1(newPass);
		boolean notif = request.has("notif") ? request.getBoolean("notif") : user.notif;
		if (!user.pass.equalsIgnoreCase(oldPass))
			throw new Failure("p");
		User other = users.get(key(email));
		if (other != null && other != user)
			throw new Failure("e");
		users.remove(key(user.email));
		user.email = email;
		users.put(key(email), user);
		user.firstName = firstName;
		user.lastName = lastName;
		user.idZone = idZone;
		user.notif = notif;
		if (newPass != null)
			user.pass = newPass;
		return userJson(user);
	}

	private JSONObject equipments(User user) throws JSONException {
		JSONArray radiators = new JSONArray();
		for (Radiator r : user.radiators.values())
			radiators.put(radiatorJson(r));
		JSONArray lifezones = new JSONArray();
		for (Lifezone z : user.lifezones.values())
			lifezones.put(lifezoneJson(z));
		return new JSONObject().put("radiators", radiators).put("livingzones", lifezones);
	}

	/** scmdrad: "id" (one id, or several separated by commas), "cmd", optional "params" (the FREE temperature) */
	private JSONObject radiatorCommand(User user, JSONObject request) throws Failure, JSONException {
		String cmd = command(request);
		Integer temperature = temperature(request, cmd);
		List<Radiator> targets = new ArrayList<Radiator>();
		for (String id : textField(request, "id").split(","))
			targets.add(radiator(user, parseInt(id.trim())));
		for (Radiator r : targets)
			apply(r, cmd, temperature);
		return new JSONObject().put("cmd", cmd);
	}

	/** scmdlzone: "id", "cmd", optional "params"; the lifezone's radiators get the command too */
	private JSONObject lifezoneCommand(User user, JSONObject request) throws Failure, JSONException {
		String cmd = command(request);
		Integer temperature = temperature(request, cmd);
		Lifezone zone = lifezone(user, intField(request, "id"));
		zone.mode = cmd;
		if (temperature != null)
			zone.stemp = temperature;
		for (Radiator r : user.radiators.values())
			if (r.idlzone == zone.id)
				apply(r, cmd, temperature);
		return new JSONObject().put("cmd", cmd);
	}

	private static void apply(Radiator r, String cmd, Integer temperature) {
		r.mode = cmd;
		if (temperature != null)
			r.stemp = temperature;
	}

	/** urad: "id", "name", optional "dmvteco", "dmvtalert", "dwinopen", "comtemp", "ecotemp" */
	private JSONObject updateRadiator(User user, JSONObject request) throws Failure, JSONException {
		Radiator r = radiator(user, intField(request, "id"));
		String name = textField(request, "name");
		// Read everything before changing anything, so a bad field changes nothing
		boolean dmvteco = request.has("dmvteco") ? request.getBoolean("dmvteco") : r.dmvteco;
		boolean dmvtalert = request.has("dmvtalert") ? request.getBoolean("dmvtalert") : r.dmvtalert;
		boolean dwinopen = request.has("dwinopen") ? request.getBoolean("dwinopen") : r.dwinopen;
		int comtemp = request.has("comtemp") ? intField(request, "comtemp") : r.comtemp;
		int ecotemp = request.has("ecotemp") ? intField(request, "ecotemp") : r.ecotemp;
		r.name = name;
		r.dmvteco = dmvteco;
		r.dmvtalert = dmvtalert;
		r.dwinopen = dwinopen;
		r.comtemp = comtemp;
		r.ecotemp = ecotemp;
		return radiatorJson(r);
	}

	/** uprad: "id" and, for each day sent, its 48-character program string under the day's key */
	private JSONObject updatePrograms(User user, JSONObject request) throws Failure, JSONException {
		Radiator r = radiator(user, intField(request, "id"));
		Map<String, String> programs = new HashMap<String, String>();
		for (String day : DAYS)
			if (request.has(day))
				programs.put(day, checkProgram(request.getString(day)));
		if (programs.isEmpty())
			throw new Failure("wf");
		r.programs.putAll(programs);
		return radiatorJson(r);
	}

	/** rrad: "id" */
	private JSONObject removeRadiator(User user, JSONObject request) throws Failure, JSONException {
		Radiator r = radiator(user, intField(request, "id"));
		user.radiators.remove(r.id);
		return new JSONObject().put("id", r.id);
	}

	/** arad: "mmac", "name" */
	private JSONObject addRadiator(User user, JSONObject request) throws Failure, JSONException {
		String mac = textField(request, "mmac");
		String name = textField(request, "name");
		for (User u : users.values())
			for (Radiator r : u.radiators.values())
				if (r.mac != null && r.mac.equalsIgnoreCase(mac))
					throw new Failure("sys");
		Radiator r = newRadiator(user, mac, name);
		return new JSONObject().put("id", r.id);
	}

	/** alzone / ulzone: "name", "ccode", "radids" (ids separated by commas, maybe empty), and "id" for ulzone */
	private JSONObject editLifezone(User user, JSONObject request, Lifezone zone) throws Failure, JSONException {
		String name = textField(request, "name");
		int color = intField(request, "ccode");
		List<Radiator> members = new ArrayList<Radiator>();
		for (String id : request.optString("radids", "").split(","))
			if (!id.trim().isEmpty())
				members.add(radiator(user, parseInt(id.trim())));
		if (zone == null) {
			zone = new Lifezone();
			zone.id = nextLifezoneId++;
			user.lifezones.put(zone.id, zone);
		}
		zone.name = name;
		zone.color = color;
		for (Radiator r : user.radiators.values())
			if (r.idlzone == zone.id)
				r.idlzone = 0;
		for (Radiator r : members)
			r.idlzone = zone.id;
		return new JSONObject().put("id", zone.id);
	}

	/** rlzone: "id"; its radiators are left without a lifezone */
	private JSONObject removeLifezone(User user, JSONObject request) throws Failure, JSONException {
		Lifezone zone = lifezone(user, intField(request, "id"));
		user.lifezones.remove(zone.id);
		for (Radiator r : user.radiators.values())
			if (r.idlzone == zone.id)
				r.idlzone = 0;
		return new JSONObject().put("id", zone.id);
	}

	// ---------------------------------------------------------------- helpers

	private static Radiator radiator(User user, int id) throws Failure {
		Radiator r = user.radiators.get(id);
		if (r == null)
			throw new Failure("sys");
		return r;
	}

	private static Lifezone lifezone(User user, int id) throws Failure {
		Lifezone z = user.lifezones.get(id);
		if (z == null)
			throw new Failure("sys");
		return z;
	}

	/** A non-empty string field, else "wf" */
	private static String textField(JSONObject request, String name) throws Failure {
		String value = request.optString(name, "");
		if (value.isEmpty() || request.isNull(name))
			throw new Failure("wf");
		return value;
	}

	private static int intField(JSONObject request, String name) throws Failure {
		return parseInt(textField(request, name).trim());
	}

	private static int parseInt(String value) throws Failure {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new Failure("wf");
		}
	}

	/** The command as sent; it must be a hexadecimal number */
	private static String command(JSONObject request) throws Failure {
		String cmd = textField(request, "cmd");
		if (!cmd.matches(COMMAND))
			throw new Failure("wf");
		return cmd;
	}

	/** "params", the FREE mode's temperature: read only with the FREE command, left aside with any other */
	private static Integer temperature(JSONObject request, String cmd) throws Failure {
		String value = request.optString("params", "");
		return value.isEmpty() || Integer.parseInt(cmd, 16) != Integer.parseInt(MODE_FREE, 16) ? null : parseInt(value.trim());
	}

	private static String checkProgram(String program) throws Failure {
		if (program.length() != SLOTS_PER_DAY)
			throw new Failure("wf");
		for (char c : program.toCharArray())
			if (c != PROGRAM_UNKNOWN && c != PROGRAM_COMFORT && c != PROGRAM_ECONOMIC && c != PROGRAM_FROST)
				throw new Failure("wf");
		return program;
	}

	private static String checkSha1(String pass) throws Failure {
		if (!pass.matches("[0-9a-fA-F]{40}"))
			throw new Failure("wf");
		return pass.toLowerCase();
	}

	private static String emptyProgram() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < SLOTS_PER_DAY; i++)
			b.append(PROGRAM_UNKNOWN);
		return b.toString();
	}

	private static String key(String email) {
		return email.trim().toLowerCase();
	}

	private User newUser(String email, String pass, String lastName, String firstName, int idZone, boolean notif)
			throws Failure {
		User user = new User();
		user.email = email;
		user.pass = checkSha1(pass);
		user.lastName = lastName;
		user.firstName = firstName;
		user.idZone = idZone;
		user.notif = notif;
		users.put(key(email), user);
		return user;
	}

	private Radiator newRadiator(User user, String mac, String name) {
		Radiator r = new Radiator();
		r.id = nextRadiatorId++;
		r.mac = mac;
		r.name = name;
		for (String day : DAYS)
			r.programs.put(day, emptyProgram());
		user.radiators.put(r.id, r);
		return r;
	}

	private static JSONObject userJson(User user) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("last_name", user.lastName);
		json.put("first_name", user.firstName);
		json.put("email", user.email);
		json.put("id_zone", user.idZone);
		json.put("notif", user.notif);
		return json;
	}

	private static JSONObject radiatorJson(Radiator r) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", r.id);
		json.put("mac", r.mac);
		json.put("name", r.name);
		json.put("stemp", r.stemp);
		json.put("ctemp", r.ctemp);
		json.put("mode", r.mode);
		json.put("hascmd", false);
		json.put("heating", isHeating(r));
		json.put("timeout", false);
		json.put("idlzone", r.idlzone);
		json.put("fmversion", r.fmversion);
		json.put("regulversion", r.regulversion);
		json.put("dmvtalert", r.dmvtalert);
		json.put("dmvteco", r.dmvteco);
		json.put("dwinopen", r.dwinopen);
		json.put("comtemp", r.comtemp);
		json.put("ecotemp", r.ecotemp);
		for (String day : DAYS)
			json.put(day, r.programs.get(day));
		return json;
	}

	/** A radiator heats when it is not shut down and the room is below its set temperature */
	private static boolean isHeating(Radiator r) {
		return Integer.parseInt(r.mode, 16) != CMD_SHUTDOWN && r.ctemp < r.stemp;
	}

	private static JSONObject lifezoneJson(Lifezone z) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", z.id);
		json.put("name", z.name);
		json.put("color", z.color);
		json.put("mode", z.mode);
		json.put("stemp", z.stemp);
		return json;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/** Some of the app's requests are sent in UTF-8, others (StringEntity without a charset) in ISO-8859-1 */
	private static String decode(byte[] body) {
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(body)).toString();
		} catch (CharacterCodingException e) {
			return new String(body, StandardCharsets.ISO_8859_1);
		}
	}

	/** Email and SHA1 of a Basic Authorization header; nulls when there is none */
	private static String[] basicCredentials(String header) {
		if (header == null || !header.startsWith("Basic "))
			return new String[2];
		String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		int colon = pair.lastIndexOf(':');
		return colon < 0 ? new String[2] : new String[] { pair.substring(0, colon), pair.substring(colon + 1) };
	}

	// ---------------------------------------------------------------- set-up and reading back

	/** Lowercase hexadecimal SHA1 of the password, as the app sends it */
	public static String sha1(String password) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA1").digest(password.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Adds an account with no equipment. */
	public synchronized void addUser(String email, String password, String lastName, String firstName) {
		try {
			if (users.containsKey(key(email)))
				throw new IllegalArgumentException("email already used: " + email);
			newUser(email, sha1(password), lastName, firstName, 1, false);
		} catch (Failure f) {
			throw new IllegalArgumentException(f);
		}
	}

	/**
	 * Adds an account as a seed file writes it: "email", "password" (or "pass", its SHA1),
	 * "last_name", "first_name", "id_zone", "notif", and "radiators" and "livingzones" in the form
	 * gequ gives them (fields left out take the defaults; "id" may be left out too).
	 */
	public synchronized void addUser(JSONObject seed) throws JSONException {
		String email = seed.getString("email");
		if (users.containsKey(key(email)))
			throw new IllegalArgumentException("email already used: " + email);
		User user = new User();
		user.email = email;
		user.pass = seed.has("password") ? sha1(seed.getString("password")) : seed.getString("pass").toLowerCase();
		user.lastName = seed.optString("last_name", "");
		user.firstName = seed.optString("first_name", "");
		user.idZone = seed.optInt("id_zone", 1);
		user.notif = seed.optBoolean("notif", false);
		JSONArray zones = seed.optJSONArray("livingzones");
		for (int i = 0; zones != null && i < zones.length(); i++) {
			JSONObject z = zones.getJSONObject(i);
			Lifezone zone = new Lifezone();
			zone.id = z.has("id") ? z.getInt("id") : nextLifezoneId;
			if (lifezoneIdUsed(zone.id) || user.lifezones.containsKey(zone.id))
				throw new IllegalArgumentException("lifezone id already used: " + zone.id);
			nextLifezoneId = Math.max(nextLifezoneId, zone.id + 1);
			zone.name = z.getString("name");
			zone.color = z.optInt("color", 1);
			zone.mode = seedMode(z);
			zone.stemp = z.optInt("stemp", DEFAULT_TEMPERATURE);
			user.lifezones.put(zone.id, zone);
		}
		JSONArray radiators = seed.optJSONArray("radiators");
		for (int i = 0; radiators != null && i < radiators.length(); i++) {
			JSONObject s = radiators.getJSONObject(i);
			int id = s.has("id") ? s.getInt("id") : nextRadiatorId;
			if (radiatorIdUsed(id) || user.radiators.containsKey(id))
				throw new IllegalArgumentException("radiator id already used: " + id);
			nextRadiatorId = Math.max(nextRadiatorId, id + 1);
			Radiator r = new Radiator();
			r.id = id;
			r.mac = s.optString("mac", null);
			r.name = s.getString("name");
			r.mode = seedMode(s);
			r.stemp = s.optInt("stemp", DEFAULT_TEMPERATURE);
			r.ctemp = s.optInt("ctemp", DEFAULT_TEMPERATURE);
			r.idlzone = s.optInt("idlzone", 0);
			if (r.idlzone != 0 && !user.lifezones.containsKey(r.idlzone))
				throw new IllegalArgumentException("unknown lifezone " + r.idlzone);
			r.fmversion = s.optInt("fmversion", DEFAULT_FIRMWARE);
			r.regulversion = s.optInt("regulversion", DEFAULT_REGULATION);
			r.dmvteco = s.optBoolean("dmvteco", false);
			r.dmvtalert = s.optBoolean("dmvtalert", false);
			r.dwinopen = s.optBoolean("dwinopen", false);
			r.comtemp = s.optInt("comtemp", DEFAULT_COMFORT);
			r.ecotemp = s.optInt("ecotemp", DEFAULT_ECO);
			for (String day : DAYS) {
				try {
					r.programs.put(day, s.has(day) ? checkProgram(s.getString(day)) : emptyProgram());
				} catch (Failure f) {
					throw new IllegalArgumentException("bad program for " + day + " of " + r.name);
				}
			}
			user.radiators.put(r.id, r);
		}
		users.put(key(email), user);
	}

	private static String seedMode(JSONObject seed) {
		String mode = seed.optString("mode", MODE_FREE);
		if (!mode.matches(COMMAND))
			throw new IllegalArgumentException("bad mode " + mode);
		return mode;
	}

	/** Adds a radiator to an account, as arad does; returns its id. */
	public synchronized int addRadiator(String email, String mac, String name, int regulVersion) {
		Radiator r = newRadiator(existing(email), mac, name);
		r.regulversion = regulVersion;
		return r.id;
	}

	/** Adds a lifezone holding the given radiators to an account, as alzone does; returns its id. */
	public synchronized int addLifezone(String email, String name, int color, int... radiatorIds) {
		User user = existing(email);
		Lifezone zone = new Lifezone();
		zone.id = nextLifezoneId++;
		zone.name = name;
		zone.color = color;
		for (int id : radiatorIds) {
			if (!user.radiators.containsKey(id))
				throw new IllegalArgumentException("unknown radiator " + id);
			user.radiators.get(id).idlzone = zone.id;
		}
		user.lifezones.put(zone.id, zone);
		return zone.id;
	}

	/** Loads the accounts of a seed file: {"users": [ account as addUser(JSONObject) takes it, … ]} */
	public void load(InputStream seed) throws IOException, JSONException {
		JSONArray list = new JSONObject(new String(readAll(seed), StandardCharsets.UTF_8)).getJSONArray("users");
		for (int i = 0; i < list.length(); i++)
			addUser(list.getJSONObject(i));
	}

	public void load(String seedFile) throws IOException, JSONException {
		try (InputStream in = new FileInputStream(seedFile)) {
			load(in);
		}
	}

	/** The account as the login reply gives it, plus "pass" (the stored SHA1); null when unknown */
	public synchronized JSONObject user(String email) {
		User user = users.get(key(email));
		if (user == null)
			return null;
		try {
			return userJson(user).put("pass", user.pass);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** What gequ answers to this account: {"radiators": […], "livingzones": […]} */
	public synchronized JSONObject equipments(String email) {
		try {
			return equipments(existing(email));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private User existing(String email) {
		User user = users.get(key(email));
		if (user == null)
			throw new IllegalArgumentException("unknown user " + email);
		return user;
	}

	private boolean radiatorIdUsed(int id) {
		for (User u : users.values())
			if (u.radiators.containsKey(id))
				return true;
		return false;
	}

	private boolean lifezoneIdUsed(int id) {
		for (User u : users.values())
			if (u.lifezones.containsKey(id))
				return true;
		return false;
	}

	/** Manual start: java stub.HeatingService [port [seed file]] */
	public static void main(String[] args) throws Exception {
		HeatingService service = new HeatingService();
		service.load(args.length > 1 ? args[1] : "stubs/host/stub/seed.json");
		service.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Heating service on http://127.0.0.1:" + service.port() + "/mobapp");
	}
}
