/*
 * Holds the state of one radiator as exchanged with the server. This covers its identity and
 * parent lifezone, live readings such as current temperature and the heating and timeout flags,
 * the active mode, eco and comfort setpoints, detection options, version numbers and a weekly
 * schedule. Every member is a plain field behind a getter and setter, with no validation or
 * cross-field logic, so callers must apply range rules such as the eco and comfort bounds
 * themselves. A radiator is tied to its lifezone only through the shared lifezoneID value, not
 * through an object reference.
 */
package com.torvirix.delta.model.members;

import com.torvirix.delta.Consts.DAYS_OF_WEEK;
import com.torvirix.delta.Consts.MODE;

import java.util.List;
import java.util.Map;

/**
 * Java Bean which defines the radiator data structure
 */
public class Radiator {

	/**
	 * Bounds for the eco setpoint, in the same integer units as the temperature fields.
	 * setEcoConfTemperature does not check them, so callers must clamp.
	 */
	public static final int minEcoTemperature = 10;
	public static final int maxEcoTemperature = 19;
	/**
	 * The comfort range starts at 19, which is also the eco maximum, so 19 lies within both
	 * ranges.
	 */
	public static final int minComfortTemperature = 19;
	public static final int maxComfortTemperature = 29;


	/* id of the radiator, from the server */
	private int radiatorID;

	/* id of the parent lifezone, from the server */
	private int lifezoneID;

	/* Custom name of the radiator*/
	private String name;

	/* When is on, the radiator is currently heating */
	private boolean isHeating;

	/* When is on, the radiator has timed out */
	private boolean isTimeout;

	/* Active mode for the radiator (auto, comfort, manual, etc..) */
	private MODE currentMode;

	/* Current temperature measured by the radiator */
	private int currentTemperature;

	/* Temperature configured by the user */
	private int setupTemperature;

	/* Eco confort temperature setup */
	private int ecoConfTemperature;

	/* Comfort temperature conf */
	private int comfortConfTemperature;

	/* When is on, we detect window state changes */
	private boolean isOpenedWindowDetectionEnabled;

	/* When is on, we detect movement */
	private boolean isMovementDetectionEnabled;

	/* When is on, an e-mail alert is enabled on movement detection */
	private boolean isMailAlertOnMovementDetectionEnabled;

	/* Radiator's regulation version */
	private int regulVersion = 1;

	/* Radiator's firmware version */
	private int firmwareVersion = 1;

	/* Week Programs, grouped by days */
	private Map<DAYS_OF_WEEK, List<Program>> weekPrograms;

	/**
	 * @return radiator's id
	 */
	public int getRadiatorID() {
		return radiatorID;
	}


	/**
	 * Sets the id of a radiator
	 * @param radiatorID to set
	 */
	public void setRadiatorID(int radiatorID) {
		// User.addRadiator uses this value as its map key, so set it before adding. Changing it
		// afterwards leaves the radiator stored under its old key.
		this.radiatorID = radiatorID;
	}


	/**
	 * @return the lifezone id
	 */
	public int getLifezoneID() {
		return lifezoneID;
	}


	/**
	 * Sets the lifezone id of a radiator
	 * @param zoneID the id of the lifezone 
	 */
	public void setLifezoneID(int zoneID) {
		// This is the only link to a parent Lifezone. It must equal that lifezone's getLifezoneID
		// value for a lookup in User.getLifezones to find it.
		this.lifezoneID = zoneID;
	}


	/**
	 * @return radiator's name
	 */
	public String getName() {
		return name;
	}


	/**
	 * Sets name
	 * @param name to set
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * @return current radiator's active mode
	 */
	public MODE getCurrentMode() {
		return currentMode;
	}


	/**
	 * Sets active mode for one radiator
	 * @param currentMode to set
	 */
	public void setCurrentMode(MODE currentMode) {
		this.currentMode = currentMode;
	}


	/**
	 * @return Is there any running mode command for this radiator
	 */
	public boolean isRunningCommand() {
		// Backed by a field declared further down the class, which stays false until
		// setIsRunningCommand is called.
		return isRunningCommand;
	}



	/**
	 * Sets as running one command/
	 * @param isRunningCommand
	 */
	public void setIsRunningCommand(boolean isRunningCommand) {
		this.isRunningCommand = isRunningCommand;
	}


	/**
	 * @return is this radiator currently heating
	 */
	public boolean isHeating() {
		return isHeating;
	}


	/**
	 * Sets whether the radiator is heating
	 * @param isHeating true if heating
	 */
	public void setIsHeating(boolean isHeating) {
		// Like every boolean field here, this starts false until its setter is called.
		this.isHeating = isHeating;
	}


	/**
	 * Did this radiator time out ?
	 * @return true if the radiator timed out
	 */
	public boolean isTimeout() {
		return isTimeout;
	}


