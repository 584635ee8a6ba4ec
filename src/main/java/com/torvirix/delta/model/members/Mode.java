/*
 * Plain holder for a mode command. Both fields are null until they are set, and nothing checks the
 * parameter against the mode.
 */
package com.torvirix.delta.model.members;

import com.torvirix.delta.Consts;

/**
 * A mode command: the mode and its parameter (a temperature, or empty).
 */
public class Mode {

	private Consts.MODE value;
	private String param;

	public Consts.MODE getValue() {
		return value;
	}

	public void setValue(Consts.MODE value) {
		this.value = value;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}
}
