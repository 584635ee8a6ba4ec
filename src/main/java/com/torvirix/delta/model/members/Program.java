/*
 * Pairs a start time of day with a program mode to form one entry of a radiator's weekly schedule.
 * The start time is fixed at construction, while the mode can be changed afterwards.
 * MAX_PROGRAMS_PER_MODE is a limit that callers read.
 */
package com.torvirix.delta.model.members;

import com.torvirix.delta.Consts.PROGRAM_MODE;

import org.joda.time.LocalTime;

/**
 * Java Bean for a radiator program
 */
public class Program {

	/**
	 * Max number of programs per mode
	 */
	public static final int MAX_PROGRAMS_PER_MODE = 4;

	/* Start time of a program (LocalTime use, for format use the function provided */
	private LocalTime startTime;

	/* Mode of the program */
	private PROGRAM_MODE mode;

	public Program(LocalTime time, PROGRAM_MODE mode) {
		this.startTime = time;
		this.mode = mode;
	}


	/**
	 * Gets the start time of a program as a string (format : HHhmm)
	 * @return HHhmm based string 
	 */
	public String getStartTimeAsString() {
		// The quoted h is a literal, so 7:05 formats as "07h05" and 18:30 as "18h30". A null start
		// time throws NullPointerException.
		return getStartTime().toString("HH'h'mm");
	}


	/**
	 * Access the local time's time, for direct manipulation
	 * @return a LocalTime object
	 */
	public LocalTime getStartTime() {
		return startTime;
	}

	/**
	 * @return the mode
	 */
	public PROGRAM_MODE getMode() {
		return mode;
	}


	/**
	 * @param mode the mode to set
	 */
	public void setMode(PROGRAM_MODE mode) {
		this.mode = mode;
	}	
}
