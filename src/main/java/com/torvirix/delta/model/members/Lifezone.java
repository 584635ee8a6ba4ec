/*
 * Holds one lifezone as plain mutable state: its server id, a display color, a custom name, the
 * active mode and the user's setup temperature. Nothing is checked or derived except the color,
 * which is stored as an enum constant but set from a 1-based integer, and which stays BEIGE until
 * setColor is called. User.addLifezone keys instances by their id, so set the id before the object
 * is added.
 */
package com.torvirix.delta.model.members;

import com.torvirix.delta.Consts.LIFEZONE_COLOR;
import com.torvirix.delta.Consts.MODE;

/**
 * Java Bean which defines the lifezone data structure
 */
public class Lifezone {

	/* id of the lifezones, from the server */
	private int lifezoneID;

	/* color of the lifezone (for visual identification) */
	private LIFEZONE_COLOR color = LIFEZONE_COLOR.BEIGE;

	/* Lifezone's custom name */
	private String name;

	/* Active mode for the lifezone (auto, comfort, manual, etc..) */
	private MODE currentMode;

	/* Temperature configured by the user */
	private int setupTemperature;


	/**
	 * Gets the lifezone id.
	 * @return the id of the lifezone
	 */
	public int getLifezoneID() {
		return lifezoneID;
	}


	/**
	 * Sets lifezone id.
	 * @param lifezoneID the id of the lifezone
	 */
	public void setLifezoneID(int lifezoneID) {
		this.lifezoneID = lifezoneID;
	}


	/**
	 * Gets lifezone color.
	 * @return the color
	 */
	public LIFEZONE_COLOR getColor() {
		return color;
	}


	/**
	 * Sets lifezone color.
	 * @param color the 1-based index of the color
	 */
	public void setColor(int color) {
		// Maps the 1-based server index onto the enum's declaration order: 1 gives the first
		// constant and 2 the second. A value of 0, a negative value or one above the constant
		// count throws ArrayIndexOutOfBoundsException, and the old color is kept.
		this.color = LIFEZONE_COLOR.values()[color-1];
	}



	/**
	 * @return the lifezone name
	 */
	public String getName() {
		return name;
	}


	/**
	 * Sets the lifezone's name
	 * @param name to set
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * @return current lifezone mode
	 */
	public MODE getCurrentMode() {
		return currentMode;
	}


	/**
	 * Sets the current mode of the lifezone
	 * @param currentMode, to set
	 */
	public void setCurrentMode(MODE currentMode) {
		this.currentMode = currentMode;
	}


	/**
	 * @return the lifezone setup temperature
	 */
	public int getSetupTemperature() {
		return setupTemperature;
	}


	/**
	 * Sets the lifezone setup temperature
	 * @param temp
	 */
	public void setSetupTemperature(int temp) {
		this.setupTemperature = temp;
	}
}
