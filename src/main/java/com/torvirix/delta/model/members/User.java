/*
 * Keeps the signed-in user's profile and credentials, plus the radiators and lifezones they own,
 * each map keyed by its item's server id. getInstance lazily creates one shared instance, and the
 * request services read their credentials from it. The public constructor also allows separate
 * instances, which getInstance never returns. setPassword stores the plain text and derives a
 * lowercase SHA1 hex digest, and the request services send that digest as the password in each
 * Authorization header.
 */
package com.torvirix.delta.model.members;

import com.torvirix.delta.Consts;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton, Java Bean which defines a User data structure
 */
public class User {

	/**
	 * This HashMap store every radiator owned by the user
	 */
	private Map<Integer, Radiator> radiators;

	/**
	 * This HashMap store every lifezones owned by the user
	 */
	private Map<Integer, Lifezone> lifezones;

	/**
	 * Whether the user enabled notifications
	 */
	private boolean areNotificationsEnabled;

	/**
	 * User's family name
	 */
	private String name;

	/**
	 * User's firstname
	 */
	private String firstname;

	/**
	 * User's login, it means his e-mail
	 */
	private String login;

	/**
	 * The country of the user
	 */
	private String country;

	/**
	 * User's plain password
	 */
	private String password;

	/**
	 * User's hashed password, generated from the setup password
	 */
	private String passwordSHA1;

	private static User _currentUser = null;

	public User() {

		// initializes everything
		radiators = new HashMap<Integer, Radiator>();
		lifezones = new HashMap<Integer, Lifezone>();
	}

	/**
	 * Allows access to the current user instance, works as a singleton
	 * @return Current user
	 */
	public static User getInstance() {

		// The first call creates the instance, and every later call returns that same object,
		// because nothing here sets _currentUser back to null.
		if(_currentUser == null) {
			_currentUser = new User();
		}
		return _currentUser;
	}


	/**
	 * Stores the password and computes its SHA1 hex digest
	 * @param password the plain password
	 */
	private void digestPassword(String password) {

		try {
			this.password = password;
			// If no provider offers "SHA1", the exception is printed and passwordSHA1 keeps its
			// previous value, even though password has already been updated above.
			MessageDigest digester = MessageDigest.getInstance("SHA1");
			digester.update(password.getBytes());
			byte [] digest = digester.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// toHexString drops leading zeros, so bytes 0 to 15 get a "0" prefix to keep two
				// digits each. For example, byte 0x0A becomes "0a" rather than "a", and a 20-byte
				// digest yields 40 characters.
				if ((digest[i] < 0x10) && (digest[i] >= 0)) {
					hexString.append("0");
				}
				// Masking with 0xFF turns a negative byte into 128..255, so -1 becomes "ff"
				// instead of a sign-extended eight-digit value.
				hexString.append(Integer.toHexString(0xFF & digest[i]));
			}
			passwordSHA1 = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}


	/**
	 * @return User's family name
	 */
	public String getName() {
		return name;
	}


	/**
	 * @param familyName
	 */
	public void setName(String familyName) {
		this.name = familyName;
	}


	/**
	 * @return first name of the user
	 */
	public String getFirstname() {
		return firstname;
	}


	/**
	 * @param firstname
	 */
	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}


	/**
	 * @return login of the user
	 */
	public String getLogin() {
		return login;
	}


	/**
	 * @param login
	 */
	public void setLogin(String login) {
		this.login = login;
	}


	/**
	 * @return user's password
	 */
	public String getPassword() {
		return password;
	}


	/**
	 * @param password
	 */
	public void setPassword(String password) {
		digestPassword(password);
		this.password = password;
	}


	/**
	 * @return user's password in SHA1
	 */
	public String getPasswordSHA1() {
		return passwordSHA1;
	}


	/**
	 * @param passwordSHA1 the SHA1 hashed password
	 */
	public void setPasswordSHA1(String passwordSHA1) {
		this.passwordSHA1 = passwordSHA1;
	}


	/**
	 * @return If user authorized notifications
	 */
	public boolean areNotificationsEnabled() {
		return areNotificationsEnabled;
	}

	/**
	 * @param isNotificationEnabled, true if user enabled notifications
	 */
	public void setNotificationsEnabled(boolean isNotificationEnabled) {
		this.areNotificationsEnabled = isNotificationEnabled;
	}

	/**
	 * This method resets user parameters in memory
	 * This method does nothing in files or in databases
	 */
	public void reset() {
		// Only the text fields are cleared to empty strings. The radiator and lifezone maps, the
		// country and the notification flag keep their values.
		this.name = "";
		this.firstname = "";
		this.login = "";
		this.password = "";
		this.passwordSHA1 = "";
	}

	/**
	 * @param code the user's country code
	 */
	public void setCountry(int code) {
		// Does a reverse lookup in Consts.spinnerCountryMap: the key whose value equals code is
		// kept, and if several keys share that value, the last one iterated wins. An unknown code
		// sets country to an empty string, not null.
		String tmp = "";
		for (Map.Entry<String, Integer> entry : Consts.spinnerCountryMap.entrySet()) {
			if(code == entry.getValue()) {
				tmp = entry.getKey();
			}
		}

		this.country=tmp;

	}

	/**
	 * @return the user's country, or null if not set
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * @return The hashmap containing all radiators
	 */
	public Map<Integer, Radiator> getRadiators() {
		return radiators;
	}

	/**
	 * @return The hashmap containing all lifezones
	 */
	public Map<Integer, Lifezone> getLifezones() {
		return lifezones;
	}

	/**
	 * Add a radiator (object) to the map
	 * @param radiator to add
	 */
	public void addRadiator(Radiator radiator) {
		// Keyed by getRadiatorID, so adding a radiator whose id is already present replaces the
		// earlier one.
		radiators.put(radiator.getRadiatorID(), radiator);
	}

	/**
	 * Add a lifezone (object) to the map
	 * @param lifezone to add
	 */
	public void addLifezone(Lifezone lifezone) {
		lifezones.put(lifezone.getLifezoneID(), lifezone);
	}
}
