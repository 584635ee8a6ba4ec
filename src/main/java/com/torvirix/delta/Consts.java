/*
 * Holds the app's global state as mutable statics: the current screens, the selection, the login
 * flags, the server and radiator addresses, and the UI layout choices. Screens, actions and
 * services read and write these fields directly, so whichever code last set a field decides what
 * everyone else reads. It also holds the enums, and the conversions between the service's mode and
 * program codes and those enums. The fields outlive a screen, which is why the tests reset them
 * before each run.
 */
package com.torvirix.delta;

import android.util.Pair;

import com.torvirix.delta.model.members.Lifezone;
import com.torvirix.delta.model.members.Radiator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared static state and the enums that the screens, actions and services read.
 */
public class Consts {

	/** Type of the request that completed, as the services set it and onComplete reads it */
	public enum TYPE {
		DEFAULT, LOGIN, CREATE_ACCOUNT, NEW_PASSWORD, UPDATE_ACCOUNT, GET_EQUIPMENT, REFRESH, SEND_MODE, ADD_RADIATOR
	}

	/** Modes of a radiator or a lifezone; "cmd" is the ordinal minus one, so UNKNOWN is never sent */
	public enum MODE {
		UNKNOWN, SHUTDOWN, FREE, COMFORT, ECONOMIC, FROST, AUTOMATIC, SIGNAL, P1, P2, P3, P4
	}

	public static class Mode {
		/**
		 * The service gives a mode as the command that set it: the ordinal minus one, in hexadecimal.
		 */
		public static MODE get(String value) {
			try {
				// Parses the code as hexadecimal and adds one. For example "3" gives 4, which is
				// ECONOMIC; "0" gives SHUTDOWN; "a" gives 11, which is P4.
				int ordinal = Integer.parseInt(value, 16) + 1;
				// A code of "-1" gives 0, and "b" gives 12, which equals the number of values.
				// Both fall outside the range and end as UNKNOWN.
				if (ordinal > 0 && ordinal < MODE.values().length)
					return MODE.values()[ordinal];
			} catch (NumberFormatException e) {
			}
			// Text that is not hexadecimal, or null, throws NumberFormatException, which also ends
			// here.
			return MODE.UNKNOWN;
		}
	}

	/** Mode of a weekly program slot, one character per half hour in the day strings */
	public enum PROGRAM_MODE {
		UNKNOWN('0'), COMFORT('1'), ECONOMIC('2'), FROST('3');

		private final char charValue;

		PROGRAM_MODE(char charValue) {
			this.charValue = charValue;
		}

		public char getCharValue() {
			return charValue;
		}
	}

	public static class Program_Mode {
		/** @return the mode written as this character, or null */
		public static PROGRAM_MODE get(char value) {
			// Linear search over the four values. A character such as '4' matches none, so the
			// method returns null rather than UNKNOWN.
			for (PROGRAM_MODE mode : PROGRAM_MODE.values())
				if (mode.getCharValue() == value)
					return mode;
			return null;
		}
	}

	public enum DAYS_OF_WEEK {
		/**
		 * The second value is a fixed English day name, not a localized one.
		 */
		MONDAY("mon", "Monday"), TUESDAY("tue", "Tuesday"), WEDNESDAY("wed", "Wednesday"), THURSDAY("thu", "Thursday"),
		FRIDAY("fri", "Friday"), SATURDAY("sat", "Saturday"), SUNDAY("sun", "Sunday");

		/** The service's field for the day */
		private final String key;
		private final String localeValue;

		DAYS_OF_WEEK(String key, String localeValue) {
			this.key = key;
			this.localeValue = localeValue;
		}

		public String getKey() {
			return key;
		}

		public String getLocaleValue() {
			return localeValue;
		}
	}

	/** Lifezone colours in the swatches' order; the value is the service's colour code */
	public enum LIFEZONE_COLOR {
		/**
		 * The codes come from the ordinal, so reordering these constants changes what is sent: RED
		 * is 1 and PINK is 9.
		 */
		RED, BLUE, GREEN, ORANGE, BEIGE, GREY, YELLOW, PURPLE, PINK;

		public int getValue() {
			return ordinal() + 1;
		}
	}

	public enum GRAVITY {
		LEFT, CENTER, RIGHT
	}

	/** The heating service's address; a setting, so that it can point elsewhere */
	public static String SERVER_ADDRESS = "https://api.heating-service.example/mobapp";
	/** The address of a radiator on its own set-up network */
	public static String RADIATOR_ADDRESS = "192.168.4.1";

	/**
	 * Set by each screen when it is created. These fields are null before that, and callers such
	 * as MenuItemClickListener use them without a null check.
	 */
	public static ParentActivity PARENT_ACTIVITY;
	public static LoginActivity LOGIN_ACTIVITY;
	public static RegisterActivity REGISTER_ACTIVITY;

	public static Radiator RADIATOR_SELECTED;
	public static Lifezone LIFEZONE_SELECTED;

	/**
	 * While true, LoginActivity does not log in by itself. A successful login sets it back to
	 * false.
	 */
	public static boolean FROM_PARENT_ACTIVITY = false;
	public static boolean AUTO_CONNECT_VALUE = false;
	/**
	 * When not null, it takes precedence over the stored login when the login screen fills its
	 * email field.
	 */
	public static String tmpEmail;

	/** Every countries_array entry and its zone id */
	public static final Map<String, Integer> spinnerCountryMap = new HashMap<String, Integer>();
	static {
		spinnerCountryMap.put("France", 1);
		spinnerCountryMap.put("Belgium", 2);
		spinnerCountryMap.put("Switzerland", 3);
		spinnerCountryMap.put("Germany", 4);
		spinnerCountryMap.put("United Kingdom", 5);
	}

	/** UDP server of the heating service, given by the login reply */
	public static int[] SERVER_IP_ADDRESS = new int[] { 0, 0, 0, 0 };
	public static String SERVER_UDP_PORT = "0";
	/**
	 * Non-final so that the tests can point it at a local port.
	 */
	public static Integer RADIATOR_UDP_PORT = 9000;

	public static List<Pair<Object, Object>> openedItem = new ArrayList<Pair<Object, Object>>();
	/** Ids of the radiators ticked in the lifezone edition */
	public static List<Integer> radiatorList = new ArrayList<Integer>();

	/**
	 * -1 means no row is opened.
	 */
	public static int RADIATOR_OPENED = -1;
	public static int LIFEZONE_OPENED = -1;
	public static GRAVITY RADIATOR_GRAVITY = GRAVITY.CENTER;
	public static GRAVITY LIFEZONE_GRAVITY = GRAVITY.LEFT;

	public static boolean check = false;

	/** Screen width in dp below which the rows are shrunk */
	public static final int MAX_SCREEN_SIZE = 360;
}
