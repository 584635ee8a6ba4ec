package com.torvirix.delta.comparators;

import com.torvirix.delta.model.members.Program;

import java.util.Comparator;

/**
 * Orders programs by start time, ascending, using the start time's own compareTo.
 */
public class ProgramComparator implements Comparator<Program> {

	@Override
	public int compare(Program lhs, Program rhs) {
		return lhs.getStartTime().compareTo(rhs.getStartTime());
	}

}
