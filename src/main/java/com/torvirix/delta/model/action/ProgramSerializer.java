package com.torvirix.delta.model.action;

import com.torvirix.delta.Consts;
import com.torvirix.delta.comparators.ProgramComparator;
import com.torvirix.delta.exceptions.StringFormatException;
import com.torvirix.delta.model.members.Program;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalTime;

/**
 * Converts a day's programs to and from a 48-character string. Each character is one 30-minute
 * slot, starting at 00:00.
 */
public class ProgramSerializer {

	private final Consts.PROGRAM_MODE defaultValue;

	public ProgramSerializer() {

		defaultValue = Consts.PROGRAM_MODE.UNKNOWN;
	}

	/**
	 * Each slot repeats the mode of the last program that started, and slots before the first
	 * program use UNKNOWN's character. A single program at 01:00 gives 2 UNKNOWN characters, then
	 * 46 of its mode. A start time that does not match a slot stays at the head and blocks every
	 * later program.
	 */
	public String serialize(List<Program> programs) {

		// Copy and sort the array of programs
		List<Program> copyOfTheList = new ArrayList<Program>(programs);
		Collections.sort(copyOfTheList, new ProgramComparator());

		// Store it in a StringBuilder
		StringBuilder builder = new StringBuilder();
		LocalTime currentTime = new LocalTime(0, 0);
		char currentValue = defaultValue.getCharValue();

		// For each program for a day
		for (int i = 0; i < 48; i++) {

			// Check if the head of the list matches our current time
			if (!copyOfTheList.isEmpty()
					&& copyOfTheList.get(0).getStartTime()
							.compareTo(currentTime) == 0) {
				currentValue = copyOfTheList.get(0).getMode().getCharValue();
				copyOfTheList.remove(0);
			}

			builder.append(currentValue);
			currentTime = currentTime.plusMinutes(30);
		}

		return builder.toString();
	}

	/**
	 * A new Program starts wherever the character changes. Runs of UNKNOWN produce no Program. A
	 * wrong length or an unmapped character throws.
	 */
	public List<Program> unserialize(String modes)
			throws StringFormatException {

		if (modes.length() != 48)
			throw new StringFormatException(
					"The serialized string must be EXACTLY 48 characters !");

		List<Program> result = new ArrayList<Program>();
		LocalTime currentTime = new LocalTime(0, 0);
		Consts.PROGRAM_MODE currentMode = null;

		char currentValue;

		for (int i = 0; i < 48; i++) {

			currentValue = modes.charAt(i);
			// We are creating a new Program if : we are at the beginning or
			// new character is different from the previous one
			if (currentMode == null
					|| currentMode.getCharValue() != currentValue) {
				currentMode = Consts.Program_Mode.get(currentValue);

				// Check if everything is right
				if (currentMode == null)
					throw new StringFormatException(
							"The serialized string has an incorrect format : it contains a '"
									+ currentValue + "' character at the position " + i);
                // If the program is not UNKNOWN, add it to our list of programs
                else if (currentMode != Consts.PROGRAM_MODE.UNKNOWN)
                    result.add(new Program(currentTime, currentMode));
			}
			currentTime = currentTime.plusMinutes(30);
		}

		return result;
	}
}