	/**
	 * Sets a radiator as timeouted
	 * @param isTimeout set to true, 
	 */
	public void setIsTimeout(boolean isTimeout) {
		this.isTimeout = isTimeout;
	}

	/* Is this radiator running a command ? */
	private boolean isRunningCommand;

	/**
	 * @return Radiator's current temperature
	 */
	public int getCurrentTemperature() {
		return currentTemperature;
	}


	/**
	 * Sets current temperature
	 * @param currentTemperature
	 */
	public void setCurrentTemperature(int currentTemperature) {
		this.currentTemperature = currentTemperature;
	}


	/**
	 * @return temperature configured by the user
	 */
	public int getSetupTemperature() {
		return setupTemperature;
	}


	/**
	 * Sets configured temperature
	 * @param setupTemperature the configured temperature
	 */
	public void setSetupTemperature(int setupTemperature) {
		// Stored as given, with no range check against the eco or comfort bounds.
		this.setupTemperature = setupTemperature;
	}


	/**
	 * @return ECO mode configured temperature
	 */
	public int getEcoConfTemperature() {
		return ecoConfTemperature;
	}


	/**
	 * Sets eco temperature
	 * @param ecoConfTemperature
	 */
	public void setEcoConfTemperature(int ecoConfTemperature) {
		// Not clamped to minEcoTemperature..maxEcoTemperature; for example, 8 is kept as 8.
		this.ecoConfTemperature = ecoConfTemperature;
	}


	/**
	 * @return COMFORT configured temperature
	 */
	public int getComfortConfTemperature() {
		return comfortConfTemperature;
	}


	/**
	 * Sets comfort temperature
	 * @param comfortTemperature the setup temperature
	 */
	public void setComfortConfTemperature(int comfortTemperature) {
		// Not clamped to minComfortTemperature..maxComfortTemperature either; a value of 30 is
		// kept as 30.
		this.comfortConfTemperature = comfortTemperature;
	}

	/**
	 * @return Is opened window detection enabled for this radiator 
	 */
	public boolean isOpenedWindowDetectionEnabled() {
		return isOpenedWindowDetectionEnabled;
	}


	/**
	 * Enables or disables opened window detection for this radiator
	 * @param isOpenedWindowDetectionEnabled if true, this radiator will be able to detect opened windows
	 */
	public void setIsOpenedWindowDetectionEnabled(boolean isOpenedWindowDetectionEnabled) {
		this.isOpenedWindowDetectionEnabled = isOpenedWindowDetectionEnabled;
	}


	/**
	 * @return Is movement detection enabled for this radiator
	 */
	public boolean isMovementDetectionEnabled() {
		return isMovementDetectionEnabled;
	}


	/**
	 * Enables or disables movement detection for this radiator
	 * @param isMovementDetectionEnabled set to true to enable
	 */
	public void setIsMovementDetectionEnabled(boolean isMovementDetectionEnabled) {
		this.isMovementDetectionEnabled = isMovementDetectionEnabled;
	}


	/**
	 * @return Is mail alert on movement detection enabled
	 */
	public boolean isMailAlertOnMovementDetectionEnabled() {
		return isMailAlertOnMovementDetectionEnabled;
	}


	/**
	 * Enables or disables mail alert on movement detection
	 * @param isMailAlertOnMovementDetectionEnabled true to enable
	 */
	public void setIsMailAlertOnMovementDetectionEnabled(boolean isMailAlertOnMovementDetectionEnabled) {
		this.isMailAlertOnMovementDetectionEnabled = isMailAlertOnMovementDetectionEnabled;
	}


	/**
	 * @return Firmware version of the radiator
	 */
	public int getFirmwareVersion() {
		// Returns 1 until setFirmwareVersion is called.
		return firmwareVersion;
	}


	/**
	 * @param firmwareVersion to set
	 */
	public void setFirmwareVersion(int firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}


	/**
	 * @return Regulation version of this radiator
	 */
	public int getRegulVersion() {
		// Like firmwareVersion, this defaults to 1 rather than 0 before it is set.
		return regulVersion;
	}


	/**
	 * @param regulVersion to set
	 */
	public void setRegulVersion(int regulVersion) {
		this.regulVersion = regulVersion;
	}


	/**
	 * @param programs week programs to set
	 */
	public void setWeekPrograms(Map<DAYS_OF_WEEK, List<Program>> programs) {
		// Keeps the caller's map reference, so later changes to that map or its lists show through
		// getWeekPrograms.
		weekPrograms = programs;
	}


	/**
	 * @return radiator week programs grouped by DAYS_OF_WEEK
	 */
	public Map<DAYS_OF_WEEK, List<Program>> getWeekPrograms() {
		// Returns null until setWeekPrograms is called. A day missing from the map has no entry,
		// so get returns null for it.
		return weekPrograms;
	}
}
